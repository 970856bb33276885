/*
 * Parses an order record. Eleven scalar keys are copied as strings, then each object in
 * "serviceContentList" is converted by SYSTEMSERVICE.fromJson and appended in order. checkStatus
 * stays the raw text code, for example "6", so callers compare strings. The constructor supplies
 * an empty content list, so the list is non-null even when the array is missing.
 */
package com.example.qwanapp.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 订单详情实体类
 */
public class SERVICE {
    public String serviceId;   //服务id
    public String startTime;   //开始时间
    public String endTime;     //结束时间
    public String price;       //价格,结算时选择不同服务有不同的价格
    public String checkStatus; //审核状态：0-待审批 1-审批已通过 2-审批已驳回  3-终止服务  4-未成功预约 5-服务终止（待结算） 6-订单已完成 7-未成功支付 8-限定时间未服务已关闭  9-订单交易关闭
    public String unsubscribeRuleName;//取消规则名称
    public String unsubscribeRuleId;   //取消规则id
    public String serviceNumber;   //订单编号

    public String createTime;      //下单时间
    public String checkTime;       //审核时间
    public String opinion;         //审批意见
    public String errorContentList;
    public ArrayList<SYSTEMSERVICE> serviceContentList;
    public SERVICE() {
        serviceContentList = new ArrayList<>();
    }


    /**
     * 创建本地对象
     */
    public static SERVICE fromJson(JSONObject itemObject) throws JSONException {
        // Null in gives null out.
        if (itemObject == null) {
            return null;
        }

        SERVICE localItem = new SERVICE();
        // Absent keys become empty strings, so each field assigned here is non-null after parsing.
        localItem.serviceId = itemObject.optString("serviceId");
        localItem.startTime = itemObject.optString("startTime");
        localItem.endTime = itemObject.optString("endTime");
        localItem.price = itemObject.optString("price");
        localItem.checkStatus = itemObject.optString("checkStatus");
        localItem.unsubscribeRuleName = itemObject.optString("unsubscribeRuleName");
        localItem.unsubscribeRuleId = itemObject.optString("unsubscribeRuleId");
        localItem.serviceNumber = itemObject.optString("serviceNumber");
        localItem.createTime = itemObject.optString("createTime");
        localItem.checkTime = itemObject.optString("checkTime");
        localItem.opinion = itemObject.optString("opinion");

        // An absent or non-array key leaves the list empty; a non-object element makes
        // getJSONObject throw, and the whole order then fails to parse.
        JSONArray subItemArray = itemObject.optJSONArray("serviceContentList");
        if (subItemArray != null) {
            for (int i = 0; i < subItemArray.length(); i++) {
                JSONObject subItemObject = subItemArray.getJSONObject(i);
                SYSTEMSERVICE subItem = SYSTEMSERVICE.fromJson(subItemObject);
                localItem.serviceContentList.add(subItem);
            }
        }
        return localItem;
    }
}
