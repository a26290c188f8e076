/*
 * Holds converUrl, url, width and height in package-private fields, so code outside this package
 * cannot read them directly.
 */
package com.renrario.watching.model;

import java.io.Serializable;

public class Video implements Serializable {

	String converUrl;
	String url;
	int width;
	int height;

}
