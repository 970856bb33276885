/*
 * Static helpers used across the screens: they read the login state from preferences, split the
 * server's comma lists, work out age and star sign, check phone and ID formats, and convert dates
 * and Uris to files. Each method works on its own and keeps no state. Only `getRealFilePath` and
 * `copyToCache` work as a pair, with the copy as the fallback.
 */
package com.example.qwanapp.pb;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 公共校验与转换工具：登录状态、服务器的逗号列表、年龄星座、手机号身份证校验、日期转换、文件路径等。
 */
public class VerifyUtil {

	private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 是否已登录：登录时 LoginModel 把 userId 写入 "oauth_token" 偏好，注销时清空。
	 */
	public static boolean getLoginState(Context context) {
		// Mode 0 is `MODE_PRIVATE`. A missing or empty `userId` counts as logged out.
		SharedPreferences shared = context.getSharedPreferences("oauth_token", 0);
		return !TextUtils.isEmpty(shared.getString("userId", ""));
	}

	/**
	 * 服务器以逗号分隔的字符串转成列表，"a,b" 得到 [a, b]；null 或空串得到空列表，空项被略过。
	 */
	public static ArrayList<String> stringToList(String str) {
		ArrayList<String> list = new ArrayList<String>();
		if (TextUtils.isEmpty(str)) {
			return list;
		}
		// Items are trimmed and blank ones skipped, so "a, ,b," gives [a, b].
		for (String s : str.split(",")) {
			if (!TextUtils.isEmpty(s.trim())) {
				list.add(s.trim());
			}
		}
		return list;
	}

	/**
	 * 逗号分隔的说明文字，每项一行显示。
	 */
	public static String stringToListToString(String str) {
		return TextUtils.join("\n", stringToList(str));
	}

	/**
	 * 按出生年、月算周岁：今年减出生年，生日所在月份还没到再减一。
	 */
	public static int getAge(String year, String month) {
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - Integer.parseInt(year.trim());
		// `Calendar.MONTH` counts from 0, hence the +1. The birth month itself counts as already
		// reached, and the day is never considered. Someone born in month 5 is one year younger
		// while the current month is 4.
		if (now.get(Calendar.MONTH) + 1 < Integer.parseInt(month.trim())) {
			age--;
		}
		return age;
	}

