/*
 * Abstract base for event report handlers, with a success and failure callback interface.
 */
package com.renrario.watching.log;

public abstract class EventReportHandler {


    public interface EventReportListener {
        void onSuccess();
        void onFail(Throwable tr);
    }
}
