/*
 * Assembles the home screen payload from six optional JSON arrays. Each array is parsed element by
 * element with its own type's fromJson into a list that exists from construction. Every list
 * starts empty, so a reply that omits a section yields an empty list rather than null. The
 * sections do not depend on each other's order.
 */
package com.example.qwanapp.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页数据：广告图、推荐当地人、推荐线路、推荐特色、景点、温馨评价
 */
public class HOMEDATA {
	public ArrayList<BANNER> bannerList = new ArrayList<BANNER>(); // 广告图
	public ArrayList<HOMEMEILI> recommendLocalList = new ArrayList<HOMEMEILI>(); // 推荐当地人
	public ArrayList<SELECTION> lineList = new ArrayList<SELECTION>(); // 推荐线路
	public ArrayList<TESEDETAIL> specialList = new ArrayList<TESEDETAIL>(); // 推荐特色
	public ArrayList<HOMESSTOP> scenicList = new ArrayList<HOMESSTOP>(); // 景点
	public ArrayList<ESTIMATE> warmEvaluationList = new ArrayList<ESTIMATE>(); // 温馨评价

	/**
	 * Returns null for null input. Each missing array leaves its list empty; an element that is
	 * not an object throws JSONException.
	 */
	public static HOMEDATA fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null) {
			return null;
		}
		HOMEDATA localObject = new HOMEDATA();
		// The single array variable is reused for every section. Each block reassigns it before
		// its null check, so no section can read the previous section's array.
		JSONArray array = jsonObject.optJSONArray("bannerList");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				// Example: a bannerList of two objects and no scenicList give a bannerList of size
				// 2 and an empty scenicList. An exception in any later section discards the whole
				// object, including sections already filled.
				localObject.bannerList.add(BANNER.fromJson(array.getJSONObject(i)));
			}
		}
		array = jsonObject.optJSONArray("recommendLocalList");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				localObject.recommendLocalList.add(HOMEMEILI.fromJson(array.getJSONObject(i)));
			}
		}
		array = jsonObject.optJSONArray("lineList");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				localObject.lineList.add(SELECTION.fromJson(array.getJSONObject(i)));
			}
		}
		array = jsonObject.optJSONArray("specialList");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				localObject.specialList.add(TESEDETAIL.fromJson(array.getJSONObject(i)));
			}
		}
		array = jsonObject.optJSONArray("scenicList");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				localObject.scenicList.add(HOMESSTOP.fromJson(array.getJSONObject(i)));
			}
		}
		array = jsonObject.optJSONArray("warmEvaluationList");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				localObject.warmEvaluationList.add(ESTIMATE.fromJson(array.getJSONObject(i)));
			}
		}
		return localObject;
	}
}
