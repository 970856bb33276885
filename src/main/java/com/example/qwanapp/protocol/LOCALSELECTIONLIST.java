/*
 * Parses a list response: totalCount is copied as text, and each lineList entry is converted
 * through LOCALSELECTION.fromJson in array order; a null input yields null.
 */
package com.example.qwanapp.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LOCALSELECTIONLIST {

	public String totalCount;
	public ArrayList<LOCALSELECTION> lineList = new ArrayList<LOCALSELECTION>();

	/**
	 * 从json获取一个对象，序列化
	 * 
	 * @param jsonobject
	 * @return 返回解析得到的普通对象
	 * @throws JSONException
	 */
	public static LOCALSELECTIONLIST fromJson(JSONObject jsonobject)
			throws JSONException {
		if (jsonobject == null) {
			return null;
		} else {
			LOCALSELECTIONLIST obj = new LOCALSELECTIONLIST();
			// totalCount is kept as the server's string and is not compared with the size of
			// lineList. For example, a response holding 10 entries may report "57".
			obj.totalCount = jsonobject.optString("totalCount");

			JSONArray lineListArray = jsonobject.optJSONArray("lineList");
			if (lineListArray != null) {
				for (int i = 0; i < lineListArray.length(); i++) {
					// getJSONObject either returns a non-null object or throws, so
					// LOCALSELECTION.fromJson never takes its null branch here and lineList gets
					// no null entries.
					JSONObject object = lineListArray.getJSONObject(i);
					LOCALSELECTION loc_obj = LOCALSELECTION.fromJson(object);
					obj.lineList.add(loc_obj);
				}
			}

			return obj;
		}
	}

}
