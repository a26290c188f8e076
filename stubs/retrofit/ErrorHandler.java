// Stand-in for Retrofit 1's type (the app uses a modified Retrofit 1 that no registry serves).
package retrofit;

/** Turns a failed call into the throwable that the subscriber receives. */
public interface ErrorHandler {
    Throwable handleError(RetrofitError cause);
}
