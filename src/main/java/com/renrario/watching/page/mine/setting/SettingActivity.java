/*
 * Shows the signed-in user's avatar, nickname and description, and offers a logout action.
 * onCreate closes the screen at once when no user is logged in, so the view fields are set only
 * for a logged-in user. Otherwise it fills the views from the stored user info and registers
 * itself as the click listener for the logout view. onClick then ends the session in a fixed
 * order, with the account logout and finish coming last.
 */
package com.renrario.watching.page.mine.setting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrario.watching.R;
import com.renrario.watching.TTYCApplication;
import com.renrario.watching.account.AccountManager;
import com.renrario.watching.account.UserInfo;
import com.renrario.watching.cache.FavoriteDao;
import com.renrario.watching.common.activity.BaseActivity;
import com.renrario.watching.common.activity.ToolbarStyle;
import com.renrario.watching.page.mine.collect.activity.MyCollectActivity;
import com.renrario.watching.sharesdk.AuthorizeManager;
import com.renrario.watching.sharesdk.PlatformActionListener;
import com.renrario.watching.utils.ua.UserActionManager;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Launches this screen from any activity with an explicit intent and no extras.
	 */
	public static void start(Activity from) {
		from.startActivity(new Intent(from, SettingActivity.class));
	}

	private SimpleDraweeView avatarView;
	private TextView nicknameView;
	private TextView descriptionView;

	private TextView logoutView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applies the push-left enter animation before the toolbar and layout are set up.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_still);
		initToolbar(ToolbarStyle.RETURN_TITLE, getString(R.string.person_title_setting));
		setContentView(R.layout.activity_setting);

		AccountManager accountManager = AccountManager.getInstance();
		// With no login there is nothing to show, so the activity finishes and none of the view
		// fields or the click listener are assigned.
		if (!accountManager.isUserLogin()) {
			finish();
		} else {
			avatarView = (SimpleDraweeView) findViewById(R.id.user_header_view);
			nicknameView = (TextView) findViewById(R.id.tv_user_nickname);
			descriptionView=(TextView) findViewById(R.id.tv_user_description);
			UserInfo userInfo = accountManager.getUserInfo();
			// Each field is applied only when it is non-empty, so the layout's default content
			// stays for any missing value.
			if (userInfo != null) {
				if (!TextUtils.isEmpty(userInfo.avatar)) {
					avatarView.setImageURI(Uri.parse(userInfo.avatar));
				}
				if (!TextUtils.isEmpty(userInfo.name)) {
					nicknameView.setText(userInfo.name);
				}
				if (!TextUtils.isEmpty(userInfo.description)) {
					descriptionView.setText(userInfo.description);
				}
			}

			logoutView = (TextView) findViewById(R.id.tv_user_logout);
			logoutView.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View view) {
		// Only the logout view has this listener, so no other view reaches this branch.
		if (view == logoutView) {
			UserActionManager.getInstance(SettingActivity.this).getApi().onLogout(SettingActivity.this);
			Toast.makeText(this, R.string.logout_sucess, Toast.LENGTH_SHORT).show();
			MyCollectActivity.enableLoginTip();

			shareCallback.setEnabled(false);
			AuthorizeManager.getInstance().unauthorize(this, shareCallback);

			// Local favorites are wiped on logout, so the table starts empty for the next login.
			FavoriteDao favoriteDao = new FavoriteDao(TTYCApplication.appContext);
			favoriteDao.clearFavoritesTable();

			// The account is logged out only after the other clean-up steps, and the screen closes
			// last.
			AccountManager.getInstance().logout();
			finish();
		}
	}

	/**
	 * This listener is passed to the unauthorize call and declares no overrides of its own.
	 */
	PlatformActionListener shareCallback = new PlatformActionListener() {

	};
}
