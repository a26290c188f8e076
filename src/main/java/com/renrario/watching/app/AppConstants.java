/*
 * Static, mutable holders for the app version, channel, device and screen metrics; they hold Java
 * defaults (null, 0) until assigned.
 */
package com.renrario.watching.app;

/**
 * 应用的全局参数
 */

public final class AppConstants {

	public static String versionName;

	public static int versionCode;

	public static String channelId;

	public static String    deviceId;
	public static String    osVersion;
	public static int       screenWidth;
	public static int       screenHeight;
	public static float     density;
	public static int       densityDpi;
}
