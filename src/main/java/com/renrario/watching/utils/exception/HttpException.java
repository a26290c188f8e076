/*
 * HTTP-level error that adds a flag telling later code whether the failure was already dealt with.
 */
package com.renrario.watching.utils.exception;

public class HttpException extends BaseException {
    /**
     * Starts false, and only setHandled changes it.
     */
    private boolean isHandled;

    public HttpException(int code, String message) {
        super(code, message);
    }

    public HttpException(int code, String message, Throwable throwable) {
        super(code, message, throwable);
    }

    public boolean isHandled() {
        return isHandled;
    }

    public void setHandled(boolean handled) {
        isHandled = handled;
    }
}
