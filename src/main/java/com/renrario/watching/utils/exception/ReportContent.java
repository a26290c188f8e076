/*
 * Runtime-visible marker for methods that produce an exception's report content, such as
 * getErrorContent.
 */
package com.renrario.watching.utils.exception;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ReportContent {
}
