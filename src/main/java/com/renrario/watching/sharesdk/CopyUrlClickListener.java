/*
 * Click handler for a copy-link grid item: while the popup's activity is alive, it passes a copy
 * action to the share-action listener, which runs it or holds it, or runs the action at once when
 * no listener is set.
 */
package com.renrario.watching.sharesdk;

import android.view.View;

import com.renrario.watching.share.entity.ShareSelectModel;

final class CopyUrlClickListener implements View.OnClickListener {
	CopyUrlClickListener(ShareSelectPopup popup, ShareSelectModel model) {
		this.popup = popup;
		this.model = model;
	}

	final ShareSelectPopup popup;
	final ShareSelectModel model;

	@Override
	public final void onClick(View view) {
		// 点击分享按钮后回调action
		if (this.popup.activity != null && !this.popup.activity.isFinishing()) {
			CopyUrlRunnable runnable = new CopyUrlRunnable(this);

			if (this.popup.shareUrlListener != null) {
				this.popup.shareUrlListener.onCopyUrlOrGotoUrlClicked(model, runnable);
			} else {
				runnable.run();
			}
		}
	}

}
