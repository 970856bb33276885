/*
 * Parses a scenic list response: totalCount is kept as text, and each element of scenicList
 * becomes a SCENIC through SCENIC.fromJson, in array order.
 */
package com.example.qwanapp.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SCENICLIST {

	public String totalCount;
	public ArrayList<SCENIC> scenicList = new ArrayList<SCENIC>();

	/**
	 * 从json获取一个对象，序列化
	 * 
	 * @param jsonobject
	 * @return 返回解析得到的普通对象
	 * @throws JSONException
	 */
	public static SCENICLIST fromJson(JSONObject jsonobject)
			throws JSONException {
		if (jsonobject == null) {
			return null;
		} else {
			SCENICLIST obj = new SCENICLIST();
			obj.totalCount = jsonobject.optString("totalCount");

			// A missing or non-array scenicList leaves scenicList empty, so callers can iterate it
			// without a null check.
			JSONArray scenicListArray = jsonobject.optJSONArray("scenicList");
			if (scenicListArray != null) {
				for (int i = 0; i < scenicListArray.length(); i++) {
					// getJSONObject throws JSONException for a non-object element, which ends the
					// parse; otherwise SCENIC.fromJson receives a non-null object and never
					// returns null here.
					JSONObject object = scenicListArray.getJSONObject(i);
					SCENIC loc_obj = SCENIC.fromJson(object);
					obj.scenicList.add(loc_obj);
				}
			}

			return obj;
		}
	}

}
