/*
 * Represents one evaluation entry read from JSON. It holds an icon, nickname and level, the
 * evaluation time and user content, a list of userImages strings, and a localContent with its own
 * localEvaluationTime. fromJson fills the fields and appends each "userImages" element to the
 * list, which starts empty. The getters and setters give bean-style access to the same public
 * fields.
 */
package com.example.qwanapp.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LOCALESTIMATE {
	
	public String icon;
	public String nickname;
	public String level;
	public String evaluationTime;
	public String userContent;
	/**
	 * Starts as an empty list so fromJson can append to it directly. setUserImages replaces the
	 * reference with the caller's list, so later changes to that list show through here.
	 */
	public ArrayList<String> userImages = new ArrayList<String>();
	public String localContent;
	public String localEvaluationTime;
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public String getEvaluationTime() {
		return evaluationTime;
	}
	public void setEvaluationTime(String evaluationTime) {
		this.evaluationTime = evaluationTime;
	}
	public String getUserContent() {
		return userContent;
	}
	public void setUserContent(String userContent) {
		this.userContent = userContent;
	}
	public ArrayList<String> getUserImages() {
		return userImages;
	}
	public void setUserImages(ArrayList<String> userImages) {
		this.userImages = userImages;
	}
	public String getLocalContent() {
		return localContent;
	}
	public void setLocalContent(String localContent) {
		this.localContent = localContent;
	}
	public String getLocalEvaluationTime() {
		return localEvaluationTime;
	}
	public void setLocalEvaluationTime(String localEvaluationTime) {
		this.localEvaluationTime = localEvaluationTime;
	}
	
	/**
	 * A null object returns null, and absent keys become empty strings.
	 */
	public static LOCALESTIMATE fromJson(JSONObject jsonObject) throws JSONException
	{
		if (jsonObject == null) {
			return null;
		}
		LOCALESTIMATE localItem = new LOCALESTIMATE();
		localItem.icon = jsonObject.optString("icon");
		localItem.nickname = jsonObject.optString("nickname");
		localItem.level = jsonObject.optString("level");
		localItem.evaluationTime = jsonObject.optString("evaluationTime");
		localItem.userContent = jsonObject.optString("userContent");
		localItem.localContent = jsonObject.optString("localContent");
		localItem.localEvaluationTime = jsonObject.optString("localEvaluationTime");
		// A missing or non-array "userImages" key leaves the list empty instead of failing the
		// parse; each present element is stored as text via optString.
		JSONArray subItemArray = jsonObject.optJSONArray("userImages");
		if (subItemArray != null) {
			for (int i = 0; i < subItemArray.length(); i++) {
				String subItem = subItemArray.optString(i);
				localItem.userImages.add(subItem);
			}
		}
		return localItem;
	}

}
