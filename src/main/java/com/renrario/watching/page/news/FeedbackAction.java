/*
 * Two feedback kinds, each carrying a fixed int code.
 */
package com.renrario.watching.page.news;

public enum FeedbackAction {
	/**
	 * 点击
	 */
	CLICK(0),
	/**
	 * 屏蔽
	 */
	SHIELD(1);

	private FeedbackAction(int value) {
		this.value = value;
	}

	public int value;

	public final int value() {
		return value;
	}

	/**
	 * Maps a code back to its constant: 0 gives CLICK, 1 gives SHIELD, and any other value throws
	 * IllegalArgumentException.
	 */
	public static FeedbackAction valueOf(int value) {
		switch (value) {
			case 0:
				return CLICK;
			case 1:
				return SHIELD;
			default:
				throw new IllegalArgumentException("不存在的视图");
		}
	}
}
