/*
 * Carries a failure message that callers store as the task's error text.
 */
package com.lansalix.async.trans.internal;

public class RequestException extends Exception {

	public RequestException(String detailMessage) {
		super(detailMessage);
	}

}
