/*
 * Holds one favorite entry's ids, title, cover, type and time, plus a deletion-selection flag and
 * a status.
 */
package com.renrario.watching.model;

import java.io.Serializable;

public class Favorite implements Serializable {

	public String id;
	public String item_id;
	public String title;
	public String cover_url;
	public String type_name;
	public String time;

	public boolean isSelectDel;
	public int status;

}
