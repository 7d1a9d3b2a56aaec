/*
 * Formats and parses dates with Locale.CHINA patterns. It also turns the gap between two Calendars
 * into a relative Chinese label, or into a yyyy-MM-dd date once the gap reaches 30 days.
 */
package com.quarivio.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化、解析与“多久以前”的显示
 */
public final class DateUtils {

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/**
	 * 超过这个天数就直接显示日期
	 */
	private static final int MAX_DAYS_AGO = 30;

	public static String format(Date date, String pattern) {
		// A new SimpleDateFormat is made on every call, so calls share no formatter state.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	public static String format(Calendar calendar, String pattern) {
		return format(calendar.getTime(), pattern);
	}

	/**
	 * 按 pattern 解析时间文本（如服务端的 "yyyy-MM-dd HH:mm"）
	 */
	public static Calendar parse(String text, String pattern) throws ParseException {
		if (text == null) {
			// A null text is reported as a ParseException at offset 0 instead of reaching the
			// parser.
			throw new ParseException("null", 0);
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new SimpleDateFormat(pattern, Locale.CHINA).parse(text));
		return calendar;
	}

	/**
	 * 站在 to 这个时刻看 from 过去了多久：刚刚 / N分钟前 / N小时前 / N天前，再早则显示日期
	 */
	public static String distanceTime(Calendar from, Calendar to) {
		// A negative difference, where from is later than to, falls into the first branch.
		long diff = to.getTimeInMillis() - from.getTimeInMillis();
		if (diff < MINUTE) {
			return "刚刚";
		} else if (diff < HOUR) {
			// Integer division truncates: 90 minutes fails the HOUR test and gives "1小时前".
			return diff / MINUTE + "分钟前";
		} else if (diff < DAY) {
			return diff / HOUR + "小时前";
		} else if (diff < MAX_DAYS_AGO * DAY) {
			return diff / DAY + "天前";
		}
		return format(from, "yyyy-MM-dd");
	}

	public static String distanceBeforeNow(Calendar from) {
		return distanceTime(from, Calendar.getInstance());
	}
}
