/*
 * Builds requests for the comment API and returns the resulting observables. The three static
 * methods pass a resource or comment id straight to a newly created CommentApiService and return
 * its observable unchanged. loadComments packs its paging arguments into a CommentsRequest,
 * serialises it with JsonUtils.gson into a JSON body, and maps the wrapped reply down to its
 * CommentInfo payload. No state is kept between calls, and every method fetches the API client
 * from AppComponents each time it runs.
 */
package com.renrario.watching.presenter;

import com.google.gson.annotations.SerializedName;
import com.renrario.watching.api.BaseResponse;
import com.renrario.watching.api.CommentApiService;
import com.renrario.watching.app.AppComponents;
import com.renrario.watching.http.JsonRequestBody;
import com.renrario.watching.model.Comment;
import com.renrario.watching.page.news.CommentInfo;
import com.renrario.watching.utils.JsonUtils;

import java.io.Serializable;

import rx.Observable;
import rx.functions.Func1;

public final class CommentPresenter {

    public static Observable<BaseResponse<Comment>> addComment(String resId, String content) {
        CommentApiService apiService = AppComponents.getInstance().getApiClient().create(CommentApiService.class);
        return apiService.addComment(resId, content);
    }

    public static Observable<BaseResponse<Comment>> deleteComment(String commentId) {
        CommentApiService apiService = AppComponents.getInstance().getApiClient().create(CommentApiService.class);
        return apiService.deleteComment(commentId);
    }

    public static Observable<BaseResponse<Comment>> likeComment(String commentId) {
        CommentApiService apiService = AppComponents.getInstance().getApiClient().create(CommentApiService.class);
        return apiService.likeComment(commentId);
    }

    /* 请求数据*/
    public final Observable<CommentInfo> loadComments(String newsId, String lastCommentId, int count, int type) {
        CommentsRequest request = new CommentsRequest();
        request.newsId = newsId;
        request.count = count;
        request.type = type;
        request.lastCommentId = lastCommentId;

        // creating network request
        CommentApiService apiService = AppComponents.getInstance().getApiClient().create(CommentApiService.class);
        // Gson applies the SerializedName keys, so the body carries item_id and comment_id rather
        // than the Java field names.
        JsonRequestBody body = new JsonRequestBody(JsonUtils.gson.toJson(request));
        return apiService.getComments(body)
                .map(new Func1<BaseResponse<CommentInfo>, CommentInfo>() {
                    @Override
                    public CommentInfo call(BaseResponse<CommentInfo> commentInfoBaseResponse) {
                        return commentInfoBaseResponse.data;
                    }
                });
    }

    /**
     * Request shape for loadComments. It is an inner, non-static class, so it can only be built
     * through a CommentPresenter instance, as loadComments does.
     */
    public class CommentsRequest implements Serializable {
        @SerializedName("item_id")
        public String newsId;
        public int count;
        public int type;
        @SerializedName("comment_id")
        public String lastCommentId;
    }
}
