/*
 * Declares Retrofit endpoints for the user account: profile lookup by source and id, login by
 * mobile and verification code, activation, account detail, name and avatar edits, and real-name
 * certification. updateUserName and updateUserAvatar post to the same /user/updateinfo path and
 * differ only in the single field they send. Response shapes vary: some are BaseResponse wrappers,
 * login and getUserDetail map straight to model types, and the edits return Observable<Void>.
 */
package com.renrario.watching.api;

import com.renrario.watching.account.UserDetail;
import com.renrario.watching.account.UserInfo;
import com.renrario.watching.model.AutoLoginResp;
import com.renrario.watching.model.UserInfoResp;

import java.io.Serializable;

import retrofit.http.JsonField;
import retrofit.http.POST;

import rx.Observable;

///////////////////////////////////////////////////////////////////////////
// 用户相关API
///////////////////////////////////////////////////////////////////////////
public interface UserApiService {
	/**
	 * 用户信息
	 */
	@POST ("/user/get")
	Observable<BaseResponse<UserInfoResp>> getUserInfo(
			@JsonField ("source") String source,
			@JsonField ("user_id") String user_id,
			@JsonField ("head_url") String head_url,
			@JsonField ("user_name") String user_name);

	/**
	 * 登录
	 */
	@POST ("/user/login")
	Observable<UserInfo> login(
			@JsonField ("mobile") String mobile,
			@JsonField ("code") String verifyCode);

	/**
	 * 用户激活
	 */
	@POST ("/user/activate")
	Observable<BaseResponse<AutoLoginResp>> userActivate();

	/**
	 * 获取账号信息
	 */
	@POST ("/user/detail")
	Observable<UserDetail> getUserDetail();

	/**
	 * 更改用户名字
	 */
	@POST ("/user/updateinfo")
	Observable<Void> updateUserName(@JsonField ("name") String name);

	/**
	 * 更改用户头像
	 */
	@POST ("/user/updateinfo")
	Observable<Void> updateUserAvatar(@JsonField ("avatar") String avatar);

	/**
	 * 实名认证
	 *
	 * @param name   姓名
	 * @param idcard 身份证号码
	 */
	@POST ("/user/certificate")
	Observable<Void> certificate(
			@JsonField ("name") String name,
			@JsonField ("idcard") String idcard);

	/**
	 * 消息
	 */
	class Message implements Serializable {
		public int type;
		/**
		 * Readable counterpart of the numeric type above.
		 */
		public String type_readable;
		public String content;
		public long time;
	}
}
