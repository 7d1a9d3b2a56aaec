/*
 * Runtime-retained annotation that names a request key, either on a method argument or on a field
 * of an argument object, with an optional encoding; the resulting map goes to RestClient, which
 * adds the timestamp.
 */
package com.quarivio.http.api.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Request parameter name. On a method parameter it names that argument; on a field it names the
 * field's value when ApiProxy flattens an argument object (e.g. a Page). A null value is not sent.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.PARAMETER, ElementType.FIELD })
public @interface Param {
	// The key exactly as sent, e.g. "subject_sid" or "page".
	String value();

	/**
	 * Encrypt.MD5 sends the lowercase hex md5 of String.valueOf(value) instead of the value.
	 */
	Encrypt encrypt() default Encrypt.None;
}
