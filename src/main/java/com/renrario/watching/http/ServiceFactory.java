package com.renrario.watching.http;

/**
 * Creates implementations of service interfaces for the given class.
 */
public interface ServiceFactory {
    <T> T create(Class<T> service);
}
