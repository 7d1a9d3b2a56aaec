// Stand-in for xUtils 2.x com.lidroid.xutils.http.ResponseInfo (xUtils is served by no package
// registry): the result handed to RequestCallBack.onSuccess.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	/**
	 * Only the result is carried; the xUtils class also carries the status code, headers and
	 * content length.
	 */
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
