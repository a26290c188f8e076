/*
 * Base class for a push provider. It keeps the device token and its server-side state in
 * SharedPreferences named after the channel, and drives DeviceTokenBinder to match them to the
 * login state. setToken stores a new token as WaitingUpload and calls syncToken, which picks
 * rebind, unbind or bind. BinderCallback then moves the state to Binded, Unbinded or Uploaded and
 * persists it.
 */
package com.renrario.watching.push.channel;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.renrario.watching.account.AccountManager;
import com.renrario.watching.push.DeviceTokenBinder;
import com.renrario.watching.push.TokenBinderListener;

public abstract class PushChannel {
    private ChannelState state;
    private String token;

    private Context context;
    private DeviceTokenBinder tokenBinder;

    public PushChannel(Context context) {
        this.context = context;
        this.tokenBinder = new DeviceTokenBinder();
        this.tokenBinder.setListener(new BinderCallback());
        // getName is abstract and is called here from the constructor, so a subclass must answer
        // it without its own fields, which are not yet set.
        SharedPreferences sharedPreferences = context.getSharedPreferences("push_channel_cache_" + getName(), Context.MODE_PRIVATE);
        this.token = sharedPreferences.getString("token", null);
        // A stored number outside 0 to 3 falls back to WaitingUpload through valueOf(int).
        this.state = ChannelState.valueOf(sharedPreferences.getInt("state", ChannelState.WaitingUpload.getValue()));
    }

    private final class BinderCallback implements TokenBinderListener {
        @Override
        public final void onUploaded() {
            Log.d("PushChannel", "onTokenBinderUploadTokenSuccess");
            PushChannel.this.setState(ChannelState.Uploaded);
        }

        @Override
        public final void onBound() {
            Log.d("PushChannel", "onTokenBinderBindTokenSuccess");
            PushChannel.this.setState(ChannelState.Binded);
        }

        @Override
        public final void onUnbound() {
            Log.d("PushChannel", "onTokenBinderUnbindSuccess");
            PushChannel.this.setState(ChannelState.Unbinded);
        }

        @Override
        public final void onFailed(Exception e) {
            Log.d("PushChannel", "onActionFailed:" + e);
        }
    }

    public abstract String getName();
    public abstract void register();

    /**
     * Does nothing without a token. A logged-in user gets the token bound, a logout after a bind
     * unbinds it, and otherwise the token is uploaded for the device.
     */
    public final void syncToken() {
        if (!TextUtils.isEmpty(this.token)) {
            if (AccountManager.getInstance().isUserLogin()) {
                Log.d("PushChannel", "bindDeviceToken");
                this.tokenBinder.rebind(getName(), this.token);
            } else if (this.state == ChannelState.Binded) {
                Log.d("PushChannel", "unbindDeviceToken");
                this.tokenBinder.unbind(getName(), this.token);
            } else {
                Log.d("PushChannel", "uploadDeviceToken");
                this.tokenBinder.bind(getName(), this.token);
            }
        }
    }

    public final Context getContext() {
        return this.context;
    }

    public final void setToken(String token) {
        // The comparison ignores case; only a new token is stored and synced. A new token has
        // not been uploaded yet, whatever the old one's state was.
        if (this.token == null || !this.token.equalsIgnoreCase(token)) {
            Log.d("PushChannel", "setToken:" + getName() + "," + token);
            this.token = token;
            this.state = ChannelState.WaitingUpload;
            persistState();
            // The state is persisted before the request, so the new token is saved even if the
            // request fails.
            syncToken();
        }
    }

    /**
     * Preferences are written only on a real change; a second onBound while already Binded writes
     * nothing.
     */
    protected final void setState(ChannelState state) {
        if (state != this.state) {
            Log.d("PushChannel", "setCurrentState:" + state);
            this.state = state;
            persistState();
        }
    }

    /**
     * Token and state are written together under the same file name the constructor reads. apply
     * writes asynchronously.
     */
    private void persistState() {
        SharedPreferences.Editor editor = this.context.getSharedPreferences("push_channel_cache_" + getName(), Context.MODE_PRIVATE).edit();
        editor.putString("token", this.token);
        editor.putInt("state", this.state.getValue());
        editor.apply();
    }

    /**
     * Persisted by its int value rather than its ordinal or name, so stored numbers map back only
     * while 0 to 3 keep their meaning.
     */
    public enum ChannelState {
        WaitingUpload(0),
        Uploaded(1),
        Binded(2),
        Unbinded(3);

        private int value;

        ChannelState(int value) {
            this.value = value;
        }

        public final int getValue() {
            return this.value;
        }

        /**
         * Overloads Enum.valueOf(String). Any unknown number, e.g. -1, maps to WaitingUpload.
         */
        public static ChannelState valueOf(int i) {
            switch (i) {
                case 0:
                    return WaitingUpload;
                case 1:
                    return Uploaded;
                case 2:
                    return Binded;
                case 3:
                    return Unbinded;
                default:
                    return WaitingUpload;
            }
        }
    }
}
