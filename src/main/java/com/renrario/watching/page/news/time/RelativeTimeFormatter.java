/*
 * Turns an epoch-millisecond time into a short label relative to now. It gives fixed text under
 * two minutes, whole minutes under an hour, whole hours under a day, and a calendar date
 * otherwise.
 */
package com.renrario.watching.page.news.time;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *@description: 相对时间格式化
 */

public final class RelativeTimeFormatter {
	public static String formatRelativeTime(long time) {
		long now = System.currentTimeMillis();
		long delta = now - time;
		// A time in the future gives a negative delta and goes straight to the date format.
		if (delta >= 0) {
			if (delta < 2 * 60 * 1000) {
				return "刚刚";
			} else if (delta < 60 * 60 * 1000) {// 120s
				// Integer division rounds down, so 150000 ms ago gives 2 and 3599999 ms gives 59.
				return (delta / (60 * 1000)) + "分钟前";
			} else if (delta < 24 * 60 * 60 * 1000) {// 60分钟
				return (delta / (60 * 60 * 1000)) + "小时前";
			}
		}

		long curDate = System.currentTimeMillis();

		Date date = new Date(time);
		Date dcur = new Date(curDate);
		int year = date.getYear();
		int ycur = dcur.getYear();
		DateFormat formatter = new SimpleDateFormat("MM月dd日");
		// Both getYear values are offset from 1900, so the comparison still orders years. A date
		// in an earlier year gets the year prefix, while same-year and future dates show only
		// month and day.
		if (year < ycur) {
			// 早于今年
			formatter = new SimpleDateFormat("yyyy年MM月dd日");
		}
		return formatter.format(time);
	}

}
