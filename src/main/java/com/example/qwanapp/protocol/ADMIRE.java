/*
 * Holds one admirer's user id and avatar, which fromJson copies from the matching JSON keys; a
 * null input gives null and a missing key gives an empty string.
 */
package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class ADMIRE 
{
	/**赞赏人ID*/
	public String admireUserId;
	
	/**赞赏人头像*/
	public String admireIcon;


	public static ADMIRE fromJson(JSONObject json) throws JSONException {
		ADMIRE aDMIRE = null;
		if (json == null) {
			return aDMIRE;
		}

		aDMIRE = new ADMIRE();
		aDMIRE.admireUserId = json.optString("admireUserId");
		aDMIRE.admireIcon = json.optString("admireIcon");
		return aDMIRE;
	}
}
