/*
 * Plain holder for a friend's account, type, id, nickname and avatar strings; every field starts
 * null, and each setter stores its value with no check or conversion.
 */
package com.renrario.watching.share.entity;

/**
 * A friend on a social platform.
 */
public class Friend {

    private String account;
    private String type;
    private String id;
    private String nickname;
    private String avatar;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
