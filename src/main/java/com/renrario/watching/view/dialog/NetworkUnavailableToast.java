package com.renrario.watching.view.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renrario.watching.R;

public final class NetworkUnavailableToast {

    private Context context;
    private LayoutInflater inflater;
    private View view;
    /**
     * Static and shared by all instances: it is created once with the application context, and
     * every new instance swaps in its own view.
     */
    private static Toast toast;

    public NetworkUnavailableToast(Context context) {
        // The application context, so the shared toast and its view keep no activity alive.
        this.context = context.getApplicationContext();
        inflater = LayoutInflater.from(this.context);
        view = inflater.inflate(R.layout.toast_dialog, null);
        if (toast == null)
            toast = Toast.makeText(this.context, "", Toast.LENGTH_SHORT);
        // Each construction resets gravity to center and replaces the shared toast's view.
        toast.setGravity(Gravity.CENTER,0, 0);
        toast.setView(view);
    }

    public NetworkUnavailableToast setNetworkUnavailable() {
        if (null != view) {
            ((TextView) view.findViewById(R.id.wait_dialog_toast_title)).setText(R.string.device_network_unavailable);
            view.findViewById(R.id.wait_dialog_toast_icon).setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * Shows whichever view the most recent constructor installed; does nothing before any instance
     * exists.
     */
    public static void show() {
        if (toast != null) {
            toast.show();
        }
    }
}
