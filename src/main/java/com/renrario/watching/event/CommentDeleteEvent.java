package com.renrario.watching.event;

import java.io.Serializable;

/**
 * 删除评论
 */
public class CommentDeleteEvent implements Serializable {
    //评论所属新闻的id
   public String newsId;
}
