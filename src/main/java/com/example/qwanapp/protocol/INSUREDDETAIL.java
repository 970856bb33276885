/*
 * Represents one insured person parsed from JSON, plus a local selection flag. fromJson fills only
 * the five text fields, so every parsed entry starts with bl false until setBl marks it chosen.
 */
package com.example.qwanapp.protocol;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投保人。Serializable because ORDERDETAIL, which holds a list of these, is passed in Intents.
 */
public class INSUREDDETAIL implements Serializable {
	public String id; // 投保人编号
	public String name; // 姓名
	public String idcard; // 身份证号
	public String sex; // 性别
	public String birthday; // 生日

	/**
	 * 是否选中（仅在本地选择投保人时使用，不来自 JSON）
	 */
	public boolean bl = false;

	/**
	 * Returns null for null input; missing keys become empty strings.
	 */
	public static INSUREDDETAIL fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null) {
			return null;
		}
		INSUREDDETAIL localObject = new INSUREDDETAIL();
		localObject.id = jsonObject.optString("id");
		localObject.name = jsonObject.optString("name");
		localObject.idcard = jsonObject.optString("idcard");
		localObject.sex = jsonObject.optString("sex");
		localObject.birthday = jsonObject.optString("birthday");
		return localObject;
	}

	/**
	 * Changes only the selection flag. The identity fields are set by fromJson or by direct field
	 * writes.
	 */
	public void setBl(boolean bl) {
		this.bl = bl;
	}
}
