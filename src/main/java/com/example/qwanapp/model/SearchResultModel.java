/*
 * Runs keyword searches against three server endpoints, one per result kind, and keeps each kind's
 * results in its own public list for the screen to read. Each kind has a first-page method that
 * replaces its list and a More method that appends the next page, whose number comes from how many
 * items are already held. Every reply goes through the same steps: the base callback, a check of
 * the code field, parsing of the data object, and then OnMessageResponse so that registered
 * listeners can redraw. The single responsePublic holds the code and message of whichever reply
 * arrived last, and all six searches share it.
 */
package com.example.qwanapp.model;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.ShareDialog;
import com.example.qwanapp.protocol.LOCALDETAIL;
import com.example.qwanapp.protocol.LOCALLIST;
import com.example.qwanapp.protocol.PUBLIC;
import com.example.qwanapp.protocol.SELECTION;
import com.example.qwanapp.protocol.SELECTIONLIST;
import com.example.qwanapp.protocol.TESEDETAIL;
import com.example.qwanapp.protocol.TESELIST;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.model.BaseModel;
import com.braneza.BeeFramework.model.BeeCallback;
import com.braneza.BeeFramework.view.ToastView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultModel extends BaseModel {
	
	/**
	 * Every reply from any of the six searches overwrites this object, and it also supplies the
	 * timeStamp and token sent with each request.
	 */
	public PUBLIC responsePublic = new PUBLIC();
	/**
	 * Used only to read the stored userId, so a missing entry sends an empty userId.
	 */
	private SharedPreferences shared;
	
	/**
	 * Total reported by the server for the last successful SEARCHLOCAL reply that had a data
	 * object; it stays empty until such a reply arrives.
	 */
	public String totalCount_local = "";
	/**
	 * Last page as parsed by LOCALLIST.fromJson, while localList below collects the items across
	 * pages.
	 */
	public LOCALLIST locallist = new LOCALLIST();
	/**
	 * Never reassigned, only cleared and filled, so a view holding this list sees every update;
	 * its size also sets the next page number.
	 */
	public ArrayList<LOCALDETAIL> localList = new ArrayList<LOCALDETAIL>();
	
	public String totalCount_line = "";
	/**
	 * Last parsed SEARCHLINE page, whose lineTemplateList items are copied into selections.
	 */
	public SELECTIONLIST selectionList = new SELECTIONLIST();
	public ArrayList<SELECTION> selections = new ArrayList<SELECTION>();
	
	public String totalCount_special = "";
	/**
	 * Last parsed SEARCHSPECIAL page; its own tesedetails list is separate from the accumulating
	 * tesedetails field below.
	 */
	public TESELIST teselist = new TESELIST();
	public ArrayList<TESEDETAIL> tesedetails = new ArrayList<TESEDETAIL>();

	public SearchResultModel(Context context) {
		super(context);
		// Mode 0 is Context.MODE_PRIVATE; userId is read from these preferences again at each
		// request, so a value saved later is picked up.
		shared = context.getSharedPreferences("oauth_token", 0);
	}
	
	//========================================== 搜人 =================================================
	public void searchLocalList(String keyword){
		// Loads page 1 for keyword, and the reply replaces localList, so a new keyword drops
		// earlier results; unlike the More variant, no progress dialog is shown.
		String url = ProtocolConst.SEARCHLOCAL;
		BeeCallback<JSONObject> responseCallback = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				// The base callback runs before the null check, so it sees failed requests too; on
				// a null reply nothing else happens and listeners are not notified.
				SearchResultModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}
				
				try {
					// optString returns an empty string for a missing field, so res_code is never
					// null and the equals call cannot throw; a reply without a code counts as
					// failure.
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					
					if (responsePublic.res_code.equals("1")) {
						System.out.println("--搜人-" + jo.toString());
						JSONObject dataJSONObject = jo.optJSONObject("data");
						
						// Cleared before the data check, so a success reply with no data object
						// leaves the list empty while totalCount_local keeps its old value.
						localList.clear();
						if (dataJSONObject != null) {
							locallist = LOCALLIST.fromJson(dataJSONObject);
							
							if (locallist.localList != null && locallist.localList.size() > 0) {
								// Items are added into the existing list instead of swapping in
								// the parsed list, which keeps localList the same object for its
								// holders.
								for (int i = 0; i < locallist.localList.size(); i++) {
									localList.add(locallist.localList.get(i));
								}
							}
							
							totalCount_local = locallist.totalCount;
						}
					}else {
						// Any code other than "1" shows the server message as a centered toast,
						// and with no msg field the toast text is empty.
						ToastView toast = new ToastView(mContext,
								"" + responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					// Reached after both branches, so listeners must check responsePublic.res_code
					// themselves.
					OnMessageResponse(url, jo, status);

				} catch (JSONException e) {
					// The exception is only printed, and if it is thrown before OnMessageResponse,
					// listeners get no notification for this reply.
					e.printStackTrace();
				}
			}
		};

		// Ten items per page; the More variant assumes the same size when it computes its page.
		String currentPage = "1";
		String showCount = "10";
		String userId = shared.getString("userId", "");

		Map<String, String> params = new HashMap<String, String>();
		params.put("keyword", keyword);
		params.put("userId", userId);
		params.put("currentPage", currentPage);
		params.put("showCount", showCount);
		// timeStamp and token are taken from responsePublic when the request is built, not from
		// the preferences.
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());

		responseCallback.url(url).type(JSONObject.class).params(params);
		// The request is asynchronous, so localList is not yet filled when this method returns.
		aq.ajax(responseCallback);
	}
	
	public void searchLocalListMore(String keyword){
		// Same request and parsing as searchLocalList, except that results are appended and a
		// blocking progress dialog covers the wait.
		String url = ProtocolConst.SEARCHLOCAL;
		BeeCallback<JSONObject> responseCallback = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				SearchResultModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}
				
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					
					if (responsePublic.res_code.equals("1")) {
						JSONObject dataJSONObject = jo.optJSONObject("data");
						
						// No clear in this variant: the new page's items go after those already
						// held.
						if (dataJSONObject != null) {
							locallist = LOCALLIST.fromJson(dataJSONObject);
							
							if (locallist.localList != null && locallist.localList.size() > 0) {
								for (int i = 0; i < locallist.localList.size(); i++) {
									localList.add(locallist.localList.get(i));
								}
							}
							
							totalCount_local = locallist.totalCount;
						}
					}else {
						ToastView toast = new ToastView(mContext,
								"" + responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					OnMessageResponse(url, jo, status);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		// The next page comes from the held count, assuming full pages of ten: 20 items give
		// 20/10+1 = 3, and by integer division 25 items also give 3.
		String currentPage = "" + (localList.size() / 10 + 1);
		String showCount = "10";
		String userId = shared.getString("userId", "");

		Map<String, String> params = new HashMap<String, String>();
		params.put("keyword", keyword);
		params.put("userId", userId);
		params.put("currentPage", currentPage);
		params.put("showCount", showCount);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());

		responseCallback.url(url).type(JSONObject.class).params(params);
		// AndroidQuery shows this dialog while the request runs and dismisses it when it ends; the
		// two calls below stop back presses and outside touches from closing it early.
		Dialog pd = ShareDialog.dialogProgress(mContext, "正在加载...");

		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(responseCallback);
	}
	
	//========================================== 搜精选路线 ========================================
	public void searchLineList(String keyword){
		// Same flow as searchLocalList against SEARCHLINE, filling selections and totalCount_line.
		String url = ProtocolConst.SEARCHLINE;
		BeeCallback<JSONObject> responseCallback = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				SearchResultModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}
				
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					
					if (responsePublic.res_code.equals("1")) {
						System.out.println("--精选线路-" + jo.toString());
						JSONObject dataJSONObject = jo.optJSONObject("data");
						
						// Emptied before parsing, as in the other first-page searches, so a
						// success reply without data leaves no results.
						selections.clear();
						if (dataJSONObject != null) {
							selectionList = SELECTIONLIST.fromJson(dataJSONObject);
							
							if (selectionList.lineTemplateList != null && selectionList.lineTemplateList.size() > 0) {
								for (int i = 0; i < selectionList.lineTemplateList.size(); i++) {
									selections.add(selectionList.lineTemplateList.get(i));
								}
							}
							
							totalCount_line = selectionList.totalCount;
						}
					}else {
						ToastView toast = new ToastView(mContext,
								"" + responsePublic.res_msg);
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
		params.put("keyword", keyword);
		params.put("currentPage", currentPage);
		params.put("showCount", showCount);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());

		responseCallback.url(url).type(JSONObject.class).params(params);
		aq.ajax(responseCallback);
	}
	
	public void searchLineListMore(String keyword){
		// Appending variant for SEARCHLINE, whose page number comes from selections.size().
		String url = ProtocolConst.SEARCHLINE;
		BeeCallback<JSONObject> responseCallback = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				SearchResultModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}
				
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					
					if (responsePublic.res_code.equals("1")) {
						JSONObject dataJSONObject = jo.optJSONObject("data");
						
						if (dataJSONObject != null) {
							selectionList = SELECTIONLIST.fromJson(dataJSONObject);
							
							if (selectionList.lineTemplateList != null && selectionList.lineTemplateList.size() > 0) {
								for (int i = 0; i < selectionList.lineTemplateList.size(); i++) {
									selections.add(selectionList.lineTemplateList.get(i));
								}
							}
							
							totalCount_line = selectionList.totalCount;
						}
					}else {
						ToastView toast = new ToastView(mContext,
								"" + responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					OnMessageResponse(url, jo, status);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		// For example, 10 held items give page 2, and an empty list gives page 1, the same as
		// searchLineList.
		String currentPage = "" + (selections.size() / 10 + 1);
		String showCount = "10";
		String userId = shared.getString("userId", "");

		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("keyword", keyword);
		params.put("currentPage", currentPage);
		params.put("showCount", showCount);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());

		responseCallback.url(url).type(JSONObject.class).params(params);
		Dialog pd = ShareDialog.dialogProgress(mContext, "正在加载...");

		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(responseCallback);
	}
	
	//======================================= 搜约体验 =======================================
	public void searchSpecialList(String keyword){
		// Same flow against SEARCHSPECIAL, filling tesedetails and totalCount_special.
		String url = ProtocolConst.SEARCHSPECIAL;
		BeeCallback<JSONObject> responseCallback = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				SearchResultModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}
				
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					
					if (responsePublic.res_code.equals("1")) {
						System.out.println("--搜体验-" + jo.toString());
						JSONObject dataJSONObject = jo.optJSONObject("data");
						
						// The field tesedetails is cleared here, not teselist.tesedetails, which
						// fromJson replaces on the next line.
						tesedetails.clear();
						if (dataJSONObject != null) {
							teselist = TESELIST.fromJson(dataJSONObject);
							
							if (teselist.tesedetails != null && teselist.tesedetails.size() > 0) {
								for (int i = 0; i < teselist.tesedetails.size(); i++) {
									tesedetails.add(teselist.tesedetails.get(i));
								}
							}
							
							totalCount_special = teselist.totalCount;
						}
					}else {
						ToastView toast = new ToastView(mContext,
								"" + responsePublic.res_msg);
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
		params.put("keyword", keyword);
		params.put("currentPage", currentPage);
		params.put("showCount", showCount);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());

		responseCallback.url(url).type(JSONObject.class).params(params);
		aq.ajax(responseCallback);
	}
	
	public void searchSpecialListMore(String keyword){
		// Appending variant for SEARCHSPECIAL, which shows the same non-cancelable loading dialog.
		String url = ProtocolConst.SEARCHSPECIAL;
		BeeCallback<JSONObject> responseCallback = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				SearchResultModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}
				
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					
					if (responsePublic.res_code.equals("1")) {
						JSONObject dataJSONObject = jo.optJSONObject("data");
						
						if (dataJSONObject != null) {
							teselist = TESELIST.fromJson(dataJSONObject);
							
							if (teselist.tesedetails != null && teselist.tesedetails.size() > 0) {
								for (int i = 0; i < teselist.tesedetails.size(); i++) {
									tesedetails.add(teselist.tesedetails.get(i));
								}
							}
							
							totalCount_special = teselist.totalCount;
						}
					}else {
						ToastView toast = new ToastView(mContext,
								"" + responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					OnMessageResponse(url, jo, status);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		// For example, 30 held items give 30/10+1 = 4.
		String currentPage = "" + (tesedetails.size() / 10 + 1);
		String showCount = "10";
		String userId = shared.getString("userId", "");

		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("keyword", keyword);
		params.put("currentPage", currentPage);
		params.put("showCount", showCount);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());

		responseCallback.url(url).type(JSONObject.class).params(params);
		Dialog pd = ShareDialog.dialogProgress(mContext, "正在加载...");

		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(responseCallback);
	}
	
}
