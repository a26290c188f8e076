/*
 * Root checked exception that stamps each error with a code, a message and a time, and turns
 * itself into an ErrorContent for reporting. The three shorter constructors all delegate to the
 * four-argument one. When no time is given they use the current time, and when no cause is passed
 * they use a null cause.
 */
package com.renrario.watching.utils.exception;

import com.renrario.watching.model.ErrorContent;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Date;

public class BaseException extends Exception {
    public final int code;
    public final String message;
    public final Date errorTime;

    public BaseException(int code, String message) {
        this(code, message, new Date(), null);
    }

    public BaseException(int code, String message, Throwable throwable) {
        this(code, message, new Date(), throwable);
    }

    public BaseException(int code, String message, Date errorTime) {
        this(code, message, errorTime, null);
    }

    /**
     * The message goes both to Exception and to the public field, so getMessage and message agree.
     */
    public BaseException(int code, String message, Date errorTime, Throwable throwable) {
        super(message, throwable);
        this.code = code;
        this.message = message;
        this.errorTime = errorTime;
    }

    @ReportContent
    public ErrorContent getErrorContent() {
        ErrorContent errorContent = new ErrorContent();
        errorContent.code = code;
        errorContent.message = message;
        // Holds the full printed stack trace as text, including any causes.
        errorContent.stack = stackTraceAsString();
        return errorContent;
    }

    public String stackTraceAsString() {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        PrintStream printStream = new PrintStream(byteArrayOutputStream);
        try {
            printStackTrace(printStream);
            byte[] data = byteArrayOutputStream.toByteArray();
            return new String(data, "UTF-8");
        } catch (Exception e) {
            // Any failure while decoding yields an empty string, so error reporting itself does
            // not throw.
            return "";
        } finally {
            printStream.close();
        }
    }
}
