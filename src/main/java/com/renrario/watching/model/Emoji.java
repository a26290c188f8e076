/*
 * Holds an emoji's chs and cht strings and its png string.
 */
package com.renrario.watching.model;

import java.io.Serializable;

public class Emoji implements Serializable {
	public String chs;
	public String cht;
	public String png;
}
