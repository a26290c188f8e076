// Stand-in for Retrofit 1's type (the app uses a modified Retrofit 1 that no registry serves).
package retrofit.client;

import java.io.IOException;

/** Performs one HTTP request. */
public interface Client {
    Response execute(Request request) throws IOException;
}
