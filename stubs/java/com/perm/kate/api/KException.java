/* Stand-in for the VK API library (stubs/): a VK API error. */
package com.perm.kate.api;

public class KException extends Exception {
	private static final long serialVersionUID = 1L;

	public final int error_code;

	public KException(int error_code, String message) {
		super(message);
		this.error_code = error_code;
	}
}
