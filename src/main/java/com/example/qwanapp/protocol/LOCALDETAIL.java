/*
 * Builds a profile record from a JSON object. Scalar keys become strings, the "userTags" and
 * "photoList" arrays become string lists, and each "serviceList" element is handed to
 * SERVICELIST.fromJson. The three lists are created empty with the instance, and fromJson only
 * appends to them. isCollected also has a getter and setter, so a caller can change that flag on a
 * parsed record.
 */
package com.example.qwanapp.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LOCALDETAIL {
	
	public String userId;
	public String nickName;
	public String sex;
	public String sexDesc;
	public String birthday;
	public String age;
	public String icon;
	public String serviceCity;
	public String serviceCityDesc;
	public String grade;
	public String description;
	public String photoCount;
	public String isCollected;
	/**
	 * Initialised here rather than in fromJson, so an instance whose JSON has no tags still has an
	 * empty list instead of null.
	 */
	public ArrayList<String> userTags = new ArrayList<String>();
	public String distance;
	public String lat;
	public String lng;
	public ArrayList<String> photoList = new ArrayList<String>();
	public ArrayList<SERVICELIST> serviceList = new ArrayList<SERVICELIST>();
	
    public static LOCALDETAIL fromJson(JSONObject jsonObject) throws JSONException
    {
        if (jsonObject == null) {
            return null;
        }
        
        LOCALDETAIL localItem = new LOCALDETAIL();
        localItem.userId = jsonObject.optString("userId");
		localItem.nickName = jsonObject.optString("nickName");
		localItem.sex = jsonObject.optString("sex");
		localItem.sexDesc = jsonObject.optString("sexDesc");
		localItem.birthday = jsonObject.optString("birthday");
		localItem.age = jsonObject.optString("age");
		localItem.icon = jsonObject.optString("icon");
		localItem.serviceCity = jsonObject.optString("serviceCity");
		localItem.serviceCityDesc = jsonObject.optString("serviceCityDesc");
		localItem.grade = jsonObject.optString("grade");
		localItem.description = jsonObject.optString("description");
		localItem.photoCount = jsonObject.optString("photoCount");
		localItem.isCollected = jsonObject.optString("isCollected");
		localItem.distance = jsonObject.optString("distance");
		localItem.lat = jsonObject.optString("lat");
		localItem.lng = jsonObject.optString("lng");
		
		// optJSONArray gives null when the key is absent or not an array, so a missing list is
		// skipped and stays empty.
		JSONArray subItemArray = jsonObject.optJSONArray("userTags");
		if (subItemArray != null) {
			for (int i = 0; i < subItemArray.length(); i++) {
				// optString turns each element into text, so a numeric tag such as 5 is stored as
				// "5".
				String subItem = subItemArray.optString(i);
				localItem.userTags.add(subItem);
			}
		}
		
		subItemArray = jsonObject.optJSONArray("photoList");
		if (subItemArray != null) {
			for (int i = 0; i < subItemArray.length(); i++) {
				String subItem = subItemArray.optString(i);
				localItem.photoList.add(subItem);
			}
		}
		
		subItemArray = jsonObject.optJSONArray("serviceList");
		if (subItemArray != null) {
			for (int i = 0; i < subItemArray.length(); i++) {
				// Unlike the string arrays, each element here must be a JSON object. Otherwise
				// getJSONObject throws JSONException, the exception leaves this method, and no
				// partial LOCALDETAIL is returned.
				JSONObject subItemObject = subItemArray.getJSONObject(i);
				SERVICELIST subItem = SERVICELIST.fromJson(subItemObject);
				localItem.serviceList.add(subItem);
			}
		}
        
        return localItem;
    }

	public String getIsCollected() {
		return isCollected;
	}

	public void setIsCollected(String isCollected) {
		this.isCollected = isCollected;
	}

}
