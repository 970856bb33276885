/*
 * Maps one local's offer into strings: the person, the linked service, line and car, prices and
 * fees, car details, contact data, and a list of evaluations. fromJson first copies all scalar
 * keys, then builds evaluationList from the JSON array with ESTIMATE.fromJson. The class is
 * Serializable, so Java serialization writes the evaluation list as well, and its elements must be
 * serializable too.
 */
package com.example.qwanapp.protocol;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CHOOSELOCALDETAIL implements Serializable
{	
	/**用户ID*/
	public String userId;
	
	/**行程号*/
	public String serviceId;
	
	/**订单号*/
	public String lineId;
	
	/**车辆ID*/
	public String carId;
	
	/**头像*/
	public String icon;
	
	/**封面*/
	public String covers;
	
	/**真实姓名*/
	public String name;
	
	/**集合时间*/
	public String startTime;
	
	/**许愿时长*/
	public String duration;
	
	/**昵称*/
	public String nickName;
	
	/**用户标签*/
	public String userTags;
	
	/**等级*/
	public String grade;
	
	/**车主年龄*/
	public String age;
	
	/**性别*/
	public String sex;
	
	/**区域ID*/
	public String serviceCity;
	
	/**城市标签*/
	public String serviceCityDesc;
	
	/**本土介绍*/
	public String localDescription;
	
	/**职业*/
	public String occupation;
	
	/**家乡*/
	public String hometown;
	
	/**语言*/
	public String language;
	
	/**满意度*/
	public String star;
	
	/**响应车价格*/
	public String price;
	
	/**合计*/
	public String totalPrice;
	
	/**接待人*/
	public String recievePerson;
	
	/**是否需要车辆*/
	public String isNeedCar;
	
	/**是否可选择：
	0-不可选
	1-可选择*/
	public String isOptional;
	
	/**
	 * 收款方标识：
	    1-司机账户
	    2-车主账户
	 */
	public String chargeLogo;
	
	/**拒绝原因*/
	public String refuseReason;
	
	/**其他费用*/
	public String otherPrice;
	
	/**其他费用说明*/
	public String otherPriceDesc;	
	
	/**车辆图片*/
	public String carPhotos;
	
	/**车辆型号“索纳塔”*/
	public String carModel;
	
	/**车等级*/
	public String carLevel;
	
	/**载客量*/
	public String carLoad;
	
	/**后备箱大小*/
	public String luggageSpace;
	
	/**评价列表*/
	public ArrayList<ESTIMATE> evaluationList = new ArrayList<ESTIMATE>();
	
	/**评价总数*/
	public String evaluationTotalCount;
	
	/**用户实名*/
	public String userName;
	
	/**客户电话*/
	public String userMobile;


	/**
	 * Returns null for a null object. Otherwise every scalar field comes from optString, so a
	 * missing key yields an empty string and a number such as a price arrives as its text form.
	 */
	public static CHOOSELOCALDETAIL fromJson(JSONObject json) throws JSONException {
		CHOOSELOCALDETAIL cHOOSELOCALDETAIL = null;
		if (json == null) {
			return cHOOSELOCALDETAIL;
		}

		cHOOSELOCALDETAIL = new CHOOSELOCALDETAIL();
		cHOOSELOCALDETAIL.userId = json.optString("userId");
		cHOOSELOCALDETAIL.serviceId = json.optString("serviceId");
		cHOOSELOCALDETAIL.lineId = json.optString("lineId");
		cHOOSELOCALDETAIL.carId = json.optString("carId");
		cHOOSELOCALDETAIL.icon = json.optString("icon");
		cHOOSELOCALDETAIL.covers = json.optString("covers");
		cHOOSELOCALDETAIL.name = json.optString("name");
		cHOOSELOCALDETAIL.startTime = json.optString("startTime");
		cHOOSELOCALDETAIL.duration = json.optString("duration");
		cHOOSELOCALDETAIL.nickName = json.optString("nickName");
		cHOOSELOCALDETAIL.userTags = json.optString("userTags");
		cHOOSELOCALDETAIL.grade = json.optString("grade");
		cHOOSELOCALDETAIL.age = json.optString("age");
		cHOOSELOCALDETAIL.sex = json.optString("sex");
		cHOOSELOCALDETAIL.serviceCity = json.optString("serviceCity");
		cHOOSELOCALDETAIL.serviceCityDesc = json.optString("serviceCityDesc");
		cHOOSELOCALDETAIL.localDescription = json.optString("localDescription");
		cHOOSELOCALDETAIL.occupation = json.optString("occupation");
		cHOOSELOCALDETAIL.hometown = json.optString("hometown");
		cHOOSELOCALDETAIL.language = json.optString("language");
		cHOOSELOCALDETAIL.star = json.optString("star");
		// price, totalPrice and otherPrice are copied separately; nothing here sums them or checks
		// that the total matches.
		cHOOSELOCALDETAIL.price = json.optString("price");
		cHOOSELOCALDETAIL.totalPrice = json.optString("totalPrice");
		cHOOSELOCALDETAIL.recievePerson = json.optString("recievePerson");
		cHOOSELOCALDETAIL.isNeedCar = json.optString("isNeedCar");
		// isOptional and chargeLogo stay codes in text form, so callers compare them against
		// strings such as "0", "1" or "2".
		cHOOSELOCALDETAIL.isOptional = json.optString("isOptional");
		cHOOSELOCALDETAIL.chargeLogo = json.optString("chargeLogo");
		cHOOSELOCALDETAIL.refuseReason = json.optString("refuseReason");
		cHOOSELOCALDETAIL.otherPrice = json.optString("otherPrice");
		cHOOSELOCALDETAIL.otherPriceDesc = json.optString("otherPriceDesc");
		cHOOSELOCALDETAIL.carPhotos = json.optString("carPhotos");
		cHOOSELOCALDETAIL.carModel = json.optString("carModel");
		cHOOSELOCALDETAIL.carLevel = json.optString("carLevel");
		cHOOSELOCALDETAIL.carLoad = json.optString("carLoad");
		cHOOSELOCALDETAIL.luggageSpace = json.optString("luggageSpace");
		// evaluationTotalCount is read on its own and is not the size of evaluationList, so the
		// two can differ.
		cHOOSELOCALDETAIL.evaluationTotalCount = json.optString("evaluationTotalCount");
		cHOOSELOCALDETAIL.userName = json.optString("userName");
		cHOOSELOCALDETAIL.userMobile = json.optString("userMobile");
		// The evaluations are parsed last; if the key is missing or is not an array, the list
		// keeps its empty initial value.
		JSONArray evaluationListArray = json.optJSONArray("evaluationList");
		if (evaluationListArray != null) {
			for(int i = 0; i < evaluationListArray.length(); i++) {
				// getJSONObject throws JSONException on a non-object element, which discards the
				// whole object, scalars included, because the method returns nothing on failure.
				// For an array of three objects, three ESTIMATE entries are appended in array
				// order.
				JSONObject jsonObject = evaluationListArray.getJSONObject(i);
				ESTIMATE itemObj = ESTIMATE.fromJson(jsonObject);
				cHOOSELOCALDETAIL.evaluationList.add(itemObj);
			}
		}
		return cHOOSELOCALDETAIL;
	}
}
