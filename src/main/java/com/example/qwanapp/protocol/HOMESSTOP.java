package com.example.qwanapp.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HOMESSTOP {
	public String id; //景点编号	是	String	景点编号
	public String name; //名称	是	String	名称
	public String description; //描述	否	String	描述
	public String indexCover; //首页封面	是	String	首页封面
	public String address; //地址	是	String	地址
	public String areaId; //省编号	是	String	省编号
	public String areaName; //省名称	是	String	省名称
	public String openTime; //开放时间	是	String	开放时间
	public String traffic; // 交通方式	否	String	交通方式
	public String usedTime; // 游览时长	是	String	游览时长
	public String telephone; // 电话	否	String	电话
	public String cost; //消费	是	String	消费
	public String lng; //经度	是	String	经度
	public String lat; //纬度	是	String	纬度
	public String comments; //备注	是	String	备注
	public String level; //景区等级	否	String	景区等级
	public ArrayList<String> photos = new ArrayList<String>(); //	图集	是	String[]	图集
	public ArrayList<String> tags = new ArrayList<String>(); //标签列表	是	List	标签列表
	
	/**
	 * Returns null only for a null argument. Missing scalars become empty strings and photos and
	 * tags stay empty lists, never null.
	 */
	public static HOMESSTOP fromJson(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        HOMESSTOP localItem = new HOMESSTOP ();
        localItem.id = json.optString("id");
        localItem.name = json.optString("name");
        localItem.description = json.optString("description");
        localItem.indexCover = json.optString("indexCover");
        localItem.address = json.optString("address");
        localItem.areaId = json.optString("areaId");
        localItem.areaName = json.optString("areaName");
        localItem.openTime = json.optString("openTime");
        localItem.traffic = json.optString("traffic");
        localItem.usedTime = json.optString("usedTime");
        localItem.telephone = json.optString("telephone");
        localItem.cost = json.optString("cost");
        // lng and lat stay as text, and a missing key gives an empty string, so parsing them to
        // numbers must handle that case.
        localItem.lng = json.optString("lng");
        localItem.lat = json.optString("lat");
        localItem.comments = json.optString("comments");
        localItem.level = json.optString("level");
        JSONArray subItemArray = json.optJSONArray("photos");
	    if (subItemArray != null) {
	        for (int i = 0; i < subItemArray.length(); i++) {
	            String subItem = subItemArray.optString(i); 
	            localItem.photos.add(subItem);
	        }
	    }
        
	    // This reuses the array variable after the photos loop; each loop reads only its own key.
	    subItemArray = json.optJSONArray("tags");
	    if (subItemArray != null) {
	        for (int i = 0; i < subItemArray.length(); i++) {
	            String subItem = subItemArray.optString(i); 
	            localItem.tags.add(subItem);
	        }
	    }
        
        return localItem;
	}
}
