/*
 * Converts one JSON object from the server into a flat holder of public String fields plus two
 * nested lists of station and evaluation entries. fromJson copies each scalar with optString, so a
 * missing key becomes an empty string and a number or boolean value becomes its text; no field is
 * turned into a numeric type. The two arrays are walked element by element, and each element goes
 * to the element type's own fromJson. LOCALSELECTIONLIST calls fromJson once for each entry in its
 * lineList array.
 */
package com.example.qwanapp.protocol;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LOCALSELECTION implements Serializable {

	public String serviceId;
	public String lineId;
	public String carId;
	public String areaId;
	public String localUserId;
	public String nickName;
	public String userTags;
	public String icon;
	public String carOwner;
	public String carModel;
	public String carLevel;
	public String carLoad;
	public String luggageSpace;
	public String carPhotos;
	public String covers;
	public String serviceCity;
	public String serviceCityDesc;
	public String name;
	public String distance;
	public String duration;
	public String serviceSpecial;
	public String startTime;
	public String endTime;
	public String feeContain;
	public String feeUncontain;
	public String timeoutPrice;
	public String otherPrice;
	public String otherPriceDesc;
	public String topicTags;
	public String lineTag;
	public String isCollect;
	public String referencePerson;
	public String referencePrice;
	public String price;
	public String recievePerson;
	public String unit;
	public String chargeLogo;
	public String evaluationTotalCount;
	public String userOrderLevel;
	public String evaluationLevel;
	public String localNotice;
	/**
	 * Created empty with the object and only appended to by fromJson, so a response without
	 * stationList leaves an empty list rather than null.
	 */
	public ArrayList<STATION> stationList = new ArrayList<STATION>();
	/**
	 * Same rule as stationList: it starts empty and fromJson fills it in array order from
	 * evaluationList.
	 */
	public ArrayList<ESTIMATE> evaluationList = new ArrayList<ESTIMATE>();
	public String serviceDateType;
	public String userName;
	public String userMobile;

	/**
	 * 从json获取一个对象，序列化
	 * 
	 * @param jsonobject
	 * @return 返回解析得到的普通对象
	 * @throws JSONException
	 */
	public static LOCALSELECTION fromJson(JSONObject jsonobject)
			throws JSONException {
		// A null input gives null rather than an empty object, so a caller that passes a possibly
		// absent sub-object must check the result.
		if (jsonobject == null) {
			return null;
		} else {
			LOCALSELECTION obj = new LOCALSELECTION();
			// Each optString call gives an empty string when the key is absent. For example
			// {"price": 120} yields price "120" and serviceId "", so callers test for emptiness,
			// not null.
			obj.serviceId = jsonobject.optString("serviceId");
			obj.lineId = jsonobject.optString("lineId");
			obj.carId = jsonobject.optString("carId");
			obj.areaId = jsonobject.optString("areaId");
			obj.localUserId = jsonobject.optString("localUserId");
			obj.nickName = jsonobject.optString("nickName");
			obj.userTags = jsonobject.optString("userTags");
			obj.icon = jsonobject.optString("icon");
			obj.carOwner = jsonobject.optString("carOwner");
			obj.carModel = jsonobject.optString("carModel");
			obj.carLevel = jsonobject.optString("carLevel");
			obj.carLoad = jsonobject.optString("carLoad");
			obj.luggageSpace = jsonobject.optString("luggageSpace");
			obj.carPhotos = jsonobject.optString("carPhotos");
			obj.covers = jsonobject.optString("covers");
			obj.serviceCity = jsonobject.optString("serviceCity");
			obj.serviceCityDesc = jsonobject.optString("serviceCityDesc");
			obj.name = jsonobject.optString("name");
			obj.distance = jsonobject.optString("distance");
			obj.duration = jsonobject.optString("duration");
			obj.serviceSpecial = jsonobject.optString("serviceSpecial");
			obj.startTime = jsonobject.optString("startTime");
			obj.endTime = jsonobject.optString("endTime");
			obj.feeContain = jsonobject.optString("feeContain");
			obj.feeUncontain = jsonobject.optString("feeUncontain");
			obj.timeoutPrice = jsonobject.optString("timeoutPrice");
			obj.otherPrice = jsonobject.optString("otherPrice");
			obj.otherPriceDesc = jsonobject.optString("otherPriceDesc");
			obj.topicTags = jsonobject.optString("topicTags");
			obj.lineTag = jsonobject.optString("lineTag");
			obj.isCollect = jsonobject.optString("isCollect");
			obj.referencePerson = jsonobject.optString("referencePerson");
			obj.referencePrice = jsonobject.optString("referencePrice");
			obj.price = jsonobject.optString("price");
			obj.recievePerson = jsonobject.optString("recievePerson");
			obj.unit = jsonobject.optString("unit");
			obj.chargeLogo = jsonobject.optString("chargeLogo");
			obj.evaluationTotalCount = jsonobject
					.optString("evaluationTotalCount");
			obj.userOrderLevel = jsonobject.optString("userOrderLevel");
			obj.evaluationLevel = jsonobject.optString("evaluationLevel");
			obj.localNotice = jsonobject.optString("localNotice");
			obj.serviceDateType = jsonobject.optString("serviceDateType");
			obj.userName = jsonobject.optString("userName");
			obj.userMobile = jsonobject.optString("userMobile");

			// optJSONArray returns null when the key is missing or holds something other than an
			// array, and this guard turns both cases into an empty stationList.
			JSONArray stationListArray = jsonobject.optJSONArray("stationList");
			if (stationListArray != null) {
				for (int i = 0; i < stationListArray.length(); i++) {
					// getJSONObject throws JSONException if an element is not a JSON object. That
					// ends the whole parse, so the caller never gets a partly filled result.
					JSONObject object = stationListArray.getJSONObject(i);
					STATION loc_obj = STATION.fromJson(object);
					obj.stationList.add(loc_obj);
				}
			}

			// Parsed the same way as stationList, with each element handed to ESTIMATE.fromJson
			// and appended in array order.
			JSONArray evaluationListArray = jsonobject
					.optJSONArray("evaluationList");
			if (evaluationListArray != null) {
				for (int i = 0; i < evaluationListArray.length(); i++) {
					JSONObject object = evaluationListArray.getJSONObject(i);
					ESTIMATE loc_obj = ESTIMATE.fromJson(object);
					obj.evaluationList.add(loc_obj);
				}
			}

			return obj;
		}
	}

}
