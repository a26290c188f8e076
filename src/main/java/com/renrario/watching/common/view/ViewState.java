package com.renrario.watching.common.view;

/**
 * The four states PageStateController shows; Loaded means the content view.
 */
public enum ViewState {

    Loaded, Loading, Empty, Error
}
