/*
 * Shows a short toast with a custom layout near the bottom of the screen; each instance owns its
 * own Toast and view, setTitle changes the text and hides the icon, and show displays it.
 */
package com.renrario.watching.view.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renrario.watching.R;
import com.renrario.watching.utils.ScreenUtils;

public final class ToastDialog {

	private Context context;
	private Toast toast;
	private View view;
	private LayoutInflater inflater;
	
	public ToastDialog(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.view = inflater.inflate(R.layout.toast_dialog, null);
		toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
		// Offset of 65 dp above the bottom edge, converted to pixels for this screen by
		// ScreenUtils.dpToPx.
		toast.setGravity(Gravity.BOTTOM, 0, ScreenUtils.dpToPx(context, 65.0F));
		toast.setView(view);  
	}
	
	public ToastDialog setTitle(int resId){
		if (view != null){
			// A non-positive id keeps the layout's default title, but the icon is hidden either
			// way.
			if (resId > 0){
				((TextView)view.findViewById(R.id.wait_dialog_toast_title)).setText(resId);
			}
			view.findViewById(R.id.wait_dialog_toast_icon).setVisibility(View.GONE);
		}
		return this;
	}
	
	public ToastDialog setTitle(String text){
		if (view != null){
			// text must be non-null; an empty string keeps the layout's default title.
			if (text.length() > 0){
				((TextView)view.findViewById(R.id.wait_dialog_toast_title)).setText(text);
			}
			view.findViewById(R.id.wait_dialog_toast_icon).setVisibility(View.GONE);
		}
		return this;
	}
	
	public void show(){
		if(toast != null){
			toast.show();
		}
	}
}
