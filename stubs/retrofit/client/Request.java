// Stand-in for Retrofit 1's type (the app uses a modified Retrofit 1 that no registry serves).
package retrofit.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit.mime.TypedOutput;

/** An HTTP request as a Client sends it. */
public final class Request {
    private final String method;
    private final String url;
    private final List<Header> headers;
    private final TypedOutput body;

    public Request(String method, String url, List<Header> headers, TypedOutput body) {
        this.method = method;
        this.url = url;
        this.headers = headers == null ? Collections.<Header>emptyList() : Collections.unmodifiableList(new ArrayList<Header>(headers));
        this.body = body;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public List<Header> getHeaders() {
        return headers;
    }

    public TypedOutput getBody() {
        return body;
    }
}
