/*
 * Stand-in for the hidden framework interface com.android.internal.util.Predicate. Fresco 0.14.1
 * implements and calls it, and the android-all jar the app is built and tested against lacks it.
 */
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
