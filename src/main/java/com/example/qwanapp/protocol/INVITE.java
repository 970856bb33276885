/*
 * Reads the "picUrl" and "invitedCount" keys of a JSON object into strings. invitedCount is kept
 * as text, so a numeric count such as 3 comes back as "3".
 */
package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class INVITE {
	
	public String picUrl;
	public String invitedCount;
	
	public static INVITE fromJson(JSONObject jsonObject) throws JSONException
	{
		if (jsonObject == null) {
			return null;
		}
		INVITE localItem = new INVITE();
		localItem.picUrl = jsonObject.optString("picUrl");
		localItem.invitedCount = jsonObject.optString("invitedCount");
		return localItem;
	}

}
