/*
 * Keeps a user's album photo list in memory, first from a cached JSON file and then from server
 * requests that refresh, page, delete and upload photos. The constructor reads photoData.dat
 * through readPhotoDataCache and photoDataCache. photoList() fetches page 1, saves the raw
 * response with fileSave and replaces the list, while photoListMore() appends the next page, which
 * it works out from the list size. Every callback stores the latest code and message in
 * responsePublic and hands the response to BaseModel through callback and OnMessageResponse. The
 * userId sent with each request comes from the oauth_token preferences that LoginModel writes.
 */
package com.example.qwanapp.model;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.ShareDialog;
import com.example.qwanapp.protocol.PHOTOLIST;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 相册相片数据请求接口类
 */
public class LifePhotoModel extends BaseModel {
	
	/**
	 * Holds the code and message of whichever response was handled last, shared by the cache
	 * reader and every callback; it also supplies the timeStamp and token request parameters.
	 */
	public PUBLIC responsePublic = new PUBLIC();
	
	/**
	 * Private preferences file oauth_token (mode 0), the same file LoginModel writes userId into.
	 */
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	private PrintStream ps = null;
	/**
	 * Replaced on a first-page load or a successful cache read, and appended to by photoListMore,
	 * whose page number depends on its size.
	 */
	public ArrayList<PHOTOLIST> photoList = new ArrayList<PHOTOLIST>(); // 相片列表对象集合
	
	public String rootpath; //缓存目录
	/**
	 * Both stay empty strings until a response or cache entry with code 1 fills them; optString
	 * also yields an empty string when the key is absent.
	 */
	public String albumCount = ""; //相册数量
	public String photoCount = ""; //相片数量
	String pkName; // 包名
	
	public LifePhotoModel(Context context) {
		super(context);
		shared = context.getSharedPreferences("oauth_token", 0);
		editor = shared.edit();
		pkName = mContext.getPackageName();
		// Must be set before readPhotoDataCache builds the cache path from rootpath and pkName.
		rootpath = ProtocolConst.FILEPATH; 
		// Fills photoList from disk during construction, so the list can hold the last saved first
		// page before any network reply.
		readPhotoDataCache();
	}
	
