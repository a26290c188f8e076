/*
 * Connects a fragment to a ModelController through ModelCallback. Each update, state change or
 * error re-derives the status view from the model, and errors also go to the host's handleError. A
 * click on the status error view reloads the model. getModel runs from onStart, and onDestroy
 * removes this callback and releases the model.
 */
package com.renrario.watching.common.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.renrario.watching.common.model.ModelCallback;
import com.renrario.watching.common.model.ModelController;

public class BaseModelFragment extends BaseFragment implements ModelCallback {
    protected ModelController model;
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after BaseFragment has executed its pending tasks; the status controller is created
        // here if it does not yet exist.
        getStatusView().getErrorView().setOnClickListener(ReloadClickListener.create(BaseModelFragment.this));
    }

    @Override
    public void onStart() {
        super.onStart();
        getModel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        detachModel();
    }

    @Override
    public void onModelUpdated(ModelController model) {
        refreshStatusView();
    }

    @Override
    public final void onModelStateChanged() {
        refreshStatusView();
    }

    @Override
    public void onModelError(ModelController model, Throwable throwable) {
        refreshStatusView();
        showError(throwable);
    }

    public final ModelController getModel() {
        if (this.model == null) {
            detachModel();
            this.model = null;

            if (this.model != null) {
                this.model.addCallback(this);

                boolean isEmpty = this.model.isEmpty();
                boolean isLoaded = this.model.isLoaded();
                if (!(isEmpty || isLoaded)) {
                    this.model.load();
                }
            }
        }

        return this.model;
    }

    /**
     * Does nothing while no model is held.
     */
    public void reload() {
        if (model != null) {
            model.load();
        }
    }

    private void detachModel() {
        if (model != null) {
            model.removeCallback(this);
            model.release();
        }
    }

    /**
     * The order of checks sets the priority: empty beats error, error beats loaded, and loading
     * shows only when none of these applies. Example: a model that is empty and also has an error
     * shows the empty state.
     */
    private void refreshStatusView() {
        if (getModel().isEmpty()) {
            showStatusEmpty();
        } else if (getModel().getError() != null) {
            showStatusError();
        } else if (getModel().isLoaded()) {
            showStatusContent();
        } else {
            showStatusLoading();
        }
    }
}
