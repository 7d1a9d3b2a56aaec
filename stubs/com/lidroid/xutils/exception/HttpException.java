// Stand-in for xUtils 2.x com.lidroid.xutils.exception.HttpException (xUtils is served by no package
// registry). Carries the HTTP status code of a failed request, or 0 when the failure had no status.
package com.lidroid.xutils.exception;

/**
 * Extends Exception directly, not xUtils' BaseException as the library class does.
 */
public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int exceptionCode;

	public HttpException(int exceptionCode, String detailMessage) {
		super(detailMessage);
		this.exceptionCode = exceptionCode;
	}

	public HttpException(Throwable throwable) {
		super(throwable);
		this.exceptionCode = 0;
	}

	/** The HTTP status code, e.g. 404, or 416 when a download target exists already; 0 when none. */
	public int getExceptionCode() {
		return exceptionCode;
	}
}
