package com.renrario.watching.common.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A model with no data source of its own: load() completes at once and tells every callback.
 * Subclasses override isCancelled() to keep the model from loading.
 */
public class BaseModel implements ModelController {

    private final List<ModelCallback> callbacks = new ArrayList<>();
    private boolean loaded = false;

    @Override
    public void addCallback(ModelCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    @Override
    public void removeCallback(ModelCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void release() {
        callbacks.clear();
    }

    @Override
    public void load() {
        if (isCancelled()) {
            return;
        }
        loaded = true;
        // A copy, so a callback may remove itself while being told.
        for (ModelCallback callback : new ArrayList<>(callbacks)) {
            callback.onModelUpdated(this);
        }
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public Throwable getError() {
        return null;
    }
}
