/*
 * Builds a themed dialog from a fixed layout: the nested Builder collects title, message, button
 * texts and listeners and divider visibility, and create inflates the layout and shows or hides
 * each part by whether its value was set. Setters return the Builder so calls chain, and any may
 * be skipped; create must come last, since it reads the fields only once when it builds the
 * dialog.
 */
package com.renrario.watching.view.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renrario.watching.R;

public final class CommonDialog extends Dialog {

    public CommonDialog(Context context){
        // Applies the app's Dialog style to every instance, including those made by
        // Builder.create.
        super(context, R.style.Dialog);
    }

    /**
     * Holds the settings until create; a null title, message or button text means that part is
     * hidden.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        /**
         * Defaults to true, so the divider between the buttons shows unless
         * setButtonDividerVisible(false) is called.
         */
        private boolean isBtnDividerVisible = true;
        private String newVersion;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        private View divider_button;
        public Builder (Context context){
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int message) {
            // getText returns a CharSequence, which is cast to String here; the other resource-id
            // setters do the same.
            this.message = (String) context.getText(message);
            return this;
        }

        public Builder setTitle(int title){
            this.title = (String)context.getText(title);
            return this;
        }

        public Builder setTitle(String title){
            this.title = title;
            return this;
        }

        public Builder setButtonDividerVisible(boolean visible) {
            this.isBtnDividerVisible = visible;
            return this;
        }

         public String getNewVersion() {
            return newVersion;
         }
         public Builder setNewVersion(String str) {
            this.newVersion = str;
            return this;
        }

        /**
         * The listener receives the built dialog and BUTTON_POSITIVE; the button itself does not
         * dismiss the dialog, so the listener must call dismiss if it should close.
         */
        public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener){
            this.positiveButtonText = (String) context.getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveBtnText, DialogInterface.OnClickListener listener){
            this.positiveButtonText = positiveBtnText;
            this.positiveButtonClickListener = listener;
            return this;
        }
        public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener){
            this.negativeButtonText = (String) context.getText(text);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener){
            this.negativeButtonText = text;
            this.negativeButtonClickListener = listener;
            return this;
        }

        @SuppressLint({"InflateParams", "WrongViewCast"})
        public  CommonDialog create(){
            // Final so the anonymous click listeners below can capture it and hand it to the
            // caller's listeners.
            final CommonDialog dialog;
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialog = new CommonDialog(context);

            // Inflated with no parent, so its size comes from the layout params given to
            // addContentView just after.
            View layout = inflater.inflate(R.layout.common_dialog_layout, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            // Example: with setTitle never called, title stays null and the title view is set to
            // GONE, so it takes no space.
            if (title == null){
                  layout.findViewById(R.id.tv_dialog_title).setVisibility(View.GONE);
            }else{
                layout.findViewById(R.id.tv_dialog_title).setVisibility(View.VISIBLE);
                ((TextView)layout.findViewById(R.id.tv_dialog_title)).setText(title);
            }
            if (message == null){
                layout.findViewById(R.id.tv_dialog_message).setVisibility(View.GONE);
            }
            else {
                layout.findViewById(R.id.tv_dialog_message).setVisibility(View.VISIBLE);
                ((TextView)layout.findViewById(R.id.tv_dialog_message)).setText(message);
            }
            // With text but no listener, the button shows and clicks on it do nothing; with no
            // text it is hidden whatever listener was set.
            if (positiveButtonText != null){
                ((Button)layout.findViewById(R.id.btn_dialog_confirm)).setText(positiveButtonText);
                if (positiveButtonClickListener != null){
                    layout.findViewById(R.id.btn_dialog_confirm)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
                layout.findViewById(R.id.btn_dialog_confirm).setVisibility(View.GONE);
            }

            // Same rules as the positive button, reporting BUTTON_NEGATIVE.
            if (negativeButtonText != null){
                ((Button)layout.findViewById(R.id.btn_dialog_cancel)).setText(negativeButtonText);
                if (negativeButtonClickListener != null){
                    layout.findViewById(R.id.btn_dialog_cancel)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {

                layout.findViewById(R.id.btn_dialog_cancel).setVisibility(View.GONE);
            }

            // Divider visibility is set on its own and does not follow whether either button is
            // shown.
            if(isBtnDividerVisible){
                layout.findViewById(R.id.divider_button).setVisibility(View.VISIBLE);
            } else {
                layout.findViewById(R.id.divider_button).setVisibility(View.GONE);
            }

            dialog.setContentView(layout);
            // Returns the dialog unshown; the caller must call show.
            return dialog;
        }
   }
}
