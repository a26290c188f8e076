/*
 * Holds the name, avatar and description that AccountManager.getUserInfo fills.
 */
package com.renrario.watching.account;

import java.io.Serializable;

/**
 * 登录用户的资料
 */
public class UserInfo implements Serializable {
    public String name;
    public String avatar;
    public String description;
}
