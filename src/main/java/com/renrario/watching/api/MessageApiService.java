/*
 * Retrofit calls for the message inbox: an unread count returned as an Integer payload, and a page
 * of items fetched from a starting id and a count.
 */
package com.renrario.watching.api;

import com.renrario.watching.model.MsgReturnItem;

import java.util.ArrayList;

import retrofit.http.JsonField;
import retrofit.http.POST;

import rx.Observable;

public interface MessageApiService {

	/**
	 * 获取消息数量
	 */
	@POST ("/advise/count")
	Observable<BaseResponse<Integer>> getMsgCount();

	/**
	 * 获取消息列表
	 */
	@POST ("/advise/list")
	Observable<BaseResponse<ArrayList<MsgReturnItem>>> getMsgList(@JsonField ("id") String id, @JsonField ("count") int count);
}
