package com.renrario.watching.page.home;

public interface TabSwitcher {
    /**
     * In HomeActivity, visible shows or hides the marker on the tab whose fragment matches clazz.
     */
    void setTabMarkerVisible(Class clazz, boolean visible);
}
