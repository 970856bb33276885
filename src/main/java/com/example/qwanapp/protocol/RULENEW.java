/*
 * Maps a rule JSON object with plain id, name and content keys into three strings, each empty when
 * absent; a null input yields null.
 */
package com.example.qwanapp.protocol;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RULENEW implements Serializable  {

	public String id;
	public String name;
	public String content;

	/**
	 * 从json获取一个对象，序列化
	 * 
	 * @param jsonobject
	 * @return 返回解析得到的普通对象
	 * @throws JSONException
	 */
	public static RULENEW fromJson(JSONObject jsonobject) throws JSONException {
		if (jsonobject == null) {
			return null;
		} else {
			RULENEW obj = new RULENEW();
			// optString turns a numeric id such as 3 into "3", so id is always compared as text.
			obj.id = jsonobject.optString("id");
			obj.name = jsonobject.optString("name");
			obj.content = jsonobject.optString("content");
			return obj;
		}
	}

}
