/*
 * Fetches travel-line lists and details from the server through the BeeFramework ajax query and
 * keeps the parsed results in public fields, which the screen reads once OnMessageResponse fires.
 * There are two groups of calls: the general selection list with its detail, and one local user's
 * line list with its detail. The first page of the general list is written to
 * selectionListData.dat and read back in the constructor, so a list is in place before any network
 * reply arrives. The "more" methods append to the same lists that the first-page methods clear,
 * and they work out the page number from the current list size. Every request sends userId from
 * the "oauth_token" preferences, plus timeStamp and token taken from responsePublic.
 */
package com.example.qwanapp.model;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.ShareDialog;
import com.example.qwanapp.protocol.LOCALSELECTION;
import com.example.qwanapp.protocol.LOCALSELECTIONLIST;
import com.example.qwanapp.protocol.PUBLIC;
import com.example.qwanapp.protocol.SELECTION;
import com.example.qwanapp.protocol.SELECTIONLIST;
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

public class SelectionModel extends BaseModel {

	/**
	 * Overwritten by every callback and by the cache reader with the latest code and msg, so it
	 * only reflects the most recent reply; it also supplies the timeStamp and token for each
	 * request.
	 */
	public PUBLIC responsePublic = new PUBLIC();
	
	/**
	 * Read only for "userId"; a missing key is sent as an empty string.
	 */
	private SharedPreferences shared;
	/**
	 * Read only for "areaId", which only the general list requests send.
	 */
	private SharedPreferences shared_city;
	String pkName;
	/**
	 * Reassigned on each fileSave call and closed there.
	 */
	private PrintStream ps = null;
	public String rootpath ;
	/**
	 * Copied as a string from the last parsed page; stays "" until a code "1" reply with data has
	 * been parsed.
	 */
	public String totalCount = "";
	/**
	 * Holds only the most recently parsed page, while selections collects the items from every
	 * page loaded so far.
	 */
	public SELECTIONLIST selectionList = new SELECTIONLIST();
	public ArrayList<SELECTION> selections = new ArrayList<SELECTION>();
	/**
	 * Replaced by dataDetailServer on success; a failed call leaves the previous detail in place.
	 */
	public SELECTION selection = new SELECTION();
	
//	本地达人选择列表
	public String totalCount_local = "";
	/**
	 * Local counterparts of the fields above, filled by the localSelection and dataLocalDetail
	 * calls.
	 */
	public LOCALSELECTIONLIST localselectionlist = new LOCALSELECTIONLIST();
	public ArrayList<LOCALSELECTION> localselections = new ArrayList<LOCALSELECTION>();
	public LOCALSELECTION localselection = new LOCALSELECTION();
	/**
	 * rootpath and pkName must be assigned before readSelectionListDataCache, because that method
	 * builds the cache path from them; the read is synchronous and runs on the constructing
	 * thread.
	 */
	public SelectionModel(Context context) {
		super(context);
		this.shared = context.getSharedPreferences("oauth_token",
				Activity.MODE_PRIVATE);
		this.shared_city = context.getSharedPreferences("quwanCity",
				Activity.MODE_PRIVATE);
		pkName = mContext.getPackageName();
		rootpath=ProtocolConst.FILEPATH;
		readSelectionListDataCache();

	}

