/*
 * Parses a list of SELECTION routes: totalCount is kept as the server's string, and each object in
 * "lineTemplateList" is passed to SELECTION.fromJson, so any exception thrown there propagates out
 * of this method.
 */
package com.example.qwanapp.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName:  SELECTIONLIST
 * @Description: 精选列表实体类
 */
public class SELECTIONLIST {
    public String totalCount;             //总数
    public ArrayList<SELECTION> lineTemplateList;
    public SELECTIONLIST(){
        lineTemplateList = new ArrayList<>();
    }

    /**
     * 创建本地对象
     */
    public static SELECTIONLIST fromJson(JSONObject itemObject) throws JSONException {
        if (itemObject == null) {
            return null;
        }

        SELECTIONLIST localItem = new SELECTIONLIST();
        // An absent key gives "" and a numeric 12 gives "12"; the value is not checked against the
        // list size.
        localItem.totalCount = itemObject.optString("totalCount");
        JSONArray subItemArray = itemObject.optJSONArray("lineTemplateList");
        if (subItemArray != null) {
            for (int i = 0; i < subItemArray.length(); i++) {
                // getJSONObject never returns null, and SELECTION.fromJson returns null only for
                // null input, so every appended entry is non-null.
                JSONObject subItemObject = subItemArray.getJSONObject(i);
                SELECTION subItem = SELECTION.fromJson(subItemObject);
                localItem.lineTemplateList.add(subItem);
            }
        }

        return localItem;
    }
}
