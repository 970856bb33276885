/*
 * Combines a user's USERINFO with a list of DYNAMIC entries parsed from the "dynamicList" array;
 * null input yields null.
 */
package com.example.qwanapp.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class USERINDEX {
	// 用户信息
	public USERINFO userInfo;

	public ArrayList<DYNAMIC> dynamicList = new ArrayList<DYNAMIC>();

	public static USERINDEX fromJson(JSONObject jsonObject)
			throws JSONException {
		if (jsonObject == null) {
			return null;
		}

		USERINDEX localObject = new USERINDEX();

		// optJSONObject returns null for a missing or non-object "userInfo", and USERINFO.fromJson
		// then returns null, so userInfo may be null.
		localObject.userInfo = USERINFO.fromJson(jsonObject
				.optJSONObject("userInfo"));

		JSONArray array = jsonObject.optJSONArray("dynamicList");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject teamsJson = array.getJSONObject(i);
				DYNAMIC item = DYNAMIC.fromJson(teamsJson);

				localObject.dynamicList.add(item);
			}
		}

		return localObject;
	}
}
