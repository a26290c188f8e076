/*
 * Resolves app links to screens. On first use it scans the manifest activities for the @Route
 * annotation and maps each route name to an ActivityRouteHandler. navigate sends links beginning
 * with "tthybc" or "/" through the route table, and anything else to an external viewer through
 * ACTION_VIEW. For internal links the route name is built from host plus path. Query options are
 * merged into the sn JSON object, and the matched handler builds the Intent and starts it through
 * startActivitySafely.
 */
package com.renrario.watching.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.renrario.watching.TTYCApplication;
import com.renrario.watching.common.activity.Route;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Router {

	/**
	 * Created on the first getInstance call; building it runs the manifest scan, so the
	 * application instance must already exist.
	 */
	private static Router                      instance;
	private        HashMap<String, RouteHandler> routes = new HashMap<> ();

	Router() {
		registerRoutes ();
	}

	public static Router getInstance() {
		if (instance == null) {
			instance = new Router ();
		}
		return instance;
	}

	/**
	 * Reads the sn query parameter as a JSON object; absent, empty or malformed text gives null.
	 */
	private static JSONObject parseSnParam(String link) {
		String sn = Uri.parse (link).getQueryParameter ("sn");
		if (!TextUtils.isEmpty (sn)) {
			try {
				return new JSONObject (sn);
			} catch (JSONException e) {
				e.printStackTrace ();
			}
		}
		return null;
	}

	// 如果找不到就尝试加斜杠或去斜杠
	private boolean routeInternal(Context context, String link) {
		JSONObject sn = parseSnParam (link);
		Uri uri = Uri.parse (link);
		boolean handled = false;
		String routeName = "";
		if (uri.getHost () != null) {
			routeName = routeName + uri.getHost ();
		}
		if (uri.getPath () != null) {
			routeName = routeName + uri.getPath ();
		}
		// 加斜杠或去斜杠重试路由匹配
		if (!routes.containsKey (routeName)) {
			// 去掉link头部的`/`再试一次
			if (routeName.startsWith ("/")) {
				// Only one variant is tried: news/detail becomes /news/detail and /news/detail
				// becomes news/detail, and the exact match below then decides.
				routeName = routeName.substring (1);
			} else {
				// 加上头部`/`
				routeName = "/" + routeName;
			}
		}

		// 跳转options传入requestCode
		if (!TextUtils.isEmpty (uri.getQueryParameter ("requestCode"))) {
			// A non-numeric requestCode makes Integer.parseInt throw NumberFormatException, which
			// is not caught here and leaves navigate.
			Integer requestCode = Integer.parseInt (uri.getQueryParameter ("requestCode"));
			if (sn == null) {
				sn = new JSONObject ();
			}
			try {
				sn.put ("requestCode", requestCode);
			} catch (JSONException e) {
				e.printStackTrace ();
			}
		}

		// 跳转options传入link
		if (!TextUtils.isEmpty (uri.getQueryParameter ("link"))) {
			String url = uri.getQueryParameter ("link");
			String msgId = uri.getQueryParameter ("sn");
			if (sn == null) {
				sn = new JSONObject ();
			}
			try {
				// The raw sn query text is stored under key sn and the link under url, replacing
				// whatever the parsed JSON held under those keys.
				sn.put ("sn", msgId);
				sn.put ("url", url);
			} catch (JSONException e) {
				e.printStackTrace ();
			}
		}

		// 精确匹配
		if (routes.containsKey (routeName)) {
			// The handler receives the matched route name, not the original link, as its path.
			routes.get (routeName).handle (context, routeName, sn);
			handled = true;
		}
		// False when neither variant is registered; navigate does not fall back to the browser in
		// that case.
		return handled;
	}

	/**
	 * 按链接跳转：项目内部的路由或外部浏览器
	 */
	public final boolean navigate(Context context, String link) {
		boolean handled;
		if (link.startsWith ("tthybc") || link.startsWith ("/")) {
			// 1. 项目内部的路由
			handled = routeInternal (context, link);
		} else {
			// 2. 外部浏览器
			handled = openExternal (context, link);
		}
		return handled;
	}

	/***********************************************************************************************
	 ** 基础设施
	 ***********************************************************************************************/

	/**
	 * 非 Activity 的上下文启动时加入 NEW_TASK 标记
	 */
	static void startActivitySafely(Context context, Intent intent) {
		// A non-Activity context, such as the application, needs FLAG_ACTIVITY_NEW_TASK to start
		// an activity, or Android raises an exception.
		if (context instanceof Activity) {
			context.startActivity (intent);
		} else {
			intent.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity (intent);
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// 路由跳转策略
	///////////////////////////////////////////////////////////////////////////

	// 在外部浏览器中打开
	private static boolean openExternal(Context context, String link) {
		boolean handled;
		// Any failure, for example no app able to view the URI, is caught and reported as false.
		try {
			startActivitySafely (context, new Intent (Intent.ACTION_VIEW, Uri.parse (link)));
			handled = true;
		} catch (Throwable e) {
			e.printStackTrace ();
			handled = false;
		}
		return handled;
	}

	/**
	 * 扫描所有注解了@Route的Activity并加入到路由表
	 */
	private void registerRoutes() {
		PackageManager packageManager = TTYCApplication.getInstance ().getPackageManager ();
		PackageInfo packageInfo;
		try {
			// GET_ACTIVITIES makes packageInfo.activities list the manifest activities scanned
			// below.
			packageInfo = packageManager.getPackageInfo (TTYCApplication.getInstance ().getApplicationContext ().getPackageName (), PackageManager.GET_ACTIVITIES);
			for (ActivityInfo activityInfo : packageInfo.activities) {
				Class clazz = null;
				try {
					// A class that cannot be loaded is logged and skipped.
					clazz = Class.forName (activityInfo.name);
				} catch (ClassNotFoundException e) {
					e.printStackTrace ();
				}
				if (clazz != null) {
					Route route = (Route) clazz.getAnnotation (Route.class); // 获取注解
					if (route != null) {
						String name = route.route ();
						RouteHandler handler = ActivityRouteHandler.create (this, clazz);
						routes.put (name, handler);
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace ();
		}
	}

	/**
	 * sn may be null when the link carried no options.
	 */
	interface RouteHandler {
		void handle(Context context, String linkPath, JSONObject sn);
	}
}
