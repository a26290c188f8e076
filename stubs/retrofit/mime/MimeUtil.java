// Stand-in for Retrofit 1's helper (the app uses a modified Retrofit 1 that no registry serves).
package retrofit.mime;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MimeUtil {
    private static final Pattern CHARSET = Pattern.compile("charset\\s*=\\s*\"?([^\\s;\"]+)", Pattern.CASE_INSENSITIVE);

    /** The charset a mime type names, UTF-8 when it names none. */
    public static String parseCharset(String mimeType) {
        Matcher matcher = CHARSET.matcher(mimeType);
        return matcher.find() ? matcher.group(1) : "UTF-8";
    }

    private MimeUtil() {
    }
}
