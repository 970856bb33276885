/*
 * Fetches scenic spot lists, scenic spot details and map scenic lists from a server, and parses
 * the JSON replies into public lists and objects that callers read once OnMessageResponse fires.
 * The constructor reloads the last successful first-page list reply from a .dat file under
 * rootpath and the package name. scenicSpotListServer writes each new successful reply back to
 * that file through fileSave, so the cache parser and the network parser fill the same fields.
 * Each request method builds a parameter map with paging, area values from the "quwanCity"
 * preferences, a timestamp and a token, then sends it through aq behind a progress dialog. The
 * "More" methods append to a list and derive their page number from its current size, so they rely
 * on an earlier first-page call; every reply overwrites responsePublic.
 */
package com.example.qwanapp.model;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.ShareDialog;
import com.example.qwanapp.protocol.HOMEMEILI;
import com.example.qwanapp.protocol.PUBLIC;
import com.example.qwanapp.protocol.SCENIC;
import com.example.qwanapp.protocol.SCENICLIST;
import com.example.qwanapp.protocol.SCENICSPOT;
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

public class ScenicSpotModel extends BaseModel
{
	/**
	 * Holds the code and message of the latest reply or cache read, and also supplies the
	 * timeStamp and token values placed in every request.
	 */
	public PUBLIC responsePublic = new PUBLIC();
	
	/**
	 * Reassigned on each fileSave call, so it only ever refers to the stream of the most recent
	 * write.
	 */
	private PrintStream ps = null;	
	
	/**
	 * Replaced by a cache read or a first-page list reply, and appended to by
	 * scenicSpotListMoreServer, whose page number is computed from this list's size.
	 */
	public ArrayList<SCENICSPOT> scenicspots = new ArrayList<SCENICSPOT>();
	/**
	 * tags, types and names are cleared and refilled only by the cache parser and the first-page
	 * list reply; the "more" request leaves them untouched.
	 */
	public ArrayList<String> tags = new ArrayList<String>();
	public ArrayList<String> types = new ArrayList<String>();
	public ArrayList<String> names = new ArrayList<String>();
	/**
	 * Copied from the reply's "totalResult" field; optString makes it "" when the field is
	 * missing.
	 */
	public String totalResult = "";
	
	/**
	 * Replaced by each successful detail reply.
	 */
	public SCENICSPOT scenicspot = new SCENICSPOT();
	/**
	 * Entries from every successful detail reply are appended, and nothing in this class clears
	 * the list, so a model reused for several details holds all of their entries together.
	 */
	public ArrayList<HOMEMEILI> locals = new ArrayList<HOMEMEILI>();
	
	/**
	 * Taken from the last parsed map scenic page.
	 */
	public String totalCount = "";
	/**
	 * Holds only the most recent map page parsed; the accumulated items live in scenics.
	 */
	public SCENICLIST sceniclist = new SCENICLIST();
	/**
	 * Cleared by getMapScenicList and appended by getMapScenicMoreList; its size gives the next
	 * map page number.
	 */
	public ArrayList<SCENIC> scenics = new ArrayList<SCENIC>();
	
	/**
	 * "oauth_token" preferences, read here only for userId in the detail request.
	 */
	private SharedPreferences shared;
	/**
	 * "quwanCity" preferences, read for areaId, longitude and latitude.
	 */
	private SharedPreferences shared1;
	
	/**
	 * pkName and rootpath together form the directory of the cache file, rootpath/pkName.
	 */
	String pkName;
	public String  rootpath;
	
	public ScenicSpotModel(Context context) 
	{
		super(context);
		
		shared = context.getSharedPreferences("oauth_token",
				Context.MODE_PRIVATE);
		shared1 = context.getSharedPreferences("quwanCity",
				Context.MODE_PRIVATE);
		
		 this.pkName = mContext.getPackageName();
			this.rootpath=ProtocolConst.FILEPATH;
			
	   // Must run after pkName and rootpath are set, because the cache path is built from both
	   // fields.
	   readScenicSpotDataCache();
	}