	/**
	 * 按月、日得到星座，"5" 与 "05" 都可以。
	 */
	public static String getAstro(String month, String day) {
		int m = Integer.parseInt(month.trim());
		int d = Integer.parseInt(day.trim());
		String[] astro = { "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座",
				"狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座" };
		// 每月中换星座的日子，1月20日起为水瓶座，以此类推
		int[] arr = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };
		int index = m;
		// For example, month 1, day 15 is below 20, giving index 0 (摩羯座), and day 25 gives index 1
		// (水瓶座). Month 12, day 25 gives index 12, which is why 摩羯座 appears twice. A month outside
		// 1–12 throws.
		if (d < arr[m - 1]) {
			index = m - 1;
		}
		return astro[index];
	}

	/**
	 * 大陆手机号：1 开头，第二位 3 到 9，共 11 位。
	 */
	public static boolean isMobileNO(String mobile) {
		if (TextUtils.isEmpty(mobile)) {
			return false;
		}
		return mobile.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * 身份证号格式：18 位（出生日期 yyyyMMdd，末位数字或 X）或 15 位老号码。
	 */
	public static boolean isCard(String card) {
		if (TextUtils.isEmpty(card)) {
			return false;
		}
		// Only the pattern is checked, not the final check character. Day 31 is accepted for every
		// month.
		String reg18 = "^[1-9]\\d{5}(18|19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}[0-9Xx]$";
		String reg15 = "^[1-9]\\d{7}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}$";
		return card.matches(reg18) || card.matches(reg15);
	}

	/**
	 * 是否闰年：能被4整除且不能被100整除，或能被400整除。
	 */
	public static boolean isRunnian(int year) {
		return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
	}

	/**
	 * 时长（小时）换成天数，"48" 得到 "2"，"36" 得到 "1.5"；空串原样返回。
	 */
	public static String durationToDay(String duration) {
		if (TextUtils.isEmpty(duration)) {
			return "";
		}
		double day = Double.parseDouble(duration.trim()) / 24;
		// "0.#" keeps at most one decimal and rounds half-even. "10" hours is 0.4166…, which gives
		// "0.4". Text that is not a number throws `NumberFormatException`.
		return new DecimalFormat("0.#").format(day);
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" 时间转毫秒时间戳字符串。
	 */
	public static String dateToStamp(String s) throws ParseException {
		// The time is read in the device's default time zone, so the same text gives different
		// stamps in different zones.
		Date date = new SimpleDateFormat(DATE_TIME_FORMAT).parse(s);
		return String.valueOf(date.getTime());
	}

	/**
	 * 当前时间，格式 "yyyy-MM-dd HH:mm:ss"。
	 */
	public static String getStringDate() {
		return new SimpleDateFormat(DATE_TIME_FORMAT).format(new Date());
	}

	/**
	 * 去掉重复项（按 equals），保留第一次出现的顺序，返回新列表。
	 */
	public static <T> ArrayList<T> getSingle(List<T> list) {
		ArrayList<T> newList = new ArrayList<T>();
		// `contains` scans the new list each time, so a list of n items takes up to n²
		// comparisons.
		for (T t : list) {
			if (!newList.contains(t)) {
				newList.add(t);
			}
		}
		return newList;
	}

	/**
	 * 从列表中删除与 s 相同的所有项。
	 */
	public static void deleteSingle(List<String> list, String s) {
		// Going from the end means each removal only moves items already checked. A null element
		// in the list throws here.
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).equals(s)) {
				list.remove(i);
			}
		}
	}

	/**
	 * 金额输入框：只许两位小数，见 DisplayUtil.setPricePoint。
	 */
	public static void setPricePoint(EditText editText) {
		DisplayUtil.setPricePoint(editText);
	}

	/**
	 * 去掉字符串中的汉字，"1990年05月12日" 得到 "19900512"。
	 */
	public static String filterChinese(String str) {
		// The range U+4E00–U+9FA5 covers the common CJK ideographs; digits, Latin letters and
		// punctuation stay.
		return str.replaceAll("[\\u4e00-\\u9fa5]", "");
	}

	/**
	 * 把 text 中依次出现的各个关键字染成 color。后一个关键字从前一个之后开始找，两个同名也各自染色。
	 */
	public static SpannableString changeTextColor(int color, String text, String... keys) {
		SpannableString ss = new SpannableString(text);
		int from = 0;
		for (String key : keys) {
			if (TextUtils.isEmpty(key)) {
				continue;
			}
			// Searching from the end of the previous match makes repeated keys hit different
			// places. In "3人3天" with keys "3" and "3", indices 0 and 2 are colored. A key that is
			// not found leaves `from` where it was.
			int start = text.indexOf(key, from);
			if (start < 0) {
				continue;
			}
			ss.setSpan(new ForegroundColorSpan(color), start, start + key.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			from = start + key.length();
		}
		return ss;
	}

	/**
	 * Uri 转文件路径：file 直接取路径，content 先查媒体库的 DATA 列，查不到就把内容复制到缓存目录。
	 */
	public static String getRealFilePath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		// A Uri without a scheme is taken as a plain path. Schemes other than file and content
		// return null.
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			return uri.getPath();
		}
		String data = null;
		if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(uri,
						new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					if (index > -1) {
						data = cursor.getString(index);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			// Providers whose DATA column is empty or missing still yield a readable file through
			// a copy in the cache folder.
			if (TextUtils.isEmpty(data)) {
				data = copyToCache(context, uri);
			}
		}
		return data;
	}

	private static String copyToCache(Context context, Uri uri) {
		// Every call creates a new file named by the current millisecond, always with a .jpg
		// extension whatever the content type.
		File file = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Uri 转文件，uri 为 null 时返回 null。
	 */
	public static File uri2File(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		String path = getRealFilePath(context, uri);
		return path == null ? null : new File(path);
	}

	/**
	 * 直接拨打电话（调用前需已获得 CALL_PHONE 权限）。
	 */
	public static void CallPhone(String phone, Context context) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
		// `FLAG_ACTIVITY_NEW_TASK` lets the call start from a context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 状态栏高度（像素），取系统的 status_bar_height。
	 */
	public static int getStatusBarHeight(Context context) {
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// `getIdentifier` returns 0 when the resource is missing, and the method then reports 0.
		if (resourceId > 0) {
			return context.getResources().getDimensionPixelSize(resourceId);
		}
		return 0;
	}

	/**
	 * 定位服务是否打开：GPS 或网络定位任一可用。
	 */
	public static boolean isLocServiceEnable(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager == null) {
			return false;
		}
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}
}
