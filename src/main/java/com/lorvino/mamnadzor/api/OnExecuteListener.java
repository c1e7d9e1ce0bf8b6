/*
 * Callback that receives the Response of a finished request.
 */
package com.lorvino.mamnadzor.api;

public interface OnExecuteListener {
	void onExecute (Response response);

}
