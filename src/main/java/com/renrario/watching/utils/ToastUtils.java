/*
 * Builds each toast from a freshly inflated toast_dialog layout holding a title and an optional
 * icon; showToast only forwards to show.
 */
package com.renrario.watching.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrario.watching.R;

/**
 * Short toasts in the toast_dialog view, centred on the screen.
 */
public final class ToastUtils {

    /**
     * An icon resource of 0 or less (callers pass -1) shows the text alone.
     */
    public static void show(Context context, String text, int iconRes) {
        View view = LayoutInflater.from(context).inflate(R.layout.toast_dialog, null);
        ((TextView) view.findViewById(R.id.wait_dialog_toast_title)).setText(text);
        ImageView iconView = (ImageView) view.findViewById(R.id.wait_dialog_toast_icon);
        // GONE removes the icon's space as well, so a text-only toast shrinks to fit the text.
        if (iconRes > 0) {
            iconView.setImageResource(iconRes);
        } else {
            iconView.setVisibility(View.GONE);
        }
        // A new Toast is made on every call, so quick repeated calls queue one after another
        // rather than replacing the text already shown.
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(view);
        toast.show();
    }

    public static void showToast(Context context, String text, int iconRes) {
        show(context, text, iconRes);
    }
}
