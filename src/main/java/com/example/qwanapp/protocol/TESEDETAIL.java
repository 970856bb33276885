/*
 * Parses the full detail of an expert's special service from one JSON object. fromJson first
 * copies the scalar keys with optString, so each becomes a string and an absent key becomes "". It
 * then fills four lists: userTags and serviceImages take plain string elements, while topicTags
 * and evaluationList pass each object element to IDANDNAME.fromJson and ESTIMATE.fromJson. The
 * constructor creates all four lists, so they are non-null even when the JSON omits them. A
 * non-object element in either object array throws JSONException, and no detail is returned.
 */
package com.example.qwanapp.protocol;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: TESEDETAIL
 * @Description: 达人特服详情实体类
 */
public class TESEDETAIL  implements Serializable {
    public String serviceId;	  //    服务id
    public String userId;	  //    用户id
    public String icon;	    //   头像
    public String nickName;	    //  昵称
    public String realName;	  //    真实姓名
    public String serviceCity;	  //    服务城市id
    public String serviceCityDesc;	  //   服务城市名称
    public String serviceAreaDesc;	  //    服务区县名称
    public String serviceStreetDesc;	  //    服务街道名称
    public ArrayList<IDANDNAME> topicTags;
    public ArrayList<String> userTags;	//  达人用户标签
    public String serviceContent;	  //    服务内容
    public String serviceDescription;	  //    服务描述
    public String cover;	  //    服务封面
    public String indexCover;		//    服务缩略图封面
    public String serviceSpecial;	  //    服务特色
    public String recievePerson;	  //接机人数
    public String serviceArea;
    public String serviceStreet;
    public String serviceDuration;
    public String startTime;
    public String endTime;
    public String unSubRuleId;
    public String unSubRuleName;
    public String unSubRuleContent;
    public ArrayList<String> serviceImages;   //    详情页轮播封面图片
    public String isCollect;	  //    是否收藏：0-不收藏  1-收藏
    public String serviceNo;
    public String checkTime;
    public String checkStatus;		//  0-待审核，1-审核已通过，2-已驳回
    public String checkStatusDesc;
    public String checkOpinion;
    public ArrayList<ESTIMATE> evaluationList;	  //评论列表
    public String price;	  //    价格
    public String timeoutPrice;	  //    超时收费单价
    public String serviceType;	  //    服务类型
    public String serviceTypeDesc;	  //    服务类型名称
    public String chargeLogo;	  //    服务收费标准 1-计时收费 2-计次收费
    public String chargeLogoDesc;	  //    服务收费标准名称
    public String unit;		//  单位：null-单次 1-日 2-月

