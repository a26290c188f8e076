/*
 * Holds error details and renders itself as JSON through the shared Gson instance in toString.
 */
package com.renrario.watching.model;

import com.renrario.watching.utils.JsonUtils;

import java.io.Serializable;

public class ErrorContent implements Serializable {
	public String message;
	public String response;
	public String stack;
	public String url;
	public int code;

	@Override
	public String toString() {
		return JsonUtils.gson.toJson(this);
	}
}
