/*
 * Empty base type; callers tell success from failure by the concrete subclass.
 */
package com.lorvino.mamnadzor.api;

public class Response {
}
