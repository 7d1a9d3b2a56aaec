/*
 * Runtime-retained marker on an api method that supplies the path for a form-encoded POST;
 * RestClient.post sends it with a fixed Content-Length.
 */
package com.quarivio.http.api.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * HTTP POST: parameters travel as an application/x-www-form-urlencoded body.
 * value is the api path without base url and without ".json", e.g. "user/login".
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Post {
	/**
	 * Relative path; the base url and a slash are added in front of it.
	 */
	String value();
}
