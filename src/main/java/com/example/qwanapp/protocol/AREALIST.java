/*
 * Parses one alphabet group of cities into its initial letter and the cities under it, each turned
 * into a CITYLIST.
 */
package com.example.qwanapp.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AREALIST 
{
	/**城市首字母*/
	public String initial;
	
	/**城市列表*/
	public ArrayList<CITYLIST> cityList = new ArrayList<CITYLIST>();


	public static AREALIST fromJson(JSONObject json) throws JSONException {
		AREALIST aREALIST = null;
		if (json == null) {
			return aREALIST;
		}

		aREALIST = new AREALIST();
		aREALIST.initial = json.optString("initial");
		// A missing or non-array cityList leaves the list empty, not null; a non-object element
		// makes getJSONObject throw.
		JSONArray cityListArray = json.optJSONArray("cityList");
		if (cityListArray != null) {
			for(int i = 0; i < cityListArray.length(); i++) {
				JSONObject jsonObject = cityListArray.getJSONObject(i);
				CITYLIST itemObj = CITYLIST.fromJson(jsonObject);
				aREALIST.cityList.add(itemObj);
			}
		}
		return aREALIST;
	}
}
