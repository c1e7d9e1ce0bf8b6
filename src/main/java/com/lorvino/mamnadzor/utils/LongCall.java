/*
 * Wraps a LongMethod so it can run synchronously, on a ResultThread the caller starts and polls,
 * or on a CallbackThread started here. Only the latest callback thread is kept, so cancel, pause
 * and resume act on it and do nothing before the first executeWithCallback.
 */
package com.lorvino.mamnadzor.utils;

public class LongCall<T> {
    LongMethod<T> method;

    CallbackThread<T> ct = null;

    public LongCall(LongMethod<T> method) {
        this.method = method;
    }

    /**
     * The thread is returned unstarted; the caller must start it.
     */
    public ResultThread<T> getThread() {
        return new ResultThread<>(method);
    }

    public T execute() {
        return method.execute();
    }

    public void executeWithCallback(Callback<T> callback) {
        ct = new CallbackThread<>(method, callback);
        ct.start();
    }

    public void cancel() {
        if (ct != null)
            ct.Cancel();
    }

    public void pause() {
        if (ct != null)
            ct.Pause();
    }

    public void resume() {
        if (ct != null)
            ct.Resume();
    }
}
