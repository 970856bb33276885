/*
 * Wraps the single "information" string of a JSON object, reading it with fromJson and writing it
 * back under the same key with toJson.
 */
package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class INFORMATION {
	
	public String information;

	public static INFORMATION fromJson(JSONObject jsonObject) throws JSONException
	{
		if (jsonObject == null) {
			return null;
		}
		INFORMATION localItem = new INFORMATION();
		// A missing key gives an empty string, so the field is null only on an instance built
		// without fromJson.
		localItem.information = jsonObject.optString("information");
		return localItem;
	}
	
	public JSONObject toJson() throws JSONException
    {
        JSONObject localItemObject = new JSONObject();
        localItemObject.put("information", information);
		return localItemObject;
    }
}
