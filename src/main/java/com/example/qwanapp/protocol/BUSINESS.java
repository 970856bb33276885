/*
 * Maps one merchant JSON object to string fields: name, images, opening time, traffic, suggested
 * visit time, phone, cost per person, area and address, business district, comments, rating, tags,
 * distance and coordinates. Nothing is converted, so rating, distance and coordinates stay text
 * and callers must parse them themselves.
 */
package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class BUSINESS 
{
	/**商家Id*/
	public String id;
	
	/**商家名称*/
	public String name;
	
	/**商家图片列表*/
	public String images;
	
	/**开业时间*/
	public String openTime;
	
	/**交通*/
	public String traffic;
	
	/**建议游玩时间*/
	public String costTime;
	
	/**电话*/
	public String mobile;
	
	/**人均消费*/
	public String personCost;
	
	/**
	 * 0
     区域ID（省）
1
    区域ID（市）
2
    区域ID（县）*/
	public String areaId;
	
	/**区域名称（省-市-县/区）*/
	public String areaName;
	
	/**详细地址*/
	public String address;
	
	/**商圈ID*/
	public String district;
	
	/**网友点评*/
	public String comments;
	
	/**用户评价（商圈平均值）
	1分到5*/
	public String level;
	
	/**特色标签 格式：
		{
			"总体印象":2,
			"交通便利":3,
			"安静":0
		}*/
	public String tags;
	
	/**距离*/
	public String distance;
	
	/**纬度*/
	public String lat;
	
	/**经度*/
	public String lng;


	public static BUSINESS fromJson(JSONObject json) throws JSONException {
		BUSINESS bUSINESS = null;
		if (json == null) {
			return bUSINESS;
		}

		bUSINESS = new BUSINESS();
		bUSINESS.id = json.optString("id");
		bUSINESS.name = json.optString("name");
		bUSINESS.images = json.optString("images");
		bUSINESS.openTime = json.optString("openTime");
		bUSINESS.traffic = json.optString("traffic");
		bUSINESS.costTime = json.optString("costTime");
		bUSINESS.mobile = json.optString("mobile");
		bUSINESS.personCost = json.optString("personCost");
		bUSINESS.areaId = json.optString("areaId");
		bUSINESS.areaName = json.optString("areaName");
		bUSINESS.address = json.optString("address");
		bUSINESS.district = json.optString("district");
		bUSINESS.comments = json.optString("comments");
		bUSINESS.level = json.optString("level");
		// optString returns the JSON text of a nested object, so tags sent as an object of label
		// counts arrive as one string that must be parsed again.
		bUSINESS.tags = json.optString("tags");
		bUSINESS.distance = json.optString("distance");
		// lat and lng stay separate strings; a missing one becomes an empty string, which number
		// parsing rejects.
		bUSINESS.lat = json.optString("lat");
		bUSINESS.lng = json.optString("lng");
		return bUSINESS;
	}
}
