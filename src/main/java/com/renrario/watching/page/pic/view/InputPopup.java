/*
 * Full-window popup for writing a comment, with a text field, a send button and a toggle for also
 * posting to Weibo. The constructor inflates the layout and registers the popup with the root
 * EventRelativeLayout, so touches above the bottom bar dismiss it. It also keeps the send button
 * enabled only while the trimmed text is non-empty. Pressing send with a logged-in user passes the
 * trimmed text and the toggle state to the listener set through setSendListener; otherwise a login
 * is started. Showing the popup focuses the field and opens the keyboard, and dismissing it hides
 * the keyboard first.
 */
package com.renrario.watching.page.pic.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renrario.watching.R;
import com.renrario.watching.account.AccountManager;
import com.renrario.watching.utils.ActivityUtils;
import com.renrario.watching.utils.ua.UserActionManager;

public final class InputPopup extends PopupWindow {
    private Activity activity;
    private View contentView;
    private View bottomLayout;
    private View weiboLayout;
    private EventRelativeLayout rootLayout;
    private EditText editText;
    private TextView  sendButton;
    private ImageView weiboIcon;
    private String    initialText;
    private boolean   syncWeibo;
    private OnCommentInputPopupListener sendListener;

    public final EditText getEditText() {
        return this.editText;
    }

    public final void clearText() {
        // Setting null empties the field, which runs the watcher and disables the send button.
        this.editText.setText(null);
    }

    /**
     * The context must be an Activity, since any other context fails this cast; the activity is
     * used for user-action logging, for login and for showing the keyboard.
     */
    private InputPopup(Context context) {
        super(context);
        this.activity = ((Activity) context);
    }

    public InputPopup(Context context, String initialText) {
        this(context);
        this.initialText = initialText;
        this.contentView = LayoutInflater.from(context).inflate(R.layout.layout_input_popup, null, false);
        setContentView(this.contentView);
        this.rootLayout = ((EventRelativeLayout) this.contentView.findViewById(R.id.sendcomment_pop_layout));
        // Lets the root layout route intercepted touches to handleTouchOutside.
        this.rootLayout.setPopup(this);
        this.bottomLayout = this.contentView.findViewById(R.id.sendcomment_pop_down_layout);
        this.editText = ((EditText) this.contentView.findViewById(R.id.sendcomment_pop_edit));
        this.sendButton = ((TextView) this.contentView.findViewById(R.id.tv_sendcomment_pop_send));
        this.editText.addTextChangedListener(new TextWatcher() {

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public final void afterTextChanged(Editable s) {
                // Text that is only whitespace counts as empty, so "  " leaves the button disabled
                // while " a " enables it; the same trim is applied to the content that is sent.
                if (InputPopup.this.editText.getText().toString().trim().length() > 0) {
                    InputPopup.this.sendButton.setBackgroundResource(R.drawable.bg_send_comment_enabled);
                    InputPopup.this.sendButton.setClickable(true);
                    return;
                }
                InputPopup.this.sendButton.setBackgroundResource(R.drawable.bg_send_comment_disabled);
                InputPopup.this.sendButton.setClickable(false);
            }
        });
        this.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Without a logged-in user nothing is sent and the text stays in the field; the
                // listener is optional and may be unset.
                if (AccountManager.getInstance().isUserLogin()) {
                    String content = InputPopup.this.editText.getText().toString().trim();
                    UserActionManager.getInstance(activity).getApi().onBottomBarSendComment(activity);
                    if (sendListener != null) {
                        sendListener.onSend(content, syncWeibo);
                    }
                } else {
                    AccountManager.getInstance().doLogin(activity);
                }
            }
        });
        // The watcher reacts only to later edits, so the initial button state is set here, after
        // setOnClickListener, which makes the button clickable.
        if (!TextUtils.isEmpty(this.initialText)) {
            this.editText.setText(this.initialText);
            this.sendButton.setBackgroundResource(R.drawable.bg_send_comment_enabled);
            this.sendButton.setClickable(true);
        } else {
            this.sendButton.setBackgroundResource(R.drawable.bg_send_comment_disabled);
            this.sendButton.setClickable(false);
        }
        this.weiboIcon = ((ImageView) this.contentView.findViewById(R.id.sendcomment_pop_weibo_select));
        this.weiboIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // syncWeibo starts false, so the first tap turns syncing on and logs the action,
                // and the second turns it off without logging.
                InputPopup.this.syncWeibo = !InputPopup.this.syncWeibo;
                if (InputPopup.this.syncWeibo) {
                    UserActionManager.getInstance(activity).getApi().onBottomBarSyncWeibo(activity);
                    weiboIcon.setImageResource(R.drawable.comment_sychronized_weibo_selector);
                }
                else {
                    weiboIcon.setImageResource(R.drawable.comment_not_sychronized_weibo_selector);
                }
            }
        });
        this.weiboLayout = this.contentView.findViewById(R.id.sendcomment_weibo_layout);
        this.weiboLayout.setVisibility(View.VISIBLE);
        // The popup covers the whole window.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(855638016));
        setOutsideTouchable(true);
        // Focusable so the edit text inside the popup can take keyboard input.
        setFocusable(true);
        // The content shrinks above the keyboard and the bottom bar stays visible.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.editText.requestFocus();
    }

    @Override
    public final void dismiss() {
        // The keyboard is hidden while the edit text is still attached, before the window goes
        // away.
        ActivityUtils.hideKeyboard(this.editText);
        super.dismiss();
    }

    public final boolean handleTouchOutside(MotionEvent event) {
        // Any touch whose Y lies above the bottom bar's top edge dismisses the popup; touches on
        // or below it, such as on the send button, return false and leave it open.
        if (event.getY() < this.bottomLayout.getY()) {
            dismiss();
            return true;
        }
        return false;
    }

    @Override
    public final void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Focus is requested again once the window is shown, so the keyboard opened next has the
        // edit text as its target.
        this.editText.requestFocus();
        ActivityUtils.showKeyboard(this.activity);
    }

    public final void setSendListener(OnCommentInputPopupListener listener) {
        this.sendListener = listener;
    }

    /**
     * Receives the trimmed comment text and whether Weibo syncing was toggled on.
     */
    public interface OnCommentInputPopupListener {
        public void onSend(String content, boolean toWeibo);
    }
}
