/*
 * Declares the POST call that sends an error report's code, time and content to /sys/report_error
 * and returns an Observable that carries no value.
 */
package com.renrario.watching.log;

import retrofit.http.JsonField;
import retrofit.http.POST;

import rx.Observable;

public final class ErrorReportHandler extends EventReportHandler {
    public interface ReportService {
        @POST("/sys/report_error")
        Observable<Void> report(@JsonField("code") int code,
                @JsonField("time") long time,
                @JsonField("content") String content);
    }

}
