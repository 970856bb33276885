/*
 * Parses a notification list response: totalCount is kept as text, and each element of notifyList
 * becomes a NOTIFY through NOTIFY.fromJson, in array order.
 */
package com.example.qwanapp.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NOTIFYLIST {

	public String totalCount;
	public ArrayList<NOTIFY> notifyList = new ArrayList<NOTIFY>();

	/**
	 * 从json获取一个对象，序列化
	 * 
	 * @param jsonobject
	 * @return 返回解析得到的普通对象
	 * @throws JSONException
	 */
	public static NOTIFYLIST fromJson(JSONObject jsonobject)
			throws JSONException {
		if (jsonobject == null) {
			return null;
		} else {
			NOTIFYLIST obj = new NOTIFYLIST();
			obj.totalCount = jsonobject.optString("totalCount");

			// A missing notifyList, or one that is not an array, leaves notifyList empty rather
			// than null.
			JSONArray notifyListArray = jsonobject.optJSONArray("notifyList");
			if (notifyListArray != null) {
				for (int i = 0; i < notifyListArray.length(); i++) {
					// A non-object element makes getJSONObject throw JSONException, which ends the
					// parse, so entries added before it are discarded along with obj.
					JSONObject object = notifyListArray.getJSONObject(i);
					NOTIFY loc_obj = NOTIFY.fromJson(object);
					obj.notifyList.add(loc_obj);
				}
			}

			return obj;
		}
	}

}
