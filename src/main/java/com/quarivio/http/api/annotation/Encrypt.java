package com.quarivio.http.api.annotation;

/**
 * How ApiProxy encodes a {@link Param} value before sending it.
 */
public enum Encrypt {
	/** the value as it is */
	None,
	/** lowercase hex md5 of the value's UTF-8 text */
	MD5
}
