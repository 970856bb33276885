/*
 * Maps a JSON object with the keys icon, nickName and userId onto a small user record. It returns
 * null for null input and empty strings for absent keys.
 */
package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class EASEUSER {
	
	public String icon; // 图标URL
	public String nickName; // 昵称
	public String userId; // 用户ID

	public static EASEUSER fromJson(JSONObject json) throws JSONException {
		if (json == null) {
			return null;
		}
		EASEUSER localItem = new EASEUSER();
		localItem.icon = json.optString("icon");
		localItem.nickName = json.optString("nickName");
		localItem.userId = json.optString("userId");
		return localItem;
	}
}
