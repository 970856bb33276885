/*
 * Parses a page of wallet transactions, taking totalCount as a string and turning each object in
 * "feeList" into a WALLET through WALLET.fromJson.
 */
package com.example.qwanapp.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WALLETLIST {
	// 总数
	public String totalCount;

	public ArrayList<WALLET> feeList = new ArrayList<WALLET>();

	public static WALLETLIST fromJson(JSONObject jsonObject)
			throws JSONException {
		if (jsonObject == null) {
			return null;
		}

		WALLETLIST localObject = new WALLETLIST();

		localObject.totalCount = jsonObject.optString("totalCount");

		JSONArray array = jsonObject.optJSONArray("feeList");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				// A non-object element throws JSONException out of fromJson, so one bad entry
				// loses the whole list.
				JSONObject teamsJson = array.getJSONObject(i);
				WALLET item = WALLET.fromJson(teamsJson);

				localObject.feeList.add(item);
			}
		}

		return localObject;
	}
}
