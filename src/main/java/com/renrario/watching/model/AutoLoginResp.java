/*
 * Serializable holder for a single user id string.
 */
package com.renrario.watching.model;

import java.io.Serializable;

public class AutoLoginResp implements Serializable {
	public String user_id;
}
