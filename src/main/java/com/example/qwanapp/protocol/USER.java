/*
 * Builds a USER profile from a JSON object by copying about twenty scalar fields as strings. Three
 * tag arrays are each parsed element by element through USERTAGS.fromJson into their own lists. A
 * missing or non-array tag key leaves that list empty. An array element that is not a JSON object
 * makes getJSONObject throw JSONException, which escapes fromJson and discards the partly built
 * USER. Null input yields null.
 */
package com.example.qwanapp.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class USER {
	// 头像
	public String icon;
	// 真实姓名
	public String realName;
	// 身份证号
	public String identityNumber;
	// 昵称
	public String nickname;
	// 性别
	public String sex;
	// 生日
	public String birthday;
	// 手机号码
	public String number;
	// 用户类型
	public String userType;
	// 相册张数
	public String photoCount;
	// 职业
	public String occupation;
	// 家乡
	public String hometown;
	// 服务地区
	public String areaId;
	// 服务城市
	public String serviceCity;
	// 服务说明
	public String serviceCityDesc;
	// 语言技能
	public String language;
	// 介绍
	public String description;
	// 待付款个数
	public String waitPaymentCount;
	// 待接单个数
	public String waitAcceptionCount;
	// 进行中
	public String underwayCount;
	// 待评价个数
	public String waitEvaluationCount;
	// 退款/售后个数
	public String refundCount;

	/**
	 * The three lists share the USERTAGS type but are filled from the separate keys "userTags",
	 * "systemTags" and "tags", and no entry is copied between them.
	 */
	public ArrayList<USERTAGS> userTags = new ArrayList<USERTAGS>();
	public ArrayList<USERTAGS> systemTags = new ArrayList<USERTAGS>();
	public ArrayList<USERTAGS> tags = new ArrayList<USERTAGS>();

	public static USER fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null) {
			return null;
		}

		USER localObject = new USER();

		// Missing keys become empty strings rather than null, so the scalar fields set by fromJson
		// are never null.
		localObject.icon = jsonObject.optString("icon");

		localObject.realName = jsonObject.optString("realName");

		localObject.identityNumber = jsonObject.optString("identityNumber");

		localObject.nickname = jsonObject.optString("nickname");

		localObject.sex = jsonObject.optString("sex");

		localObject.birthday = jsonObject.optString("birthday");

		localObject.number = jsonObject.optString("number");

		localObject.userType = jsonObject.optString("userType");

		localObject.photoCount = jsonObject.optString("photoCount");

		localObject.occupation = jsonObject.optString("occupation");

		localObject.hometown = jsonObject.optString("hometown");

		localObject.areaId = jsonObject.optString("areaId");

		localObject.serviceCity = jsonObject.optString("serviceCity");

		localObject.serviceCityDesc = jsonObject.optString("serviceCityDesc");

		localObject.language = jsonObject.optString("language");

		localObject.description = jsonObject.optString("description");

		// The order counters arrive as strings too, so a numeric 2 in the JSON is stored as "2".
		localObject.waitPaymentCount = jsonObject
				.optString("waitPaymentCount");

		localObject.waitAcceptionCount = jsonObject
				.optString("waitAcceptionCount");

		localObject.underwayCount = jsonObject.optString("underwayCount");

		localObject.waitEvaluationCount = jsonObject
				.optString("waitEvaluationCount");

		localObject.refundCount = jsonObject.optString("refundCount");

		JSONArray array = jsonObject.optJSONArray("userTags");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				// getJSONObject throws instead of returning null, so USERTAGS.fromJson never
				// receives null here and the list holds no null entries.
				JSONObject teamsJson = array.getJSONObject(i);
				USERTAGS item = USERTAGS.fromJson(teamsJson);

				localObject.userTags.add(item);
			}
		}
		// The same local is reassigned here, after the previous array has been fully consumed.
		array = jsonObject.optJSONArray("systemTags");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject teamsJson = array.getJSONObject(i);
				USERTAGS item = USERTAGS.fromJson(teamsJson);

				localObject.systemTags.add(item);
			}
		}
		array = jsonObject.optJSONArray("tags");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject teamsJson = array.getJSONObject(i);
				USERTAGS item = USERTAGS.fromJson(teamsJson);

				localObject.tags.add(item);
			}
		}

		return localObject;
	}
}
