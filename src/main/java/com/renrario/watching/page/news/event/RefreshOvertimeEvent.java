/*
 * Marker event with no fields, serializable so it can be passed as a value.
 */
package com.renrario.watching.page.news.event;

import java.io.Serializable;

public class RefreshOvertimeEvent implements Serializable {
}
