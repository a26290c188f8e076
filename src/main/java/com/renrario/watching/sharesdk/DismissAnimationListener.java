/*
 * Waits for the popup's exit animation to end, then posts the final dismiss to the animation
 * layout's queue so the window is not closed inside the animation callback.
 */
package com.renrario.watching.sharesdk;

import android.view.animation.Animation;

final class DismissAnimationListener implements Animation.AnimationListener {

	DismissAnimationListener(ShareSelectPopup popup) {
		this.popup = popup;
	}

	final ShareSelectPopup popup;

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		DismissRunnable runnable = new DismissRunnable(this);

		this.popup.animationLayout.post(runnable);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

}
