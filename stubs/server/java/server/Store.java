// 应用后台的替身（stand-in for the app's backend）：内存中的数据，启动时由 seed.json 载入，服务器存活期间一直保存。
package server;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Store {
	/** seed.json 解析后的数据，可改 */
	public final JSONObject data;
	/** 本服务器地址，以 / 结尾，如 http://127.0.0.1:18080/ */
	public final String base;
	private long lastId = 10000; // seed 中的数字 id 都小于 10000
	private final Map<String, String> codes = new HashMap<>();
	private final Random random = new Random();

	Store(JSONObject data, String base) {
		this.data = data;
		this.base = base;
	}

	/** 顶层数组，没有时建一个空的 */
	public synchronized JSONArray list(String key) {
		JSONArray a = data.optJSONArray(key);
		if (a == null) {
			a = new JSONArray();
			try {
				data.put(key, a);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		return a;
	}

	/** key 数组中 field 等于 value 的第一个对象，没有时为 null */
	public synchronized JSONObject find(String key, String field, String value) {
		JSONArray a = list(key);
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if (o != null && o.optString(field).equals(value)) {
				return o;
			}
		}
		return null;
	}

	public synchronized String nextId() {
		return String.valueOf(++lastId);
	}

	public synchronized JSONObject user(String userId) {
		return find("users", "userId", userId);
	}

	/** 生成该手机号的验证码，记住并打印到日志 */
	public synchronized String makeCode(String phone) {
		String code = String.valueOf(100000 + random.nextInt(900000));
		codes.put(phone, code);
		System.out.println("[server] SMS code for " + phone + ": " + code);
		return code;
	}

	public synchronized boolean checkCode(String phone, String code) {
		return code != null && !code.isEmpty() && code.equals(codes.get(phone));
	}

	public static JSONObject ok() {
		return fail("成功", "1");
	}

	public static JSONObject fail(String msg) {
		return fail(msg, "0");
	}

	private static JSONObject fail(String msg, String code) {
		try {
			return new JSONObject().put("code", code).put("msg", msg);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 按模型发来的 currentPage（从 1 起）/showCount 分页；没有时返回全部 */
	public static JSONArray page(JSONArray all, Req q) {
		int size = num(q.get("showCount"), 0);
		if (size <= 0) {
			return all;
		}
		int from = (Math.max(num(q.get("currentPage"), 1), 1) - 1) * size;
		JSONArray r = new JSONArray();
		for (int i = from; i < all.length() && i < from + size; i++) {
			r.put(all.opt(i));
		}
		return r;
	}

	/** 数字参数，不是数字时为 def */
	public static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
