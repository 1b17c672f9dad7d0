// Stands in for xUtils 2 (com.lidroid.xutils, not served by any registry): the failure handed to RequestCallBack.onFailure.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpException(Throwable cause) {
		super(cause);
	}

	/** A reply whose HTTP status is not a success. */
	public HttpException(int exceptionCode, String detailMessage) {
		// The code ends up only in the message, whereas xUtils also keeps it for getExceptionCode.
		super(exceptionCode + " " + detailMessage);
	}
}
