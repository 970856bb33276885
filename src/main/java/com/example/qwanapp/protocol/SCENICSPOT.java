/*
 * Turns one scenic-spot JSON object into a SCENICSPOT whose fields are all strings or string
 * lists. fromJson copies each scalar with optString, so a missing key becomes an empty string and
 * a number such as 4 becomes "4". It then fills the four lists from the arrays of the same names.
 * The constructor creates every list up front, so callers can iterate them without null checks
 * even when the JSON lacks those arrays.
 */
package com.example.qwanapp.protocol;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 景点实体类
 */
public class SCENICSPOT implements Serializable {
    public String photo;                            //缩略图
    public String description;                      //景点描述
    public String location;                         //景点地址
    public String longitude;                        //经度
    public String latitude;                         //纬度
    public String level;                            //景点等级
    public String name;                             //景点名称
    public String comments;                         //评论总数
    public ArrayList<String> scenicSpotTags;        //游映标签列表
    public ArrayList<String> scenicSpotTag;         //出境标签列表
    public ArrayList<String> photoList;             //大图列表
    public ArrayList<String> detailList;            //详细内容列表
    public String scenicSpotId;                     //景点id

    /**
     * The lists are created here rather than in fromJson, so an instance built directly, or one
     * whose JSON omits an array, still has empty, non-null lists.
     */
    public SCENICSPOT() {
        scenicSpotTags = new ArrayList<>();
        scenicSpotTag = new ArrayList<>();
        photoList = new ArrayList<>();
        detailList = new ArrayList<>();
    }


    /**
     * 创建本地对象
     */
    public static SCENICSPOT fromJson(JSONObject itemObject) throws JSONException {
        // A null input gives a null result, so callers must check before reading fields.
        if (itemObject == null) {
            return null;
        }
        SCENICSPOT localItem = new SCENICSPOT();
        localItem.scenicSpotId = itemObject.optString("scenicSpotId");
        localItem.photo = itemObject.optString("photo");
        localItem.description = itemObject.optString("description");
        // The location field is filled from the "address" key, not from a "location" key.
        localItem.location = itemObject.optString("address");
        localItem.longitude = itemObject.optString("longitude");
        localItem.latitude = itemObject.optString("latitude");
        localItem.level = itemObject.optString("level");
        localItem.name = itemObject.optString("name");
        localItem.comments = itemObject.optString("comments");


        // optJSONArray yields null when the key is absent or holds a non-array, and the list then
        // stays empty; for example "scenicSpotTags":["a","b"] adds two entries in that order.
        JSONArray subItemArray = itemObject.optJSONArray("scenicSpotTags");
        if (subItemArray != null) {
            for (int i = 0; i < subItemArray.length(); i++) {
                // optString does not throw on an array element, so no element of this array can
                // abort parsing.
                String subItem = subItemArray.optString(i);
                localItem.scenicSpotTags.add(subItem);
            }
        }

        subItemArray = itemObject.optJSONArray("scenicSpotTag");
        if (subItemArray != null) {
            for (int i = 0; i < subItemArray.length(); i++) {
                String subItem = subItemArray.optString(i);
                localItem.scenicSpotTag.add(subItem);
            }
        }

        subItemArray = itemObject.optJSONArray("photoList");
        if (subItemArray != null) {
            for (int i = 0; i < subItemArray.length(); i++) {
                String subItem = subItemArray.optString(i);
                localItem.photoList.add(subItem);
            }
        }


        subItemArray = itemObject.optJSONArray("detailList");
        if (subItemArray != null) {
            for (int i = 0; i < subItemArray.length(); i++) {
                String subItem = subItemArray.optString(i);
                localItem.detailList.add(subItem);
            }
        }

        return localItem;
    }
}
