// Stand-in for the modified Retrofit 1's type (no registry serves that Retrofit). Besides the stock
// intercept hook it has interceptArgs, which may replace a call's arguments before the request is
// built.
package retrofit;

public interface RequestInterceptor {
    void intercept(RequestFacade request);

    Object[] interceptArgs(RestMethodInfo methodInfo, Object[] args);

    /** Request headers and the like; nothing is set through it here. */
    interface RequestFacade {
    }
}
