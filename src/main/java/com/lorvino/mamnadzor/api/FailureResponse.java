/*
 * Response whose getError always returns true, used for every failed request.
 */
package com.lorvino.mamnadzor.api;

public class FailureResponse extends Response {
	public boolean getError () {
		return true;
	}
}
