/*
 * Holds a user's id, token, name and head image URL.
 */
package com.renrario.watching.model;

import java.io.Serializable;

public class UserInfoResp implements Serializable {

	public String user_id;
	public String token;

	public String user_name;
	public String head_url;
	
}
