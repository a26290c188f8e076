/*
 * Reactive-stream error marked for reporting under code 4; its base code is always 0.
 */
package com.renrario.watching.utils.exception;

@ReportException(code = 4)
public class RxJavaException extends BaseException {
    public RxJavaException(String message) {
        super(0, message);
    }

    public RxJavaException(String message, Throwable throwable) {
        super(0, message, throwable);
    }
}
