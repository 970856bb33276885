/*
 * Maps one notification JSON object onto five string fields, each an empty string when its key is
 * absent; a null input yields null.
 */
package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class NOTIFY {

	public String userId;
	public String name;
	public String content;
	public String isRead;
	public String createTime;

	/**
	 * 从json获取一个对象，序列化
	 * 
	 * @param jsonobject
	 * @return 返回解析得到的普通对象
	 * @throws JSONException
	 */
	public static NOTIFY fromJson(JSONObject jsonobject) throws JSONException {
		if (jsonobject == null) {
			return null;
		} else {
			NOTIFY obj = new NOTIFY();
			obj.userId = jsonobject.optString("userId");
			obj.name = jsonobject.optString("name");
			obj.content = jsonobject.optString("content");
			// isRead holds whatever text the server sent, so a JSON true becomes "true" and 1
			// becomes "1", and comparisons must match that form.
			obj.isRead = jsonobject.optString("isRead");
			obj.createTime = jsonobject.optString("createTime");
			return obj;
		}
	}

}
