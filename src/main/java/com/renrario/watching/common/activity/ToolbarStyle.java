package com.renrario.watching.common.activity;

/**
 * Toolbar layouts. Bracketed parts are buttons; the rest is the title.
 */
public enum ToolbarStyle {

    /**
     * [<] 返回按钮标题
     */
    RETURN_TITLE,

    /**
     * [<] 返回按钮标题 [按钮ICON]
     */
    RETURN_TITLE_ICON,

    /**
     * [<] 返回按钮标题 [按钮文字]
     */
    RETURN_TITLE_TEXT,

    /**
     * [关闭] 标题
     */
    CLOSE_TITLE,

    /**
     * [关闭] 标题 [按钮ICON]
     */
    CLOSE_TITLE_ICON,

    /**
     * [关闭] 标题 [按钮文字]
     */
    CLOSE_TITLE_TEXT,

    /**
     * 标题
     */
    TITLE_TEXT
}
