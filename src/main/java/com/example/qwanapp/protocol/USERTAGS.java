/*
 * Holds one tag's id and name parsed from JSON, plus a local state flag, with bean-style getters
 * and setters for all three fields.
 */
package com.example.qwanapp.protocol;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class USERTAGS implements Serializable {
	// 标签id
	public String userTagId;
	// 标签名称
	public String userTagName;

	/**
	 * Starts as "0" and is not set by fromJson, so only setState changes it and every parsed tag
	 * begins at "0".
	 */
	public String state = "0";

	public static USERTAGS fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null) {
			return null;
		}

		USERTAGS localObject = new USERTAGS();

		localObject.userTagId = jsonObject.optString("userTagId");

		localObject.userTagName = jsonObject.optString("userTagName");

		return localObject;
	}

	public String getUserTagId() {
		return userTagId;
	}

	public void setUserTagId(String userTagId) {
		this.userTagId = userTagId;
	}

	public String getUserTagName() {
		return userTagName;
	}

	public void setUserTagName(String userTagName) {
		this.userTagName = userTagName;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
