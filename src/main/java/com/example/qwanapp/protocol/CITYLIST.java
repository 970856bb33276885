/*
 * Turns one area entry from a JSON object into its areaId and name, both read with optString,
 * which never yields null, so callers can show or compare them directly.
 */
package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地区（省、市、区、街道中的一项）
 */
public class CITYLIST {
	public String areaId; // 地区编号
	public String name; // 地区名称

	/**
	 * Returns null for null input; missing keys become empty strings.
	 */
	public static CITYLIST fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null) {
			return null;
		}
		CITYLIST localObject = new CITYLIST();
		localObject.areaId = jsonObject.optString("areaId");
		localObject.name = jsonObject.optString("name");
		return localObject;
	}
}