	/**
	 * Uses the same path fileSave builds for the name "selectionListData". It reads only the first
	 * line, which holds the whole payload because fileSave writes the output of
	 * JSONObject.toString(). A missing file does nothing, and an empty file yields null, which the
	 * parser ignores.
	 */
	public void readSelectionListDataCache() {
		String path = rootpath + "/" + pkName
				+ "/selectionListData.dat";
		File f1 = new File(path);
		if (f1.exists()) {
			try {
				InputStream is = new FileInputStream(f1);
				InputStreamReader input;
				input = new InputStreamReader(is, "UTF-8");
				@SuppressWarnings("resource")
				BufferedReader bf = new BufferedReader(input);
				selectionListDataCache(bf.readLine());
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
	 * Applies the same parsing as a successful first-page reply, but shows no toast and sends no
	 * OnMessageResponse. If the code is not "1", the lists are left untouched. Any exception, such
	 * as malformed JSON, is printed and swallowed.
	 */
	public void selectionListDataCache(String result) {
		if (result != null  ) {
			try {
				JSONObject jo = new JSONObject(result);
				responsePublic.res_code = jo.optString("code");
				// optString returns "" for a missing key, so this comparison cannot throw; a reply
				// without "code" is simply treated as not successful.
				if (responsePublic.res_code.equals("1")) {
					JSONObject  joj = jo.optJSONObject("data");
					// Clearing first makes the cached page replace the list rather than add to it.
					selections.clear();
					if (joj != null) {
						selectionList = SELECTIONLIST.fromJson(joj);
						if (selectionList.lineTemplateList != null && selectionList.lineTemplateList.size() > 0){
								for (int i = 0; i < selectionList.lineTemplateList.size(); i++){
									selections.add(selectionList.lineTemplateList.get(i));
								} 
						}
						totalCount = selectionList.totalCount;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}



	
//	文件保存
	public void fileSave(String result , String name) {
		// Creates the directory if needed. It then overwrites name + ".dat", and I/O errors are
		// only printed, so callers cannot tell whether the save worked.
		String path = rootpath + "/" + pkName  ;
		File filePath = new File(path);
		if (!filePath.exists()) {
			filePath.mkdirs();
		}
		File file = new File(filePath + "/" + name + ".dat");
		try {
			FileOutputStream fos = new FileOutputStream(file);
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
	
	
//	获取精选线路数据列表
	public void dataListServer() {
		// Always asks for page 1. On success it rebuilds selections from scratch and saves the raw
		// reply as the cache for the next launch.
		String url = ProtocolConst.SELECTION;
		@SuppressWarnings({ "unchecked", "rawtypes" })
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				// The base callback runs before the null check, so a failed request still reaches
				// BaseModel, but it gets no toast and no OnMessageResponse from here.
				SelectionModel.this.callback(url, jo, status);
				if (jo == null) return;
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if (responsePublic.res_code.equals("1")) {
//						保存文件
						fileSave(jo.toString(), "selectionListData");
						System.out.println("--精选线路-"+jo.toString());
						JSONObject joj = jo.optJSONObject("data");
						// Cleared only on success, so an error reply keeps the items that were
						// already shown.
						selections.clear();
						if (joj != null) {
							selectionList = SELECTIONLIST.fromJson(joj);
							if (selectionList.lineTemplateList != null && selectionList.lineTemplateList.size()> 0){
								for (int i = 0; i < selectionList.lineTemplateList.size(); i++){
									selections.add(selectionList.lineTemplateList.get(i));
								}
							}
							totalCount = selectionList.totalCount;
						}
					} else {
						ToastView toast = new ToastView(mContext,
								responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					// Called for both success and error codes after the fields are updated.
					// Listeners must check responsePublic.res_code to tell which case happened.
					OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		};

		String currentPage = "1";
		String showCount = "10";
		String userId = shared.getString("userId", "");
		String areaId = shared_city.getString("areaId", "");
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId); 
		params.put("areaId", areaId);
		params.put("currentPage", currentPage);
		params.put("showCount", showCount);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		// Unlike the paging and detail calls, this one sends the request without a progress
		// dialog.
		aq.ajax(cb);
	}

	/**
	 * Appends the next page to selections without clearing it and does not touch the cache file.
	 */
	public void dataListMoreServer() {
		String url = ProtocolConst.SELECTION;
		@SuppressWarnings({ "unchecked", "rawtypes" })
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				SelectionModel.this.callback(url, jo, status);
				if (jo == null) return;
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if (responsePublic.res_code.equals("1")) {
						JSONObject joj = jo.optJSONObject("data");
						if (joj != null) {
							selectionList = SELECTIONLIST.fromJson(joj);
							if (selectionList.lineTemplateList != null && selectionList.lineTemplateList.size()> 0){ 
								for (int i = 0; i < selectionList.lineTemplateList.size(); i++){
									selections.add(selectionList.lineTemplateList.get(i));
								}
							}
							totalCount = selectionList.totalCount;
						}
					} else {
						ToastView toast = new ToastView(mContext,
								responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		};

		// Derives the page number from the items already held, assuming pages of showCount = 10.
		// For example, 20 items give 20 / 10 + 1 = 3. With integer division, 25 items also give 3.
		String currentPage = (selections.size() / 10 + 1) + "";
		String showCount = "10";
		String userId = shared.getString("userId", "");
		String areaId = shared_city.getString("areaId", "");
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId); 
		params.put("areaId", areaId);
		params.put("currentPage", currentPage);
		params.put("showCount", showCount);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		// The dialog cannot be dismissed by the user; aq.progress shows it while the request runs,
		// which blocks repeated taps during paging.
		Dialog pd = ShareDialog.dialogProgress(mContext, "请稍后...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}

//	获取精选线路详情
	public void dataDetailServer( String lineId) {
		String url = ProtocolConst.SELECTIONDETAIL;
		@SuppressWarnings({ "unchecked", "rawtypes" })
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				SelectionModel.this.callback(url, jo, status);
				if (jo == null) return;
				System.out.println("--精选线路详情-"+jo.toString());
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if (responsePublic.res_code.equals("1")) {
						JSONObject joj = jo.optJSONObject("data");
						if (joj != null) {
							selection = SELECTION.fromJson(joj);
						}
					} else {
						ToastView toast = new ToastView(mContext,
								responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		};

		String userId = shared.getString("userId", "");
		Map<String, String> params = new HashMap<String, String>();
		// lineId is passed through as given; nothing here checks it for null or empty.
		params.put("lineId", lineId); 
		params.put("userId", userId);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		Dialog pd = ShareDialog.dialogProgress(mContext, "请稍后...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}
	
	
//	获取当地人选择数据列表
	public void localSelectionDataServer( String localUserId) {
		String url = ProtocolConst.SELECTIONLOCAL;
		@SuppressWarnings({ "unchecked", "rawtypes" })
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				SelectionModel.this.callback(url, jo, status);
				if (jo == null) return;
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if (responsePublic.res_code.equals("1")) {
						System.out.println("--当地人详情精选线路-"+jo.toString());
						JSONObject joj = jo.optJSONObject("data");
						// Cleared only on a code "1" reply, so the first page replaces any lines
						// from an earlier localUserId.
						localselections.clear();
						if (joj != null) {
							localselectionlist = LOCALSELECTIONLIST.fromJson(joj);
							if (localselectionlist.lineList != null && localselectionlist.lineList.size() > 0){
								for (int i = 0; i < localselectionlist.lineList.size(); i++){
									localselections.add(localselectionlist.lineList.get(i));
								} 
							}
							// Set only when the reply has data; otherwise the previous count
							// remains.
							totalCount_local = localselectionlist.totalCount;
						}
					} else {
						ToastView toast = new ToastView(mContext,
								responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		};

		String currentPage = "1";
		String showCount = "10";
		String userId = shared.getString("userId", "");
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId); 
		params.put("currentPage", currentPage);
		params.put("showCount", showCount);
		params.put("localUserId", localUserId);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		Dialog pd = ShareDialog.dialogProgress(mContext, "请稍后...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}
	/**
	 * Appends the next page for localUserId to localselections. The caller must pass the same
	 * localUserId used for the first page, since the page number is computed from the list those
	 * earlier pages filled.
	 */
	public void localSelectionDataMoreServer( String localUserId) {
		String url = ProtocolConst.SELECTIONLOCAL;
		@SuppressWarnings({ "unchecked", "rawtypes" })
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				SelectionModel.this.callback(url, jo, status);
				if (jo == null) return;
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if (responsePublic.res_code.equals("1")) {
						JSONObject joj = jo.optJSONObject("data");
						if (joj != null) {
							localselectionlist = LOCALSELECTIONLIST.fromJson(joj);
							if (localselectionlist.lineList != null && localselectionlist.lineList.size() > 0){
								for (int i = 0; i < localselectionlist.lineList.size(); i++){
									localselections.add(localselectionlist.lineList.get(i));
								} 
							}
							totalCount_local = localselectionlist.totalCount;
						}
					} else {
						ToastView toast = new ToastView(mContext,
								responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		};

		// Same derivation as the general list: 10 lines held gives page 10 / 10 + 1 = 2.
		String currentPage = (localselections.size() / 10 + 1) + "";
		String showCount = "10";
		String userId = shared.getString("userId", "");
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId); 
		params.put("localUserId", localUserId); 
		params.put("currentPage", currentPage);
		params.put("showCount", showCount);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		Dialog pd = ShareDialog.dialogProgress(mContext, "请稍后...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}

//	根据serviceId 获取 当地人自选详情
	public void dataLocalDetailServer(String serviceId) {
		String url = ProtocolConst.SELECTIONLOCALDETAIL;
		@SuppressWarnings({ "unchecked", "rawtypes" })
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				SelectionModel.this.callback(url, jo, status);
				if (jo == null) return;
				System.out.println("--当地人线路详情-"+jo.toString());
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if (responsePublic.res_code.equals("1")) {
						JSONObject joj = jo.optJSONObject("data");
						if (joj != null) {
							// A reply with code "1" but no data object leaves the previous
							// localselection unchanged.
							localselection = LOCALSELECTION.fromJson(joj);
						}
					} else {
						ToastView toast = new ToastView(mContext,
								responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		};

		String userId = shared.getString("userId", "");
		Map<String, String> params = new HashMap<String, String>();
		params.put("serviceId", serviceId);
		params.put("userId", userId);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		// The request is asynchronous; localselection is only valid after OnMessageResponse
		// delivers this url.
		aq.ajax(cb);
	}
}
