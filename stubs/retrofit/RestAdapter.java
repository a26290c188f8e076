// Stand-in for the modified Retrofit 1's RestAdapter (no registry serves that Retrofit). A service
// method returns a cold rx.Observable; on subscribe the call runs on the adapter's own HTTP threads:
// init -> interceptArgs -> Client.execute -> Converter.fromBody, and any failure goes through the
// ErrorHandler to onError.
package retrofit;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit.client.Client;
import retrofit.client.Header;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.http.Body;
import retrofit.mime.TypedOutput;
import rx.Observable;
import rx.Subscriber;

public class RestAdapter {

    public interface Log {
        void log(String message);
    }

    public enum LogLevel {
        NONE
    }

    private final String endpoint;
    private final Client client;
    private final Converter converter;
    private final ErrorHandler errorHandler;
    private final RequestInterceptor requestInterceptor;
    private final ExecutorService httpExecutor = Executors.newCachedThreadPool();
    private final Map<Method, RestMethodInfo> methodInfos = new ConcurrentHashMap<Method, RestMethodInfo>();

    private RestAdapter(Builder builder) {
        endpoint = builder.endpoint;
        client = builder.client;
        converter = builder.converter;
        errorHandler = builder.errorHandler;
        requestInterceptor = builder.requestInterceptor;
    }

    @SuppressWarnings("unchecked")
    public <T> T create(Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                return call(method, args);
            }
        });
    }

    private Observable<Object> call(final Method method, final Object[] args) {
        RestMethodInfo info = methodInfos.get(method);
        if (info == null) {
            info = new RestMethodInfo(method);
            methodInfos.put(method, info);
        }
        final RestMethodInfo methodInfo = info;
        return Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(final Subscriber<? super Object> subscriber) {
                // The facade is empty, so headers or query values an interceptor adds through it,
                // which Retrofit 1 puts on the request, never reach it here; only interceptArgs
                // can change a call.
                requestInterceptor.intercept(new RequestInterceptor.RequestFacade() {
                });
                httpExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (subscriber.isUnsubscribed()) {
                            return;
                        }
                        Object result;
                        try {
                            result = invokeRequest(methodInfo, args);
                        } catch (RetrofitError e) {
                            subscriber.onError(errorHandler.handleError(e));
                            return;
                        }
                        subscriber.onNext(result);
                        subscriber.onCompleted();
                    }
                });
            }
        });
    }

    private Object invokeRequest(RestMethodInfo methodInfo, Object[] args) {
        String url = null;
        try {
            methodInfo.init();
            args = requestInterceptor.interceptArgs(methodInfo, args);
            url = endpoint + methodInfo.requestPath;
            TypedOutput body = null;
            Annotation[] annotations = methodInfo.requestParamAnnotations;
            for (int i = 0; args != null && i < args.length; i++) {
                if (annotations[i] instanceof Body) {
                    body = (TypedOutput) args[i];
                }
            }
            Request request = new Request(methodInfo.requestMethod, url, Collections.<Header>emptyList(), body);
            Response response = client.execute(request);
            int status = response.getStatus();
            if (status < 200 || status >= 300) {
                throw RetrofitError.httpError(url, response);
            }
            try {
                return converter.fromBody(response.getBody(), methodInfo.responseObjectType);
            } catch (ConversionException e) {
                throw RetrofitError.conversionError(url, response, e);
            }
        } catch (RetrofitError e) {
            throw e;
        } catch (IOException e) {
            throw RetrofitError.networkError(url, e);
        } catch (Throwable t) {
            throw RetrofitError.unexpectedError(url, t);
        }
    }

    public static class Builder {
        private String endpoint;
        private Client client;
        private Converter converter;
        private ErrorHandler errorHandler;
        private RequestInterceptor requestInterceptor;

        public Builder setEndpoint(String endpoint) {
            this.endpoint = endpoint;
            return this;
        }

        public Builder setClient(Client client) {
            this.client = client;
            return this;
        }

        public Builder setConverter(Converter converter) {
            this.converter = converter;
            return this;
        }

        public Builder setErrorHandler(ErrorHandler errorHandler) {
            this.errorHandler = errorHandler;
            return this;
        }

        public Builder setRequestInterceptor(RequestInterceptor requestInterceptor) {
            this.requestInterceptor = requestInterceptor;
            return this;
        }

        /** Logging is off (LogLevel.NONE is the only level), so the log is not kept. */
        public Builder setLog(Log log) {
            return this;
        }

        public Builder setLogLevel(LogLevel logLevel) {
            return this;
        }

        /**
         * Unlike Retrofit 1, which rejects a null endpoint and fills in a default client,
         * converter and error handler, nothing is checked or defaulted here, so a part left unset
         * only fails once a call is subscribed.
         */
        public RestAdapter build() {
            return new RestAdapter(this);
        }
    }
}
