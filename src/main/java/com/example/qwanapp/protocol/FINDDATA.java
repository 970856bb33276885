package com.example.qwanapp.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FINDDATA {
	public String targetUserId; // 目标用户编号
	public String travelDynamicId; // 旅行动态编号
	public String targetUserType; //用户类型是	int	用户类型
	public String background; //背景图片是	String	背景图片
	public String location; //目的地		String	目的地
	public String icon; //图标是	String	图标
	public String localId; //本地服务提供商编号		String	本地服务提供商编号
	public String nickname; //昵称是	String	昵称
	public String birthday; //出生日期		String	出生日期
	public String sex; //性别是	String	0-女，1-男
	public String releaseTime; //发布时间是	String	发布时间
	public String travelTime; //旅行时间是	String	旅行时间
	public String content; //动态内容是	String	动态内容
	public String travelContent; //动态一级内容是	String	动态一级内容
	public String commentCount; //评论数是	String	评论数
	public String pageView; //阅读数是	String	阅读数
	public String admireCount; //点赞数是	String	点赞数
	public String totalResult; //总评论数是	String	总评论数
	public String provinceId; //省编号		String	省编号
	public String cityId; //市编号		String	市编号
	public String areaId; //区县编号		String	区县编号
	public String areaName;
	public ArrayList<String> travelTags = new ArrayList<String>(); //旅行标签	是	List<String>	旅行标签
	public ArrayList<String> imageList = new ArrayList<String>(); //列表	是	List<String>	列表
	public ArrayList<ADMIRE> admireList = new ArrayList<ADMIRE>(); //点赞列表
	
	/**
	 * Returns null only for a null argument. Scalar fields default to empty strings; travelTags,
	 * imageList and admireList stay empty, never null, when their keys are absent.
	 */
	public static FINDDATA fromJson(JSONObject json) throws JSONException {
	    if (json == null) {
	        return null;
	    }
	    FINDDATA localItem = new FINDDATA();
		localItem.targetUserId = json.optString("targetUserId");
		localItem.travelDynamicId = json.optString("travelDynamicId");
		// targetUserType is read as text even when the server sends a number, so comparisons must
		// use its string form, for example "1".
		localItem.targetUserType = json.optString("targetUserType");
		localItem.background = json.optString("background");
		localItem.location = json.optString("location");
		localItem.icon = json.optString("icon");
		localItem.localId = json.optString("localId");
		localItem.nickname = json.optString("nickname");
		localItem.birthday = json.optString("birthday");
		// sex stays the raw code, for example "0" or "1"; an absent key gives an empty string,
		// which matches neither.
		localItem.sex = json.optString("sex");
		localItem.releaseTime = json.optString("releaseTime");
		localItem.travelTime = json.optString("travelTime");
		localItem.content = json.optString("content");
		localItem.travelContent = json.optString("travelContent");
		localItem.commentCount = json.optString("commentCount");
		localItem.pageView = json.optString("pageView");
		localItem.admireCount = json.optString("admireCount");
		localItem.totalResult = json.optString("totalResult");
		localItem.provinceId = json.optString("provinceId");
		localItem.cityId = json.optString("cityId");
		localItem.areaId = json.optString("areaId");
		localItem.areaName = json.optString("areaName");
	    JSONArray subItemArray = json.optJSONArray("travelTags");
	    if (subItemArray != null) {
	        for (int i = 0; i < subItemArray.length(); i++) {
	            // A JSON null element becomes an empty string, so an entry is kept rather than
	            // dropped.
	            String subItem = subItemArray.optString(i); 
	            localItem.travelTags.add(subItem);
	        }
	    }
	    
	    subItemArray = json.optJSONArray("imageList");
	    if (subItemArray != null) {
	        for (int i = 0; i < subItemArray.length(); i++) {
	            String subItem = subItemArray.optString(i); 
	            localItem.imageList.add(subItem);
	        }
	    }
	    
	    subItemArray = json.optJSONArray("admireList");
	    if (subItemArray != null) {
	        for (int i = 0; i < subItemArray.length(); i++) {
	            // Unlike the string lists above, a non-object element here throws JSONException
	            // and aborts the whole parse.
	            JSONObject json2 = subItemArray.getJSONObject(i);
	            ADMIRE subItem = ADMIRE.fromJson(json2);
	            localItem.admireList.add(subItem);
	        }
	    }
	    
	    return localItem;
	}
}
