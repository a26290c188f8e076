package com.renrario.watching.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renrario.watching.R;

/**
 * Confirmation dialogs in the common_dialog_layout view. The confirm button dismisses the dialog
 * and then calls the listener; the cancel button only dismisses it.
 */
public final class ConfirmDialog {

	/**
	 * Default buttons R.string.ok and R.string.cancle.
	 */
	public static AlertDialog show(Context context, String title, String message,
			OnDialogActionListener listener) {
		return show(context, title, message, context.getString(R.string.ok),
				context.getString(R.string.cancle), listener);
	}

	public static AlertDialog show(Context context, String title, String message,
			String positive, String negative, OnDialogActionListener listener) {
		View layout = inflate(context, title, message);
		AlertDialog dialog = create(context, layout);
		setButtons(layout, positive, FlaggedDismissNotifyClickListener.create(dialog, listener),
				negative, FlaggedDismissOnlyClickListener.create(dialog));
		dialog.show();
		return dialog;
	}

	/**
	 * One button only. The dismiss callback runs on every dismissal, also after the confirm
	 * button.
	 */
	public static AlertDialog show(Context context, String title, String message,
			String positive, OnDialogActionListener listener,
			OnDialogDismissCallback dismissCallback) {
		View layout = inflate(context, title, message);
		AlertDialog dialog = create(context, layout);
		setButtons(layout, positive, FlaggedNotifyClickListener.create(dialog, listener),
				null, null);
		dialog.setOnDismissListener(NotifyOnDismissListener.create(dismissCallback, dialog));
		dialog.show();
		return dialog;
	}

	/**
	 * The content view takes the place of title and message.
	 */
	public static AlertDialog show(Context context, View content, String positive,
			String negative, OnDialogActionListener listener) {
		View layout = inflate(context, null, null);
		((ViewGroup) layout).addView(content, 0);
		AlertDialog dialog = create(context, layout);
		setButtons(layout, positive, DismissAndNotifyClickListener.create(dialog, listener),
				negative, CancelableDismissClickListener.create(dialog));
		dialog.show();
		return dialog;
	}

	/**
	 * An empty title or message is hidden.
	 */
	private static View inflate(Context context, String title, String message) {
		View layout = LayoutInflater.from(context).inflate(R.layout.common_dialog_layout, null);
		setText((TextView) layout.findViewById(R.id.tv_dialog_title), title);
		setText((TextView) layout.findViewById(R.id.tv_dialog_message), message);
		return layout;
	}

	private static void setText(TextView view, String text) {
		if (TextUtils.isEmpty(text)) {
			view.setVisibility(View.GONE);
		} else {
			view.setText(text);
		}
	}

	private static AlertDialog create(Context context, View layout) {
		AlertDialog dialog = new AlertDialog.Builder(context, R.style.Dialog).create();
		dialog.setView(layout);
		return dialog;
	}

	/**
	 * Without a negative text the cancel button and the divider are hidden.
	 */
	private static void setButtons(View layout, String positive, View.OnClickListener onPositive,
			String negative, View.OnClickListener onNegative) {
		Button confirm = (Button) layout.findViewById(R.id.btn_dialog_confirm);
		confirm.setText(positive);
		confirm.setOnClickListener(onPositive);
		Button cancel = (Button) layout.findViewById(R.id.btn_dialog_cancel);
		if (negative == null) {
			cancel.setVisibility(View.GONE);
			layout.findViewById(R.id.divider_button).setVisibility(View.GONE);
		} else {
			cancel.setText(negative);
			cancel.setOnClickListener(onNegative);
		}
	}
}
