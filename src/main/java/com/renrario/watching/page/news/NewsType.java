/*
 * Content categories, each paired with the lowercase string given to its constructor and returned
 * by getValue.
 */
package com.renrario.watching.page.news;

public enum NewsType {
	/**
	 * 新闻
	 */
	NEWS("news"),
	/**
	 * 图片
	 */
	PIC("pic"),
	/**
	 * 视频
	 */
	VIDEO("video"),
	/**
	 * 段子
	 */
	JOKE("joke");

	NewsType(String value) {
		this.value = value;
	}

	String value;

	public final String getValue() {
		return value;
	}
}
