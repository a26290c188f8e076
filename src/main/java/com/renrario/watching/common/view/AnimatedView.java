/*
 * Contract for a view whose animation can be started and stopped.
 */
package com.renrario.watching.common.view;

public interface AnimatedView {

    public void startAnimation();

    public void stopAnimation();

}
