package com.renrario.watching.share.callback;

/**
 * The service a share panel belongs to.
 */
public interface ShareService {
}
