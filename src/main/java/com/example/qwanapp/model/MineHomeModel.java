/*
 * Loads the user's home page (profile, a total count and a list of travel dynamics) from the
 * server, with a file cache that holds the last successful first page. The constructor reads that
 * cache synchronously. dataServer fetches page one, overwrites the cache and replaces tdList,
 * while dataListMoreServer appends the next page of five, working out the page number from
 * tdList's size. changeBackground uploads an image file and keeps the returned URL. All requests
 * share responsePublic for the code and message, and listeners read the public fields after
 * OnMessageResponse.
 */
package com.example.qwanapp.model;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.ShareDialog;
import com.example.qwanapp.protocol.INDIGENEDETAIL;
import com.example.qwanapp.protocol.PUBLIC;
import com.example.qwanapp.protocol.TRAVELDYNAMIC;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.model.BaseModel;
import com.braneza.BeeFramework.model.BeeCallback;
import com.braneza.BeeFramework.view.ToastView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineHomeModel extends BaseModel {

	public PUBLIC  responsePublic = new PUBLIC();
	private PrintStream ps = null;
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	/**
	 * Replaced, not merged, on each successful first-page reply or cache read.
	 */
	public INDIGENEDETAIL userIndex = new INDIGENEDETAIL();
	/**
	 * Kept as the raw string from the reply; an absent key gives an empty string through
	 * optString.
	 */
	public String totalResult = "";
	/**
	 * Shared by both list requests: the first-page call clears it, the more-pages call appends to
	 * it, and its size drives the next page number.
	 */
	public ArrayList<TRAVELDYNAMIC> tdList = new ArrayList<TRAVELDYNAMIC>();
	String pkName;
	public String rootpath;
	/**
	 * Stays empty until a background upload succeeds.
	 */
	public String imageUrl = "";
	
	public MineHomeModel(Context context) {
		super(context);
		shared = context.getSharedPreferences("oauth_token", 0);
		editor = shared.edit();
		pkName = mContext.getPackageName();
		rootpath = ProtocolConst.FILEPATH;	
		
		// Runs in the constructor, so cached data is already in the fields before the caller
		// issues dataServer.
		readMineHomeDataCache();
	}
	
	public void readMineHomeDataCache() 
	{
		// This is the same path fileSave writes for the name mineHomeData, so it reads back the
		// last successful first-page reply.
		String path = rootpath + "/" + pkName + "/mineHomeData.dat";
		File f1 = new File(path);
		if (f1.exists()) {
			try {
				InputStream is = new FileInputStream(f1);
				InputStreamReader input = new InputStreamReader(is, "UTF-8");
				BufferedReader bf = new BufferedReader(input);
				// Only the first line is read, because the cache holds a single
				// JSONObject.toString() result, which contains no line breaks.
				String result = bf.readLine();
				mineHomeDataCache(result);
				bf.close();
				input.close();
				is.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Parses a cached reply the way dataServer parses a live one, but sets only res_code, shows no
	 * toast and notifies no listener. A null string, as from an empty file, is ignored. Any
	 * exception, including invalid JSON, is printed and leaves the fields filled as far as parsing
	 * got.
	 */
	public void mineHomeDataCache(String result) {
		
		if (result != null) {
			try {
				JSONObject jo = new JSONObject(result);
				responsePublic.res_code = jo.optString("code");
				if (responsePublic.res_code.equals("1")) {					
					JSONArray serviceJsonArray = jo.optJSONArray("travelDynamicList");
					tdList.clear();
					if(serviceJsonArray!=null){
						if(serviceJsonArray.length()>0){
							for (int i = 0; i < serviceJsonArray.length(); i++) {
								JSONObject serviceJsonObject = serviceJsonArray.getJSONObject(i);
								TRAVELDYNAMIC service = TRAVELDYNAMIC.fromJson(serviceJsonObject);
								tdList.add(service);
							}
						}
						
					}
					totalResult = jo.optString("totalResult");
					userIndex = INDIGENEDETAIL.fromJson(jo.optJSONObject("userInfo"));
				}				
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
		
	}
	
	/**
	 * Writes result to rootpath/pkName/name.dat, creating the folders if needed and overwriting
	 * any earlier file. If the file can't be opened, the error is printed and nothing is written;
	 * the caller gets no signal.
	 */
	public void fileSave(String result, String name){	
		
		String path = rootpath + "/" + pkName;
		File filePath = new File(path);
		if(!filePath.exists()){      //若此目录不存在，则创建之
			filePath.mkdirs();
		}
		File file = new File(filePath + "/" + name + ".dat");
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(file);
			// PrintStream reports write errors through checkError instead of throwing, so a
			// failure while printing never reaches the catch blocks below.
			ps = new PrintStream(fos);
			ps.print(result);
			ps.close();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 用户主页
	 */
	public void dataServer(){
		String url = ProtocolConst.USERINDEX;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() 
		{
    		@Override
    		public void callback(String url, JSONObject jo, AjaxStatus status) 
    		{
    			MineHomeModel.this.callback(url, jo, status);
    			if (jo == null) {
    				return;
    			}
    			try {
    				responsePublic.res_code = jo.optString("code");
    				responsePublic.res_msg = jo.optString("msg");	
    				if (responsePublic.res_code.equals("1")) 
    				{
    					// The raw success body is cached before parsing, so the next construction
    					// of this model starts from this page even if parsing below fails.
    					fileSave(jo.toString(), "mineHomeData");

    					JSONArray serviceJsonArray = jo.optJSONArray("travelDynamicList");
    					// Page one replaces the list rather than extending it, which resets the
    					// paging used by dataListMoreServer.
    					tdList.clear();
    					if(serviceJsonArray!=null){
    						if(serviceJsonArray.length()>0){
    							for (int i = 0; i < serviceJsonArray.length(); i++) {
    								JSONObject serviceJsonObject = serviceJsonArray.getJSONObject(i);
    								TRAVELDYNAMIC service = TRAVELDYNAMIC.fromJson(serviceJsonObject);
    								tdList.add(service);
    							}
    						}
    						
    					}
    					totalResult = jo.optString("totalResult");
    					userIndex = INDIGENEDETAIL.fromJson(jo.optJSONObject("userInfo"));
    					
    				}else{
    					
    					ToastView toast = new ToastView(mContext, responsePublic.res_msg + "");
    	    			toast.setGravity(Gravity.CENTER, 0, 0);
    	    			toast.show();
    				} 	
    				// Called for success and failure codes alike; a null body returns earlier, and
    				// a JSONException skips this call.
    				MineHomeModel.this.OnMessageResponse(url, jo, status);
    			} catch (JSONException e) {	
    				e.printStackTrace();
    			}
    		}
    	};


    	String userId = shared.getString("userId", ""); // userId
    	// Always page 1 with five items; later pages come from dataListMoreServer.
    	String currentPage="1"; // 起始页
    	String showCount="5"; // 条数
    			
    	Map<String, String> params = new HashMap<String, String>();   
    	params.put("userId", userId);
    	params.put("currentPage", currentPage);
    	params.put("showCount", showCount);
    	params.put("timeStamp", responsePublic.getTimeStamp());
    	params.put("token", responsePublic.getToken());
    	cb.url(url).type(JSONObject.class).params(params);    

		
    	aq.ajax(cb);
	}
	
	/**
	 * 用户主页分页加载数据接口
	 */
	public void dataListMoreServer(){
		
		String url = ProtocolConst.USERINDEX;
    	BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() 
    	{
    		@Override
    		public void callback(String url, JSONObject jo, AjaxStatus status) 
    		{
    			MineHomeModel.this.callback(url, jo, status);
    			if (jo == null) {
    				return;
    			}
    			try {

    				responsePublic.res_code = jo.optString("code");
    				responsePublic.res_msg = jo.optString("msg");	

    				if (responsePublic.res_code.equals("1")) 
    				{
    					// Appends without clearing and leaves totalResult, userIndex and the cache
    					// file as they were.
    					JSONArray serviceJsonArray = jo.optJSONArray("travelDynamicList");
    					// A missing or empty array adds nothing, so tdList's size stays the same
    					// and the next call asks for the same page again.
    					if(serviceJsonArray!=null){
    						if(serviceJsonArray.length()>0){
    							for (int i = 0; i < serviceJsonArray.length(); i++) {
    								JSONObject serviceJsonObject = serviceJsonArray.getJSONObject(i);
    								TRAVELDYNAMIC service = TRAVELDYNAMIC.fromJson(serviceJsonObject);
    								tdList.add(service);
    							}
    						}
    						
    					}
    				}else{
    					
    					ToastView toast = new ToastView(mContext, responsePublic.res_msg + "");
    	    			toast.setGravity(Gravity.CENTER, 0, 0);
    	    			toast.show();
    				} 	
    				MineHomeModel.this.OnMessageResponse(url, jo, status);
    			} catch (JSONException e) {	
    				e.printStackTrace();
    			}
    		}
    	};

    	String userId = shared.getString("userId", ""); // userId
    	// Integer division of the current size by the page size: 5 items give 5/5+1 = page 2 and
    	// 10 items give page 3, while 7 items give 7/5+1 = page 2.
    	String currentPage=""+ (tdList.size()/5 + 1); // 起始页
    	String showCount="5";
    	
    	Map<String, String> params = new HashMap<String, String>();   
    	params.put("currentPage", currentPage);
    	params.put("showCount", showCount);
    	params.put("userId", userId);
    	params.put("timeStamp", responsePublic.getTimeStamp());
    	params.put("token", responsePublic.getToken());
    	cb.url(url).type(JSONObject.class).params(params);      	
    	
    	// The dialog can't be dismissed by a touch or the back key, so it stays up until the
    	// request finishes.
    	Dialog pd = ShareDialog.dialogProgress(mContext, "正在加载...");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
    	aq.progress(pd).ajax(cb);
	}
	
	/**
	 * 更改背景图片
	 */
	 
	public void changeBackground(File file) {
		
		String url = ProtocolConst.CHANGEBG;
    	BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
    		@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
    			MineHomeModel.this.callback(url, jo, status);
    			if (jo == null) {
    				return;
    			}
    			try {
    				responsePublic.res_code = jo.optString("code");
    				responsePublic.res_msg = jo.optString("msg");			
    				if (responsePublic.res_code.equals("1")) {
    					// The new image URL is kept only on success; on failure, imageUrl keeps
    					// its earlier value.
    					imageUrl = jo.optString("imageUrl");
    					
    					// Both outcomes show the server's message, so the user sees a confirmation
    					// on success as well as on failure.
    					ToastView toast = new ToastView(mContext, responsePublic.res_msg + "");
    	    			toast.setGravity(Gravity.CENTER, 0, 0);
    	    			toast.show();
    				}else{
    					
    					ToastView toast = new ToastView(mContext, responsePublic.res_msg + "");
    	    			toast.setGravity(Gravity.CENTER, 0, 0);
    	    			toast.show();
    				} 				
    				MineHomeModel.this.OnMessageResponse(url, jo, status);
    			} catch (JSONException e) {	
    				e.printStackTrace();
    			}			
    		}
    	};		
    	String userId = shared.getString("userId", "");
    	// The map holds Object values so that the File can sit beside the string fields; it is
    	// sent under the key background.
    	Map<String, Object> params = new HashMap<String, Object>();
    	
    	params.put("userId", userId);
    	params.put("background", file);
    	
    	params.put("timeStamp", responsePublic.getTimeStamp());
    	params.put("token", responsePublic.getToken());
    	
    	cb.url(url).type(JSONObject.class).params(params);
    	
    	Dialog pd = ShareDialog.dialogProgress(mContext, "正在上传...");
    	pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
    	aq.progress(pd).ajax(cb);
    	
	}
}
