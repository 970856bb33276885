/*
 * Converts one JSON record of a user's service into a flat SERVICELIST of strings, reading each of
 * its thirteen fields from the key of the same name, including the upper-case "ID". Nothing is
 * nested and no read throws, so a malformed value shows up only as unexpected text in a field.
 */
package com.example.qwanapp.protocol;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: SERVICELIST
 * @Description: 我的服务实体类
 */
public class SERVICELIST implements Serializable{
    public String price;//价格
    public String serviceId;//服务id
    public String userId; //用户id,atLocal接单人，atLeader领队
    public String unsubscribeRuleId;//取消规则
    public String ruleName; //规则名称
    public String serviceContent; //服务内容,领队登录后，隐藏该字段
    public String ruleContent; //规则内容
    public String serviceSchedule;//日程,领队登录后，隐藏该字段
    public String serviceType;//服务类型
    public String startTime;//开始时间
    public String endTime; //结束时间
    public  String ID;
    public String name; //接单人名字或领队名字

    /**
     * 创建本地对象
     */
    public static SERVICELIST fromJson(JSONObject itemObject) throws JSONException {
        // Null input gives null; any other input gives an object with all thirteen fields
        // non-null, where absent keys become "".
        if (itemObject == null) {
            return null;
        }

        SERVICELIST localItem = new SERVICELIST();
        localItem.price = itemObject.optString("price");
        localItem.serviceId = itemObject.optString("serviceId");
        localItem.userId = itemObject.optString("userId");
        localItem.unsubscribeRuleId = itemObject.optString("unsubscribeRuleId");
        localItem.ruleName = itemObject.optString("ruleName");
        localItem.serviceContent = itemObject.optString("serviceContent");
        localItem.ruleContent = itemObject.optString("ruleContent");
        localItem.serviceSchedule = itemObject.optString("serviceSchedule");
        localItem.serviceType = itemObject.optString("serviceType");
        localItem.startTime = itemObject.optString("startTime");
        localItem.endTime = itemObject.optString("endTime");
        // Keys are case-sensitive, so "ID" and a lower-case "id" are distinct, and only "ID" fills
        // this field.
        localItem.ID = itemObject.optString("ID");
        localItem.name = itemObject.optString("name");
        return localItem;
    }
}
