/*
 * Finishes the animated close: state 2 makes the popup's dismiss skip the animation and close the
 * window.
 */
package com.renrario.watching.sharesdk;

final class DismissRunnable implements Runnable {
	DismissRunnable(DismissAnimationListener listener) {
		this.listener = listener;
	}

	final DismissAnimationListener listener;

	@Override
	public final void run() {
		this.listener.popup.dismissState = 2;
		this.listener.popup.dismiss();
	}

}
