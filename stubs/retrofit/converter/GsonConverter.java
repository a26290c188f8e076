// Stand-in for Retrofit 1's converter (the app uses a modified Retrofit 1 that no registry serves).
package retrofit.converter;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

import retrofit.mime.MimeUtil;
import retrofit.mime.TypedInput;

/** Reads JSON bodies with Gson. */
public class GsonConverter implements Converter {
    private final Gson gson;
    private final String charset;

    public GsonConverter(Gson gson, String charset) {
        this.gson = gson;
        this.charset = charset;
    }

    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
        String bodyCharset = body.mimeType() != null ? MimeUtil.parseCharset(body.mimeType()) : charset;
        try (InputStreamReader reader = new InputStreamReader(body.in(), bodyCharset)) {
            return gson.fromJson(reader, type);
        } catch (IOException | JsonParseException e) {
            throw new ConversionException(e);
        }
    }
}
