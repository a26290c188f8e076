/*
 * Lists four page view states, each with a fixed int code from 0 to 3.
 */
package com.renrario.watching.model;

public enum CommonPageView {
	LOADING(0),
	CONTENT(1),
	ERROR(2),
	EMPTY(3);

	public int value;

	CommonPageView(int value) {
		this.value = value;
	}

	public final int value() {
		return value;
	}
	
	/**
	 * Reverses value(): maps 0 to 3 back to their constants and throws IllegalArgumentException
	 * for any other int.
	 */
	public static CommonPageView valueOf(int value) {
		switch (value) {
		case 0:
			return LOADING;
		case 1:
			return CONTENT;
		case 2:
			return ERROR;
		case 3:
			return EMPTY;
		default:
			throw new IllegalArgumentException("不存在的视图");
		}
	}
}
