/*
 * Runtime-visible method marker; the proxy handler forwards a call only when this marker is
 * present and needUpload is true.
 */
package com.renrario.watching.utils.ua;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@interface UserActionAnnotation {
    boolean needUpload() default true;
}
