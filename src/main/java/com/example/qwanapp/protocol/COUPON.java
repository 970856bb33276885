/*
 * Holds one coupon parsed from a JSON object, with every field kept as a string, including prices,
 * discounts and status codes. fromJson copies each key of the same name with optString, so a
 * missing key gives an empty string and a numeric value such as 20 arrives as "20". The class is
 * Serializable, and because every field is a String, nothing else has to be serializable for an
 * instance to be written out.
 */
package com.example.qwanapp.protocol;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券对象
 * 
*/
public class COUPON implements Serializable{
	
	public String ticketId; // 优惠券ID
	public String couponId; // 优惠券类型ID
	public String couponTitle; // 优惠券标题
	public String ticketNo; // 优惠券编号
	public String userId; // 用户编号
	public String couponType; // 优惠券类型
	public String couponTypeDesc; // 优惠券类型Desc
	public String couponPrice; // 优惠券价格
	public String orderLimit; // 使用订单金额限制
	public String couponDiscount; // 优惠券折扣
	public String invalidTime; // 失效时间
	public String areaLimit;  //使用区域限制
	public String areaLimitDesc; //使用区域限制描述
	public String serviceLimit;  //服务限制
	public String serviceLimitDesc; //服务限制描述
	public String userLimit;  //用户限制
	public String userLimitDesc; //用户限制描述
	public String usageRule;  //使用规则
	public String couponStatus;  //优惠券状态
	public String couponStatusDesc;  //优惠券状态描述

	/**
	 * Returns null for a null input, so callers must check the result before use.
	 */
	public static COUPON fromJson(JSONObject json) throws JSONException {
		if (json == null) {
			return null;
		}
		COUPON localItem = new COUPON();
		localItem.ticketId = json.optString("ticketId");
		localItem.couponId = json.optString("couponId");
		localItem.couponTitle = json.optString("couponTitle");
		localItem.ticketNo = json.optString("ticketNo");
		localItem.userId = json.optString("userId");
		localItem.couponType = json.optString("couponType");
		localItem.couponTypeDesc = json.optString("couponTypeDesc");
		localItem.couponPrice = json.optString("couponPrice");
		localItem.orderLimit = json.optString("orderLimit");
		localItem.couponDiscount = json.optString("couponDiscount");
		localItem.invalidTime = json.optString("invalidTime");
		localItem.areaLimit = json.optString("areaLimit");
		localItem.areaLimitDesc = json.optString("areaLimitDesc");
	    // Each description field sits beside its code field, but the two are read independently
	    // and nothing checks that they agree.
	    localItem.serviceLimit = json.optString("serviceLimit");
		localItem.serviceLimitDesc = json.optString("serviceLimitDesc");
	    localItem.userLimit = json.optString("userLimit");
		localItem.userLimitDesc = json.optString("userLimitDesc");
	    localItem.usageRule = json.optString("usageRule");
	    localItem.couponStatus = json.optString("couponStatus");
	    localItem.couponStatusDesc = json.optString("couponStatusDesc");
		
		return localItem;
	}
	
	
}
