/*
 * Copies five string fields, travelDynamicId, icon, nickname, content and releaseTime, from a JSON
 * object into a USERMESSAGE. A missing key yields an empty string, null input yields null, and
 * there are no nested objects or lists.
 */
package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class USERMESSAGE {
	// 动态Id
	public String travelDynamicId;
	// 头像
	public String icon;
	// 昵称
	public String nickname;
	// 内容
	public String content;
	// 日期
	public String releaseTime;

	public static USERMESSAGE fromJson(JSONObject jsonObject)
			throws JSONException {
		if (jsonObject == null) {
			return null;
		}

		USERMESSAGE localObject = new USERMESSAGE();

		localObject.travelDynamicId = jsonObject.optString("travelDynamicId");

		localObject.icon = jsonObject.optString("icon");

		localObject.nickname = jsonObject.optString("nickname");

		localObject.content = jsonObject.optString("content");

		localObject.releaseTime = jsonObject.optString("releaseTime");

		return localObject;
	}
}
