/*
 * Parses a page of service applications: totalCount is copied as a string, and each object in
 * "serviceList" is converted by SELECTIONGOSDETAIL.fromJson and appended in order.
 */
package com.example.qwanapp.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的精选服务
 */

public class SELECTIONGOSLIST {
    public String totalCount;                //总数
    public ArrayList<SELECTIONGOSDETAIL> serviceList;
    public SELECTIONGOSLIST(){
        serviceList = new ArrayList<>();
    }

    /**
     * 创建本地对象
     */
    public static SELECTIONGOSLIST fromJson(JSONObject itemObject) throws JSONException {
        if (itemObject == null) {
            return null;
        }

        SELECTIONGOSLIST localItem = new SELECTIONGOSLIST();
        // totalCount is read from the JSON, not computed from the list, so it need not equal
        // serviceList.size().
        localItem.totalCount = itemObject.optString("totalCount");
        JSONArray subItemArray = itemObject.optJSONArray("serviceList");
        if (subItemArray != null) {
            for (int i = 0; i < subItemArray.length(); i++) {
                // A non-object element makes getJSONObject throw, which aborts the whole list
                // rather than skipping that entry.
                JSONObject subItemObject = subItemArray.getJSONObject(i);
                SELECTIONGOSDETAIL subItem = SELECTIONGOSDETAIL.fromJson(subItemObject);
                localItem.serviceList.add(subItem);
            }
        }

        return localItem;
    }
}
