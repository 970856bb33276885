/*
 * Parses one page of collected line services from a JSON object: totalCount is read as a string,
 * and each element of "lineServiceList" is passed in order to COLLECTSELECTION.fromJson and
 * appended.
 */
package com.example.qwanapp.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏列表-线路对象
 * 
 */
public class COLLECTSELECTIONLIST {
	public String totalCount; // 线路总数
	public ArrayList<COLLECTSELECTION> lineServiceList = new ArrayList<COLLECTSELECTION>(); // 线路列表-包

	public static COLLECTSELECTIONLIST fromJson(JSONObject json) throws JSONException {
		if (json == null) {
			return null;
		}
		COLLECTSELECTIONLIST localItem = new COLLECTSELECTIONLIST();
		localItem.totalCount = json.optString("totalCount");
		JSONArray subItemArray = json
				.optJSONArray("lineServiceList");
		// If "lineServiceList" is missing or is not an array, the list stays empty. An element
		// that is not an object makes getJSONObject throw JSONException.
		if (subItemArray != null) {
			for (int i = 0; i < subItemArray.length(); i++) {
				JSONObject json2 = subItemArray.getJSONObject(i);
				COLLECTSELECTION subItem = COLLECTSELECTION
						.fromJson(json2);
				localItem.lineServiceList.add(subItem);
			}
		}
		return localItem;
	}
}
