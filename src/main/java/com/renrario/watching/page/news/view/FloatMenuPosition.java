/*
 * Placement options for FloatPopMenuBuilder; only LEFT produces any content.
 */
package com.renrario.watching.page.news.view;

public enum FloatMenuPosition {
    LEFT,
    RIGHT,
    TOP,
    BOTTOM;
}
