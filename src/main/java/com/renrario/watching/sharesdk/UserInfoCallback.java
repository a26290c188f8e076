/*
 * Reports a user info lookup by uid: the response, or an error message.
 */
package com.renrario.watching.sharesdk;

import com.renrario.watching.model.UserInfoResp;

/**
 * 功能描述：个人信息接口回调
 */

public interface UserInfoCallback {
    void onUserInfo(String uid, UserInfoResp userInfoResp);

    void onUserInfoError(String uid, String message);
}
