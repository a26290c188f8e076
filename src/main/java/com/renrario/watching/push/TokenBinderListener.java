/*
 * Callbacks from DeviceTokenBinder: one per successful action, plus onFailed.
 */
package com.renrario.watching.push;

public interface TokenBinderListener {
    void onUploaded();
    void onBound();
    void onUnbound();
    void onFailed(Exception e);
}
