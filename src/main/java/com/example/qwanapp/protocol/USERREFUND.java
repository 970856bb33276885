/*
 * Builds a USERREFUND from one JSON object describing an order's refund. Roughly fifty string
 * fields are copied by key. The "userInfo" and "localInfo" objects are handed to USERINFO.fromJson
 * and LOCALINFO.fromJson, and the "certificates" array is collected as strings. Prices, fees,
 * percentages and times all stay as text, so callers convert them before comparing or computing.
 * Null input yields null, a missing scalar key yields an empty string, and a missing userInfo
 * leaves that field null.
 */
package com.example.qwanapp.protocol;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class USERREFUND implements Serializable {
	// 订单id
	public String orderId;
	// 订单编号
	public String orderNo;
	// 售后id
	public String refundId;
	// 售后编号
	public String refundNo;
	// 用户信息
	public USERINFO userInfo;
	// 当地人信息
	public LOCALINFO localInfo;
	// 订单状态
	public String orderStatus;
	// 订单状态描述
	public String orderStatusDesc;
	// 服务内容
	public String serviceContent;
	// 总价格
	public String totalPrice;
	// 服务对象
	public String serviceTarget;
	// 服务日期
	public String bookingDate;
	// 取消规则
	public String unSubRuleId;
	/**
	 * The cancellation rule is carried as four parallel strings (id, name, description, content)
	 * read from keys of the same names, not as a nested object.
	 */
	public String unSubRuleName;
	public String unSubRuleDesc;
	public String unSubRuleContent;
	// 申请原因
	public String reason;
	// 申请说明
	public String description;
	// 用户退款费用
	public String userRefundFee;
	// 当地人扣除费用
	public String localRefundFee;
	// 倒计时
	public String countDownTime;
	// 申请时间
	public String applyTime;
	// 达成退款时间
	public String refundTime;
	// 用户退款百分比
	public String userRefundPercent;
	// 当地人退款百分比
	public String localRefundPercent;
	// 服务ID
	public String serviceId;
	// 当前单价
	public String currentUnitPrice;
	// 接受人
	public String recievePerson;
	// 服务类型
	public String serviceType;
	// 服务类型描述
	public String serviceTypeDesc;
	// 收费标识
	public String chargeLogo;
	// 收费标识描述
	public String chargeLogoDesc;
	// 类型说明
	public String unit;
	// 列表图片
	public String cover;
	// 服务产品编号
	public String serviceNo;
	// 联系人
	public String linkMan;
	// 线路id
	public String lineId;
	// 手机号码
	public String mobile;
	// 车型
	public String carModel;
	// 车级别
	public String carLevel;
	/**
	 * Read from "carLoad" alongside carModel and carLevel, and like them kept as raw text.
	 */
	public String carLoad;
	// 行李空间
	public String luggageSpace;

	// 其他费用
	public String otherPrice;
	// 其他费用描述
	public String otherPriceDesc;

	/**
	 * Filled only from the "certificates" array, so it is empty rather than null when that key is
	 * absent or not an array.
	 */
	public ArrayList<String> certificates = new ArrayList<String>();

	public static USERREFUND fromJson(JSONObject jsonObject)
			throws JSONException {
		if (jsonObject == null) {
			return null;
		}

		USERREFUND localObject = new USERREFUND();

		localObject.orderId = jsonObject.optString("orderId");

		localObject.orderNo = jsonObject.optString("orderNo");

		localObject.refundId = jsonObject.optString("refundId");

		localObject.refundNo = jsonObject.optString("refundNo");

		// optJSONObject gives null for a missing or non-object "userInfo", and USERINFO.fromJson
		// returns null for null, so userInfo can be null even when the rest has parsed.
		localObject.userInfo = USERINFO.fromJson(jsonObject
				.optJSONObject("userInfo"));

		// The "localInfo" object, or null when it is absent or not an object, is handed to
		// LOCALINFO.fromJson.
		localObject.localInfo = LOCALINFO.fromJson(jsonObject
				.optJSONObject("localInfo"));

		localObject.orderStatus = jsonObject.optString("orderStatus");

		localObject.orderStatusDesc = jsonObject.optString("orderStatusDesc");

		localObject.serviceContent = jsonObject.optString("serviceContent");

		localObject.totalPrice = jsonObject.optString("totalPrice");

		localObject.serviceTarget = jsonObject.optString("serviceTarget");

		localObject.bookingDate = jsonObject.optString("bookingDate");

		localObject.unSubRuleId = jsonObject.optString("unSubRuleId");

		localObject.unSubRuleName = jsonObject.optString("unSubRuleName");

		localObject.unSubRuleDesc = jsonObject.optString("unSubRuleDesc");

		localObject.unSubRuleContent = jsonObject.optString("unSubRuleContent");

		localObject.reason = jsonObject.optString("reason");

		localObject.description = jsonObject.optString("description");

		// The two fees and the two percentages below are stored exactly as sent, and fromJson
		// checks no relation between them and totalPrice.
		localObject.userRefundFee = jsonObject.optString("userRefundFee");

		localObject.localRefundFee = jsonObject.optString("localRefundFee");

		// countDownTime is copied as text; it is not converted to a duration or started as a timer
		// here.
		localObject.countDownTime = jsonObject.optString("countDownTime");

		localObject.applyTime = jsonObject.optString("applyTime");

		localObject.refundTime = jsonObject.optString("refundTime");

		localObject.userRefundPercent = jsonObject
				.optString("userRefundPercent");

		localObject.localRefundPercent = jsonObject
				.optString("localRefundPercent");

		localObject.serviceId = jsonObject.optString("serviceId");

		localObject.currentUnitPrice = jsonObject
				.optString("currentUnitPrice");

		localObject.recievePerson = jsonObject.optString("recievePerson");

		localObject.serviceType = jsonObject.optString("serviceType");

		localObject.serviceTypeDesc = jsonObject.optString("serviceTypeDesc");

		localObject.chargeLogo = jsonObject.optString("chargeLogo");

		localObject.chargeLogoDesc = jsonObject.optString("chargeLogoDesc");

		localObject.unit = jsonObject.optString("unit");

		localObject.cover = jsonObject.optString("cover");

		localObject.serviceNo = jsonObject.optString("serviceNo");

		localObject.linkMan = jsonObject.optString("linkMan");

		localObject.lineId = jsonObject.optString("lineId");

		// mobile and linkMan are plain strings with no format checks applied.
		localObject.mobile = jsonObject.optString("mobile");

		localObject.carModel = jsonObject.optString("carModel");

		localObject.carLevel = jsonObject.optString("carLevel");

		localObject.carLoad = jsonObject.optString("carLoad");

		localObject.luggageSpace = jsonObject.optString("luggageSpace");

		localObject.otherPrice = jsonObject.optString("otherPrice");

		localObject.otherPriceDesc = jsonObject.optString("otherPriceDesc");
		
		JSONArray array = jsonObject.optJSONArray("certificates");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				// Each element becomes text, so an entry of any JSON type is added, and an empty
				// array leaves the list empty.
				String item = array.optString(i);

				localObject.certificates.add(item);
			}
		}

		return localObject;
	}
}
