/*
 * Lists three network states: available, suspended and unavailable.
 */
package com.renrario.watching.sharesdk;

public enum NetworkState {
    available, suspended, unavailable
}
