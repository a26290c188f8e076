package com.renrario.watching.common.model;

/**
 * A model that loads data and reports its state to the registered callbacks.
 */
public interface ModelController {

    void addCallback(ModelCallback callback);

    void removeCallback(ModelCallback callback);

    /**
     * Drops every callback; the model is not used afterwards.
     */
    void release();

    void load();

    boolean isLoading();

    boolean isCancelled();

    boolean isEmpty();

    boolean isLoaded();

    /**
     * The error of the last load, or null when it succeeded.
     */
    Throwable getError();
}
