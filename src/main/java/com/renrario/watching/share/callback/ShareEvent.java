package com.renrario.watching.share.callback;

/**
 * Application-wide share callback.
 */
public interface ShareEvent {
}
