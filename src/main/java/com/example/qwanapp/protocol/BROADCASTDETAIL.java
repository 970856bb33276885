/*
 * Maps one broadcast event's time, message text and icon from JSON into strings; fromJson returns
 * null for null input and empty strings for missing keys.
 */
package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class BROADCASTDETAIL 
{
	/**发生时间*/
	public String eventTime;
	
	/**事件描述*/
	public String eventMsg;
	
	/**事件图标*/
	public String icon;


	public static BROADCASTDETAIL fromJson(JSONObject json) throws JSONException
	 {
		BROADCASTDETAIL bROADCASTDETAIL = null;
		if (json == null) {
			return bROADCASTDETAIL;
		}

		bROADCASTDETAIL = new BROADCASTDETAIL();
		bROADCASTDETAIL.eventTime = json.optString("eventTime");
		bROADCASTDETAIL.eventMsg = json.optString("eventMsg");
		bROADCASTDETAIL.icon = json.optString("icon");
		return bROADCASTDETAIL;
	}
}
