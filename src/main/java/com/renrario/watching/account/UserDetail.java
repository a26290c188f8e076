package com.renrario.watching.account;

import java.io.Serializable;

/**
 * 账号详情（/user/detail）
 */
public class UserDetail implements Serializable {
}
