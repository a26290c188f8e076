package com.renrario.watching.event;

import java.io.Serializable;

/**
 * 评论成功
 */
public class CommentSuccessEvent implements Serializable {
    //评论所属新闻的id
   public String newsId;
    //评论总数
    public int commentCount;
}
