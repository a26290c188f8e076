package com.renrario.watching.common.model;

/**
 * A model that follows the resume and pause of the page that holds it.
 */
public interface LifecycleModel {

    void resume();

    void pause();
}
