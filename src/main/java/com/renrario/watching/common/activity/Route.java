/*
 * Annotation that tags a class with a route string. Runtime retention lets the value be read by
 * reflection while the app runs.
 */
package com.renrario.watching.common.activity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Route {
    String route();
}
