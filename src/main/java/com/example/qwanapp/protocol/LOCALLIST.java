/*
 * Parses a list response: "totalCount" is kept as a string, and each element of "localList" is
 * parsed by LOCALDETAIL.fromJson and added in order to localList.
 */
package com.example.qwanapp.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LOCALLIST {
	
	public String totalCount;
	public ArrayList<LOCALDETAIL> localList = new ArrayList<LOCALDETAIL>();
	
	public static LOCALLIST fromJson(JSONObject jsonObject) throws JSONException
	{
		if (jsonObject == null) {
			return null;
		}
		LOCALLIST localItem = new LOCALLIST();
		// totalCount comes straight from the JSON and is not compared with the size of localList.
		localItem.totalCount = jsonObject.optString("totalCount");
		JSONArray subItemArray = jsonObject.optJSONArray("localList");
		if (subItemArray != null) {
			for (int i = 0; i < subItemArray.length(); i++) {
				// A non-object element makes getJSONObject throw, which ends the whole parse with
				// a JSONException.
				JSONObject subItemObject = subItemArray.getJSONObject(i);
				LOCALDETAIL subItem = LOCALDETAIL.fromJson(subItemObject);
				localItem.localList.add(subItem);
			}
		}
		return localItem;
	}

}