	/**
	 * Reads only the first line of the cache file, which is enough because fileSave writes
	 * jo.toString() as a single line with no line break. A missing file does nothing, and an I/O
	 * error is printed while the lists keep whatever they already held.
	 */
	public void readScenicSpotDataCache(){//读数据

	     File f1 = new File(rootpath+"/"+pkName+"/scenicSpotData.dat");
		    if (f1.exists()) {

			        try{

			        	InputStream is = new FileInputStream(f1);
			            InputStreamReader input = new InputStreamReader(is, "UTF-8");
			            BufferedReader bf = new BufferedReader(input);
			         
			            // An empty file gives a null line, which scenicSpotDataCache ignores.
			            String readLine = bf.readLine();	
			            scenicSpotDataCache(readLine);
			            
			            bf.close();
			            input.close();   //关闭输入流
			            is.close();
			            
			        }catch (FileNotFoundException e) {
			            e.printStackTrace();
			        }catch (UnsupportedEncodingException e) {
			            e.printStackTrace();
			        }catch(IOException e) {
			            e.printStackTrace();
			        }
		    }
	}
	
	/**
	 * Parses a saved reply with the same layout as the success branch of scenicSpotListServer, but
	 * sets no res_msg, shows no toast and notifies no listener. Any exception is printed, so a
	 * parse error partway through leaves the lists that were already reached refreshed and the
	 * later ones as they were.
	 */
	public void scenicSpotDataCache(String readLine){//数据解析
	
		try {
			if (readLine != null){
				 String jsonStr = readLine;
				 JSONObject jo = new JSONObject(jsonStr);
				 
				 responsePublic.res_code = jo.optString("code");
				 
				 // Only a code of "1" fills the fields; any other code leaves them unchanged.
				 if (responsePublic.res_code.equals("1")){
					 
					 JSONArray dataJsonArray = jo.optJSONArray("senicSpotList");
					 // Cleared before the null check, so an absent or empty array leaves the list
					 // empty instead of holding old items.
					 scenicspots.clear();
					 if (dataJsonArray != null && dataJsonArray.length() > 0) 
					 {
								for (int i = 0; i < dataJsonArray.length(); i++) 
								{
									JSONObject jsonObject = dataJsonArray.getJSONObject(i);
									SCENICSPOT list_Item= SCENICSPOT.fromJson(jsonObject);
									scenicspots.add(list_Item);
								}
							}
					 
					 JSONArray subItemArray1 = jo.optJSONArray("types");
					 types.clear();
					 if (subItemArray1 != null && subItemArray1.length() > 0) 
					 {
						 for (int i = 0; i < subItemArray1.length(); i++) 
						 {
							     String subItem= subItemArray1.optString(i);
							     types.add(subItem);
						 }
					 }
					 
					 JSONArray subItemArray2 = jo.optJSONArray("tags");
					 tags.clear();
					 if (subItemArray2 != null && subItemArray2.length() > 0) 
					 {
						  for (int i = 0; i < subItemArray2.length(); i++) 
						  {
							   String subItem1= subItemArray2.optString(i);
							   tags.add(subItem1);
						  }
					 }
					 
					 
					 JSONArray subItemArray3 = jo.optJSONArray("names");
					 names.clear();
					 if (subItemArray3 != null && subItemArray3.length() > 0) 
					 {
						  for (int i = 0; i < subItemArray3.length(); i++) 
						  {
							   String subItem2 = subItemArray3.optString(i);
							   names.add(subItem2);
						  }
					 }
					 
					 totalResult = jo.optString("totalResult");
				 }
			 }
			
		} catch (Exception e) { 
			e.printStackTrace();
		}
	}
	
