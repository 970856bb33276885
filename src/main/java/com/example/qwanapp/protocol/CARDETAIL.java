/*
 * Holds one registered vehicle as strings: plate, owner, model, seat level, load, luggage space
 * code and name, photo addresses, registration time, and review status with its description and
 * opinion. It implements Serializable, so a parsed instance can be passed whole through Java
 * serialization.
 */
package com.example.qwanapp.protocol;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CARDETAIL implements Serializable
{
	/**车辆ID*/
	public String id;
	
	/**车主userId*/
	public String userId;
	
	/**车牌号码*/
	public String plateNumber;
	
	/**车主姓名*/
	public String carOwner;
	
	/**车型描述，例如：宝骏510*/
	public String carModel;
	
	/**
	 * 座位等级
A-5座
B-7座
C-7座豪华版
D-12座
    */
	public String carLevel;
	
	/**载客量*/
	public String carLoad;
	
	/**
	 * 行李空间代号
S-小空间
M-中空间
L-大空间
    */
	public String luggageSpace;
	
	/**行李空间描述*/
	public String luggageSpaceName;
	
	/**车辆图片（逗号分隔）*/
	public String carPhotos;
	
	/**车辆检测照片*/
	public String carCheckPhoto;
	
	/**车辆行驶证正面照*/
	public String carLicenseFront;
	
	/**车辆行驶证反面照*/
	public String carLicenseBack;
	
	/**注册时间*/
	public String createTime;
	
	/**
	 *状态标识（后台）：
-1待审核
0审核未通过
1审核已通过 
	 */
	public String checkStatus;
	
	/**状态*/
	public String checkStatusDesc;
	
	/**审核意见*/
	public String checkOpinion;


	/**
	 * Copies every key with optString, so a missing field is an empty string, never null; a null
	 * object returns null instead of an empty CARDETAIL.
	 */
	public static CARDETAIL fromJson(JSONObject json) throws JSONException {
		CARDETAIL cARDETAIL = null;
		if (json == null) {
			return cARDETAIL;
		}

		cARDETAIL = new CARDETAIL();
		cARDETAIL.id = json.optString("id");
		cARDETAIL.userId = json.optString("userId");
		cARDETAIL.plateNumber = json.optString("plateNumber");
		cARDETAIL.carOwner = json.optString("carOwner");
		cARDETAIL.carModel = json.optString("carModel");
		cARDETAIL.carLevel = json.optString("carLevel");
		cARDETAIL.carLoad = json.optString("carLoad");
		cARDETAIL.luggageSpace = json.optString("luggageSpace");
		cARDETAIL.luggageSpaceName = json.optString("luggageSpaceName");
		// carPhotos keeps the comma-separated list as one string; splitting it is left to the
		// caller.
		cARDETAIL.carPhotos = json.optString("carPhotos");
		cARDETAIL.carCheckPhoto = json.optString("carCheckPhoto");
		cARDETAIL.carLicenseFront = json.optString("carLicenseFront");
		cARDETAIL.carLicenseBack = json.optString("carLicenseBack");
		cARDETAIL.createTime = json.optString("createTime");
		// checkStatus stays text, so a check for pending review compares against the string "-1",
		// not the number.
		cARDETAIL.checkStatus = json.optString("checkStatus");
		cARDETAIL.checkStatusDesc = json.optString("checkStatusDesc");
		cARDETAIL.checkOpinion = json.optString("checkOpinion");
		return cARDETAIL;
	}
}
