/*
 * Copies a real-name record (user id, id card, real name, user type, mobile) from JSON into string
 * fields, each empty when its key is absent; a null input yields null.
 */
package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class REALNAME {

	public String userId;
	public String idcard;
	public String realName;
	public String userType;
	public String mobile;

	/**
	 * 从json获取一个对象，序列化
	 * 
	 * @param jsonobject
	 * @return 返回解析得到的普通对象
	 * @throws JSONException
	 */
	public static REALNAME fromJson(JSONObject jsonobject) throws JSONException {
		if (jsonobject == null) {
			return null;
		} else {
			REALNAME obj = new REALNAME();
			obj.userId = jsonobject.optString("userId");
			// idcard is read with optString, so a number sent instead of a string still arrives as
			// its digits in text form.
			obj.idcard = jsonobject.optString("idcard");
			obj.realName = jsonobject.optString("realName");
			obj.userType = jsonobject.optString("userType");
			obj.mobile = jsonobject.optString("mobile");
			return obj;
		}
	}

}
