/*
 * Maps an unsubscribe-rule JSON object to its id, name and content strings, with an empty string
 * for any absent key; a null input yields null.
 */
package com.example.qwanapp.protocol;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RULE implements Serializable  {

	public String unsubscribeRuleId;
	public String unsubscribeRuleName;
	public String unsubscribeRuleContent;

	/**
	 * 从json获取一个对象，序列化
	 * 
	 * @param jsonobject
	 * @return 返回解析得到的普通对象
	 * @throws JSONException
	 */
	public static RULE fromJson(JSONObject jsonobject) throws JSONException {
		if (jsonobject == null) {
			return null;
		} else {
			RULE obj = new RULE();
			// The keys read here carry the unsubscribe prefix, unlike RULENEW, which reads plain
			// id, name and content keys.
			obj.unsubscribeRuleId = jsonobject.optString("unsubscribeRuleId");
			obj.unsubscribeRuleName = jsonobject
					.optString("unsubscribeRuleName");
			obj.unsubscribeRuleContent = jsonobject
					.optString("unsubscribeRuleContent");
			return obj;
		}
	}

}
