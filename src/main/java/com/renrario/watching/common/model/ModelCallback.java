/*
 * Receives a ModelController's updates, state changes and errors.
 */
package com.renrario.watching.common.model;

public interface ModelCallback {

    void onModelUpdated(ModelController model);

    void onModelStateChanged();

    void onModelError(ModelController model, Throwable throwable);
}
