/*
 * Pairs a seat-level code with its description, read from the code and desc keys; a null object
 * yields null and absent keys yield empty strings.
 */
package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class CARLEVEL {
	/**
	 * 乘客座位等级： S-5座轿车 M-7座商务车 L-12座轿车
	 */
	public String code;
	
	/**描述*/
	public String desc;


	public static CARLEVEL fromJson(JSONObject json) throws JSONException {
		CARLEVEL cARLEVEL = null;
		if (json == null) {
			return cARLEVEL;
		}

		cARLEVEL = new CARLEVEL();
		cARLEVEL.code = json.optString("code");
		cARLEVEL.desc = json.optString("desc");
		return cARLEVEL;
	}
}
