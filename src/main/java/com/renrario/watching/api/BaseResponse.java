/*
 * Generic envelope for API replies: a status code, a message text and a typed payload of type T.
 */
package com.renrario.watching.api;

import java.io.Serializable;

///////////////////////////////////////////////////////////////////////////
// 项目常用的返回对象
///////////////////////////////////////////////////////////////////////////
public class BaseResponse<T> implements Serializable {
	public int	code;
	public String	message;
	public T	data;
}
