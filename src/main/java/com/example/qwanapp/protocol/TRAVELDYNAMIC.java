/*
 * Turns one JSON object describing a travel post into a TRAVELDYNAMIC, keeping every scalar value
 * as a string and gathering the image entries into a list; null input yields null.
 */
package com.example.qwanapp.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TRAVELDYNAMIC {
	// 动态Id
	public String travelDynamicId;
	// 发布日期
	public String releaseTime;
	// 内容
	public String content;
	// 图片个数
	public String imageCount;
	// 位置
	public String location;
	// 评论个数
	public String commentCount;
	// 浏览个数
	public String pageView;
	// 赞数量
	public String admireCount;

	/**
	 * Filled only from the "imageList" array, so after fromJson it stays empty rather than null
	 * when that key is missing or not an array.
	 */
	public ArrayList<String> imgList = new ArrayList<String>();

	public static TRAVELDYNAMIC fromJson(JSONObject jsonObject)
			throws JSONException {
		if (jsonObject == null) {
			return null;
		}

		TRAVELDYNAMIC localObject = new TRAVELDYNAMIC();

		localObject.travelDynamicId = jsonObject.optString("travelDynamicId");

		localObject.releaseTime = jsonObject.optString("releaseTime");

		localObject.content = jsonObject.optString("content");

		// optString gives an empty string for a missing key and the text form of a number, so a
		// count of 3 is stored as "3" and callers must parse it.
		localObject.imageCount = jsonObject.optString("imageCount");

		localObject.location = jsonObject.optString("location");

		localObject.commentCount = jsonObject.optString("commentCount");

		localObject.pageView = jsonObject.optString("pageView");

		localObject.admireCount = jsonObject.optString("admireCount");

		JSONArray array = jsonObject.optJSONArray("imageList");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				// Each element is converted to text, so a non-string entry is still added rather
				// than skipped.
				String item = array.optString(i);

				localObject.imgList.add(item);
			}
		}

		return localObject;
	}
}
