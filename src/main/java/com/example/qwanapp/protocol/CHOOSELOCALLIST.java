/*
 * Parses a list of local candidates into a total count string and the entries, each built by
 * CHOOSELOCALDETAIL.fromJson, which also parses that entry's evaluations.
 */
package com.example.qwanapp.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CHOOSELOCALLIST 
{
	/**订单总数*/
	public String totalCount;
	
	/**订单列表*/
	public ArrayList<CHOOSELOCALDETAIL> localList = new ArrayList<CHOOSELOCALDETAIL>();


	public static CHOOSELOCALLIST fromJson(JSONObject json) throws JSONException {
		CHOOSELOCALLIST cHOOSELOCALLIST = null;
		if (json == null) {
			return cHOOSELOCALLIST;
		}

		cHOOSELOCALLIST = new CHOOSELOCALLIST();
		cHOOSELOCALLIST.totalCount = json.optString("totalCount");
		// A missing localList leaves an empty list; a non-object element throws, and the caller
		// gets no partial list.
		JSONArray localListArray = json.optJSONArray("localList");
		if (localListArray != null) {
			for(int i = 0; i < localListArray.length(); i++) {
				JSONObject jsonObject = localListArray.getJSONObject(i);
				CHOOSELOCALDETAIL itemObj = CHOOSELOCALDETAIL.fromJson(jsonObject);
				cHOOSELOCALLIST.localList.add(itemObj);
			}
		}
		return cHOOSELOCALLIST;
	}
}
