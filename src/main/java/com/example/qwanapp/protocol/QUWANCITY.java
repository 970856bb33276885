/*
 * Parses a city list response: totalCount is kept as text, and each element of cityList becomes a
 * CITYDETAIL through CITYDETAIL.fromJson, in array order.
 */
package com.example.qwanapp.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QUWANCITY {

	public String totalCount;
	public ArrayList<CITYDETAIL> cityList = new ArrayList<CITYDETAIL>();

	/**
	 * 从json获取一个对象，序列化
	 * 
	 * @param jsonobject
	 * @return 返回解析得到的普通对象
	 * @throws JSONException
	 */
	public static QUWANCITY fromJson(JSONObject jsonobject) throws JSONException {
		if (jsonobject == null) {
			return null;
		} else {
			QUWANCITY obj = new QUWANCITY();
			obj.totalCount = jsonobject.optString("totalCount");

			// When cityList is absent or not an array, optJSONArray returns null and cityList
			// stays an empty list.
			JSONArray cityListArray = jsonobject.optJSONArray("cityList");
			if (cityListArray != null) {
				for (int i = 0; i < cityListArray.length(); i++) {
					// A non-object element makes getJSONObject throw JSONException, so the caller
					// gets no partly filled QUWANCITY.
					JSONObject object = cityListArray.getJSONObject(i);
					CITYDETAIL loc_obj = CITYDETAIL.fromJson(object);
					obj.cityList.add(loc_obj);
				}
			}

			return obj;
		}
	}

}
