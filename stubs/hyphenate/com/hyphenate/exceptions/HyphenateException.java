// Stand-in for the Hyphenate (Easemob) chat SDK's HyphenateException: thrown by the in-memory
// chat stand-in (EMClient, EMMessage) when a call cannot be done.
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {
	private final int errorCode;

	public HyphenateException(int errorCode, String description) {
		super(description);
		this.errorCode = errorCode;
	}

	public HyphenateException(String description) {
		this(-1, description);
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getDescription() {
		return getMessage();
	}
}
