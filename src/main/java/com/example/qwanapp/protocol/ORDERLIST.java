/*
 * Parses an order list response: totalCount is kept as text, and each element of orderList is
 * turned into an ORDERDETAIL by ORDERDETAIL.fromJson, in array order.
 */
package com.example.qwanapp.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ORDERLIST {

	public String totalCount;
	public ArrayList<ORDERDETAIL> orderList = new ArrayList<ORDERDETAIL>();

	/**
	 * 从json获取一个对象，序列化
	 * 
	 * @param jsonobject
	 * @return 返回解析得到的普通对象
	 * @throws org.json.JSONException
	 */
	public static ORDERLIST fromJson(JSONObject jsonobject) throws JSONException {
		if (jsonobject == null) {
			return null;
		} else {
			ORDERLIST obj = new ORDERLIST();
			// totalCount is copied as the server's text and is independent of how many entries
			// orderList actually holds.
			obj.totalCount = jsonobject.optString("totalCount");

			JSONArray orderListArray = jsonobject.optJSONArray("orderList");
			if (orderListArray != null) {
				for (int i = 0; i < orderListArray.length(); i++) {
					// getJSONObject throws for a non-object element, so every ORDERDETAIL added is
					// built from a real object and is never null.
					JSONObject object = orderListArray.getJSONObject(i);
					ORDERDETAIL loc_obj = ORDERDETAIL.fromJson(object);
					obj.orderList.add(loc_obj);
				}
			}

			return obj;
		}
	}

}
