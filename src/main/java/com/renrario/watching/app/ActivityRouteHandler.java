/*
 * Route handler that opens one fixed activity class. It puts the matched route under "route",
 * copies the sn JSON into the Intent extras and then starts the activity through
 * Router.startActivitySafely.
 */
package com.renrario.watching.app;

import android.content.Context;
import android.content.Intent;

import com.renrario.watching.utils.JsonUtils;

import org.json.JSONObject;

final class ActivityRouteHandler implements Router.RouteHandler {
	/**
	 * 目标Activity
	 */
	private final Class  activityClass;
	private final Router router;

	private ActivityRouteHandler(Router router, Class clazz) {
		this.router = router;
		activityClass = clazz;
	}

	public static Router.RouteHandler create(Router router, Class clazz) {
		return new ActivityRouteHandler (router, clazz);
	}

	@Override
	public final void handle(Context context, String linkPath, JSONObject sn) {
		Intent intent = new Intent (context, activityClass);
		intent.putExtra ("route", linkPath);
		// 解析到Intent
		if (sn != null) {
			JsonUtils.putExtras (intent, sn);
			intent.putExtra ("sn", sn.toString ());
		}
		if (sn != null) {
			// Runs after the block above, so the final "sn" extra is the nested "sn" string (or
			// empty), not the whole JSON; "url" defaults to empty as well.
			intent.putExtra ("sn", sn.optString ("sn", ""));
			intent.putExtra ("url", sn.optString ("url", ""));
		}
		Router.startActivitySafely (context, intent);
	}
}
