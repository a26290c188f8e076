/*
 * Retrofit request interceptor that rewrites the arguments of POST calls whose parameters all
 * carry JsonField. The values are packed into one JSON body, and the method is re-described as a
 * single Body parameter borrowed from SimpleApi. Mixing JsonField with other parameters throws
 * IllegalArgumentException; POST calls with no JsonField parameters pass through unchanged.
 */
package com.renrario.watching.common.api;

import com.renrario.watching.http.JsonRequestBody;
import com.renrario.watching.utils.JsonUtils;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RequestInterceptor;
import retrofit.RestMethodInfo;
import retrofit.http.Body;
import retrofit.http.JsonField;
import retrofit.http.POST;

import rx.Observable;

public final class ApiRequestInterceptor implements RequestInterceptor {

    /**
     * Adds no headers or query values; all rewriting happens in interceptArgs.
     */
    @Override
    public final void intercept(RequestFacade request) {

    }

    @Override
    public final Object[] interceptArgs(RestMethodInfo methodInfo, Object[] methodArgs) {
        if (methodInfo.requestMethod != null && methodInfo.requestMethod.equalsIgnoreCase("POST")) {

            // POST methods whose parameters are all @JsonField are sent as one JSON body
            if (methodInfo.originRequestParamAnnotations == null) {
                // Saves the declared annotations on the first call, because the rewrite below
                // replaces requestParamAnnotations; later calls still classify against the
                // original JsonField annotations.
                methodInfo.originRequestParamAnnotations = methodInfo.requestParamAnnotations;
            }
            Annotation[] mAnnotations = methodInfo.originRequestParamAnnotations;
            boolean hasJsonField = false;
            boolean isAllJsonField = true;
            // Each parameter is classified by its annotation. For example, two JsonField
            // parameters give all-true; JsonField plus Query throws below; none gives has-false,
            // so the arguments pass through. With no arguments at all, isAllJsonField stays true
            // and the call becomes an empty JSON body.
            for (int i = 0; methodArgs != null && i < methodArgs.length; i++) {
                Annotation mAnnotation = mAnnotations[i];
                if (mAnnotation != null && mAnnotation.annotationType() == JsonField.class) {
                    hasJsonField = true;
                } else {
                    isAllJsonField = false;
                }
            }

            if (!isAllJsonField && hasJsonField) {
                throw new IllegalArgumentException("参数必须全部为JsonField, 不能混合用，以后优化");
            }

            if (isAllJsonField) {
                // Takes the annotations of SimpleApi's single declared method, whose one parameter
                // is a Body, so Retrofit treats the rewritten call as having one body argument.
                Method simpleMethod = SimpleApi.class.getDeclaredMethods()[0];
                RestMethodInfo simpleMethodInfo = new RestMethodInfo(simpleMethod);
                simpleMethodInfo.init();
                methodInfo.requestType = RestMethodInfo.RequestType.SIMPLE;
                methodInfo.requestParamAnnotations = simpleMethodInfo.requestParamAnnotations;

                JSONObject jsonObject = new JSONObject();
                for (int i = 0; methodArgs != null && i < methodArgs.length; i++) {
                    Annotation mAnnotation = mAnnotations[i];
                    Object arg = methodArgs[i];
                    // Null arguments are left out of the JSON object instead of being written as
                    // null.
                    if (arg != null) {
                        String fieldName = ((JsonField) mAnnotation).value();
                        Object argJSON = arg;
                        // Serializable classes from the app's own package are serialized with Gson
                        // and parsed back, so they nest as JSON objects; if parsing fails, the
                        // original object is put instead.
                        if (arg instanceof Serializable && arg.getClass().getName().startsWith("com.renrario")) {
                            String json = JsonUtils.gson.toJson(arg);
                            try {
                                argJSON = new JSONObject(json);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        JsonUtils.putValue(jsonObject, fieldName, argJSON);
                    }
                }
                // The single body argument matches the one Body annotation borrowed above.
                methodArgs = new Object[]{new JsonRequestBody(jsonObject.toString())};
            }
        }
        return methodArgs;
    }

    public interface SimpleApi {
        @POST("/test")
        Observable<JSONObject> api(@Body JsonRequestBody body);
    }
}
