/*
 * Parses a feed page: totalCount is kept as a string, and each object in "dynamicList" becomes a
 * DYNAMIC in array order.
 */
package com.example.qwanapp.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态列表对象
 * 
 */
public class DYNAMICLIST {

	public String totalCount; // 总计条数
	public ArrayList<DYNAMIC> dynamicList = new ArrayList<DYNAMIC>(); // 动态列表-包

	public static DYNAMICLIST fromJson(JSONObject json) throws JSONException {
		if (json == null) {
			return null;
		}
		DYNAMICLIST localItem = new DYNAMICLIST();
		localItem.totalCount = json.optString("totalCount");
		JSONArray subItemArray = json.optJSONArray("dynamicList");
		// A missing array yields an empty list, so totalCount can be nonzero while dynamicList is
		// empty.
		if (subItemArray != null) {
			for (int i = 0; i < subItemArray.length(); i++) {
				JSONObject json2 = subItemArray.getJSONObject(i);
				DYNAMIC subItem = DYNAMIC.fromJson(json2);
				localItem.dynamicList.add(subItem);
			}
		}
		return localItem;
	}

}
