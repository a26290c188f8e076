/*
 * Builds service factories over a Retrofit RestAdapter for a given base URL. Each call to create
 * returns a new factory with its own adapter, and each adapter has its own ApiOkClient and its own
 * activation executor.
 */
package com.renrario.watching.http;

import com.renrario.watching.common.api.ApiRequestInterceptor;
import com.renrario.watching.utils.JsonUtils;

import retrofit.RestAdapter;

public final class RestClientFactory {

    public static ServiceFactory create(String baseUrl) {
        return new RestServiceFactory(baseUrl);
    }

    private static final class RestServiceFactory implements ServiceFactory {
        private RestAdapter restAdapter;

        /**
         * Every service shares ApiOkClient, ApiResponseConverter and ApiErrorHandler, so request
         * rewriting and API error unwrapping apply to all calls. Logging is off.
         */
        public RestServiceFactory(String baseUrl) {
            restAdapter = new RestAdapter.Builder()
                    .setClient(new ApiOkClient())
                    .setLog(new RestLogger())
                    .setEndpoint(baseUrl)
                    .setLogLevel(RestAdapter.LogLevel.NONE)
                    .setConverter(new ApiResponseConverter(JsonUtils.apiGson))
                    .setErrorHandler(new ApiErrorHandler())
                    .setRequestInterceptor(new ApiRequestInterceptor())
                    .build();
        }

        @Override
        public <T> T create(Class<T> service) {
            // Retrofit creates a proxy implementation of the service interface, backed by this
            // adapter.
            return restAdapter.create(service);
        }
    }

}
