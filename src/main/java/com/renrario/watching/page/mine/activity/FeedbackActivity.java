/*
 * Feedback form with a required content field and an optional contact field, both sent through
 * FeedbackApiService when submit is pressed. The result is observed on the main thread.
 * FeedbackSuccessAction and FeedbackFailAction route it back to onFeedbackSuccess or
 * onFeedbackFail, and each of these hides the loading indicator shown on submit.
 */
package com.renrario.watching.page.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.renrario.watching.R;
import com.renrario.watching.api.FeedbackApiService;
import com.renrario.watching.app.AppComponents;
import com.renrario.watching.common.activity.BaseActivity;
import com.renrario.watching.common.activity.ToolbarStyle;
import com.renrario.watching.presenter.FeedbackPresenter;
import com.renrario.watching.utils.ToastUtils;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class FeedbackActivity extends BaseActivity {

    private EditText contentInput;
    private EditText contactInput;
    private Button submitButton;

    public static void start(Context context) {
        final Intent intent = new Intent(context, FeedbackActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_still);
        // 设置toolbar
        setToolbar(ToolbarStyle.RETURN_TITLE, getString(R.string.feedback));
        setContentView(R.layout.activity_feedback);
        contactInput = (EditText) findViewById(R.id.et_feedback_contact);
        contentInput = (EditText) findViewById(R.id.et_feedback_content);
        submitButton = (Button) findViewById(R.id.btn_submit);
        // submitListener is a field initialized during construction, before onCreate runs, so it
        // is non-null here.
        submitButton.setOnClickListener(submitListener);
    }

    private View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == submitButton) {
                // Empty content shows a tip toast and sends nothing; the contact field may be left
                // empty.
                if (TextUtils.isEmpty(contentInput.getText().toString())) {
                    ToastUtils.show(FeedbackActivity.this, getString(R.string.feedback_input_content_tip),
                            -1);
                } else {
                    // The loading indicator stays up until one of the two callbacks hides it.
                    showLoading("", false);
                    new FeedbackPresenter();
                    // Results are delivered on the main thread because the callbacks change views
                    // and can finish the activity.
                    Subscription subscription = AppComponents.getInstance().getApiClient().create(FeedbackApiService.class)
                            .feedback(contentInput.getText().toString(), contactInput.getText().toString())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(FeedbackSuccessAction.create(
                                    FeedbackActivity.this),
                                    FeedbackFailAction.create(FeedbackActivity.this));
                    addSubscription(subscription);
                }
            }
        }
    };

    /**
     * On success a confirmation toast is shown and the form closes.
     */
    void onFeedbackSuccess() {
        hideLoading();
        showToast(R.string.feedback_success);
        finish();
    }

    /**
     * On failure the form stays open with its input kept, so the user can submit again.
     */
    void onFeedbackFail() {
        hideLoading();
        showErrorToast(R.string.feedback_fail);
    }
}
