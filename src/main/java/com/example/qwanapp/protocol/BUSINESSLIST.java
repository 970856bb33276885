/*
 * Parses a merchant search result into a total count and the merchants, each mapped by
 * BUSINESS.fromJson.
 */
package com.example.qwanapp.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BUSINESSLIST 
{
	/**结果总数*/
	public String totalCount;
	
	/**列表*/
	public ArrayList<BUSINESS> businessList = new ArrayList<BUSINESS>();


	public static BUSINESSLIST fromJson(JSONObject json) throws JSONException {
		BUSINESSLIST bUSINESSLIST = null;
		if (json == null) {
			return bUSINESSLIST;
		}

		bUSINESSLIST = new BUSINESSLIST();
		bUSINESSLIST.totalCount = json.optString("totalCount");
		// If businessList is missing or is not an array, the list stays empty; a non-object
		// element makes getJSONObject throw, and no result is returned.
		JSONArray businessListArray = json.optJSONArray("businessList");
		if (businessListArray != null) {
			for(int i = 0; i < businessListArray.length(); i++) {
				JSONObject jsonObject = businessListArray.getJSONObject(i);
				BUSINESS itemObj = BUSINESS.fromJson(jsonObject);
				bUSINESSLIST.businessList.add(itemObj);
			}
		}
		return bUSINESSLIST;
	}
}
