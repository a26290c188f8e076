/*
 * Singleton source that emits exactly one null value and then completes. Subscribers receive a
 * single signal each time they subscribe.
 */
package com.renrario.watching.http;

import rx.Observable;
import rx.Subscriber;

final class NullOnSubscribe implements Observable.OnSubscribe<Void> {
    private static final NullOnSubscribe instance = new NullOnSubscribe();

    public static Observable.OnSubscribe<Void> getInstance() {
        return instance;
    }

    private NullOnSubscribe() {
    }

    @Override
    public void call(Subscriber<? super Void> subscriber) {
        subscriber.onNext(null);
        subscriber.onCompleted();
    }

}
