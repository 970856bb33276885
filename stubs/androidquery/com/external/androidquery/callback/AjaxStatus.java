// A small working replacement of the vendored android-query library (com.external.androidquery):
// the status handed to a callback with its result.
package com.external.androidquery.callback;

public class AjaxStatus {

	/** The request did not get an answer (no connection, timeout ...). */
	public static final int NETWORK_ERROR = -101;
	/** The answer came but could not be turned into the requested type. */
	public static final int TRANSFORM_ERROR = -103;

	private int code;
	private String message;

	public AjaxStatus(int code, String message) {
		this.code = code;
		this.message = message;
	}

	/** HTTP code of the answer, or a negative code (NETWORK_ERROR, TRANSFORM_ERROR) when none came. */
	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
