/*
 * Parses a page of evaluations: totalCount is read as a string, and each object under
 * "evaluationList" becomes an ESTIMATE stored in esdetails.
 */
package com.example.qwanapp.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ESTIMATELIST {
	public String totalCount; // 评论总数
	public ArrayList<ESTIMATE> esdetails = new ArrayList<ESTIMATE>(); // 评论列表-包

	public static ESTIMATELIST fromJson(JSONObject json) throws JSONException {
		if (json == null) {
			return null;
		}
		ESTIMATELIST localItem = new ESTIMATELIST();
		localItem.totalCount = json.optString("totalCount");
		// The JSON key "evaluationList" differs from the field name esdetails, so renaming either
		// one requires updating the other to match.
		JSONArray subItemArray = json.optJSONArray("evaluationList");
		if (subItemArray != null) {
			for (int i = 0; i < subItemArray.length(); i++) {
				JSONObject json2 = subItemArray.getJSONObject(i);
				ESTIMATE subItem = ESTIMATE.fromJson(json2);
				localItem.esdetails.add(subItem);
			}
		}
		return localItem;
	}
}