	/**
	 * Creates the directory rootpath/pkName if it is missing, then writes result to name.dat
	 * there. For example, the name "scenicSpotData" gives rootpath/pkName/scenicSpotData.dat, the
	 * same file readScenicSpotDataCache reads. Errors are printed and not rethrown.
	 */
	public void fileSave(String result,String name) {						//把数据保存到文件
	  	
	    String filepath = rootpath+"/"+pkName;
	    File filePath = new File(filepath);
        
        if(!filePath.exists())
        {
        	filePath.mkdirs();
        }
        
        String filenameTemp = filepath+"/"+name+".dat";				//保存路径
        File file = new File(filenameTemp);
                
        FileOutputStream fos = null;
   	    try {
   		   // The stream opens without the append flag, so each save replaces the previous file
   		   // contents.
   		   fos = new FileOutputStream(file);
   		 
   		   ps = new PrintStream(fos);
   		     
   		   ps.print(result);//往文件里写入字符串        	  
   		     
   		   ps.close();
   		   fos.close();
   		     
   	     } catch (FileNotFoundException e) {
   		      e.printStackTrace();
   	     } catch (IOException e) {
   		      e.printStackTrace();
   	     }       
     }
	
	/**
	 * Requests page 1 of the scenic spot list, 5 items per page, filtered by type, tag and keyword
	 * for the stored areaId, which is "" when no area has been saved. On success it replaces
	 * scenicspots, types, tags and names.
	 */
	public void scenicSpotListServer(String type,String tag,String keyword)
	{
		 String url = ProtocolConst.SCENICSPOT;		 
	     BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() 
		 {		      
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) 
			{
				// The base callback runs first, before jo is read. A null jo ends the callback
				// there, without parsing or notifying listeners.
				ScenicSpotModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}
				
				try 
				{
					
					 
					 responsePublic.res_code = jo.optString("code");
					 responsePublic.res_msg = jo.optString("msg");
					 
					 if (responsePublic.res_code.equals("1"))
					 {
						 //缓存到本地
						 String result = jo.toString();
						 // The raw reply is saved before any parsing, so the cache keeps the whole
						 // reply even if parsing fails further on.
						 fileSave(result,"scenicSpotData");
						 
						 JSONArray dataJsonArray = jo.optJSONArray("senicSpotList");
						 scenicspots.clear();
						 if (dataJsonArray != null && dataJsonArray.length() > 0) 
						 {
									for (int i = 0; i < dataJsonArray.length(); i++) 
									{
										JSONObject jsonObject = dataJsonArray.getJSONObject(i);
										SCENICSPOT list_Item= SCENICSPOT.fromJson(jsonObject);
										scenicspots.add(list_Item);
									}
								}
						 
						 JSONArray subItemArray1 = jo.optJSONArray("types");
						 types.clear();
						 if (subItemArray1 != null && subItemArray1.length() > 0) 
						 {
							 for (int i = 0; i < subItemArray1.length(); i++) 
							 {
								     String subItem= subItemArray1.optString(i);
								     types.add(subItem);
							 }
						 }
						 
						 JSONArray subItemArray2 = jo.optJSONArray("tags");
						 tags.clear();
						 if (subItemArray2 != null && subItemArray2.length() > 0) 
						 {
							  for (int i = 0; i < subItemArray2.length(); i++) 
							  {
								   String subItem1= subItemArray2.optString(i);
								   tags.add(subItem1);
							  }
						 }
						 
						 
						 JSONArray subItemArray3 = jo.optJSONArray("names");
						 names.clear();
						 if (subItemArray3 != null && subItemArray3.length() > 0) 
						 {
							  for (int i = 0; i < subItemArray3.length(); i++) 
							  {
								   String subItem2 = subItemArray3.optString(i);
								   names.add(subItem2);
							  }
						 }
						 
						 totalResult = jo.optString("totalResult");
					 }
					 else
					 {
						 // On a non-"1" code the server message is shown as a centered toast, and
						 // the lists keep their previous contents.
						 ToastView toast = new ToastView(mContext, ""+responsePublic.res_msg);
	  					 toast.setGravity(Gravity.CENTER, 0, 0); 
	  					 toast.show();
					 }
					 
					
					 
					 // Listeners are told for both success and failure codes, but a JSONException
					 // from getJSONObject skips this call, because the catch handles it first.
					 ScenicSpotModel.this.OnMessageResponse(url, jo, status);
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		  };
		  // The page size of 5 must match the divisor used in scenicSpotListMoreServer to compute
		  // the next page.
		  String currentPage = "1";
		  String showCount = "5";
		  String areaId = shared1.getString("areaId","");
		  
	      Map<String, String> params = new HashMap<String, String>();
	      params.put("type",type);
	      params.put("tag",tag);
	      params.put("keyword", keyword);
	      params.put("areaId", areaId);	  	      
	      params.put("currentPage",currentPage);
	      params.put("showCount",showCount);	      
	      params.put("timeStamp",responsePublic.getTimeStamp());
   		  params.put("token",responsePublic.getToken());
	      cb.url(url).type(JSONObject.class).params(params);
	      Dialog pd = ShareDialog.dialogProgress(mContext, "请稍后...");
   	      pd.setCanceledOnTouchOutside(false);
   	      pd.setCancelable(false);
   	      aq.progress(pd).ajax(cb);
	}
	
