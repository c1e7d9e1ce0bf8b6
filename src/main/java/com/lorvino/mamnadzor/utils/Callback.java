/*
 * Receives the result of background work; CallbackThread calls it from its own thread.
 */
package com.lorvino.mamnadzor.utils;

public interface Callback<T> {
    void onResult(T data);
}
