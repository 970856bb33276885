/*
 * Maps one saved wish-list item from JSON: its id, title, price and unit, cover and images, city,
 * and the local's nickname, grade and avatar.
 */
package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class COLLECTSELECTION 
{
	/**心愿单ID*/
	public String serviceId;
	
	/**心愿单标题*/
	public String serviceContent;
	
	/**心愿单价格*/
	public String price;
	
	/**单位*/
	public String unit;
	
	/**封面*/
	public String cover;
	
	/**心愿单图片*/
	public String serviceImages;
	
	/**所在城市*/
	public String serviceCity;
	
	/**本土昵称*/
	public String nickName;
	
	/**星级*/
	public String grade;
	
	/**本土头像*/
	public String icon;


	/**
	 * A null object returns null; each key is copied with optString, so absent keys become empty
	 * strings and numbers such as price or grade arrive as text.
	 */
	public static COLLECTSELECTION fromJson(JSONObject json) throws JSONException {
		COLLECTSELECTION cOLLECTSELECTION = null;
		if (json == null) {
			return cOLLECTSELECTION;
		}

		cOLLECTSELECTION = new COLLECTSELECTION();
		cOLLECTSELECTION.serviceId = json.optString("serviceId");
		cOLLECTSELECTION.serviceContent = json.optString("serviceContent");
		// price and unit are stored as separate strings and are never combined here.
		cOLLECTSELECTION.price = json.optString("price");
		cOLLECTSELECTION.unit = json.optString("unit");
		cOLLECTSELECTION.cover = json.optString("cover");
		cOLLECTSELECTION.serviceImages = json.optString("serviceImages");
		cOLLECTSELECTION.serviceCity = json.optString("serviceCity");
		cOLLECTSELECTION.nickName = json.optString("nickName");
		cOLLECTSELECTION.grade = json.optString("grade");
		cOLLECTSELECTION.icon = json.optString("icon");
		return cOLLECTSELECTION;
	}
}
