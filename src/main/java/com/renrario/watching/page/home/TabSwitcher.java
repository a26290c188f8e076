package com.renrario.watching.page.home;

public interface TabSwitcher {
    /**
     * In HomeActivity, selected shows or hides the marker on the tab whose fragment matches clazz.
     */
    void selectTab(Class clazz, boolean selected);
}
