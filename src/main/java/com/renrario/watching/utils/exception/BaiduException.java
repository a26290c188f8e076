/*
 * HTTP error tied to a request URL, tagged with ReportException code 2; its getErrorContent
 * override carries the ReportContent tag.
 */
package com.renrario.watching.utils.exception;

import com.renrario.watching.model.ErrorContent;

@ReportException(code = 2)
public class BaiduException extends HttpException {
    /**
     * Public and not final, so it can change after construction; getErrorContent copies whatever
     * value it holds at that moment.
     */
    public String url;

    public BaiduException(String url, int code, String message) {
        super(code, message);
        this.url = url;
    }

    @ReportContent
    @Override
    public ErrorContent getErrorContent() {
        // Carries url, code and message, but no stack trace, unlike BaseException.
        ErrorContent errorContent = new ErrorContent();
        errorContent.url = url;
        errorContent.code = code;
        errorContent.message = message;
        return errorContent;
    }
}
