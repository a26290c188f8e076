/*
 * Declares one Retrofit call that posts user feedback text together with a mobile number.
 */
package com.renrario.watching.api;

import retrofit.http.JsonField;
import retrofit.http.POST;

import rx.Observable;

///////////////////////////////////////////////////////////////////////////
// 用户反馈信息
///////////////////////////////////////////////////////////////////////////
public interface FeedbackApiService {
	/**
	 * The reply is a raw BaseResponse, so its data payload stays untyped.
	 */
	@POST ("/advise/feedback")
	Observable<BaseResponse> feedback(
			@JsonField ("content") String content,
			@JsonField ("mobile") String mobile);
}
