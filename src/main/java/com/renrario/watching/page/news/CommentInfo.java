/*
 * A Gson model that holds the comment total, read from the JSON "count" key, and the list of
 * comments; it is serializable so it can be passed whole.
 */
package com.renrario.watching.page.news;

import com.google.gson.annotations.SerializedName;
import com.renrario.watching.model.Comment;

import java.io.Serializable;
import java.util.List;

public class CommentInfo implements Serializable {
	@SerializedName("count")
	public int commentCount;
	public List<Comment> comments;
}
