/*
 * Builds an info alert that prompts the user to re-authorize Sina Weibo. One button only cancels
 * the dialog; the other asks AuthorizeManager to run authorization for Sina Weibo and hands it a
 * RemoveDialogRunnable. The builder is the dismiss listener of each dialog it creates, so
 * dismissing calls removeDialog with the id fixed at construction. The runnable makes the same
 * removal call unless the activity is gone or finishing.
 */
package com.renrario.watching.sharesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.renrario.watching.R;
import com.renrario.watching.share.platforms.PlatformType;

/**
 * Builder that also removes the activity's managed dialog with id dialogId when the built dialog is
 * dismissed.
 */
@Deprecated
public final class LoginExpiredDialog extends AlertDialog.Builder implements DialogInterface.OnDismissListener {
    
    // 默认的Dialog Id
    public static int DEFAULT_DIALOG_ID = -405786050;
    
    protected final Activity activity;
    protected PlatformActionListener listener;
    /**
     * Managed-dialog id passed to removeDialog; the public constructor always sets it to
     * DEFAULT_DIALOG_ID.
     */
    protected final int dialogId;
    
    public LoginExpiredDialog(final Activity activity) {
        this(activity, DEFAULT_DIALOG_ID);
    }
    
    private LoginExpiredDialog(final Activity activity, final int dialogId) {
        super(activity);
        
        this.activity = activity;
        this.dialogId = dialogId;
        
        this.listener = null;
        
        setIcon(android.R.drawable.ic_dialog_info);
        setTitle(R.string.setting_expires_comfirm);
        setPositiveButton(R.string.expires_cancel_button, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(final DialogInterface dialog, final int whichButton) {
                dialog.cancel();
            }
        });
        setNegativeButton(R.string.expires_comfirm_button, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(final DialogInterface dialog, final int whichButton) {
                AuthorizeManager.getInstance().runInAuthorized(getActivity(), PlatformType.SinaWeibo, null, new RemoveDialogRunnable());
            }
        });
    }

    @Override
    public final AlertDialog create() {
        final AlertDialog dialog = super.create();
        // Each created dialog gets this builder as its dismiss listener, so calling show() after
        // create() is enough for the removal to happen on dismiss.
        dialog.setOnDismissListener(this);
        return dialog;
    }
    
    @Override
    public final void onDismiss(final DialogInterface dialog) {
        activity.removeDialog(dialogId);
    }
    
    protected final Activity getActivity() {
        return activity;
    }

    final class RemoveDialogRunnable implements Runnable {

        @Override
        public final void run() {
            // Skips the removal when no activity is held or it is already finishing.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            
            getActivity().removeDialog(dialogId);
        }
    }
}
