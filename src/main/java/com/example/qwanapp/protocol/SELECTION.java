/*
 * Builds a SELECTION route from JSON. Scalar fields are copied as strings, then the stationList
 * and localList arrays are parsed element by element by the STATION and LOCALDETAIL parsers.
 * Unlike the scalar reads, the nested reads can throw JSONException, and in that case the caller
 * gets no partial object. Both lists start empty in the constructor, so they are non-null whether
 * or not the arrays are present.
 */
package com.example.qwanapp.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: SELECTION
 * @Description: 精选实体类
 */
public class SELECTION {
    public String id;//线路id
    public String areaId;
    public String areaCity;
    public String indexCover;//购后封面
    public String covers;//购前封面
    public String name;//线路名称
    public String distance;            //行程里程
    public String duration;          //线路时长
    public String serviceSpecial;          //服务特色
    public String startTime;
    public String endTime;
    public String feeContain;
    public String feeUncontain;
    public String timeoutPrice;
    public String otherPrice;
    public String otherPriceDesc;
    public String topicTags;
    public String isNeedCar;  //是否需要用车
    public String isCollect;  //是否收藏
    public String lineTag;
    public String referencePerson;
    public String referencePrice;
    public ArrayList<STATION> stationList;      //站点信息
    public ArrayList<LOCALDETAIL> localList;          //本地信息列表

    /**
     * Creating both lists here keeps them non-null; fromJson only appends to them.
     */
    public SELECTION() {
        stationList = new ArrayList<>();
        localList = new ArrayList<>();
    }

    /**
     * 创建本地对象
     */
    public static SELECTION fromJson(JSONObject itemObject) throws JSONException {
        // Null in gives null out, so a missing nested object parses to null rather than throwing.
        if (itemObject == null) {
            return null;
        }

        SELECTION localItem = new SELECTION();
        // Each optString read returns an empty string for an absent key, so no scalar field
        // assigned here is null after parsing; numeric values arrive as text, e.g.
        // "referencePrice":300 becomes "300".
        localItem.id = itemObject.optString("id");
        localItem.areaId = itemObject.optString("areaId");
        localItem.areaCity = itemObject.optString("areaCity");
        localItem.indexCover = itemObject.optString("indexCover");
        localItem.covers = itemObject.optString("covers");
        localItem.name = itemObject.optString("name");
        localItem.distance = itemObject.optString("distance");
        localItem.duration = itemObject.optString("duration");
        localItem.serviceSpecial = itemObject.optString("serviceSpecial");
        localItem.startTime = itemObject.optString("startTime");
        localItem.endTime = itemObject.optString("endTime");
        localItem.feeContain = itemObject.optString("feeContain");
        localItem.feeUncontain = itemObject.optString("feeUncontain");
        localItem.timeoutPrice = itemObject.optString("timeoutPrice");
        localItem.otherPrice = itemObject.optString("otherPrice");
        localItem.otherPriceDesc = itemObject.optString("otherPriceDesc");
        localItem.topicTags = itemObject.optString("topicTags");
        localItem.isNeedCar = itemObject.optString("isNeedCar");
        localItem.lineTag = itemObject.optString("lineTag");
        localItem.isCollect = itemObject.optString("isCollect");
        localItem.referencePerson = itemObject.optString("referencePerson");
        localItem.referencePrice = itemObject.optString("referencePrice");


        // An absent or non-array "stationList" leaves the list empty; the entries keep their JSON
        // order.
        JSONArray subItemArray = itemObject.optJSONArray("stationList");
        if (subItemArray != null) {
            for (int i = 0; i < subItemArray.length(); i++) {
                // getJSONObject throws JSONException if an element is not an object, which ends
                // the whole parse instead of skipping that element.
                JSONObject subItemObject = subItemArray.getJSONObject(i);
                STATION subItem = STATION.fromJson(subItemObject);
                localItem.stationList.add(subItem);
            }
        }

        // The localList array is read the same way, with each object passed to
        // LOCALDETAIL.fromJson.
        subItemArray = itemObject.optJSONArray("localList");
        if (subItemArray != null) {
            for (int i = 0; i < subItemArray.length(); i++) {
                JSONObject subItemObject = subItemArray.getJSONObject(i);
                LOCALDETAIL subItem = LOCALDETAIL.fromJson(subItemObject);
                localItem.localList.add(subItem);
            }
        }

        return localItem;
    }
}
