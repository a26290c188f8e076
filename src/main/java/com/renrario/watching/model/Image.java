/*
 * Holds an image URL with its width and height.
 */
package com.renrario.watching.model;

import java.io.Serializable;

public class Image implements Serializable {
	public String url;
	public int width;
	public int height;
}
