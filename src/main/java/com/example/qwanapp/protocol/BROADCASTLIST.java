/*
 * Parses a page of broadcast events into a total count string and a list of BROADCASTDETAIL
 * objects built in array order.
 */
package com.example.qwanapp.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BROADCASTLIST 
{
	/**总个数*/
	public String totalCount;
	
	/**事件列表*/
	public ArrayList<BROADCASTDETAIL> eventList = new ArrayList<BROADCASTDETAIL>();


	public static BROADCASTLIST fromJson(JSONObject json) throws JSONException {
		BROADCASTLIST bROADCASTLIST = null;
		if (json == null) {
			return bROADCASTLIST;
		}

		bROADCASTLIST = new BROADCASTLIST();
		// totalCount is copied as sent and is never checked against the length of eventList, so
		// the two can differ.
		bROADCASTLIST.totalCount = json.optString("totalCount");
		JSONArray eventListArray = json.optJSONArray("eventList");
		if (eventListArray != null) {
			// A non-object element makes getJSONObject throw, which drops the whole result.
			for(int i = 0; i < eventListArray.length(); i++) {
				JSONObject jsonObject = eventListArray.getJSONObject(i);
				BROADCASTDETAIL itemObj = BROADCASTDETAIL.fromJson(jsonObject);
				bROADCASTLIST.eventList.add(itemObj);
			}
		}
		return bROADCASTLIST;
	}
}
