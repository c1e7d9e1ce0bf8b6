/*
 * Hands a value back to a caller through a single method, with the same shape as Callback.
 */
package com.lorvino.mamnadzor.utils;

public interface Return<T> {
    void onReturn(T data);
}
