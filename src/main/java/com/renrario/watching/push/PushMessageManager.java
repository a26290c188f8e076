/*
 * Owns the app's single push channel. The constructor creates a GeTuiChannel, registers it with
 * the push SDK and then subscribes to account changes. On each login or logout the listener asks
 * the channel to sync its token with the server, and a logout also clears every shown
 * notification. The push receiver reaches the channel through getChannel to hand it new tokens.
 */
package com.renrario.watching.push;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.renrario.watching.TTYCApplication;
import com.renrario.watching.account.AccountManager;
import com.renrario.watching.account.UserInfo;
import com.renrario.watching.push.channel.GeTuiChannel;
import com.renrario.watching.push.channel.PushChannel;

public final class PushMessageManager {
    private Context context;
    private PushChannel channel;
    private PushLock pushLock;
    private AccountManager accountManager;
    private AccountListener accountListener;

    public PushMessageManager(Context context, AccountManager accountManager) {
        this.accountListener = new AccountListener();
        this.pushLock = new PushLock();

        this.context = context;
        this.accountManager = accountManager;

        Log.d("PushMessageManager", "init push");
        this.channel = new GeTuiChannel(context);
        this.channel.register();

        // Added last, once channel is set, because the listener calls into channel.
        this.accountManager.addListener(accountListener);
    }

    private final class AccountListener implements AccountManager.AccountManagerListener {
        @Override
        public final void onLogin(UserInfo userInfo) {
            Log.d("PushMessageManager", "onAccountDidLogin, refresh action");
            // Login and logout both call syncToken, which binds for a logged-in user and unbinds
            // after a logout.
            PushMessageManager.this.channel.syncToken();
        }

        /**
         * Profile updates leave the token binding as it is.
         */
        @Override
        public final void onUpdate(UserInfo userInfo) {
        }

        @Override
        public final void onLogout() {
            Log.d("PushMessageManager", "onAccountDidLogout, refresh action");
            PushMessageManager.this.channel.syncToken();
            // A failure from the notification service is only printed, so the logout callback
            // still completes after syncToken.
            try {
                ((NotificationManager) TTYCApplication.appContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final PushChannel getChannel() {
        return this.channel;
    }

}
