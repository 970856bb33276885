/*
 * Reads a refund record from a flat JSON object into serializable string fields. These cover the
 * order status and autoTime; a user's id, icon, nickname, sex and birthday; the service content,
 * order amount, target and booking date; the unsubscribe rule id and name; and the refund's
 * reason, amount, description, application time and number.
 */
package com.example.qwanapp.protocol;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class LOCALREFUND implements Serializable {
	
	public String orderStatus;
	public String autoTime;
	public String userId;
	public String icon;
	public String nickname;
	public String sex;
	public String birthday;
	public String serviceContent;
	public String orderAmount;
	public String serviceTarget;
	public String bookingDate;
	public String unsubscribeRuleId;
	public String unsubscribeRuleName;
	public String reason;
	public String refundAmount;
	public String refundDescription;
	public String applicationTime;
	public String number;
	
    /**
     * Returns null for a null object. orderAmount and refundAmount are separate keys kept as
     * strings, so any comparison between them needs parsing first, and an absent one reads as an
     * empty string.
     */
    public static LOCALREFUND fromJson(JSONObject jsonObject) throws JSONException
    {
        if (jsonObject == null) {
            return null;
        }
        
        LOCALREFUND localItem = new LOCALREFUND();
        localItem.orderStatus = jsonObject.optString("orderStatus");
		localItem.autoTime = jsonObject.optString("autoTime");
		localItem.userId = jsonObject.optString("userId");
		localItem.icon = jsonObject.optString("icon");
		localItem.nickname = jsonObject.optString("nickname");
		localItem.sex = jsonObject.optString("sex");
		localItem.birthday = jsonObject.optString("birthday");
		localItem.serviceContent = jsonObject.optString("serviceContent");
		localItem.orderAmount = jsonObject.optString("orderAmount");
		localItem.serviceTarget = jsonObject.optString("serviceTarget");
		localItem.bookingDate = jsonObject.optString("bookingDate");
		localItem.unsubscribeRuleId = jsonObject.optString("unsubscribeRuleId");
		localItem.unsubscribeRuleName = jsonObject.optString("unsubscribeRuleName");
		localItem.reason = jsonObject.optString("reason");
		localItem.refundAmount = jsonObject.optString("refundAmount");
		localItem.refundDescription = jsonObject.optString("refundDescription");
		localItem.applicationTime = jsonObject.optString("applicationTime");
		localItem.number = jsonObject.optString("number");
        
        return localItem;
    }

}
