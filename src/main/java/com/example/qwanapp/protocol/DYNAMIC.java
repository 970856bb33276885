/*
 * Represents one feed post parsed from JSON. Scalar fields are copied as strings with optString.
 * Entries of "themeTagList" are converted through DYNAMICTAG.fromJson into themeTagList.
 * DYNAMICLIST calls fromJson once for each element of its "dynamicList" array.
 */
package com.example.qwanapp.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态对象
 * 
 */
public class DYNAMIC {
	public String id; // 动态ID
	public String content; // 内容
	public String photos; // 图集
	public String tags; // 标签
	public String userId; // 用户编号
	public String userType; // 用户类型
	public String nickName; // 昵称
	public String icon; // 图标
	public String sex; // 性别
	public String age; // 年龄
	public String areaId; // 地区id
	public String areaName; // 地区名称
	public String pickCount; // 点赞数
	public String isAdmire; // 用户是否点赞
	/**
	 * Filled only from "themeTagList". The separate tags field keeps the raw "tags" value as a
	 * single string.
	 */
	public ArrayList<DYNAMICTAG> themeTagList = new ArrayList<DYNAMICTAG>(); // 标签
	public String commentCount; // 评论数
	public String releaseTime; // 发布时间

	
	/**
	 * isAdmire is the only field with a getter and setter. It holds whatever string the server
	 * sent, so comparisons must use that string form.
	 */
	public String getIsAdmire() {
		return isAdmire;
	}

	public void setIsAdmire(String isAdmire) {
		this.isAdmire = isAdmire;
	}

	public static DYNAMIC fromJson(JSONObject json) throws JSONException {
		if (json == null) {
			return null;
		}
		DYNAMIC localItem = new DYNAMIC();
		localItem.id = json.optString("id");
		localItem.content = json.optString("content");
		localItem.photos = json.optString("photos");
		localItem.tags = json.optString("tags");
		localItem.userId = json.optString("userId");
		localItem.userType = json.optString("userType");
		localItem.nickName = json.optString("nickName");
		localItem.icon = json.optString("icon");
		localItem.sex = json.optString("sex");
		localItem.age = json.optString("age");
		localItem.areaId = json.optString("areaId");
		localItem.areaName = json.optString("areaName");
		localItem.pickCount = json.optString("pickCount");
		localItem.isAdmire = json.optString("isAdmire");
		localItem.commentCount = json.optString("commentCount");
		localItem.releaseTime = json.optString("releaseTime");
		// optJSONArray returns null when the key is missing or not an array, and the tag list then
		// stays empty. An element that is not an object makes getJSONObject throw JSONException.
		JSONArray subItemArray = json.optJSONArray("themeTagList");
		if (subItemArray != null) {
			for (int i = 0; i < subItemArray.length(); i++) {
				JSONObject json2 = subItemArray.getJSONObject(i);
				DYNAMICTAG subItem = DYNAMICTAG.fromJson(json2);
				localItem.themeTagList.add(subItem);
			}
		}

		return localItem;
	}

}
