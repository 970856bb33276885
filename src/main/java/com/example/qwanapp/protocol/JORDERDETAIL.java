/*
 * Holds the full detail of one order as strings copied from a flat JSON object. It has the same
 * shape as the user-keyed order detail, but it is identified by localId and carries closeTime
 * alongside the create, payment, confirm and completion times. There is no nested parsing, since
 * every key maps directly to one field.
 */
package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class JORDERDETAIL {
	
	public String localId;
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
	public String amount;
	public String unsubscribeRuleId;
	public String unsubscribeRuleName;
	public String createTime;
	public String paymentTime;
	public String confirmTime;
	public String completionTime;
	public String closeTime;
	public String orderStatus;
	
    /**
     * Returns null for a null object. Each field comes from optString, so an absent key, such as
     * closeTime on an object that lacks it, reads as an empty string, and numbers like amount keep
     * their string form.
     */
    public static JORDERDETAIL fromJson(JSONObject jsonObject) throws JSONException
    {
        if (jsonObject == null) {
            return null;
        }
        
        JORDERDETAIL localItem = new JORDERDETAIL();
        localItem.localId = jsonObject.optString("localId");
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
		localItem.amount = jsonObject.optString("amount");
		// The unsubscribe rule is read as a separate id and name pair; neither is validated
		// against the other.
		localItem.unsubscribeRuleId = jsonObject.optString("unsubscribeRuleId");
		localItem.unsubscribeRuleName = jsonObject.optString("unsubscribeRuleName");
		localItem.createTime = jsonObject.optString("createTime");
		localItem.paymentTime = jsonObject.optString("paymentTime");
		localItem.confirmTime = jsonObject.optString("confirmTime");
		localItem.completionTime = jsonObject.optString("completionTime");
		localItem.closeTime = jsonObject.optString("closeTime");
		localItem.orderStatus = jsonObject.optString("orderStatus");
        
        return localItem;
    }

}
