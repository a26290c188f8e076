/*
 * Gson converter that reads the whole response body into memory first. It parses that copy once as
 * a JsonObject so subclasses can reject API errors in checkApiResult, and then parses it again
 * into the requested type. Both read and parse failures go to onParseError together with the body
 * decoded as UTF-8. The base class rethrows them as ConversionException, and subclasses can throw
 * richer errors.
 */
package com.renrario.watching.http;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.GsonConverter;
import retrofit.mime.MimeUtil;
import retrofit.mime.TypedInput;

/**
 * Supports:
 *  - json api response check
 *  - json api parse caught error
 */
public class SafeGsonConverter extends GsonConverter {
    /**
     * Kept here as well because parseBody needs it to decode with a charset taken from the
     * response.
     */
    protected final Gson gson;

    public SafeGsonConverter(Gson gson) {
        super(gson, "UTF-8");
        this.gson = gson;
    }

    /**
     * Hook for subclasses; the base class accepts every response.
     */
    protected void checkApiResult(JsonObject json) throws ConversionException {

    }

    protected void onParseError(String body, Throwable error) throws ConversionException {
        throw new ConversionException(error);
    }

    /**
     * A null byte array yields an empty body string; a JVM without UTF-8 support would also give
     * an empty string.
     */
    private static String decodeUtf8(byte[] bodyBytes) {
        String body;
        try {
            body = bodyBytes == null ? "" : new String(bodyBytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            body = "";
        }
        return body;
    }

    private Object parseBody(TypedInput body, Type type, byte[] bodyBytes) throws ConversionException {
        String charset = "UTF-8";
        // The charset comes from the content type when one is present; otherwise UTF-8 is used.
        if (body.mimeType() != null) charset = MimeUtil.parseCharset(body.mimeType());

        InputStreamReader isr = null;
        try {
            isr = new InputStreamReader(body.in(), charset);
            return gson.fromJson(isr, type);
        } catch (IOException e) {
            onParseError(decodeUtf8(bodyBytes), e);
        } catch (JsonParseException e) {
            onParseError(decodeUtf8(bodyBytes), e);
        } finally {
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException ignored) {
                }
            }
        }

        // Reached only if onParseError returns instead of throwing; both onParseError bodies in
        // this package throw.
        return null;
    }

    /**
     * The response stream can be read only once, so the bytes are buffered and replayed through
     * BufferedTypedInput for the typed parse.
     */
    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
        byte[] bodyBytes = null;
        try {
            InputStream inStream = body.in();
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            if (inStream != null) {
                // Reads in 4096-byte chunks until end of stream; a null stream leaves the buffer
                // empty.
                byte[] buf = new byte[4096];
                int read = -1;
                while ((read = inStream.read(buf)) != -1) {
                    outStream.write(buf, 0, read);
                }
            }

            bodyBytes = outStream.toByteArray();
            ByteArrayInputStream memoryStream = new ByteArrayInputStream(bodyBytes);
            // This first check decodes with the platform default charset, unlike parseBody, which
            // uses the content type's charset.
            InputStreamReader reader = new InputStreamReader(memoryStream);

            JsonObject json = gson.fromJson(reader, JsonObject.class);
            checkApiResult(json);

        } catch (IOException e) {
            onParseError(decodeUtf8(bodyBytes), e);
        } catch (JsonParseException e) {
            onParseError(decodeUtf8(bodyBytes), e);
        }

        // bodyBytes is null only when reading failed and onParseError returned; the original body
        // is then parsed as it is.
        if (bodyBytes == null) {
            return parseBody(body, type, bodyBytes);
        }

        // Keeps the original content type and length, so parseBody picks the same charset it would
        // have used for the network stream.
        BufferedTypedInput bti = new BufferedTypedInput(body.mimeType(), body.length(), new ByteArrayInputStream(bodyBytes));
        return parseBody(bti, type, bodyBytes);
    }

    private final static class BufferedTypedInput implements TypedInput {
        private final String contentType;
        private final long contentLength;
        private final InputStream stream;

        private BufferedTypedInput(String contentType, long contentLength, InputStream stream) {
            this.contentType = contentType;
            this.contentLength = contentLength;
            this.stream = stream;
        }

        @Override
        public String mimeType() {
            return contentType;
        }

        @Override
        public long length() {
            return contentLength;
        }

        @Override
        public InputStream in() throws IOException {
            // Returns the same stream on every call, so the buffered bytes can be consumed only
            // once.
            return stream;
        }
    }
}
