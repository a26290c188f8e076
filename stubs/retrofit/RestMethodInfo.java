// Stand-in for the modified Retrofit 1's type (no registry serves that Retrofit): what a service
// method's annotations say, parsed once by init(). Its fields are public so that a request
// interceptor can rewrite them.
package retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit.http.Body;
import retrofit.http.JsonField;
import retrofit.http.POST;

public final class RestMethodInfo {

    public enum RequestType {
        SIMPLE
    }

    final Method method;
    private boolean loaded;

    public String requestMethod;
    String requestPath;
    Type responseObjectType;
    public RequestType requestType = RequestType.SIMPLE;
    /** One Retrofit annotation per parameter. */
    public Annotation[] requestParamAnnotations;
    /** Left for the interceptor to keep the original annotations in. */
    public Annotation[] originRequestParamAnnotations;

    public RestMethodInfo(Method method) {
        this.method = method;
    }

    public synchronized void init() {
        if (loaded) {
            return;
        }
        POST post = method.getAnnotation(POST.class);
        if (post == null) {
            throw new IllegalArgumentException(method.getName() + ": HTTP method annotation is required.");
        }
        requestMethod = "POST";
        requestPath = post.value();

        Type returnType = method.getGenericReturnType();
        responseObjectType = returnType instanceof ParameterizedType
                ? ((ParameterizedType) returnType).getActualTypeArguments()[0] : Object.class;

        Annotation[][] parameterAnnotations = method.getParameterAnnotations();
        requestParamAnnotations = new Annotation[parameterAnnotations.length];
        for (int i = 0; i < parameterAnnotations.length; i++) {
            for (Annotation annotation : parameterAnnotations[i]) {
                if (annotation instanceof Body || annotation instanceof JsonField) {
                    requestParamAnnotations[i] = annotation;
                }
            }
            if (requestParamAnnotations[i] == null) {
                throw new IllegalArgumentException(method.getName() + ": No Retrofit annotation found. (parameter " + (i + 1) + ")");
            }
        }
        loaded = true;
    }
}
