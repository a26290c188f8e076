/*
 * Unchecked exception carrying only a message about a failed serializable cast.
 */
package com.renrario.watching.utils.exception;

public class SerializableCastException extends RuntimeException {
    public SerializableCastException(String message) {
        super(message);
    }
}
