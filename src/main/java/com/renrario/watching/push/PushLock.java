/*
 * Declares an empty class; PushMessageManager creates one instance.
 */
package com.renrario.watching.push;

public final class PushLock {}
