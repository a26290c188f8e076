// Stand-in for Retrofit 1's type (the app uses a modified Retrofit 1 that no registry serves).
package retrofit;

import java.io.IOException;

import retrofit.client.Response;

/** A failed call: no response (network), a non-2xx status, an unreadable body, or anything else. */
public class RetrofitError extends RuntimeException {
    private final String url;
    private final Response response;
    private final boolean networkError;

    static RetrofitError networkError(String url, IOException exception) {
        return new RetrofitError(exception.getMessage(), url, null, exception, true);
    }

    static RetrofitError conversionError(String url, Response response, Throwable exception) {
        return new RetrofitError(exception.getMessage(), url, response, exception, false);
    }

    static RetrofitError httpError(String url, Response response) {
        return new RetrofitError(response.getStatus() + " " + url, url, response, null, false);
    }

    static RetrofitError unexpectedError(String url, Throwable exception) {
        return new RetrofitError(exception.getMessage(), url, null, exception, false);
    }

    private RetrofitError(String message, String url, Response response, Throwable cause, boolean networkError) {
        super(message, cause);
        this.url = url;
        this.response = response;
        this.networkError = networkError;
    }

    public String getUrl() {
        return url;
    }

    /** Null when no response came back. */
    public Response getResponse() {
        return response;
    }

    public boolean isNetworkError() {
        return networkError;
    }
}
