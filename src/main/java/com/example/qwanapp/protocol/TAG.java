/*
 * Maps a tag JSON object into a TAG, copying id, name, description, type and createTime as
 * strings, with "" for any absent key and null returned for null input.
 */
package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 标签实体类
 */
public class TAG {
    public String id; //标签id
    public String name; //标签名
    public String description;  //标签描述
    public String type;  //标签类型：1-发现标签 2-精选标签
    public String createTime;//创建时间

    /**
     * 创建本地对象
     */
    public static TAG fromJson(JSONObject itemObject) throws JSONException {
        if (itemObject == null) {
            return null;
        }

        TAG localItem = new TAG();
        localItem.id = itemObject.optString("id");
        localItem.name = itemObject.optString("name");
        localItem.description = itemObject.optString("description");
        // type holds the raw code text, such as "1" or "2", not a number.
        localItem.type = itemObject.optString("type");
        localItem.createTime = itemObject.optString("createTime");

        return localItem;
    }
}
