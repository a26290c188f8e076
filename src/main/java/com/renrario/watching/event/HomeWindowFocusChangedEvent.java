/*
 * Serializable event that carries whether the home window has just gained focus.
 */
package com.renrario.watching.event;

import java.io.Serializable;

/**
 * Home窗口获取焦点状态改变
 */
public class HomeWindowFocusChangedEvent implements Serializable {

    public boolean isHomeToHasFocus;

    public HomeWindowFocusChangedEvent(boolean isHomeToHasFocus) {
        this.isHomeToHasFocus = isHomeToHasFocus;
    }
}
