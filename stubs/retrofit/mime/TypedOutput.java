// Stand-in for Retrofit 1's type (the app uses a modified Retrofit 1 that no registry serves).
package retrofit.mime;

import java.io.IOException;
import java.io.OutputStream;

/** Binary data with a mime type that can be written, a request body. */
public interface TypedOutput {
    String mimeType();

    long length();

    void writeTo(OutputStream out) throws IOException;
}
