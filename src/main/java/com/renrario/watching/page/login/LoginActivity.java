/*
 * Login screen that offers Weibo login or a skip straight to HomeActivity, and logs a tracking
 * event for each choice. Login goes through the AccountManager singleton. A listener registered in
 * onCreate and removed in onDestroy opens HomeActivity and closes this screen when onLogin fires.
 * Opening the screen also sets the first_running preference flag to false.
 */
package com.renrario.watching.page.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrario.watching.R;
import com.renrario.watching.account.AccountManager;
import com.renrario.watching.account.UserInfo;
import com.renrario.watching.common.activity.BaseActivity;
import com.renrario.watching.page.home.activity.HomeActivity;
import com.renrario.watching.utils.ua.UserActionManager;

public class LoginActivity extends BaseActivity {

    private TextView skipView;
    private ImageView weiboLoginView;


    /**
     * Tells the two buttons apart by identity; clicks from any other view do nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == weiboLoginView) {
                // 登录点击统计
                UserActionManager.getInstance(LoginActivity.this).getApi()
                        .trackEvent(LoginActivity.this, "stat_weibo_login");

                // If the user is not logged in, doLogin starts the flow and navigation waits for
                // accountListener.onLogin; if the user is already logged in, home opens at once.
                if (!AccountManager.getInstance().isUserLogin()) {
                    AccountManager.getInstance().doLogin(LoginActivity.this);
                } else {
                    HomeActivity.start(LoginActivity.this);
                    // Finishing after the start removes this screen from the back stack, so Back
                    // from home does not return here.
                    finish();
                }
            } else if (view == skipView) {
                UserActionManager.getInstance(LoginActivity.this).getApi()
                        .trackEventWithLabel(LoginActivity.this, "stat_skip_login");
                HomeActivity.start(LoginActivity.this);
                finish();

            }
        }
    };

    /**
     * Only onLogin reacts; updates and logouts are ignored while this screen is open.
     */
    private AccountManager.AccountManagerListener accountListener = new AccountManager.AccountManagerListener() {
        @Override
        public void onUpdate(UserInfo userInfo) {}

        @Override
        public void onLogin(UserInfo userInfo) {
            HomeActivity.start(LoginActivity.this);
            finish();
        }

        @Override
        public void onLogout() {}
    };

    public static void start(Activity activity) {
        final Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_still);

        setContentView(R.layout.activity_login);
        skipView = ((TextView) findViewById(R.id.tv_look));
        weiboLoginView = (ImageView) findViewById(R.id.iv_weibo_login);
        weiboLoginView.setOnClickListener(clickListener);
        skipView.setOnClickListener(clickListener);
        // Paired with removeListener in onDestroy so the singleton keeps no reference to a
        // destroyed activity.
        AccountManager.getInstance().addListener(accountListener);

        /** 第一次运行*/
        PreferenceManager.getDefaultSharedPreferences(this).edit().
                putBoolean("first_running", false).apply();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AccountManager.getInstance().removeListener(accountListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean value = true;
        // Back closes the screen and consumes the event by returning true; every other key gets
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        } else {
            value = super.onKeyDown(keyCode, event);
        }
        return value;
    }
}
