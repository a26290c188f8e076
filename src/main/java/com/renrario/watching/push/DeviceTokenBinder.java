/*
 * Sends device-token requests through SysApiService and reports each result to one
 * TokenBinderListener. bind, rebind and unbind all go through requestToken, which cancels any
 * request still pending. Only the latest call can then deliver a callback. bind and rebind send
 * the same action but report onUploaded and onBound respectively. Every error reaches onFailed
 * wrapped in an Exception.
 */
package com.renrario.watching.push;

import com.renrario.watching.api.SysApiService;
import com.renrario.watching.app.AppComponents;

import rx.Observable;
import rx.Subscription;

public final class DeviceTokenBinder {
    private SysApiService apiService;
    private Subscription subscription;
    /**
     * Package-private and may be null; each callback path checks it before calling.
     */
    TokenBinderListener listener;

    public DeviceTokenBinder() {
        this.apiService = AppComponents.getInstance().getApiClient().create(SysApiService.class);
    }

    public final void bind(String channel, String token) {
        subscription = requestToken(channel, token, "clear_and_bind")
                .subscribe(
                        result -> {
                            if (listener != null) {
                                listener.onUploaded();
                            }
                        },
                        throwable -> notifyFailure(throwable)
                );
    }

    public final void rebind(String channel, String token) {
        subscription = requestToken(channel, token, "clear_and_bind")
                .subscribe(
                        result -> {
                            if (listener != null) {
                                listener.onBound();
                            }
                        },
                        throwable -> notifyFailure(throwable)
                );
    }

    public final void unbind(String channel, String token) {
        subscription = requestToken(channel, token, "unbind")
                .subscribe(
                        result -> {
                            if (listener != null) {
                                listener.onUnbound();
                            }
                        },
                        throwable -> notifyFailure(throwable)
                );
    }

    public final void setListener(TokenBinderListener listener) {
        this.listener = listener;
    }

    /**
     * Unsubscribing the earlier request first keeps a slow old response from changing the
     * listener's state after a newer call. The returned observable only runs once the caller
     * subscribes.
     */
    private Observable<SysApiService.TokenResult> requestToken(String channel, String token, String action) {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        return apiService.deviceToken(action, channel, token);
    }

    private void notifyFailure(Throwable throwable) {
        if (listener != null) {
            listener.onFailed(new Exception(throwable));
        }
    }
}
