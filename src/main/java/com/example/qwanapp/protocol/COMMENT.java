/*
 * Builds a comment record from JSON by copying four string fields by key. A null object returns
 * null, and optString turns absent keys into empty strings.
 */
package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class COMMENT {
	public String commentContent; // 评论内容
	public String commentIcon; // 评论头像
	public String commentNickname; // 评论昵称
	public String commentReleaseTime; // 评论发布时间
	public static COMMENT fromJson(JSONObject json) throws JSONException {
		if (json == null) {
			return null;
		}
		COMMENT localItem = new COMMENT();
		localItem.commentContent = json.optString("commentContent");
		localItem.commentIcon = json.optString("commentIcon");
		localItem.commentNickname = json.optString("commentNickname");
		localItem.commentReleaseTime = json
				.optString("commentReleaseTime");
		return localItem;
	}
	
}
