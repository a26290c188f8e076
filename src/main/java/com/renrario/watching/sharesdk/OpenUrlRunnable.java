/*
 * Opens the item's web URL with an ACTION_VIEW intent, so the system picks a handler; a URL that
 * fails the validity check gets a failure toast, and an empty URL does nothing.
 */
package com.renrario.watching.sharesdk;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.renrario.watching.utils.NumberUtils;
import com.renrario.watching.view.dialog.ToastDialog;

final class OpenUrlRunnable implements Runnable {
	OpenUrlRunnable(OpenUrlClickListener listener) {
		this.listener = listener;
	}

	final OpenUrlClickListener listener;

	@Override
	public final void run() {
		// The activity is rechecked here because the listener may have deferred this run until
		// after the activity began finishing.
		if (this.listener.popup.activity != null && !this.listener.popup.activity.isFinishing()) {
			if (!TextUtils.isEmpty(this.listener.model.getWeb_url())) {
				if (NumberUtils.isValidUrl(this.listener.model.getWeb_url())) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(this.listener.model.getWeb_url()));
					this.listener.popup.activity.startActivity(intent);
				}else{
					new ToastDialog(this.listener.popup.activity).setTitle("操作失败").show();
				}
			}
		}
	}

}
