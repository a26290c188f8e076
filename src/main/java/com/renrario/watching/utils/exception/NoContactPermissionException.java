/*
 * Unchecked exception for missing contact permission; the optional argument becomes its message.
 */
package com.renrario.watching.utils.exception;

public class NoContactPermissionException extends RuntimeException {
    public NoContactPermissionException() {
        super();
    }

    public NoContactPermissionException(String fileUri) {
        super(fileUri);
    }
}
