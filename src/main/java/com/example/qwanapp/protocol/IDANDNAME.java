/*
 * Maps a JSON object with "id" and "name" keys onto a serializable pair of strings. A null object
 * yields null, and a missing key yields an empty string.
 */
package com.example.qwanapp.protocol;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class IDANDNAME implements Serializable {
	
	public String id;
	public String name;
	
	public static IDANDNAME fromJson(JSONObject jsonObject) throws JSONException
	{
		if (jsonObject == null) {
			return null;
		}
		IDANDNAME localItem = new IDANDNAME();
		localItem.id = jsonObject.optString("id");
		localItem.name = jsonObject.optString("name");
		return localItem;
	}
	
}
