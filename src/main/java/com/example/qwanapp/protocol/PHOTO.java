/*
 * Maps a photo JSON object to its id and url strings, each empty when absent; a null input yields
 * null.
 */
package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class PHOTO {

	public String photoId;
	public String url;

	/**
	 * 从json获取一个对象，序列化
	 * 
	 * @param jsonobject
	 * @return 返回解析得到的普通对象
	 * @throws JSONException
	 */
	public static PHOTO fromJson(JSONObject jsonobject) throws JSONException {
		if (jsonobject == null) {
			return null;
		} else {
			PHOTO obj = new PHOTO();
			obj.photoId = jsonobject.optString("photoId");
			obj.url = jsonobject.optString("url");
			return obj;
		}
	}

}