	/**
	 * Fetches the next page of the same list and appends it to scenicspots without touching types,
	 * tags or names. Callers should pass the same filters used for the first page, because only
	 * the list size carries the paging state.
	 */
	public void scenicSpotListMoreServer(String type,String tag,String keyword)
	{
		 String url = ProtocolConst.SCENICSPOT;		 
	     BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() 
		 {		      
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) 
			{
				ScenicSpotModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}
				
				try 
				{
					 
					 responsePublic.res_code = jo.optString("code");
					 responsePublic.res_msg = jo.optString("msg");
					 
					 if (responsePublic.res_code.equals("1"))
					 {
						 JSONArray dataJsonArray = jo.optJSONArray("senicSpotList");
						 // No clear here, so the new page is added after the items already held.
						 if (dataJsonArray != null && dataJsonArray.length() > 0) 
						 {
									for (int i = 0; i < dataJsonArray.length(); i++) 
									{
										JSONObject jsonObject = dataJsonArray.getJSONObject(i);
										SCENICSPOT list_Item= SCENICSPOT.fromJson(jsonObject);
										scenicspots.add(list_Item);
									}
								}
					 }
					 else
					 {
						 ToastView toast = new ToastView(mContext, ""+responsePublic.res_msg);
	  					 toast.setGravity(Gravity.CENTER, 0, 0); 
	  					 toast.show();
					 }
						 
					
					 
					 ScenicSpotModel.this.OnMessageResponse(url, jo, status);
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		  };
		  
		  // Integer division turns the current count into the next page number; for example, 10
		  // items give 10/5+1 = 3, and 0 items give page 1.
		  String currentPage = (scenicspots.size()/5+1)+""; 
		  String showCount = "5";
		  String areaId = shared1.getString("areaId","");
		  
	      Map<String, String> params = new HashMap<String, String>();
	      params.put("type",type);
	      params.put("tag",tag);
	      params.put("keyword", keyword);
	      params.put("areaId", areaId);
	      params.put("currentPage",currentPage);
	      params.put("showCount",showCount);	      
	      params.put("timeStamp",responsePublic.getTimeStamp());
   		  params.put("token",responsePublic.getToken());
	      cb.url(url).type(JSONObject.class).params(params);
	      Dialog pd = ShareDialog.dialogProgress(mContext, "正在加载...");
   	      pd.setCanceledOnTouchOutside(false);
   	      pd.setCancelable(false);
   	      aq.progress(pd).ajax(cb);
	}
	
