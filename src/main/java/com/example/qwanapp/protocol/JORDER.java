/*
 * Reads one order summary from a JSON object into strings: localId, localIcon and localNickname,
 * plus the order's id, status, service content and target, booking date, duration, price and
 * amount.
 */
package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class JORDER {
	
	public String localId;
	public String localIcon;
	public String localNickname;
	public String orderId;
	public String orderStatus;
	public String serviceContent;
	public String serviceTarget;
	public String bookingDate;
	public String duration;
	public String price;
	public String amount;
	
    /**
     * A null object returns null. Any key the object lacks leaves its field as an empty string,
     * and numeric values such as price or amount are kept as their string form, for example 120
     * becomes "120".
     */
    public static JORDER fromJson(JSONObject jsonObject) throws JSONException
    {
        if (jsonObject == null) {
            return null;
        }
        
        JORDER localItem = new JORDER();
        localItem.localId = jsonObject.optString("localId");
		localItem.localIcon = jsonObject.optString("localIcon");
		localItem.localNickname = jsonObject.optString("localNickname");
		localItem.orderId = jsonObject.optString("orderId");
		localItem.orderStatus = jsonObject.optString("orderStatus");
		localItem.serviceContent = jsonObject.optString("serviceContent");
		localItem.serviceTarget = jsonObject.optString("serviceTarget");
		localItem.bookingDate = jsonObject.optString("bookingDate");
		localItem.duration = jsonObject.optString("duration");
		localItem.price = jsonObject.optString("price");
		localItem.amount = jsonObject.optString("amount");
        
        return localItem;
    }

}
