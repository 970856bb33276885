/*
 * Copies a payment status JSON object into four string fields through optString, so a missing key
 * gives an empty string; a null input yields null.
 */
package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class PAYSTATUS {

	public String trade_state;
	public String trade_state_desc;
	public String outTradeNo;
	public String time_end;

	/**
	 * 从json获取一个对象，序列化
	 * 
	 * @param jsonobject
	 * @return 返回解析得到的普通对象
	 * @throws JSONException
	 */
	public static PAYSTATUS fromJson(JSONObject jsonobject) throws JSONException {
		if (jsonobject == null) {
			return null;
		} else {
			PAYSTATUS obj = new PAYSTATUS();
			// trade_state is kept as text exactly as sent, so any check on the payment outcome
			// must compare against the server's string values.
			obj.trade_state = jsonobject.optString("trade_state");
			obj.trade_state_desc = jsonobject.optString("trade_state_desc");
			obj.outTradeNo = jsonobject.optString("outTradeNo");
			obj.time_end = jsonobject.optString("time_end");
			return obj;
		}
	}

}
