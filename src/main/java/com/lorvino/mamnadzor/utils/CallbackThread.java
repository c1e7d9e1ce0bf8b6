/*
 * Runs a LongMethod on a background thread, then hands the result to a Callback on that same
 * thread unless cancelled. Pausing only delays delivery: the method runs to completion first, then
 * the thread polls once a second while paused before checking cancellation.
 */
package com.lorvino.mamnadzor.utils;

class CallbackThread<T> extends Thread {
    LongMethod<T> method;
    Callback<T> callback;
    
    volatile boolean isCancelled = false;
    volatile boolean isPaused = false;

    public CallbackThread(LongMethod<T> method, Callback<T> callback) {
        this.method = method;
        this.callback = callback;
    }

    @Override
    public void run() {
        T result = method.execute();
        // Interrupts are ignored, so this loop exits only after Resume clears the flag.
        while (isPaused) {
            try {
                sleep(1000);
            } catch (InterruptedException e) {
            }
        }
        // Cancel has an effect only if it is set before this check; after it, the callback has
        // already run.
        if (!this.isCancelled)
            callback.onResult(result);
    }

    public void Cancel() {
        isCancelled = true;
    }

    public void Pause() {
        isPaused = true;
    }

    public void Resume() {
        isPaused = false;
    }
}
