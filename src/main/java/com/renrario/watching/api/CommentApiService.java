package com.renrario.watching.api;

import com.renrario.watching.http.JsonRequestBody;
import com.renrario.watching.model.Comment;
import com.renrario.watching.page.news.CommentInfo;

import retrofit.http.Body;
import retrofit.http.JsonField;
import retrofit.http.POST;

import rx.Observable;

///////////////////////////////////////////////////////////////////////////
// 评论相关API
///////////////////////////////////////////////////////////////////////////
public interface CommentApiService {

	/**
	 * 添加评论
	 */
	@POST ("/comment/add")
	Observable<BaseResponse<Comment>> addComment(@JsonField ("item_id") String item_id, @JsonField ("content") String content);

	/**
	 * 获取评论列表
	 */
	@POST ("/comment/list")
	Observable<BaseResponse<CommentInfo>> getComments(@Body JsonRequestBody requestBody);

	/**
	 * 点赞评论
	 */
	@POST ("/comment/like")
	Observable<BaseResponse<Comment>> likeComment(@JsonField ("comment_id") String comment_id);

	/**
	 * 删除评论
	 */
	@POST ("/comment/delete")
	Observable<BaseResponse<Comment>> deleteComment(@JsonField ("comment_id") String comment_id);
}
