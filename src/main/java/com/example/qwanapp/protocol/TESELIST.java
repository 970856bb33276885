/*
 * Parses a page of special services: totalCount is copied as a string, and the objects in the
 * "specialList" array become TESEDETAIL entries in order.
 */
package com.example.qwanapp.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: TESELIST
 * @Description:  达人特服列表实体类
 */
public class TESELIST {
    public String totalCount;             //总数
    public ArrayList<TESEDETAIL> tesedetails;
    public TESELIST(){
        tesedetails = new ArrayList<>();
    }

    /**
     * 创建本地对象
     */
    public static TESELIST fromJson(JSONObject itemObject) throws JSONException {
        if (itemObject == null) {
            return null;
        }

        TESELIST localItem = new TESELIST();
        localItem.totalCount = itemObject.optString("totalCount");
        // The array is read from "specialList" even though the field is named tesedetails; an
        // absent key leaves the list empty.
        JSONArray subItemArray = itemObject.optJSONArray("specialList");
        if (subItemArray != null) {
            for (int i = 0; i < subItemArray.length(); i++) {
                // A non-object element throws JSONException, which aborts the whole list.
                JSONObject subItemObject = subItemArray.getJSONObject(i);
                TESEDETAIL subItem = TESEDETAIL.fromJson(subItemObject);
                localItem.tesedetails.add(subItem);
            }
        }

        return localItem;
    }


}
