/*
 * Supplies the API base URL, preferring a manually cached host over the value in the app
 * resources.
 */
package com.renrario.watching.app;

import android.content.Context;
import android.text.TextUtils;

import com.renrario.watching.R;
import com.renrario.watching.common.cache.ConfigCache;

import java.io.Serializable;

/**
 * 应用配置
 */

public class AppConfig {
	private Context context;

	public AppConfig(Context context) {
		this.context = context;
	}

	/**
	 * Api 根地址，如果有本地配置则用本地，否则用默认资源
	 */
	public final String getApiHostUrl() {
		HostManualConfigCache config = ConfigCache.defaultConfig (HostManualConfigCache.class);
		assert config != null;
		String apiHostUrl = null;
		// Example: a cached magicApiHostUrl of null or "" falls through to R.string.api_host_url,
		// while any non-empty value is returned as it is.
		if (!TextUtils.isEmpty (config.magicApiHostUrl)) {
			apiHostUrl = config.magicApiHostUrl;
		}
		return apiHostUrl != null ? apiHostUrl : context.getResources ().getString (R.string.api_host_url);
	}

	public static class HostManualConfigCache implements Serializable {
		public String magicApiHostUrl;
	}
}
