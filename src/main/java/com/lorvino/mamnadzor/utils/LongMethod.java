/*
 * A unit of blocking work that produces a value, shared by LongCall and both thread classes.
 */
package com.lorvino.mamnadzor.utils;

public interface LongMethod<T> {
    T execute();
}
