/*
 * Runs a LongMethod once and stores its result so the caller can poll for it.
 */
package com.lorvino.mamnadzor.utils;

public class ResultThread<T> extends Thread {
    LongMethod<T> method;
    volatile T data;

    volatile boolean resultAvailable = false;

    public ResultThread(LongMethod<T> method) {
        this.method = method;
    }

    @Override
    public void run() {
        data = method.execute();
        // The flag is set after the result, and both are volatile, so a caller that sees true also
        // sees the stored result; getResult returns null before that.
        resultAvailable = true;
    }

    public boolean isResultAvailable() {
        return resultAvailable;
    }

    public T getResult() {
        return this.data;
    }
}
