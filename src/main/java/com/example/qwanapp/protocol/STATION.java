/*
 * Turns one route-stop JSON object into a STATION by copying seven keys of the same names as
 * strings; SELECTION.fromJson calls it for each stationList element.
 */
package com.example.qwanapp.protocol;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: STATION
 * @Description: 精选站点信息实体类
 */
public class STATION  implements Serializable{
    public String id;//站点id
    public String lineId;//线路id
    public String stationName;//站名
    public String description;//描述
    public String images;//预览图
    public String costTime;//逗留时间
    public String order;//游览次序

    /**
     * 创建本地对象
     */
    public static STATION fromJson(JSONObject itemObject) throws JSONException {
        if (itemObject == null) {
            return null;
        }

        STATION localItem = new STATION();
        localItem.id = itemObject.optString("id");
        localItem.lineId = itemObject.optString("lineId");
        localItem.stationName = itemObject.optString("stationName");
        localItem.description = itemObject.optString("description");
        localItem.images = itemObject.optString("images");
        localItem.costTime = itemObject.optString("costTime");
        // order is kept as text, so sorting on it directly puts "10" before "2"; it must be parsed
        // to an integer to get numeric order.
        localItem.order = itemObject.optString("order");

        return localItem;
    }


}
