/*
 * Retrofit error handler that turns a failed call back into the API error raised during response
 * conversion. It does this only when the response carries a header named "api". If that error is
 * an ApiException with code 10008 while a user is logged in, it marks the exception handled. It
 * then queues a ticket-invalidation callback on the Android main thread. In all other cases the
 * original RetrofitError is returned unchanged.
 */
package com.renrario.watching.http;

import com.renrario.watching.account.AccountManager;
import com.renrario.watching.utils.exception.ApiException;
import com.renrario.watching.utils.exception.ApiResponseDataException;

import java.util.List;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.converter.ConversionException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public final class ApiErrorHandler implements ErrorHandler {

    @Override
    public Throwable handleError(final RetrofitError cause) {
        Response response = cause.getResponse();
        if (response == null) {
            return cause;
        }

        List<Header> headers = response.getHeaders();
        if (headers == null || headers.size() == 0) {
            return cause;
        }

        // Header names match case-insensitively, so "API" or "Api" also count.
        boolean compatible = false;
        for (Header h : headers) {
            if ("api".equalsIgnoreCase(h.getName())) {
                compatible = true;
                break;
            }
        }

        Throwable result = null;
        // ApiResponseConverter wraps its errors in a ConversionException, so the API error is the
        // cause of a cause.
        if (compatible && cause.getCause() instanceof ConversionException) {
            Throwable error = cause.getCause().getCause();
            if (error instanceof ApiException) {
                ApiException exception = (ApiException) error;
                AccountManager manager = AccountManager.getInstance();

                // NullOnSubscribe emits one null value, and TicketInvalidateAction runs once on
                // the main thread; NoopAction drops any error from that chain.
                if (exception.code == 10008 && manager.isUserLogin()) {
                    exception.setHandled(true);

                    // 在主线程中处理票据失效
                    Observable.create(NullOnSubscribe.getInstance())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(TicketInvalidateAction.create(manager), NoopAction.getInstance());
                }

                result = exception;
            } else if (error instanceof ApiResponseDataException) {
                ApiResponseDataException dataException = (ApiResponseDataException) error;
                dataException.url = cause.getUrl();
                result = dataException;
            }
        }

        return result == null ? cause : result;
    }

}
