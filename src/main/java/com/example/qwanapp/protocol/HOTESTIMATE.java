/*
 * Holds a highlighted evaluation that carries both the user's side and the local provider's side,
 * parsed by fromJson and otherwise exposed through plain getters and setters. Several fields come
 * from keys with different names: content from "userContent", description from "localDescription"
 * and tourist_level from "touristLevel". userImages is the only list; every other value is a
 * string, and missing keys give empty strings.
 */
package com.example.qwanapp.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HOTESTIMATE {
	/**
	 * Filled from the "userContent" key, not from "content".
	 */
	public String content; // 用户评价内容
	public String icon; // 图标
	public String nickname; // 昵称

	public String userIcon;
	public String userNickname;
	public String userEvaluationTime;
	public ArrayList<String> userImages = new ArrayList<String>(); 
	public String localIcon;
	public String localNickname;
	public String localContent;
	/**
	 * The underscore name is kept in its getter and setter, while the value comes from the JSON
	 * key "touristLevel".
	 */
	public String tourist_level;
	public String totalResult;
	public String localId;
	public String description; // 当地服务描述

	public String getTourist_level() {
		return tourist_level;
	}

	public void setTourist_level(String tourist_level) {
		this.tourist_level = tourist_level;
	}

	public String getTotalResult() {
		return totalResult;
	}

	public void setTotalResult(String totalResult) {
		this.totalResult = totalResult;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public String getUserNickname() {
		return userNickname;
	}

	public void setUserNickname(String userNickname) {
		this.userNickname = userNickname;
	}

	public ArrayList<String> getUserImages() {
		return userImages;
	}

	/**
	 * Replaces the list reference, so the list that fromJson built is dropped. Later changes to
	 * the passed-in list also show through this object.
	 */
	public void setUserImages(ArrayList<String> userImages) {
		this.userImages = userImages;
	}

	public String getUserEvaluationTime() {
		return userEvaluationTime;
	}

	public void setUserEvaluationTime(String userEvaluationTime) {
		this.userEvaluationTime = userEvaluationTime;
	}

	public String getLocalNickname() {
		return localNickname;
	}

	public void setLocalNickname(String localNickname) {
		this.localNickname = localNickname;
	}

	public String getLocalIcon() {
		return localIcon;
	}

	public void setLocalIcon(String localIcon) {
		this.localIcon = localIcon;
	}

	public String getLocalContent() {
		return localContent;
	}

	public void setLocalContent(String localContent) {
		this.localContent = localContent;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public static HOTESTIMATE fromJson(JSONObject json) throws JSONException {
		if (json == null) {
			return null;
		}
		HOTESTIMATE localItem = new HOTESTIMATE();
		// "icon" and "nickname" are read separately from the user and local variants. fromJson
		// never falls back from one to another, so icon can be empty while userIcon is set.
		localItem.icon = json.optString("icon");
		localItem.nickname = json.optString("nickname");
		localItem.content = json.optString("userContent");
		
		localItem.userIcon = json.optString("userIcon");
		localItem.userNickname = json.optString("userNickname");
		localItem.userEvaluationTime = json.optString("userEvaluationTime");
		localItem.localNickname = json.optString("localNickname");
		localItem.localIcon = json.optString("localIcon");
		localItem.localContent = json.optString("localContent");
		localItem.description = json.optString("localDescription");
		localItem.localId = json.optString("localId");
	
		localItem.tourist_level = json.optString("touristLevel");
		
		// totalResult is read for each item, so every parsed object carries whatever value its own
		// JSON holds under that key.
		localItem.totalResult = json.optString("totalResult");
		
		// A missing "userImages" array leaves the initial empty list in place. Elements are
		// converted with optString, so none of them throws.
		JSONArray subItemArray = json.optJSONArray("userImages");
		if (subItemArray != null) {
			for (int i = 0; i < subItemArray.length(); i++) {
				String subItem = subItemArray.optString(i);
				localItem.userImages.add(subItem);
			}
		}

		return localItem;
		
	}

	public String getLocalId() {
		return localId;
	}

	public void setLocalId(String localId) {
		this.localId = localId;
	}

}
