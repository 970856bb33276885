/*
 * Loads the signed-in user's notification list and keeps the first page on disk, so a list can be
 * shown before the network answers. The constructor reads that cached JSON through
 * readUserNotifyDataCache. dataServer fetches page 1, overwrites the cache via fileSave and
 * replaces notifies, while dataMoreServer asks for the next page and appends to the same list.
 * Both requests write the shared responsePublic, notifylist and totalResult fields, and a listener
 * is told about a handled response through OnMessageResponse.
 */
package com.example.qwanapp.model;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.ShareDialog;
import com.example.qwanapp.protocol.NOTIFY;
import com.example.qwanapp.protocol.NOTIFYLIST;
import com.example.qwanapp.protocol.PUBLIC;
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

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyModel extends BaseModel{
	/**
	 * Preferences file "oauth_token"; its "userId" entry identifies whose notifications are
	 * requested, with an empty string sent when none is stored.
	 */
	private SharedPreferences shared;
	
	public PUBLIC responsePublic = new PUBLIC();
	private PrintStream ps = null;
	public String rootpath;
	/**
	 * Holds totalCount from the last successfully parsed response or cache, and stays "" until one
	 * arrives.
	 */
	public String totalResult = "";
	public NOTIFYLIST notifylist = new NOTIFYLIST();
	/**
	 * Accumulated list across pages; its size also drives the page number that dataMoreServer asks
	 * for.
	 */
	public ArrayList<NOTIFY> notifies = new ArrayList<NOTIFY>();
	String pkName;
	public NotifyModel(Context context){
		super(context);
		shared=context.getSharedPreferences("oauth_token", Context.MODE_PRIVATE);
		pkName = mContext.getPackageName();
		rootpath = ProtocolConst.FILEPATH;
		// Runs last because it needs rootpath and pkName set just above.
		readUserNotifyDataCache();
	}
	
	
	public void readUserNotifyDataCache(){
		// Must match the name and location fileSave uses when dataServer calls it with
		// "notifyData", or the cache written after a fetch would never be read back.
		String path = rootpath+"/"+pkName+"/"+"notifyData.dat";
		File f1= new File(path);		
		if(f1.exists()){
			try {
				InputStream is = new FileInputStream(f1);
				InputStreamReader input = new InputStreamReader(is,"UTF-8");
				BufferedReader bf = new BufferedReader(input);
				// Only the first line is read, which is enough because the cache holds
				// JSONObject.toString output written without line breaks; an empty file yields
				// null, which userNotifyDataCache ignores.
				String str =bf.readLine();
				userNotifyDataCache(str);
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
	public void userNotifyDataCache(String result){
		if(result!=null){
			try {
				JSONObject jo = new JSONObject(result);
				responsePublic.res_code = jo.optString("code");
				// Only a code of "1" changes the list, so any other cached code leaves notifies as
				// it was.
				if(responsePublic.res_code.equals("1")){
					JSONObject dataJSONObject = jo.optJSONObject("data");
					// Cleared before the data check, so a "1" response without a "data" object
					// leaves the list empty.
					notifies.clear();
					if(dataJSONObject!=null){
						notifylist =NOTIFYLIST.fromJson(dataJSONObject); 
	              		if(notifylist.notifyList!=null && notifylist.notifyList.size()>0){
		              		for(int i=0;i<notifylist.notifyList.size();i++){
		              			notifies.add(notifylist.notifyList.get(i));
		            		}
	           			}
	              		totalResult =  notifylist.totalCount;
					}
				}
				
	           						
	        } catch (Exception e) {
                e.printStackTrace();
            }
		}		
	}
	public void fileSave(String result, String name) {
		String path=rootpath+"/"+pkName; 
		File filePath = new File(path);
		if (!filePath.exists()) {
			// Creates any missing parent folders so the FileOutputStream below can open the file.
			filePath.mkdirs();
		}
		File file=new File(filePath+"/"+name+".dat");
		FileOutputStream fos;
		try {
			// Opening the stream truncates an existing file, so each save replaces the previous
			// cache.
			fos = new FileOutputStream(file);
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
	
	
	public void dataServer(){  
		String url = ProtocolConst.NOTIFY;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>(){
			@Override
            public void callback(String url,JSONObject jo, AjaxStatus status) {
	       		NotifyModel.this.callback(url, jo, status);
	       		// The base callback has already run, but on a null body listeners get no
	       		// OnMessageResponse.
	       		if(jo == null){
	       			return;
	       		}
	       		try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if(responsePublic.res_code.equals("1")){
						// The raw response is saved before parsing, so the cache holds exactly
						// what the server sent for page 1.
						fileSave(jo.toString(),"notifyData");
						JSONObject dataJSONObject = jo.optJSONObject("data");
						// A fresh first page replaces everything, including items appended by
						// dataMoreServer.
						notifies.clear();
						if(dataJSONObject!=null){
							notifylist =NOTIFYLIST.fromJson(dataJSONObject); 
		              		if(notifylist.notifyList!=null && notifylist.notifyList.size()>0){
			              		for(int i=0;i<notifylist.notifyList.size();i++){
			              			notifies.add(notifylist.notifyList.get(i));
			            		}
		           			}
		              		totalResult = notifylist.totalCount;
						}
					} else{
						ToastView toast = new ToastView(NotifyModel.this.mContext,""+responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();	
					}
					
					// Reached for success and error codes alike; only a JSONException skips it.
					NotifyModel.this.OnMessageResponse(url, jo, status); 
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
        };
        String userId = shared.getString("userId", "");
		// Always the first page of ten, matching the page size dataMoreServer assumes.
		String currentPage = "1";
		String showCount = "10";
        Map<String, String> params=new HashMap<String, String>();
		params.put("userId", userId);
		params.put("currentPage", currentPage);
        params.put("showCount", showCount);
		params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());
        cb.url(url).type(JSONObject.class).params(params);
        aq.ajax(cb); 
	}
	public void dataMoreServer(){  
		String url = ProtocolConst.NOTIFY;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>(){
			@Override
            public void callback(String url,JSONObject jo, AjaxStatus status) {
	       		NotifyModel.this.callback(url, jo, status);
	       		if(jo == null){
	       			return;
	       		}
	       		try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					// Unlike dataServer, pages fetched here are neither cached nor cleared first,
					// so results are appended.
					if(responsePublic.res_code.equals("1")){
						JSONObject dataJSONObject = jo.optJSONObject("data");
						if(dataJSONObject!=null){
							notifylist =NOTIFYLIST.fromJson(dataJSONObject); 
		              		if(notifylist.notifyList!=null && notifylist.notifyList.size()>0){
			              		for(int i=0;i<notifylist.notifyList.size();i++){
			              			notifies.add(notifylist.notifyList.get(i));
			            		}
		           			}
		              		totalResult = notifylist.totalCount;
						}
					} else{
						ToastView toast = new ToastView(NotifyModel.this.mContext,""+responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();	
					}
					
					NotifyModel.this.OnMessageResponse(url, jo, status); 
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
        };
        String userId = shared.getString("userId", "");
		// Integer division maps the list size to the next page, e.g. 10 items give 10/10+1 = 2 and
		// 25 items give 25/10+1 = 3.
		String currentPage = ""+ (notifies.size()/10+1);
		String showCount = "10";
        Map<String, String> params=new HashMap<String, String>();
		params.put("currentPage", currentPage);
        params.put("showCount", showCount);
        params.put("userId", userId);
		params.put("timeStamp", responsePublic.getTimeStamp());
        params.put("token", responsePublic.getToken());
        cb.url(url).type(JSONObject.class).params(params);
        // Non-cancellable progress dialog passed to aq.progress, so the user cannot dismiss it by
        // tapping outside or pressing back while the page loads.
        Dialog pd = ShareDialog.dialogProgress(mContext,"请稍后...");
  	    pd.setCanceledOnTouchOutside(false);
  	    pd.setCancelable(false);
  	    aq.progress(pd).ajax(cb); 
	}
}
