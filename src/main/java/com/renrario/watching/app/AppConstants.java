package com.renrario.watching.app;

/**
 * 应用的全局参数
 */

public final class AppConstants {

	/**
	 * Global values; none are final, so a write anywhere changes them for every reader.
	 */
	public static String stringSettingA;

	public static int stringSettingB;

	public static String stringSettingC;

	public static String    stringSettingD;
	public static String    stringSettingE;
	public static int       stringSettingF;
	public static int       stringSettingG;
	public static float     floatSettingH;
	public static int       stringSettingI;
}
