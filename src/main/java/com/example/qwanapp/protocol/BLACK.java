/*
 * Holds one block-list entry as strings: the entry id, then the id, nickname and avatar of both
 * the user who blocks and the blocked user, and the creation time.
 */
package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class BLACK 
{
	/**黑名单标示*/
	public String id;
	
	/**屏蔽人用户ID*/
	public String userId;
	
	/**被屏蔽人用户ID*/
	public String blockUserId;
	
	/**屏蔽人昵称*/
	public String userNickName;
	
	/**屏蔽人头像*/
	public String userIcon;
	
	/**被屏蔽人昵称*/
	public String blockNickName;
	
	/**被屏蔽人头像*/
	public String blockIcon;
	
	/**创建时间*/
	public String createTime;


	/**
	 * Copies each key with optString, so absent keys become empty strings and numeric ids arrive
	 * as their text form; a null object returns null.
	 */
	public static BLACK fromJson(JSONObject json) throws JSONException {
		BLACK bLACK = null;
		if (json == null) {
			return bLACK;
		}

		bLACK = new BLACK();
		bLACK.id = json.optString("id");
		bLACK.userId = json.optString("userId");
		bLACK.blockUserId = json.optString("blockUserId");
		bLACK.userNickName = json.optString("userNickName");
		bLACK.userIcon = json.optString("userIcon");
		bLACK.blockNickName = json.optString("blockNickName");
		bLACK.blockIcon = json.optString("blockIcon");
		bLACK.createTime = json.optString("createTime");
		return bLACK;
	}
}
