/*
 * Reports API response data that could not be used, keeping the URL and the raw response body; it
 * is marked for reporting under code 1.
 */
package com.renrario.watching.utils.exception;

import com.renrario.watching.model.ErrorContent;

@ReportException(code = 1)
public class ApiResponseDataException extends BaseException {
    public String url;
    public String response;

    public ApiResponseDataException(String url, String response, String message) {
        this(url, response, message, null);
    }

    public ApiResponseDataException(String url, String response, String message, Throwable throwable) {
        // The base code is always 0 here; the URL and the response identify the error.
        super(0, message, throwable);
        this.url = url;
        this.response = response;
    }

    @ReportContent
    @Override
    public ErrorContent getErrorContent() {
        // Unlike the base version, this fills in no code and no stack trace.
        ErrorContent errorContent = new ErrorContent();
        errorContent.url = url;
        errorContent.message = message;
        errorContent.response = response;
        return errorContent;
    }
}
