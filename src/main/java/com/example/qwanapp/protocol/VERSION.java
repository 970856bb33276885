/*
 * Parses version information: the download location, version code, apk name, update flag and id as
 * strings, and the "updateDescription" array as a list of text lines. Null input yields null.
 */
package com.example.qwanapp.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VERSION {
	// 下载地址
	public String location = "";
	// 版本号
	public String versionCode = "";
	// apkName
	public String apkName = "";
	// 更新简介
	public ArrayList<String> updateDescription = new ArrayList<String>();

	/**
	 * The "" initialisers only matter for a VERSION built directly, because fromJson overwrites
	 * each one with optString, which also yields "" for a missing key.
	 */
	public String is_update = "";

	public String id = "";

	public static VERSION fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null) {
			return null;
		}

		VERSION localObject = new VERSION();

		localObject.location = jsonObject.optString("location");

		localObject.versionCode = jsonObject.optString("versionCode");

		localObject.apkName = jsonObject.optString("apkName");

		localObject.is_update = jsonObject.optString("is_update");

		localObject.id = jsonObject.optString("id");
		JSONArray array = jsonObject.optJSONArray("updateDescription");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				String item = array.optString(i);

				localObject.updateDescription.add(item);
			}
		}
		return localObject;
	}
}
