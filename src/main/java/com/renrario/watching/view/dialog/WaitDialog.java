/*
 * A wait dialog whose content view is inflated in the constructor, so setDeleteTitle can change
 * its title before the dialog is shown; onCreate, run when the dialog is first created, installs
 * that same view.
 */
package com.renrario.watching.view.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renrario.watching.R;

public final class WaitDialog extends Dialog {

	private Context context;
	private int titleResId;
	private LayoutInflater inflater;
	private View contentView;
	
	public WaitDialog(Context context) {
		super(context, R.style.waitDialog);
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		if (contentView == null)
			contentView = inflater.inflate(R.layout.wait_dialog, null);
	}

	@SuppressLint("InflateParams")
	public void setDeleteTitle() {

		if (contentView == null)
			contentView = inflater.inflate(R.layout.wait_dialog,null);

		// Kept in titleResId and written straight into the already inflated view.
		titleResId = R.string.collect_delete_waittitle;
		((TextView)contentView.findViewById(R.id.wait_dialog_title))
				.setText(titleResId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(contentView);

	}
	/**
	 * Dismisses only while showing, so it can be called whether or not the dialog is open.
	 */
	public void dismissIfShowing() {
		if (isShowing()) {
			dismiss();
		}
	}
}
