/*
 * Flattens one order JSON object into public string fields: userId, userIcon, userNickname,
 * userSex and userBirthday, then the order's id, status, service content and target, booking date,
 * duration, price and amount.
 */
package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class INORDER {
	
	public String userId;
	public String userIcon;
	public String userNickname;
	public String userSex;
	public String userBirthday;
	public String orderId;
	public String orderStatus;
	public String serviceContent;
	public String serviceTarget;
	public String bookingDate;
	public String duration;
	public String price;
	public String amount;
	
    /**
     * Every field is read with optString, so a numeric price or amount arrives as its string form
     * and an absent key gives an empty string. Nothing here checks that any key is present, and a
     * null object returns null.
     */
    public static INORDER fromJson(JSONObject jsonObject) throws JSONException
    {
        if (jsonObject == null) {
            return null;
        }
        
        INORDER localItem = new INORDER();
        localItem.userId = jsonObject.optString("userId");
		localItem.userIcon = jsonObject.optString("userIcon");
		localItem.userNickname = jsonObject.optString("userNickname");
		localItem.userSex = jsonObject.optString("userSex");
		localItem.userBirthday = jsonObject.optString("userBirthday");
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
