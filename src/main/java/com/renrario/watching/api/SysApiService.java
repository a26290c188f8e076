/*
 * Declares Retrofit endpoints for system calls: fetching config, checking for an app update,
 * checking a zaiso package update with a JSON body, and uploading a push token with action, third
 * and token fields. The response types are nested here. Most replies are wrapped in BaseResponse,
 * while getConfig returns Config directly and TokenResult extends the raw BaseResponse itself.
 */
package com.renrario.watching.api;

import com.renrario.watching.http.JsonRequestBody;

import java.io.Serializable;

import retrofit.http.Body;
import retrofit.http.JsonField;
import retrofit.http.POST;

import rx.Observable;

///////////////////////////////////////////////////////////////////////////
// 系统相关API
///////////////////////////////////////////////////////////////////////////
public interface SysApiService {

	@POST ("/sys/config")
	Observable<Config> getConfig();

	class Config
			implements Serializable {
	}

	/**
	 * 版本更新信息
	 */
	@POST ("/sys/check_update")
	Observable<BaseResponse<UpdateResult>> checkUpdate();

	class UpdateResult implements Serializable {
		public static int UPDATE_SELECTABLE = 1; //可选更新
		public static int UPDATE_FORCE      = 2; //强制更新
		/**
		 * Compared against UPDATE_SELECTABLE (1) or UPDATE_FORCE (2); release describes the
		 * version being offered.
		 */
		public int           update;
		public UpdateRelease release;
	}

	class UpdateRelease implements Serializable {
		public String version;
		public String url;
		public String content;
	}

	/**
	 * 检查在售图包更新
	 */
	@POST ("/zaiso/zip_check")
	Observable<BaseResponse<ZaisoResult>> checkZaisoUpdate(@Body JsonRequestBody requestBody);

	class ZaisoResult implements Serializable {
		public String version;
		public String url;
	}

	class StartupResult implements Serializable {
		public String imgUrl;
		public String link;
		public int    showTime;
	}

	/**
	 * 上报推送的 token
	 */
	@POST ("/sys/upload_info")
	Observable<TokenResult> deviceToken(
			@JsonField ("action") String action,
			@JsonField ("third") String third,
			@JsonField ("token") String token);

	class TokenResult
			extends BaseResponse
			implements Serializable {
	}
}
