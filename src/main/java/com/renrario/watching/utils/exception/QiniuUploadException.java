/*
 * Upload failure carrying a code, a message and the URL involved; it is marked for reporting under
 * code 3.
 */
package com.renrario.watching.utils.exception;

import com.renrario.watching.model.ErrorContent;

@ReportException(code = 3)
public class QiniuUploadException extends BaseException {
    public final String url;

    public QiniuUploadException(int code, String message, String url) {
        this(code, message, url, null);
    }

    public QiniuUploadException(int code, String message, String url, Throwable throwable) {
        super(code, message, throwable);
        this.url = url;
    }

    @ReportContent
    @Override
    public ErrorContent getErrorContent() {
        // Reports the URL, code and message, but unlike the base version it includes no stack
        // trace.
        ErrorContent errorContent = new ErrorContent();
        errorContent.url = url;
        errorContent.code = code;
        errorContent.message = message;
        return errorContent;
    }
}
