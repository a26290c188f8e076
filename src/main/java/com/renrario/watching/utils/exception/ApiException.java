/*
 * Exception for a failed API call that carries either the request text or a JSON object, alongside
 * the HTTP code and message.
 */
package com.renrario.watching.utils.exception;

import com.google.gson.JsonObject;

public class ApiException extends HttpException {
    public final JsonObject object;
    public final String request;
    public ApiException(String request, int code, String message) {
        super(code, message);
        this.request = request;
        // An empty object rather than null, so readers can inspect it without a null check.
        this.object=new JsonObject();
    }
    public ApiException(JsonObject object, int code, String message) {
        super(code, message);
        this.request="";
        this.object=object;
    }
}
