/*
 * Holds the full detail of one order as strings copied from a single flat JSON object. The fields
 * cover a user's id, icon, nickname, sex and birthday; the order number, service content, phone,
 * booking date, duration, area name, address and service target; the unsubscribe rule id and name;
 * the amount and order status; and the create, payment, confirm, completion and localEvaluate
 * times.
 */
package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class IORDERDETAIL {
	
	public String userId;
	public String icon;
	public String nickname;
	public String sex;
	public String birthday;
	public String number;
	public String serviceContent;
	public String phone;
	public String bookingDate;
	public String duration;
	public String areaName;
	public String address;
	public String serviceTarget;
	public String unsubscribeRuleId;
	public String unsubscribeRuleName;
	public String amount;
	public String orderStatus;
	public String createTime;
	public String paymentTime;
	public String confirmTime;
	public String completionTime;
	public String localEvaluateTime;
	
    /**
     * Returns null for a null object. Each key is copied with optString, so a timestamp the JSON
     * lacks, for example completionTime, becomes an empty string rather than null, and a caller
     * can test isEmpty() instead of checking for null.
     */
    public static IORDERDETAIL fromJson(JSONObject jsonObject) throws JSONException
    {
        if (jsonObject == null) {
            return null;
        }
        
        IORDERDETAIL localItem = new IORDERDETAIL();
        localItem.userId = jsonObject.optString("userId");
		localItem.icon = jsonObject.optString("icon");
		localItem.nickname = jsonObject.optString("nickname");
		localItem.sex = jsonObject.optString("sex");
		localItem.birthday = jsonObject.optString("birthday");
		localItem.number = jsonObject.optString("number");
		localItem.serviceContent = jsonObject.optString("serviceContent");
		localItem.phone = jsonObject.optString("phone");
		localItem.bookingDate = jsonObject.optString("bookingDate");
		localItem.duration = jsonObject.optString("duration");
		localItem.areaName = jsonObject.optString("areaName");
		localItem.address = jsonObject.optString("address");
		localItem.serviceTarget = jsonObject.optString("serviceTarget");
		// The rule arrives as two separate keys, an id and a display name, and both are kept as
		// strings without any lookup between them.
		localItem.unsubscribeRuleId = jsonObject.optString("unsubscribeRuleId");
		localItem.unsubscribeRuleName = jsonObject.optString("unsubscribeRuleName");
		localItem.amount = jsonObject.optString("amount");
		localItem.orderStatus = jsonObject.optString("orderStatus");
		localItem.createTime = jsonObject.optString("createTime");
		localItem.paymentTime = jsonObject.optString("paymentTime");
		localItem.confirmTime = jsonObject.optString("confirmTime");
		localItem.completionTime = jsonObject.optString("completionTime");
		localItem.localEvaluateTime = jsonObject.optString("localEvaluateTime");
        
        return localItem;
    }

}
