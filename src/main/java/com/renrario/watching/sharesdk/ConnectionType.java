/*
 * Lists two connection kinds callers can tell apart: WIFI and MOBILE.
 */
package com.renrario.watching.sharesdk;

public enum ConnectionType {
    WIFI, MOBILE
}