	/**
	 * Loads one scenic spot by id, sending the stored userId, which is "" when none is saved. On
	 * success it replaces scenicspot and appends the local entries to locals.
	 */
	public void scenicSpotDetailServer(String scenicSpotId)
	{
		 String url = ProtocolConst.SCENICSPOTDETAIL;		 
	     BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() 
		 {		      
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) 
			{
				ScenicSpotModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}
				
				try 
				{
					 
					 responsePublic.res_code = jo.optString("code");
					 responsePublic.res_msg = jo.optString("msg");
					 
					 if (responsePublic.res_code.equals("1"))
					 {
						 
						 scenicspot = SCENICSPOT.fromJson(jo.optJSONObject("scenicSpot"));
						 
						 // The "localList" entries are appended without clearing locals first.
						 JSONArray dataJsonArray = jo.optJSONArray("localList");
						 
						 if (dataJsonArray != null && dataJsonArray.length() > 0) 
						 {
									for (int i = 0; i < dataJsonArray.length(); i++) 
									{
										JSONObject jsonObject = dataJsonArray.getJSONObject(i);
										HOMEMEILI list_Item= HOMEMEILI.fromJson(jsonObject);
										locals.add(list_Item);
									}
								}
						 
					 }
					 else
					 {
						 ToastView toast = new ToastView(mContext, ""+responsePublic.res_msg);
	  					 toast.setGravity(Gravity.CENTER, 0, 0); 
	  					 toast.show();
					 }
					 					 
					 ScenicSpotModel.this.OnMessageResponse(url, jo, status);
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		  };
		  String userId = shared.getString("userId","");
		  
	      Map<String, String> params = new HashMap<String, String>();
	      params.put("userId",userId);
	      params.put("scenicSpotId",scenicSpotId);
	      params.put("timeStamp",responsePublic.getTimeStamp());
   		  params.put("token",responsePublic.getToken());
	      cb.url(url).type(JSONObject.class).params(params);
	      Dialog pd = ShareDialog.dialogProgress(mContext, "请稍后...");
   	      pd.setCanceledOnTouchOutside(false);
   	      pd.setCancelable(false);
   	      aq.progress(pd).ajax(cb);
	}
	
	/**
	 * Requests page 1 of the map scenic list, 10 items per page, for the stored area sent as
	 * serviceCity together with the saved coordinates. On success it replaces scenics and
	 * totalCount.
	 */
	public void getMapScenicList()
	{
		 String url = ProtocolConst.MAPSCENIC;		 
	     BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() 
		 {		      
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) 
			{
				ScenicSpotModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}
				
				try 
				{
					 
					 responsePublic.res_code = jo.optString("code");
					 responsePublic.res_msg = jo.optString("msg");
					 
					 if (responsePublic.res_code.equals("1"))
					 {						 
						 JSONObject dataJSONObject = jo.optJSONObject("data");
						 // Cleared before the data check, so a success reply with no "data" object
						 // leaves the list empty.
						 scenics.clear();
						 if (dataJSONObject != null )
						 {	 
							// The parsed page is kept in sceniclist, and its items are copied one
							// by one into scenics.
							sceniclist = SCENICLIST.fromJson(dataJSONObject);	
							if(sceniclist.scenicList != null && sceniclist.scenicList.size()>0) {
								for(int i=0;i<sceniclist.scenicList.size();i++)
								{
									scenics.add(sceniclist.scenicList.get(i));
								}
							}
							
							totalCount = sceniclist.totalCount;
						}
					 }
					 else
					 {
						 ToastView toast = new ToastView(mContext, ""+responsePublic.res_msg);
	  					 toast.setGravity(Gravity.CENTER, 0, 0); 
	  					 toast.show();
					 }
						 
					
					 
					 ScenicSpotModel.this.OnMessageResponse(url, jo, status);
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		  };
		  
		  String currentPage = "1";
		  String showCount = "10";
		  
		  String areaId = shared1.getString("areaId", "");
	      String lng = shared1.getString("longitude", "");
   		  String lat = shared1.getString("latitude", "");
   		  
   		// If either stored coordinate equals the string form of Double.MIN_VALUE, both are
   		// blanked, so lng and lat are never sent one without the other; missing preferences
   		// already default both to "".
   		if ((Double.MIN_VALUE+"").equals(lng) || (Double.MIN_VALUE+"").equals(lat)) {
   			lng = "";
   			lat = "";
		}
		  
	      Map<String, String> params = new HashMap<String, String>();
	      params.put("serviceCity",areaId);
	      params.put("lng",lng);
	      params.put("lat",lat);
	      params.put("currentPage",currentPage);
	      params.put("showCount",showCount);
	      params.put("timeStamp",responsePublic.getTimeStamp());
   		  params.put("token",responsePublic.getToken());	  
	      cb.url(url).type(JSONObject.class).params(params);
	      Dialog pd = ShareDialog.dialogProgress(mContext, "请稍后...");
   	      pd.setCanceledOnTouchOutside(false);
   	      pd.setCancelable(false);
   	      aq.progress(pd).ajax(cb);
	}
	
