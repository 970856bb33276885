/*
 * Holds the outcome of a withdrawal as five strings read from JSON: transferFee, createTime,
 * resultCode, outTradeNo and withdrawFee. Null input yields null.
 */
package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class WITHDRAWSTATUS {
	// 分润金额
	public String transferFee;
	// 交易时间
	public String createTime;
	// 状态代码
	public String resultCode;
	// 商户订单号
	public String outTradeNo;
	/**
	 * Uses the same key name as WITHDRAW.withdrawFee, and both are kept as text, so "5.00" stays
	 * "5.00".
	 */
	public String withdrawFee;

	public static WITHDRAWSTATUS fromJson(JSONObject jsonObject)
			throws JSONException {
		if (jsonObject == null) {
			return null;
		}

		WITHDRAWSTATUS localObject = new WITHDRAWSTATUS();

		localObject.transferFee = jsonObject.optString("transferFee");

		localObject.createTime = jsonObject.optString("createTime");

		localObject.resultCode = jsonObject.optString("resultCode");

		localObject.outTradeNo = jsonObject.optString("outTradeNo");

		localObject.withdrawFee = jsonObject.optString("withdrawFee");

		return localObject;
	}
}
