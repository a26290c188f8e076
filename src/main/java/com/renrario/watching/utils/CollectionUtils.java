/*
 * Null-tolerant emptiness checks, so callers need no separate null test before asking about size.
 */
package com.renrario.watching.utils;

import java.util.Collection;

public final class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }
}
