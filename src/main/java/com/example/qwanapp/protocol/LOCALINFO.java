/*
 * Carries a user's id, nickname, icon, user type, sex, age and birthday as strings read from a
 * JSON object. It implements Serializable, so an instance can be written to a Java object stream.
 */
package com.example.qwanapp.protocol;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class LOCALINFO implements Serializable {
	
	public String userId;
	public String nickName;
	public String icon;
	public String userType;
	public String sex;
	public String age;
	public String birthday;

	/**
	 * Returns null for a null object. age is copied as given rather than derived from birthday, so
	 * the two are not checked against each other.
	 */
	public static LOCALINFO fromJson(JSONObject jsonObject) throws JSONException
	{
		if (jsonObject == null) {
			return null;
		}
		LOCALINFO localItem = new LOCALINFO();
		localItem.userId = jsonObject.optString("userId");
		localItem.nickName = jsonObject.optString("nickName");
		localItem.icon = jsonObject.optString("icon");
		localItem.userType = jsonObject.optString("userType");
		localItem.sex = jsonObject.optString("sex");
		localItem.age = jsonObject.optString("age");
		localItem.birthday = jsonObject.optString("birthday");
		return localItem;
	}

}
