package com.renrario.watching.http;

import java.nio.charset.Charset;

import retrofit.mime.TypedByteArray;

/**
 * A JSON request body, sent as it is.
 */
public final class JsonRequestBody extends TypedByteArray {

    public JsonRequestBody(String json) {
        super("application/json; charset=UTF-8", json.getBytes(Charset.forName("UTF-8")));
    }
}
