/*
 * Click handler for an open-link grid item: while the activity is alive, it passes the open action
 * to the share-action listener, which decides when to run it, or runs the action directly when
 * there is no listener.
 */
package com.renrario.watching.sharesdk;

import android.view.View;

import com.renrario.watching.share.entity.ShareSelectModel;

final class OpenUrlClickListener implements View.OnClickListener {
	OpenUrlClickListener(ShareSelectPopup popup, ShareSelectModel shareModel) {
		this.popup = popup;
		this.model = shareModel;
	}

	final ShareSelectPopup popup;
	final ShareSelectModel model;

	@Override
	public final void onClick(View view) {
			if (this.popup.activity == null || this.popup.activity.isFinishing()) {
				return;
			}

			Runnable run = new OpenUrlRunnable(this);

			if (this.popup.shareUrlListener != null) {
				this.popup.shareUrlListener.onCopyUrlOrGotoUrlClicked(model, run);
			} else {
				run.run();
			}
	}

}
