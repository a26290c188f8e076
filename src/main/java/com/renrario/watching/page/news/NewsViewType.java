/*
 * Display layouts for news items, keyed by their constant names.
 */
package com.renrario.watching.page.news;

public enum NewsViewType {
	/**
	 * 单图模式
	 */
	PIC_SINGLE,
	/**
	 * 三图模式
	 */
	PIC_THREE,
	/**
	 * 组图模式
	 */
	PIC,

	/**
	 * 视频模式
	 */
	VIDEO;

	/**
	 * Lowercases the constant name, so PIC_SINGLE yields "pic_single".
	 */
	public final String getValue() {
		return this.name().toLowerCase();
	}

}
