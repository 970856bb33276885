/*
 * Copies nine keys of a JSON object into a SELECTIONSERVICE, each into the field of the same name
 * through optString. None of these reads throws, and an absent key gives an empty string.
 */
package com.example.qwanapp.protocol;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的精选服务
 */

public class SELECTIONSERVICE implements Serializable{
    public String lineId;//线路id
    public String carId;//车类型
    public String recievePerson;  //接机人数
    public String price;
    public String customDate;
    public String serviceDateType;
    public String serviceDateTypeDesc;
    public String localNotice;
    public String chargeLogo;

    /**
     * 创建本地对象
     */
    public static SELECTIONSERVICE fromJson(JSONObject itemObject) throws JSONException {
        // Null input returns null, so callers passing an optJSONObject result must check the
        // return value.
        if (itemObject == null) {
            return null;
        }

        SELECTIONSERVICE localItem = new SELECTIONSERVICE();
        localItem.lineId = itemObject.optString("lineId");
        localItem.carId = itemObject.optString("carId");
        // The JSON key must be spelled exactly "recievePerson"; any other spelling leaves this
        // field empty.
        localItem.recievePerson = itemObject.optString("recievePerson");
        localItem.price = itemObject.optString("price");
        localItem.customDate = itemObject.optString("customDate");
        localItem.serviceDateType = itemObject.optString("serviceDateType");
        localItem.serviceDateTypeDesc = itemObject.optString("serviceDateTypeDesc");
        localItem.localNotice = itemObject.optString("localNotice");
        localItem.chargeLogo = itemObject.optString("chargeLogo");


        return localItem;
    }


}
