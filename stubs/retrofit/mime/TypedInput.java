// Stand-in for Retrofit 1's type (the app uses a modified Retrofit 1 that no registry serves).
package retrofit.mime;

import java.io.IOException;
import java.io.InputStream;

/** Binary data with a mime type that can be read. */
public interface TypedInput {
    String mimeType();

    long length();

    InputStream in() throws IOException;
}
