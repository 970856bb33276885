/*
 * Converts one scenic-spot JSON object into string fields plus two string lists, photos and tags.
 * Scalars are copied with optString, so a missing key gives an empty string. The two arrays are
 * read element by element with optString, which keeps each element as text. SCENICLIST calls
 * fromJson once for each scenicList entry.
 */
package com.example.qwanapp.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SCENIC {

	public String id;
	public String name;
	public String indexCover;
	/**
	 * Holds one string per element of the photos array; it starts empty and stays empty when the
	 * key is missing.
	 */
	public ArrayList<String> photos = new ArrayList<String>();
	public String description;
	public String address;
	public String areaId;
	public String areaName;
	/**
	 * Filled from the tags array in array order; it stays an empty list when the key is absent or
	 * not an array.
	 */
	public ArrayList<String> tags = new ArrayList<String>();
	public String openTime;
	public String traffic;
	public String usedTime;
	public String telephone;
	public String cost;
	public String lng;
	public String lat;
	public String district;
	public String comments;
	public String level;
	public String distance;

	/**
	 * 从json获取一个对象，序列化
	 * 
	 * @param jsonobject
	 * @return 返回解析得到的普通对象
	 * @throws JSONException
	 */
	public static SCENIC fromJson(JSONObject jsonobject) throws JSONException {
		if (jsonobject == null) {
			return null;
		} else {
			SCENIC obj = new SCENIC();
			obj.id = jsonobject.optString("id");
			obj.name = jsonobject.optString("name");
			obj.indexCover = jsonobject.optString("indexCover");

			// optJSONArray returns null for a missing or non-array photos value, and the guard
			// leaves photos empty in that case.
			JSONArray photosArray = jsonobject.optJSONArray("photos");
			if (photosArray != null) {
				for (int i = 0; i < photosArray.length(); i++) {
					// Unlike the list parsers elsewhere, elements are read with optString, so a
					// non-string element does not throw; a number element such as 42 is stored as
					// "42".
					String operationConfig = photosArray.optString(i);
					obj.photos.add(operationConfig);
				}
			}

			obj.description = jsonobject.optString("description");
			obj.address = jsonobject.optString("address");
			obj.areaId = jsonobject.optString("areaId");
			obj.areaName = jsonobject.optString("areaName");

			// Parsed the same way as photos; a non-array tags value is skipped and leaves tags
			// empty.
			JSONArray tagsArray = jsonobject.optJSONArray("tags");
			if (tagsArray != null) {
				for (int i = 0; i < tagsArray.length(); i++) {
					String operationConfig = tagsArray.optString(i);
					obj.tags.add(operationConfig);
				}
			}

			obj.openTime = jsonobject.optString("openTime");
			obj.traffic = jsonobject.optString("traffic");
			obj.usedTime = jsonobject.optString("usedTime");
			obj.telephone = jsonobject.optString("telephone");
			obj.cost = jsonobject.optString("cost");
			// lng and lat stay as text, so callers must parse them before use, and an absent
			// coordinate arrives as "".
			obj.lng = jsonobject.optString("lng");
			obj.lat = jsonobject.optString("lat");
			obj.district = jsonobject.optString("district");
			obj.comments = jsonobject.optString("comments");
			obj.level = jsonobject.optString("level");
			obj.distance = jsonobject.optString("distance");

			return obj;
		}
	}
}