	/**
	 * Fetches the next map page and appends its items to scenics. It also replaces sceniclist and
	 * totalCount with the values from that page.
	 */
	public void getMapScenicMoreList()
	{
		 String url = ProtocolConst.MAPSCENIC;		 
	     BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() 
		 {		      
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) 
			{
				ScenicSpotModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}
				
				try 
				{
					 
					 responsePublic.res_code = jo.optString("code");
					 responsePublic.res_msg = jo.optString("msg");
					 
					 if (responsePublic.res_code.equals("1"))
					 {						 
						 // Unlike getMapScenicList, scenics is not cleared here, so the items
						 // accumulate across pages.
						 JSONObject dataJSONObject = jo.optJSONObject("data");						 
						 if (dataJSONObject != null )
						 {	 
							sceniclist = SCENICLIST.fromJson(dataJSONObject);	
							if(sceniclist.scenicList != null && sceniclist.scenicList.size()>0) {
								for(int i=0;i<sceniclist.scenicList.size();i++)
								{
									scenics.add(sceniclist.scenicList.get(i));
								}
							}
							
							totalCount = sceniclist.totalCount;
						}
					 }
					 else
					 {
						 ToastView toast = new ToastView(mContext, ""+responsePublic.res_msg);
	  					 toast.setGravity(Gravity.CENTER, 0, 0); 
	  					 toast.show();
					 }
					
					 
					 ScenicSpotModel.this.OnMessageResponse(url, jo, status);
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		  };
		  
		  // The page number comes from the items already held: for example, 20 items give 20/10+1
		  // = 3. The divisor must stay equal to showCount.
		  String currentPage = (scenics.size()/10+1)+"";
		  String showCount = "10";
		  
		  String areaId = shared1.getString("areaId", "");
	      String lng = shared1.getString("longitude", "");
   		  String lat = shared1.getString("latitude", "");
   		  
   		// The same coordinate check as in getMapScenicList, so both requests send matching
   		// location values.
   		if ((Double.MIN_VALUE+"").equals(lng) || (Double.MIN_VALUE+"").equals(lat)) {
   			lng = "";
   			lat = "";
		}
		  
	      Map<String, String> params = new HashMap<String, String>();
	      params.put("serviceCity",areaId);
	      params.put("lng",lng);
	      params.put("lat",lat);
	      params.put("currentPage",currentPage);
	      params.put("showCount",showCount);
	      params.put("timeStamp",responsePublic.getTimeStamp());
   		  params.put("token",responsePublic.getToken());	  
	      cb.url(url).type(JSONObject.class).params(params);
	      Dialog pd = ShareDialog.dialogProgress(mContext, "请稍后...");
   	      pd.setCanceledOnTouchOutside(false);
   	      pd.setCancelable(false);
   	      aq.progress(pd).ajax(cb);
	}
	
}
