/*
 * Activity base that owns one model controller, registers itself as that model's callback, and
 * maps the model's state to the content, loading or error view. onCreate builds the model, the
 * first onStart triggers one load, onResume and onPause are forwarded to models that implement
 * LifecycleModel, and onDestroy unregisters and releases the model. All three model callbacks go
 * through updateView, and the error callback also shows the error.
 */
package com.renrario.watching.common.activity;

import android.os.Bundle;

import com.renrario.watching.common.model.BaseModel;
import com.renrario.watching.common.model.LifecycleModel;
import com.renrario.watching.common.model.ModelCallback;
import com.renrario.watching.common.model.ModelController;

public class BaseModelActivity extends BaseActivity implements ModelCallback {

    private ModelController model;
    private boolean firstStart = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default model reports that it is never cancelled, so the first onStart loads it
        // unless it is already loading.
        ModelController newModel = new BaseModel() {
            @Override
            public final boolean isCancelled() {
                return false;
            }
        };
        // Releases and unregisters any model already held before the new one replaces it; on a
        // fresh activity the field is still null, so this does nothing.
        detachModel();
        model = newModel;
        if (null != model) {
            model.addCallback(this);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Tapping the toolbar reloads the data. The toolbar, which is optional, is set up by the
        // subclass's onCreate after this class's onCreate has run.
        if (getToolbarHelper() != null) {
            getToolbarHelper().getToolbar().setOnClickListener(v -> reloadData());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag makes the automatic load happen on the first start only; later restarts after
        // onStop keep the current data until reloadData is called.
        if (firstStart) {
            if (null != model) {
                boolean loading = model.isLoading();
                boolean cancel = model.isCancelled();
                if (!loading && !cancel) {
                    model.load();
                }
            }
            firstStart = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only models that implement LifecycleModel receive resume and pause; other models are
        // left running.
        if (model instanceof LifecycleModel) {
            ((LifecycleModel) model).resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (model instanceof LifecycleModel) {
            ((LifecycleModel) model).pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters before releasing, so the released model can no longer call back into this
        // destroyed activity.
        detachModel();
    }

    @Override
    public void onModelUpdated(ModelController model) {
        updateView();
    }

    @Override
    public final void onModelStateChanged() {
        updateView();
    }

    @Override
    public void onModelError(ModelController model, Throwable e) {
        updateView();
        showError(e);
    }

    public final ModelController getModel() {
        return model;
    }

    public void reloadData() {
        if (null != model) {
            model.load();
        }
    }

    private void detachModel() {
        if (null != model) {
            model.removeCallback(this);
            model.release();
        }
    }

    /**
     * The order of checks decides the view: a cancelled model shows content even while loading,
     * loading wins over a stored error, and content is the fallback.
     */
    private void updateView() {
        if (model.isCancelled()) {
            showContentView();
        } else if (model.isLoading()) {
            showLoadingView();
        } else if (model.getError() != null) {
            showErrorView();
        } else {
            showContentView();
        }
    }
}
