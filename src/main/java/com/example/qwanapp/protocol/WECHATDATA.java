/*
 * Copies ten payment parameters from a JSON object into string fields. Null input yields null, and
 * a missing key yields an empty string.
 */
package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class WECHATDATA {
	// appid
	public String appid;
	// partnerid
	public String partnerid;
	// orderNo
	public String orderNo;
	// outTradeNo
	public String outTradeNo;
	// timestamp
	public String timestamp;
	// noncestr
	public String nonceStr;
	// prepayid
	public String prepayid;
	// signType
	public String signType;
	// sign
	public String sign;
	// package
	public String packageValue;

	public static WECHATDATA fromJson(JSONObject jsonObject)
			throws JSONException {
		if (jsonObject == null) {
			return null;
		}

		WECHATDATA localObject = new WECHATDATA();
		localObject.appid = jsonObject.optString("appid");

		localObject.partnerid = jsonObject.optString("partnerid");

		localObject.orderNo = jsonObject.optString("orderNo");

		localObject.outTradeNo = jsonObject.optString("outTradeNo");

		localObject.timestamp = jsonObject.optString("timestamp");

		// The JSON key is the lower-case "noncestr" while the field is nonceStr, so renaming
		// either side breaks the mapping.
		localObject.nonceStr = jsonObject.optString("noncestr");

		localObject.prepayid = jsonObject.optString("prepayid");

		localObject.signType = jsonObject.optString("signType");

		localObject.sign = jsonObject.optString("sign");

		// "package" is a Java keyword and cannot be a field name, so the value from that key is
		// stored in packageValue.
		localObject.packageValue = jsonObject.optString("package");

		return localObject;
	}
}
