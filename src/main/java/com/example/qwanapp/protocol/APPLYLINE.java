/*
 * Builds a line application from JSON: a line template, a list of service cars and service info,
 * each parsed by its own type's fromJson.
 */
package com.example.qwanapp.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APPLYLINE 
{
	/**线路模版*/
	public SELECTION lineTemplate = new SELECTION();
	
	/**服务车辆列表*/
	public ArrayList<CARDETAIL> carList = new ArrayList<CARDETAIL>();
	
	/**服务信息*/
	public SELECTIONSERVICE service = new SELECTIONSERVICE();


	public static APPLYLINE fromJson(JSONObject json) throws JSONException {
		APPLYLINE aPPLYLINE = null;
		if (json == null) {
			return aPPLYLINE;
		}

		aPPLYLINE = new APPLYLINE();
		// This assignment and the service one replace the instances created at declaration with
		// whatever the nested fromJson returns for the key's object, or for null when the key is
		// missing.
		aPPLYLINE.lineTemplate = SELECTION.fromJson(json.optJSONObject("lineTemplate"));
		JSONArray carListArray = json.optJSONArray("carList");
		if (carListArray != null) {
			// Cars keep the array's order; getJSONObject throws if an element is not an object,
			// which aborts the whole parse.
			for(int i = 0; i < carListArray.length(); i++) {
				JSONObject jsonObject = carListArray.getJSONObject(i);
				CARDETAIL itemObj = CARDETAIL.fromJson(jsonObject);
				aPPLYLINE.carList.add(itemObj);
			}
		}
		aPPLYLINE.service = SELECTIONSERVICE.fromJson(json.optJSONObject("service"));
		return aPPLYLINE;
	}
}
