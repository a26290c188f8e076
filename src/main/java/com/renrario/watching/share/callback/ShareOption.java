package com.renrario.watching.share.callback;

/**
 * Receives the result of a friends request.
 */
public interface ShareOption {
}
