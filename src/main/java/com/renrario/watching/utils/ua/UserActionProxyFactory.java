/*
 * Builds the handler between the proxy and UserActionTracker. A call is forwarded only when the
 * upload switch is on and the method carries UserActionAnnotation with needUpload true. Otherwise
 * nothing runs and null is returned.
 */
package com.renrario.watching.utils.ua;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

final class UserActionProxyFactory {
    private boolean uploadEnabled = true;

    public UserActionProxyFactory() {
        this.uploadEnabled = true;
    }

    final class UploadHandler implements InvocationHandler {
        private UserActionApi target = null;

        public UploadHandler(UserActionApi target) {
            this.target = target;
        }

        @Override
        public final Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            Object result = null;
            try {
                if (UserActionProxyFactory.this.uploadEnabled) {
                    // The proxy passes the interface's Method, so the annotation is read from
                    // UserActionApi, not from the tracker.
                    UserActionAnnotation action = method.getAnnotation(UserActionAnnotation.class);
                    if (action != null && action.needUpload())
                        result = method.invoke(target, args);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }
    }
}
