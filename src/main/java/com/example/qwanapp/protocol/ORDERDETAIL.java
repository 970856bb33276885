/*
 * Turns one order JSON object into string fields for status, schedule, location, pricing, refund
 * rule and vehicle, plus two nested party records and a list of insured entries. fromJson fills
 * insuredList first, then copies the scalars with optString, and hands userInfo and localInfo to
 * USERINFO.fromJson and LOCALINFO.fromJson. Every scalar stays as text, so values such as
 * totalPrice or countDownTime must be parsed by the caller. ORDERLIST builds one instance for each
 * element of its orderList array.
 */
package com.example.qwanapp.protocol;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ORDERDETAIL implements Serializable {

	public String orderId;
	public String orderNo;
	public String orderStatus;
	public String orderStatusDesc;
	public String userOrderStatus;
	public String userOrderStatusDesc;
	public String localOrderStatus;
	public String localOrderStatusDesc;
	public String serviceContent;
	public String mobile;
	public String bookingDate;
	public String serviceCity;
	public String serviceCityDesc;
	public String provinceId;
	public String provinceName;
	public String cityId;
	public String cityName;
	public String districtId;
	public String districtName;
	public String address;
	public String duration;
	public String startTime;
	public String endTime;
	public String refuseReason;
	public String serviceTarget;
	public String totalPrice;
	public String unSubRuleId;
	public String unSubRuleName;
	public String createTime;
	public String paymentTime;
	public String acceptTime;
	public String refuseTime;
	public String closeTime;
	public String currentUnitPrice;
	public String serviceSchedule;
	public String serviceId;
	public String unSubRuleDesc;
	public String unSubRuleContent;
	public String sayContent;
	public String countDownTime;
	public String confirmTime;
	/**
	 * Set by fromJson from the nested userInfo object; unlike insuredList it has no default
	 * instance and stays null until fromJson assigns it.
	 */
	public USERINFO userInfo;
	public LOCALINFO localInfo;
	public String serviceDescription;
	public String serviceType;
	public String serviceTypeDesc;
	public String chargeLogo;
	public String chargeLogoDesc;
	public String unit;
	public String cover;
	public String recievePerson;
	public String linkMan;
	public String carModel;
	public String carLevel;
	public String carLoad;
	public String luggageSpace;
	public String otherPrice;
	public String otherPriceDesc;
	public String isInsured;
	public String ticketId;
	public String allowancePrice;
	public String orderPrice;
	public String isAddInsured;
	/**
	 * Starts empty and only grows in fromJson, so it is never null after construction, even when
	 * the response has no insuredList.
	 */
	public ArrayList<INSUREDDETAIL> insuredList = new ArrayList<INSUREDDETAIL>();

	/**
	 * 从json获取一个对象，序列化
	 * 
	 * @param jsonobject
	 * @return 返回解析得到的普通对象
	 * @throws org.json.JSONException
	 */
	public static ORDERDETAIL fromJson(JSONObject jsonobject)
			throws JSONException {
		// A null input returns null, which is also what ORDERLIST would need to avoid, since it
		// only passes objects taken from its array.
		if (jsonobject == null) {
			return null;
		} else {
			ORDERDETAIL obj = new ORDERDETAIL();
			// insuredList is parsed before any scalar field. An exception from a non-object
			// element leaves the method without a return value, so this order does not change what
			// callers see.
			JSONArray insuredListArray = jsonobject.optJSONArray("insuredList");
			if (insuredListArray != null) {
				for (int i = 0; i < insuredListArray.length(); i++) {
					// getJSONObject throws JSONException for an element that is not a JSON object,
					// ending the whole order parse.
					JSONObject object = insuredListArray.getJSONObject(i);
					INSUREDDETAIL loc_obj = INSUREDDETAIL.fromJson(object);
					obj.insuredList.add(loc_obj);
				}
			}
			// Each scalar is read from the key of the same name. An order JSON without paymentTime
			// gives paymentTime "", and a numeric totalPrice such as 99.5 arrives as "99.5".
			obj.orderId = jsonobject.optString("orderId");
			obj.orderNo = jsonobject.optString("orderNo");
			obj.orderStatus = jsonobject.optString("orderStatus");
			obj.orderStatusDesc = jsonobject.optString("orderStatusDesc");
			obj.userOrderStatus = jsonobject.optString("userOrderStatus");
			obj.userOrderStatusDesc = jsonobject
					.optString("userOrderStatusDesc");
			obj.localOrderStatus = jsonobject.optString("localOrderStatus");
			obj.localOrderStatusDesc = jsonobject
					.optString("localOrderStatusDesc");
			obj.serviceContent = jsonobject.optString("serviceContent");
			obj.mobile = jsonobject.optString("mobile");
			obj.bookingDate = jsonobject.optString("bookingDate");
			obj.serviceCity = jsonobject.optString("serviceCity");
			obj.serviceCityDesc = jsonobject.optString("serviceCityDesc");
			obj.provinceId = jsonobject.optString("provinceId");
			obj.provinceName = jsonobject.optString("provinceName");
			obj.cityId = jsonobject.optString("cityId");
			obj.cityName = jsonobject.optString("cityName");
			obj.districtId = jsonobject.optString("districtId");
			obj.districtName = jsonobject.optString("districtName");
			obj.address = jsonobject.optString("address");
			obj.duration = jsonobject.optString("duration");
			obj.startTime = jsonobject.optString("startTime");
			obj.endTime = jsonobject.optString("endTime");
			obj.refuseReason = jsonobject.optString("refuseReason");
			obj.serviceTarget = jsonobject.optString("serviceTarget");
			obj.totalPrice = jsonobject.optString("totalPrice");
			obj.unSubRuleId = jsonobject.optString("unSubRuleId");
			obj.unSubRuleName = jsonobject.optString("unSubRuleName");
			obj.createTime = jsonobject.optString("createTime");
			obj.paymentTime = jsonobject.optString("paymentTime");
			obj.acceptTime = jsonobject.optString("acceptTime");
			obj.refuseTime = jsonobject.optString("refuseTime");
			obj.closeTime = jsonobject.optString("closeTime");
			obj.currentUnitPrice = jsonobject.optString("currentUnitPrice");
			obj.serviceSchedule = jsonobject.optString("serviceSchedule");
			obj.serviceId = jsonobject.optString("serviceId");
			obj.unSubRuleDesc = jsonobject.optString("unSubRuleDesc");
			obj.unSubRuleContent = jsonobject.optString("unSubRuleContent");
			obj.sayContent = jsonobject.optString("sayContent");
			obj.countDownTime = jsonobject.optString("countDownTime");
			obj.confirmTime = jsonobject.optString("confirmTime");
			// optJSONObject returns null when userInfo is missing or is not a JSON object, and
			// that null is what USERINFO.fromJson receives.
			obj.userInfo = USERINFO.fromJson(jsonobject
					.optJSONObject("userInfo"));
			// Same handling as userInfo: a missing or non-object localInfo passes null into
			// LOCALINFO.fromJson.
			obj.localInfo = LOCALINFO.fromJson(jsonobject
					.optJSONObject("localInfo"));
			obj.serviceDescription = jsonobject.optString("serviceDescription");
			obj.serviceType = jsonobject.optString("serviceType");
			obj.serviceTypeDesc = jsonobject.optString("serviceTypeDesc");
			obj.chargeLogo = jsonobject.optString("chargeLogo");
			obj.chargeLogoDesc = jsonobject.optString("chargeLogoDesc");
			obj.unit = jsonobject.optString("unit");
			obj.cover = jsonobject.optString("cover");
			obj.recievePerson = jsonobject.optString("recievePerson");
			obj.linkMan = jsonobject.optString("linkMan");
			obj.carModel = jsonobject.optString("carModel");
			obj.carLevel = jsonobject.optString("carLevel");
			obj.carLoad = jsonobject.optString("carLoad");
			obj.luggageSpace = jsonobject.optString("luggageSpace");
			obj.otherPrice = jsonobject.optString("otherPrice");
			obj.otherPriceDesc = jsonobject.optString("otherPriceDesc");
			// These fields are read in a different order from their declarations. Each assignment
			// reads its own key and writes only its own field, so the order can change freely.
			obj.ticketId = jsonobject.optString("ticketId");
			obj.orderPrice = jsonobject.optString("orderPrice");
			obj.allowancePrice = jsonobject.optString("allowancePrice");
			obj.isInsured = jsonobject.optString("isInsured");
			obj.isAddInsured = jsonobject.optString("isAddInsured");

			return obj;
		}
	}

}
