/*
 * Maps one JSON record of a service application into a SELECTIONGOSDETAIL, copying ten keys into
 * string fields of the same names. Code values such as unit and checkStatus are kept as raw text,
 * so they must be compared with strings like "1", not with numbers.
 */
package com.example.qwanapp.protocol;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的精选服务详情
 */
public class SELECTIONGOSDETAIL implements Serializable{
    public String userId;//用户id
    public String serviceId;	//服务id
    public String lineId; //线路id
    public String serviceContent; //服务内容,接单人商户名
    public String price;	//价格
    public String unit;	//单位：null-单次，1-日，2-月
    public String createTime;	//申请时间
    public String checkStatus;	//状态 - 0-待审核，1-审核已通过，2-已驳回
    public String checkStatusDesc;	//状态描述
    public String checkOpinion;  //审核意见



    /**
     * 创建本地对象
     */
    public static SELECTIONGOSDETAIL  fromJson(JSONObject itemObject) throws JSONException {
        // Returns null for null input; otherwise every field is set, with an empty string for any
        // absent key.
        if (itemObject == null) {
            return null;
        }

        SELECTIONGOSDETAIL  localItem = new SELECTIONGOSDETAIL ();
        localItem.userId = itemObject.optString("userId");
        localItem.serviceId = itemObject.optString("serviceId");
        localItem.lineId = itemObject.optString("lineId");
        localItem.serviceContent = itemObject.optString("serviceContent");
        localItem.price = itemObject.optString("price");
        localItem.unit = itemObject.optString("unit");
        localItem.createTime = itemObject.optString("createTime");
        localItem.checkStatus = itemObject.optString("checkStatus");
        localItem.checkStatusDesc = itemObject.optString("checkStatusDesc");
        localItem.checkOpinion = itemObject.optString("checkOpinion");

        return localItem;
    }


}
