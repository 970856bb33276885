/*
 * Parses one album group: its upload time as a string, and its photos, each built by PHOTO's
 * parser into a list that exists even when the key is missing.
 */
package com.example.qwanapp.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 相册：同一时间上传的一组相片
 */
public class PHOTOLIST {
	public String createTime; // 上传时间
	public ArrayList<PHOTO> photoList = new ArrayList<PHOTO>(); // 相片

	/**
	 * Returns null for null input. A missing photoList leaves the list empty; an element that is
	 * not an object throws JSONException.
	 */
	public static PHOTOLIST fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null) {
			return null;
		}
		PHOTOLIST localObject = new PHOTOLIST();
		localObject.createTime = jsonObject.optString("createTime");
		JSONArray array = jsonObject.optJSONArray("photoList");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				// Photos are added in index order, so the list keeps the array's order.
				localObject.photoList.add(PHOTO.fromJson(array.getJSONObject(i)));
			}
		}
		return localObject;
	}
}