	 /**
     * 读取相册本地缓存
     */
    public void readPhotoDataCache(){
    	// Same path that fileSave writes when called with the name photoData.
    	String path = rootpath + "/" +pkName+"/photoData.dat";
		File f1 = new File(path);
		
		if (f1.exists()) {
			
		    InputStream is;
	         try {
	        	 is = new FileInputStream(f1);
		         InputStreamReader input = new InputStreamReader(is,"UTF-8");
		         BufferedReader bf = new BufferedReader(input);
		         
		         // Only the first line is read, which covers the whole cache because fileSave
		         // writes JSONObject.toString(), and that text has no line breaks; an empty file
		         // gives null, which photoDataCache ignores.
		         photoDataCache(bf.readLine());
		         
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
	 * 数据缓存公共方法
	 * @param result
	 */
    public void photoDataCache(String result){
    	if (result != null) {
			// Any parse failure is caught and printed, leaving the list and the counts as they
			// were.
			try {
				JSONObject jo = new JSONObject(result);
			
				responsePublic.res_code = jo.optString("code");
				
				// A cached response whose code is not 1 leaves photoList untouched, since clear()
				// runs only inside this branch.
				if (responsePublic.res_code.equals("1")) {
					
					// 缓存内容为 photoList() 保存的原始响应
					JSONArray dataJsonArray = jo.optJSONArray("albumPhotoList");
					photoList.clear();
					// A missing or empty albumPhotoList still leaves the list cleared, so the
					// restored result can be zero photos.
					if (dataJsonArray != null&&dataJsonArray.length()>0) {
	        			for (int i=0;i<dataJsonArray.length();i++) {
	        				JSONObject dataJsonObject = dataJsonArray.getJSONObject(i);
	        				PHOTOLIST data = PHOTOLIST.fromJson(dataJsonObject);
	        				photoList.add(data);
	        			}
					}
					albumCount = jo.optString("albumCount");
					photoCount = jo.optString("photoCount");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
    
    /**
     * 缓存数据
     * @param result
     * @param name
     */
    public void fileSave(String result, String name) {
		// 创建目录
		
		String path = rootpath + "/" +pkName;
		File filePath = new File(path);
		// If the directory cannot be created, opening the stream below throws
		// FileNotFoundException, which is printed and the save is skipped.
		if (!filePath.exists()){filePath.mkdirs();}
		File file = new File(filePath + "/" +name+".dat");
		try {
			// Opens without append, so each save replaces the previous contents of the file.
			FileOutputStream fos = new FileOutputStream(file);
			ps = new PrintStream(fos);
			ps.print(result);// 往文件里写入字符串
			ps.close();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
    
	/**
	 * 相册相片列表数据请求
	 */
	public void photoList() {
		String url = ProtocolConst.GETPHOTO;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				// BaseModel is told first, even for a null response; on null nothing else runs, so
				// no OnMessageResponse follows.
				LifePhotoModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}
				try {				
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					
					if (responsePublic.res_code.equals("1")) {
						// The raw response is saved before parsing, so the next construction can
						// rebuild the same list through photoDataCache.
						fileSave(jo.toString(),"photoData");//写入缓存
	        			JSONArray dataJsonArray = jo.optJSONArray("albumPhotoList");
	        			// Replaces rather than appends, because this request always asks for page
	        			// 1.
	        			photoList.clear();
	        			if (dataJsonArray != null&&dataJsonArray.length()>0) {
		        			for (int i=0;i<dataJsonArray.length();i++) {
		        				JSONObject dataJsonObject = dataJsonArray.getJSONObject(i);
		        				PHOTOLIST data = PHOTOLIST.fromJson(dataJsonObject);
		        				photoList.add(data);
		        			}
	        			}
	        			
	        			albumCount = jo.optString("albumCount");
						photoCount = jo.optString("photoCount");
					}else{
						ToastView toast = new ToastView(mContext, ""+responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					// Runs for both success and failure codes, after photoList and the counts are
					// updated, so listeners see the new state.
					LifePhotoModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		
		// Fixed first page of 10 items; photoListMore continues from the list this leaves.
		String currentPage = "1";
		String showCount = "10";
		// An empty userId is sent if no login has stored one.
		String userId = shared.getString("userId", "");
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("currentPage", currentPage);
		params.put("showCount",showCount);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		
		// No progress dialog is attached here, so this refresh does not block the screen the way
		// the other requests do.
		cb.url(url).type(JSONObject.class).params(params);
		aq.ajax(cb);
	}
	
	/**
	 * 相册相片列表上拉加载数据请求
	 */
	public void photoListMore() {
		String url = ProtocolConst.GETPHOTO;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				LifePhotoModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}
				try {				
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					
					// Appends without clearing and without writing the cache, so photoData.dat
					// keeps only the first page.
					if (responsePublic.res_code.equals("1")) {
	        			JSONArray dataJsonArray = jo.optJSONArray("albumPhotoList");
	        			
	        			if (dataJsonArray != null&&dataJsonArray.length()>0) {
		        			for (int i=0;i<dataJsonArray.length();i++) {
		        				JSONObject orderJsonObject = dataJsonArray.getJSONObject(i);
		        				PHOTOLIST incomeRecord_list_Item = PHOTOLIST.fromJson(orderJsonObject);
		        				photoList.add(incomeRecord_list_Item);
		        			}
	        			}
					}else{
						ToastView toast = new ToastView(mContext, ""+responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					LifePhotoModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		
		// Page size is 10, so integer division picks the next page: with 20 photos loaded this
		// gives 20/10+1 = 3, and with 7 it gives 0+1 = 1.
		String currentPage = "" + (photoList.size()/10 + 1);
		String showCount = "10";
		String userId = shared.getString("userId", "");
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("currentPage", currentPage);
		params.put("showCount",showCount);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		
		cb.url(url).type(JSONObject.class).params(params);
		// The dialog cannot be closed by touch or back, so the user waits until aq dismisses it
		// when the request ends.
		Dialog pd = ShareDialog.dialogProgress(mContext, "正在加载...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}
	
	/**
	 * 相册相片单个或多个删除数据请求
	 */
	public void photoDelete(String photos) {
		String url = ProtocolConst.DELETEPHOTO;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				LifePhotoModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}
				try {				
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					
					// Success and failure both show the server message; listeners can tell them
					// apart only through res_code after OnMessageResponse. photoList is not
					// changed here and updates only after another photoList() call.
					if (responsePublic.res_code.equals("1")) {
						ToastView toast = new ToastView(mContext, ""+responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						
					} else {
						ToastView toast = new ToastView(mContext, ""+responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					LifePhotoModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		
		String userId = shared.getString("userId", "");
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		// The photos string is sent unchanged as a single parameter.
		params.put("photos", photos);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		
		cb.url(url).type(JSONObject.class).params(params);
		Dialog pd = ShareDialog.dialogProgress(mContext, "请稍后...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}
	
	
	/**
	 * 相册相片单个或多个上传数据请求
	 * imageUrls 单个或多个相片文件
	 */
	public void photoUpload(ArrayList<File> imageUrls) {
		String url = ProtocolConst.UPLOADPHOTO;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				LifePhotoModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}
				try {				
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					
					// As with delete, a successful upload does not add anything to photoList.
					if (responsePublic.res_code.equals("1")) {
						ToastView toast = new ToastView(mContext, ""+responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						
					} else {
						ToastView toast = new ToastView(mContext, ""+responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					LifePhotoModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		
		String userId = shared.getString("userId", "");
		
		// Values are typed Object because imageUrls is a list of File rather than a string.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("imageUrls", imageUrls);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		
		cb.url(url).type(JSONObject.class).params(params);
		Dialog pd = ShareDialog.dialogProgress(mContext, "正在上传...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}
}
