/*
 * A PushChannel named "getui" whose register starts the SDK's PushManager with the channel's
 * context. The name also selects the preference file that PushChannel caches into.
 */
package com.renrario.watching.push.channel;

import android.content.Context;
import android.util.Log;

import com.igexin.sdk.PushManager;

public final class GeTuiChannel extends PushChannel {
    public GeTuiChannel(Context context) {
        super(context);
    }

    @Override
    public final String getName() {
        return "getui";
    }

    @Override
    public final void register() {
        Log.d("lizard","getui  register");
        PushManager.getInstance().initialize(getContext());
    }
}
