package com.example.qwanapp.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HOMEMEILI {
	public String localId; //本地服务提供商编号	是	String	本地服务提供商编号
    public String icon; //图标	是	String	图标
    public String serviceCity; //服务城市	是	String	服务城市
    public String serviceCityDesc; //服务城市名称	是	String	服务城市名称
    public String nickname; //昵称	是	String	昵称
    public String feature; //特长	是	String	特长
    public String localDescription; //形象照描述	否	String	形象照描述
    public String specialTag; //特殊标签	是	String	特殊标签
    public String grade; //等级	是	String	等级
    public String age; //年龄	是	String	年龄
    public String description; //描述	是	String	描述
    public String images; //图集	是	String[]	图集
    public String sex; //性别	是	String	1-男，0-女
    public ArrayList<String> tags = new ArrayList<String>(); //描述	是	Java.util.List<String>	服务标签Id列表
	
	/**
	 * Returns null only for a null argument. Scalars default to empty strings and tags stays an
	 * empty list when absent.
	 */
	public static HOMEMEILI fromJson(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        HOMEMEILI localItem = new HOMEMEILI ();
        localItem.localId = json.optString("localId");
        localItem.icon = json.optString("icon");
        localItem.serviceCity = json.optString("serviceCity");
        localItem.serviceCityDesc = json.optString("serviceCityDesc");
        localItem.nickname = json.optString("nickname");
        localItem.feature = json.optString("feature");
        localItem.localDescription = json.optString("localDescription");
        localItem.specialTag = json.optString("specialTag");
        localItem.grade = json.optString("grade");
        localItem.age = json.optString("age");
        localItem.description = json.optString("description");
        // images is read with optString, so if the server sends an array it arrives as its JSON
        // text rather than as a list.
        localItem.images = json.optString("images");
        localItem.sex = json.optString("sex");
        
        JSONArray subItemArray = json.optJSONArray("tags");
	    if (subItemArray != null) {
	        for (int i = 0; i < subItemArray.length(); i++) {
	            // A null element is stored as an empty string, keeping list positions aligned with
	            // the JSON.
	            String subItem = subItemArray.optString(i); 
	            localItem.tags.add(subItem);
	        }
	    }
	    return localItem;
	}
}
