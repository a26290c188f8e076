package com.renrario.watching.event;

import java.io.Serializable;

/**
 * 用户登录成功
 */
public class LoginSuccessEvent implements Serializable {
}