    public String isHide;			//                0-不隐藏 1-隐藏
    public String isDel;		    //            0-未删除  1-删除
    public String localNotice;
    public String recommend;				//    是否推荐：0-未推荐  1-推荐
    public String evaluationLevel;			//                评价等级
    public String evaluationCount;			//                评论数
    public String createTime;		//    创建时间(申请时间）
    public String modifyTime;				//    更新时间
    /**
     * The lists are allocated once here and fromJson only appends to them, so a missing or empty
     * array leaves an empty list.
     */
    public TESEDETAIL(){
        userTags = new ArrayList<>();
        topicTags = new ArrayList<>();
        serviceImages = new ArrayList<>();
        evaluationList = new ArrayList<>();
    }
    /**
     * 创建本地对象
     */
    public static TESEDETAIL fromJson(JSONObject itemObject) throws JSONException {
        // Null input returns null; TESELIST passes only objects from getJSONObject, which are
        // never null.
        if (itemObject == null) {
            return null;
        }

        TESEDETAIL localItem = new TESEDETAIL();
        // Scalar keys match the field names exactly; an absent key gives "", and numeric values
        // such as "price":120 arrive as "120".
        localItem.serviceId = itemObject.optString("serviceId");
        localItem.userId = itemObject.optString("userId");
        localItem.icon = itemObject.optString("icon");
        localItem.nickName = itemObject.optString("nickName");
        localItem.realName = itemObject.optString("realName");
        localItem.serviceCity = itemObject.optString("serviceCity");
        localItem.serviceCityDesc = itemObject.optString("serviceCityDesc");
        localItem.serviceAreaDesc = itemObject.optString("serviceAreaDesc");
        localItem.serviceStreetDesc = itemObject.optString("serviceStreetDesc");
        localItem.serviceContent = itemObject.optString("serviceContent");
        localItem.serviceDescription = itemObject.optString("serviceDescription");
        localItem.cover = itemObject.optString("cover");
        localItem.indexCover = itemObject.optString("indexCover");
        localItem.serviceSpecial = itemObject.optString("serviceSpecial");
        localItem.recievePerson = itemObject.optString("recievePerson");
        localItem.serviceArea = itemObject.optString("serviceArea");
        localItem.serviceStreet = itemObject.optString("serviceStreet");
        localItem.serviceDuration = itemObject.optString("serviceDuration");
        localItem.startTime = itemObject.optString("startTime");
        localItem.endTime = itemObject.optString("endTime");
        localItem.unSubRuleId = itemObject.optString("unSubRuleId");
        localItem.unSubRuleName = itemObject.optString("unSubRuleName");
        localItem.unSubRuleContent = itemObject.optString("unSubRuleContent");
        localItem.serviceNo = itemObject.optString("serviceNo");
        localItem.checkTime = itemObject.optString("checkTime");
        localItem.checkStatus = itemObject.optString("checkStatus");
        localItem.checkStatusDesc = itemObject.optString("checkStatusDesc");
        localItem.checkOpinion = itemObject.optString("checkOpinion");

        localItem.price = itemObject.optString("price");
        localItem.isCollect = itemObject.optString("isCollect");
        localItem.timeoutPrice = itemObject.optString("timeoutPrice");
        localItem.serviceType = itemObject.optString("serviceType");

        localItem.serviceTypeDesc = itemObject.optString("serviceTypeDesc");
        localItem.chargeLogo = itemObject.optString("chargeLogo");
        localItem.chargeLogoDesc = itemObject.optString("chargeLogoDesc");
        // An absent unit key yields an empty string, not null.
        localItem.unit = itemObject.optString("unit");
        // isHide, isDel and recommend, like checkStatus, isCollect and chargeLogo, are kept as
        // code text such as "0" or "1", so tests must compare strings, e.g. "1".equals(isDel).
        localItem.isHide = itemObject.optString("isHide");
        localItem.isDel = itemObject.optString("isDel");
        localItem.localNotice = itemObject.optString("localNotice");
        localItem.recommend = itemObject.optString("recommend");
        localItem.evaluationLevel = itemObject.optString("evaluationLevel");
        localItem.evaluationCount = itemObject.optString("evaluationCount");
        localItem.createTime = itemObject.optString("createTime");
        localItem.modifyTime = itemObject.optString("modifyTime");


        // userTags takes each element with optString, so a non-string element is stored as its
        // text form and never aborts the parse.
        JSONArray subItemArray = itemObject.optJSONArray("userTags");
        if (subItemArray != null) {
            for (int i = 0; i < subItemArray.length(); i++) {
                String subItem = subItemArray.optString(i);
                localItem.userTags.add(subItem);
            }
        }


        // topicTags holds parsed objects, not strings; a non-object element makes getJSONObject
        // throw, and the whole detail then fails.
        subItemArray = itemObject.optJSONArray("topicTags");
        if (subItemArray != null) {
            for (int i = 0; i < subItemArray.length(); i++) {
                JSONObject subItemObject = subItemArray.getJSONObject(i);
                IDANDNAME subItem = IDANDNAME.fromJson(subItemObject);
                localItem.topicTags.add(subItem);
            }
        }


        // serviceImages is filled in array order, so index 0 holds the first image in the JSON
        // array.
        subItemArray = itemObject.optJSONArray("serviceImages");
        if (subItemArray != null) {
            for (int i = 0; i < subItemArray.length(); i++) {
                String subItem = subItemArray.optString(i);
                localItem.serviceImages.add(subItem);
            }
        }

        // evaluationList is parsed like topicTags, with each object converted by
        // ESTIMATE.fromJson; evaluationCount is read separately and is not compared with this
        // list's size.
        subItemArray = itemObject.optJSONArray("evaluationList");
        if (subItemArray != null) {
            for (int i = 0; i < subItemArray.length(); i++) {
                JSONObject subItemObject = subItemArray.getJSONObject(i);
                ESTIMATE subItem = ESTIMATE.fromJson(subItemObject);
                localItem.evaluationList.add(subItem);
            }
        }


        return localItem;
    }
}
