/*
 * Turns one open city from a JSON object into three public strings, each read with optString,
 * which never yields null, so callers can show them without null checks.
 */
package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 趣玩开放城市
 */
public class CITYDETAIL {
	public String id; // 地区编号
	public String name; // 城市名称
	public String image; // 城市图片

	/**
	 * Returns null for null input; missing keys become empty strings.
	 */
	public static CITYDETAIL fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null) {
			return null;
		}
		CITYDETAIL localObject = new CITYDETAIL();
		localObject.id = jsonObject.optString("id");
		localObject.name = jsonObject.optString("name");
		localObject.image = jsonObject.optString("image");
		return localObject;
	}
}
