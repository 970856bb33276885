/*
 * Parses and formats day-only dates as "yyyy-MM-dd". A new formatter is made on every call, so no
 * `SimpleDateFormat` state is shared between threads.
 */
package com.example.qwanapp.pb;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 预订日期与字符串互转，格式 "yyyy-MM-dd"（与服务器的 bookDate 一致）。
 */
public class DateUtils {

	private static final String DATE_FORMAT = "yyyy-MM-dd";

	/**
	 * "yyyy-MM-dd" 字符串转日期（当天零点）。
	 */
	public static Date ConverToDate(String strDate) throws ParseException {
		// The parser is lenient by default, so an out-of-range month or day rolls over instead of
		// throwing. A null `strDate` throws at `trim()`.
		return new SimpleDateFormat(DATE_FORMAT).parse(strDate.trim());
	}

	/**
	 * 日期转 "yyyy-MM-dd" 字符串。
	 */
	public static String dateToString(Date date) {
		return new SimpleDateFormat(DATE_FORMAT).format(date);
	}
}
