/*
 * Builds a local guide's profile from one JSON object. Twelve scalar keys are copied as strings
 * with optString, and the tags array is turned into USERTAGS through that class's parser. Counts
 * such as evaluationCount stay strings here, so any arithmetic on them is left to the code that
 * reads them.
 */
package com.example.qwanapp.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当地人详情（当地人主页的资料部分）
 */
public class INDIGENEDETAIL {
	public String localId; // 当地人编号
	public String nickname; // 昵称
	public String icon; // 头像
	public String sex; // 性别 F/M
	public String birthday; // 生日 yyyyMMdd
	public String hometown; // 家乡
	public String description; // 介绍
	public String serviceCity; // 服务城市
	public String serviceCityDesc; // 服务城市说明
	public String evaluationCount; // 评价条数
	public String lineServiceCount; // 线路服务个数
	public String specialCount; // 特色服务个数
	/**
	 * Created with the object, so the profile always has a list, which stays empty when the reply
	 * has no tags.
	 */
	public ArrayList<USERTAGS> tags = new ArrayList<USERTAGS>(); // 标签

	/**
	 * Returns null for null input; missing keys become empty strings and a missing tags array
	 * leaves the list empty. A tag that is not an object throws JSONException.
	 */
	public static INDIGENEDETAIL fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null) {
			return null;
		}
		INDIGENEDETAIL localObject = new INDIGENEDETAIL();
		localObject.localId = jsonObject.optString("localId");
		localObject.nickname = jsonObject.optString("nickname");
		localObject.icon = jsonObject.optString("icon");
		localObject.sex = jsonObject.optString("sex");
		localObject.birthday = jsonObject.optString("birthday");
		localObject.hometown = jsonObject.optString("hometown");
		localObject.description = jsonObject.optString("description");
		localObject.serviceCity = jsonObject.optString("serviceCity");
		localObject.serviceCityDesc = jsonObject.optString("serviceCityDesc");
		localObject.evaluationCount = jsonObject.optString("evaluationCount");
		localObject.lineServiceCount = jsonObject.optString("lineServiceCount");
		localObject.specialCount = jsonObject.optString("specialCount");
		// Tags are read after all scalar fields. A failure on any tag still throws out of
		// fromJson, so the caller gets no profile at all rather than one without tags.
		JSONArray array = jsonObject.optJSONArray("tags");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				localObject.tags.add(USERTAGS.fromJson(array.getJSONObject(i)));
			}
		}
		return localObject;
	}
}
