/*
 * Copies the item's web URL to the clipboard, logs a copy action and shows a toast, reading the
 * activity and model through the click listener that built it.
 */
package com.renrario.watching.sharesdk;

import android.content.Context;
import android.text.ClipboardManager;
import android.text.TextUtils;

import com.renrario.watching.utils.ua.UserActionManager;
import com.renrario.watching.view.dialog.ToastDialog;

final class CopyUrlRunnable implements Runnable {
	CopyUrlRunnable(CopyUrlClickListener listener) {
		this.listener = listener;
	}

	final CopyUrlClickListener listener;

	@Override
	public final void run() {
		// The activity is checked again because a share-action listener may run this action later,
		// after the activity has started finishing.
		if (this.listener.popup.activity != null && !this.listener.popup.activity.isFinishing()) {
			if (!TextUtils.isEmpty(this.listener.model.getWeb_url())) {
				UserActionManager.getInstance(this.listener.popup.activity).getApi().onPanelShareCopy(this.listener.popup.activity);
				((ClipboardManager) this.listener.popup.activity.getApplication().getSystemService(Context.CLIPBOARD_SERVICE)).setText(this.listener.model.getWeb_url());
				new ToastDialog(this.listener.popup.activity).setTitle("已将当前链接复制到剪贴板").show();
			}
		}
	}

}
