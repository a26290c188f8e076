/*
 * Runtime-visible marker for exception classes that should be reported, with a numeric category
 * code.
 */
package com.renrario.watching.utils.exception;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ReportException {
    /**
     * Zero when a class gives no code.
     */
    int code() default 0;
}
