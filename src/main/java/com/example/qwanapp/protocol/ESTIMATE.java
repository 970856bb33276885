/*
 * Holds one order evaluation covering both the user side and the local service side, parsed from
 * JSON. Ratings, flags and times are kept as strings, and two image URL arrays are copied element
 * by element. The nested "userInfo" and "localInfo" objects go to USERINFO.fromJson and
 * LOCALINFO.fromJson. Because the class is Serializable, serializing an instance whose userInfo or
 * localInfo is non-null also requires those types to be serializable.
 */
package com.example.qwanapp.protocol;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ESTIMATE implements Serializable {
	public String evaluationId; // 评价编号
	public String orderId; // 订单号
	public String isUserEvaluation; // 是否用户评价
	public String isLocalEvaluation; // 是否本地评价
	public String serviceContentLevel; // 服务内容评级
	public String serviceAttitudeLevel; // 服务态度等级
	public String travelMoodLevel; // 旅行心情等级
	public String userOrderLevel; // 用户总体评级
	public String userContent; // 用户评价内容
	public ArrayList<String> userImages = new ArrayList<String>(); // 用户评价图集
	public String userEvaluationTime; // 用户评价时间
	public String touristLevel; // 游客星级
	public String localContent; // 当地服务评价
	public ArrayList<String> localImages = new ArrayList<String>(); // 本地服务评价图集
	public String localEvaluationTime; // 当地服务评价时间
	public USERINFO userInfo; // 用户方评价信息
	public LOCALINFO localInfo; // 当地服务提供方评价信息
	
	public static ESTIMATE fromJson(JSONObject json) throws JSONException {
		if (json == null) {
			return null;
		}
		ESTIMATE localItem = new ESTIMATE();
		
		localItem.evaluationId = json.optString("evaluationId");
		localItem.orderId = json.optString("orderId");
		localItem.isUserEvaluation = json.optString("isUserEvaluation");
		localItem.isLocalEvaluation = json.optString("isLocalEvaluation");
		localItem.serviceContentLevel = json.optString("serviceContentLevel");
		localItem.serviceAttitudeLevel = json.optString("serviceAttitudeLevel");
		localItem.travelMoodLevel = json.optString("travelMoodLevel");
		localItem.userOrderLevel = json.optString("userOrderLevel");
		localItem.userContent = json.optString("userContent");
		localItem.userEvaluationTime = json.optString("userEvaluationTime");
		localItem.touristLevel = json.optString("touristLevel");
		localItem.localContent = json.optString("localContent");
		localItem.localEvaluationTime = json.optString("localEvaluationTime");
		// optString(i) turns each element into its text form, so no element throws. A missing
		// array leaves userImages empty.
		JSONArray subItemArray = json.optJSONArray("userImages");
		if (subItemArray != null) {
			for (int i = 0; i < subItemArray.length(); i++) {
				String subItem = subItemArray.optString(i);
				localItem.userImages.add(subItem);
			}
		}
		
		// The same local variable is reused here, and localImages follows the same rules as
		// userImages.
		subItemArray = json.optJSONArray("localImages");
		if (subItemArray != null) {
			for (int i = 0; i < subItemArray.length(); i++) {
				String subItem = subItemArray.optString(i);
				localItem.localImages.add(subItem);
			}
		}
		
		// optJSONObject gives null when the key is absent or not an object, and that null is
		// passed unchecked to the nested parsers.
		localItem.userInfo = USERINFO.fromJson(json.optJSONObject("userInfo"));
		localItem.localInfo = LOCALINFO.fromJson(json.optJSONObject("localInfo"));
		
		return localItem;
		
		
	}
}
