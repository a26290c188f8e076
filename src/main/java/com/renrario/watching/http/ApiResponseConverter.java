/*
 * Response converter that rejects API responses whose top-level "code" is non-zero, raising an
 * ApiException wrapped in a ConversionException. It wraps parse failures as
 * ApiResponseDataException instead.
 */
package com.renrario.watching.http;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renrario.watching.utils.exception.ApiException;
import com.renrario.watching.utils.exception.ApiResponseDataException;

import retrofit.converter.ConversionException;

public final class ApiResponseConverter extends SafeGsonConverter {

    public ApiResponseConverter(Gson gson) {
        super(gson);
    }

    @Override
    protected void checkApiResult(JsonObject json) throws ConversionException {
        // Bodies without "code", or with code 0, pass. Example: {"code":10008,"message":"m"}
        // throws ApiException code 10008. A missing message gives an empty message.
        if (json.has("code")) {
            JsonElement codeElement = json.get("code");
            JsonElement messageElement = json.get("message");

            if (codeElement != null && codeElement.getAsInt() != 0) {
                String message = messageElement != null ? messageElement.getAsString() : "";
                throw new ConversionException(new ApiException(json, codeElement.getAsInt(), message));
            }
        }
    }

    @Override
    protected void onParseError(String body, Throwable error) throws ConversionException {
        // Keeps the raw body text and the parser's message, so ApiErrorHandler can attach the URL
        // later.
        throw new ConversionException(new ApiResponseDataException("", body, error.getMessage(), error));
    }

}
