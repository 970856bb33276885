/*
 * Parses a block-list page into a total count kept as text and the entries, each built by
 * BLACK.fromJson.
 */
package com.example.qwanapp.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BLACKLIST 
{
	/**总个数*/
	public String totalCount;
	
	/**黑名单列表*/
	public ArrayList<BLACK> blackList = new ArrayList<BLACK>();


	public static BLACKLIST fromJson(JSONObject json) throws JSONException {
		BLACKLIST bLACKLIST = null;
		if (json == null) {
			return bLACKLIST;
		}

		bLACKLIST = new BLACKLIST();
		bLACKLIST.totalCount = json.optString("totalCount");
		// The entries are read from the key blockList, not blackList as the field is named; if
		// that key is missing the list stays empty.
		JSONArray blackListArray = json.optJSONArray("blockList");
		if (blackListArray != null) {
			for(int i = 0; i < blackListArray.length(); i++) {
				JSONObject jsonObject = blackListArray.getJSONObject(i);
				BLACK itemObj = BLACK.fromJson(jsonObject);
				bLACKLIST.blackList.add(itemObj);
			}
		}
		return bLACKLIST;
	}
}
