/*
 * Marker event with no fields; NewsListFragment subscribes to it and pulls to refresh while
 * visible.
 */
package com.renrario.watching.page.news.event;

import java.io.Serializable;

public class RefreshTriggerEvent implements Serializable {
}
