package com.renrario.watching.api;

import com.renrario.watching.http.JsonRequestBody;
import com.renrario.watching.model.News;
import com.renrario.watching.model.NewsDetail;
import com.renrario.watching.page.home.model.Channel;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.JsonField;
import retrofit.http.POST;

import rx.Observable;

///////////////////////////////////////////////////////////////////////////
// 新闻相关API
///////////////////////////////////////////////////////////////////////////
public interface NewsApiService {

	/**
	 * 文章反馈动作
	 */
	@POST ("/news/action")
	Observable<BaseResponse> feedbackAction(@Body JsonRequestBody data);

	/**
	 * 获取频道列表
	 */
	@POST ("/channel/list")
	Observable<BaseResponse<List<Channel>>> getChannels();

	/**
	 * 获取新闻详情
	 */
	@POST ("/news/detail")
	Observable<BaseResponse<NewsDetail>> getNewsDetail(@JsonField ("item_id") String item_id);

	/**
	 * 新闻列表
	 */
	@POST ("/news/list")
	Observable<BaseResponse<List<News>>> getNewsList(@Body JsonRequestBody requestBody);

	/**
	 * 相关文章列表
	 */
	@POST ("/news/related")
	Observable<BaseResponse<List<News>>> getRelatedNewsList(@Body JsonRequestBody requestBody);
}
