// Stand-in for Retrofit 1's client (the app uses a modified Retrofit 1 that no registry serves);
// the HTTP itself is OkHttp 2's.
package retrofit.client;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.RequestBody;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedOutput;

/** Hands each request to OkHttp and buffers the response body. */
public class OkClient implements Client {
    private final OkHttpClient client;

    public OkClient() {
        client = new OkHttpClient();
        client.setConnectTimeout(15, TimeUnit.SECONDS);
        client.setReadTimeout(20, TimeUnit.SECONDS);
    }

    @Override
    public Response execute(Request request) throws IOException {
        com.squareup.okhttp.Request.Builder builder = new com.squareup.okhttp.Request.Builder().url(request.getUrl());
        for (Header header : request.getHeaders()) {
            builder.addHeader(header.getName(), header.getValue() == null ? "" : header.getValue());
        }
        TypedOutput body = request.getBody();
        RequestBody requestBody = null;
        if (body != null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            body.writeTo(bytes);
            requestBody = RequestBody.create(MediaType.parse(body.mimeType()), bytes.toByteArray());
        }
        builder.method(request.getMethod(), requestBody);

        com.squareup.okhttp.Response response = client.newCall(builder.build()).execute();
        List<Header> headers = new ArrayList<Header>();
        for (int i = 0; i < response.headers().size(); i++) {
            headers.add(new Header(response.headers().name(i), response.headers().value(i)));
        }
        MediaType type = response.body().contentType();
        // The whole body is read into memory and kept even when empty, whereas Retrofit 1's
        // OkClient streams it and gives no body for a zero length.
        TypedByteArray responseBody = new TypedByteArray(type == null ? null : type.toString(), response.body().bytes());
        return new Response(request.getUrl(), response.code(), headers, responseBody);
    }
}
