/*
 * Holds one message item with its user, content, ids, time and type name, plus lists of images and
 * videos. ZAN and PING are two fixed label constants.
 */
package com.renrario.watching.model;

import java.io.Serializable;
import java.util.ArrayList;

public class MsgReturnItem implements Serializable {
    public static final String ZAN = "点赞", PING = "评论";
    public String user_name;
    public String user_id;
    public String content;
    public String advise_id;
    public String item_id;
    public String head_url;
    public String time;
    public String type_name;
    public ArrayList<Image> images;
    public ArrayList<Video> videos;

}
