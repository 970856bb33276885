/*
 * Loads a signed-in user's collected items from the server into four lists, paged ten at a time:
 * guides into collect_list, features into tesedetails, line services into collectselections and
 * selected lines into selections. Each list has a first-page method that clears and refills it and
 * a load-more method that appends the next page, which it works out from the current list size.
 * Every response callback writes code and msg into the shared responsePublic, fills the list and
 * its total, shows a toast when the code is not "1", and then calls OnMessageResponse. Successful
 * first pages of guides and selected lines are written to .dat files under rootpath and the
 * package name. The constructor reads the guide file back, so collect_list has content before any
 * request returns.
 */
package com.example.qwanapp.model;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.ShareDialog;
import com.example.qwanapp.protocol.COLLECTSELECTION;
import com.example.qwanapp.protocol.COLLECTSELECTIONLIST;
import com.example.qwanapp.protocol.HOMEMEILI;
import com.example.qwanapp.protocol.PUBLIC;
import com.example.qwanapp.protocol.SELECTION;
import com.example.qwanapp.protocol.SELECTIONLIST;
import com.example.qwanapp.protocol.TESEDETAIL;
import com.example.qwanapp.protocol.TESELIST;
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

public class MineCollectModel extends BaseModel {

	/**
	 * Status holder shared by every request and by the cache read; each one overwrites res_code,
	 * so it only reflects whichever response finished last.
	 */
	public PUBLIC responsePublic = new PUBLIC();
	/**
	 * Replaced on every fileSave call and used only inside that method.
	 */
	private PrintStream ps = null;

	/**
	 * Each total is copied as a string from a response and stays empty until a successful response
	 * carrying that field arrives.
	 */
	public String totalResult = ""; // 攻略总数
	public ArrayList<HOMEMEILI> collect_list = new ArrayList<HOMEMEILI>();
	
	public String totalResult_tese = ""; // 特色总数
	/**
	 * teselist holds only the last page parsed, while tesedetails gathers pages across calls; the
	 * line-service and selected-line pairs below split their data the same way.
	 */
	public TESELIST teselist = new TESELIST();
	public ArrayList<TESEDETAIL> tesedetails = new ArrayList<TESEDETAIL>();
	
	public String totalResult_selection = ""; // 线路总数
	public COLLECTSELECTIONLIST collectselectionlist = new COLLECTSELECTIONLIST();
	public ArrayList<COLLECTSELECTION> collectselections = new ArrayList<COLLECTSELECTION>();
	
	public String totalCount = ""; // 精选线路总数
	public SELECTIONLIST selectionList = new SELECTIONLIST();
	public ArrayList<SELECTION> selections = new ArrayList<SELECTION>();

	/**
	 * Preferences named oauth_token; only userId is read here, and a missing value is sent to the
	 * server as an empty string.
	 */
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	/**
	 * Used as a folder name under rootpath, so the cache read and fileSave resolve to the same
	 * directory.
	 */
	String pkName;
	public String rootpath;
	
	/**
	 * Paths are set before the cache read because readMineCollectDataCache builds its file path
	 * from rootpath and pkName; with no cache file, collect_list simply starts empty.
	 */
	public MineCollectModel(Context context) {
		super(context);
		shared = context.getSharedPreferences("oauth_token", Context.MODE_PRIVATE);
		editor = shared.edit();
		pkName = mContext.getPackageName();
		rootpath = ProtocolConst.FILEPATH;
		
		readMineCollectDataCache();
	}
	

	// "读取收藏攻略本地数据"
	public void readMineCollectDataCache() {
		// Same folder and name that dataListServer passes to fileSave, so this reads whatever the
		// last successful guide request stored.
		String path = rootpath + "/" + pkName + "/mineCollectData.dat";
		File f = new File(path);
		if (f.exists()) {
			try {
				InputStream is = new FileInputStream(f);
				InputStreamReader input = new InputStreamReader(is, "UTF-8");
				BufferedReader bf = new BufferedReader(input);
				// Only the first line is read, which is enough because fileSave writes
				// JSONObject.toString() output with no line breaks; an empty file gives null and
				// leaves the model unchanged.
				String str = bf.readLine();
				mineCollectDataCache(str);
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

	// "解析收藏攻略本地数据并存起来"
	public void mineCollectDataCache(String result) {
		// Null input does nothing. The saved text has the same shape as a live response, so it is
		// parsed the same way, and a cached code other than "1" leaves collect_list and
		// totalResult as they were.
		if (result != null) {
			try {
				JSONObject jo = new JSONObject(result);
				responsePublic.res_code = jo.optString("code");
				if (responsePublic.res_code.equals("1")) {
					JSONArray serviceJsonArray = jo.optJSONArray("collectionList");
					// The list is cleared before items are parsed, and any exception is caught
					// below, so a bad item part way through leaves only the items parsed before
					// it.
					collect_list.clear();
					if (serviceJsonArray != null && serviceJsonArray.length() > 0) {
						for (int i = 0; i < serviceJsonArray.length(); i++) {
							JSONObject serviceJsonObject = serviceJsonArray.getJSONObject(i);
							HOMEMEILI service = HOMEMEILI.fromJson(serviceJsonObject);
							collect_list.add(service);
						}
					}
					totalResult = jo.optString("totalResult");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	// "本地保存"
	public void fileSave(String result, String name) {
		// The folder is created on first use; the file is overwritten rather than appended, so
		// each name keeps only the latest response.
		String path = rootpath + "/" + pkName;
		File filePath = new File(path);
		if (!filePath.exists()) {
			filePath.mkdirs();
		}
		File file = new File(filePath + "/" + name + ".dat");
		FileOutputStream fos;
		try {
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

	// "获取数据列表"
	public void dataListServer() {
		String url = ProtocolConst.COLLECT;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				// The base model's callback runs first, even for a null body; a null body then
				// returns here without touching the list or calling OnMessageResponse.
				MineCollectModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if (responsePublic.res_code.equals("1")) {
						// Saved before parsing, so the file holds the raw response even if a later
						// item fails to parse.
						fileSave(jo.toString(), "mineCollectData");
						
						JSONArray serviceJsonArray = jo.optJSONArray("collectionList");
						// Cleared only inside the success branch, so a failed refresh keeps the
						// previous list.
						collect_list.clear();
						if (serviceJsonArray != null && serviceJsonArray.length() > 0) {
							for (int i = 0; i < serviceJsonArray.length(); i++) {
								JSONObject serviceJsonObject = serviceJsonArray.getJSONObject(i);
								HOMEMEILI service = HOMEMEILI.fromJson(serviceJsonObject);
								collect_list.add(service);
							}
						}		
						totalResult = jo.optString("totalResult");
					} else {
						// optString returns an empty string for a missing msg, so this toast can
						// appear blank.
						ToastView toast = new ToastView(mContext, "" + responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					// Listeners hear about both success and a server-side failure code; a
					// JSONException skips this call.
					OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		// The first page is fixed at 1 with 10 items, so every call resets the list to the first
		// page.
		String currentPage = "1";// "起始页码" 从1开始
		String showCount = "10";// "请求条数"
		String userId = shared.getString("userId", "");// "用户的id"

		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("currentPage", currentPage);
		params.put("showCount", showCount);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());

		cb.url(url).type(JSONObject.class).params(params);
		// No progress dialog here, unlike the load-more calls.
		aq.ajax(cb);
	}

	
	// "加载更多"
	public void dataListMoreServer() {
		String localUrl = ProtocolConst.COLLECT;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				MineCollectModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if (responsePublic.res_code.equals("1")) {

						// No clear in this branch: the page is appended after the items already
						// held.
						JSONArray localJsonArray = jo.optJSONArray("collectionList");
						if (localJsonArray != null && localJsonArray.length() > 0) {
							for (int i = 0; i < localJsonArray.length(); i++) {
								JSONObject localJsonObject = localJsonArray.getJSONObject(i);
								HOMEMEILI local = HOMEMEILI.fromJson(localJsonObject);
								collect_list.add(local);
							}
						}
					} else {
						ToastView toast = new ToastView(mContext, "" + responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						
					}
					OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		// The next page comes from the count held: 0 items gives page 1, 10 gives page 2, 20 gives
		// page 3; with 15 held, 15 / 10 is 1, so page 2 is requested.
		String currentPage = "" + (collect_list.size() / 10 + 1);
		String showCount = "10";
		String userId = shared.getString("userId", "");// "用户的id"

		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("currentPage", currentPage);
		params.put("showCount", showCount);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());

		cb.url(localUrl).type(JSONObject.class).params(params);
		// The dialog cannot be dismissed by touch or back, and AQuery shows it for the length of
		// this request, so the user waits for the response.
		Dialog pd = ShareDialog.dialogProgress(mContext, "正在加载...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}
	
	
	
	
	
	// "收藏特色列表"
		public void dataTeseListServer() {
			String url = ProtocolConst.COLLECTTESE;
			BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

				@Override
				public void callback(String url, JSONObject jo, AjaxStatus status) {
					MineCollectModel.this.callback(url, jo, status);
					if (jo == null) {
						return;
					}
					try {
						responsePublic.res_code = jo.optString("code");
						responsePublic.res_msg = jo.optString("msg");

						if (responsePublic.res_code.equals("1")) {
							JSONObject dataJSONObject = jo.optJSONObject("data");
							// Cleared before the null check on data, so a successful response
							// without data empties the list while totalResult_tese keeps its old
							// value.
							tesedetails.clear();
							if (dataJSONObject != null) {
								teselist = TESELIST.fromJson(dataJSONObject);
								if (teselist.tesedetails != null && teselist.tesedetails.size() > 0) {
									for (int i = 0; i < teselist.tesedetails.size(); i++) {
										tesedetails.add(teselist.tesedetails.get(i));
									}
								}
								// The total comes from the parsed page object, not from the
								// top-level response as for guides.
								totalResult_tese = teselist.totalCount;
							}
						} else {
							ToastView toast = new ToastView(mContext, "" + responsePublic.res_msg);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();

						}
						OnMessageResponse(url, jo, status);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};

			String currentPage = "1";// "起始页码" 从1开始
			String showCount = "10";// "请求条数"
			String userId = shared.getString("userId", "");// "用户的id"

			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", userId);
			params.put("currentPage", currentPage);
			params.put("showCount", showCount);
			params.put("timeStamp", responsePublic.getTimeStamp());
			params.put("token", responsePublic.getToken());

			cb.url(url).type(JSONObject.class).params(params);
			aq.ajax(cb);
		}
		
		// "加载更多"
		public void dataTeseListMoreServer() {
			String url = ProtocolConst.COLLECTTESE;
			BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

				@Override
				public void callback(String url, JSONObject jo, AjaxStatus status) {
					MineCollectModel.this.callback(url, jo, status);
					if (jo == null) {
						return;
					}
					try {
						responsePublic.res_code = jo.optString("code");
						responsePublic.res_msg = jo.optString("msg");

						if (responsePublic.res_code.equals("1")) {
							JSONObject dataJSONObject = jo.optJSONObject("data");
							if (dataJSONObject != null) {
								// teselist is replaced by just this page, while tesedetails keeps
								// the earlier pages and grows.
								teselist = TESELIST.fromJson(dataJSONObject);

								if (teselist.tesedetails != null && teselist.tesedetails.size() > 0) {
									for (int i = 0; i < teselist.tesedetails.size(); i++) {
										tesedetails.add(teselist.tesedetails.get(i));
									}
								}
								totalResult_tese = teselist.totalCount;
							}
						} else {
							ToastView toast = new ToastView(mContext, "" + responsePublic.res_msg);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();

						}
						OnMessageResponse(url, jo, status);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};

			// Page follows the features held, for example 10 held gives page 2.
			String currentPage = "" + (tesedetails.size() / 10 + 1);
			String showCount = "10";
			String userId = shared.getString("userId", "");// "用户的id"

			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", userId);
			params.put("currentPage", currentPage);
			params.put("showCount", showCount);
			params.put("timeStamp", responsePublic.getTimeStamp());
			params.put("token", responsePublic.getToken());

			cb.url(url).type(JSONObject.class).params(params);
			Dialog pd = ShareDialog.dialogProgress(mContext, "正在加载...");
			pd.setCanceledOnTouchOutside(false);
			pd.setCancelable(false);
			aq.progress(pd).ajax(cb);

		}
		
		
		// "线路服务列表"
		public void dataSelectionListServer() {
			String url = ProtocolConst.SELECTIONLOCALCOLLECT;
			BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

				@Override
				public void callback(String url, JSONObject jo, AjaxStatus status) {
					MineCollectModel.this.callback(url, jo, status);
					if (jo == null) {
						return;
					}
					try {
						responsePublic.res_code = jo.optString("code");
						responsePublic.res_msg = jo.optString("msg");

						if (responsePublic.res_code.equals("1")) {
							// Prints the full response to standard output on every success.
							System.out.println("--线路服务收藏-"+jo.toString());
							JSONObject dataJSONObject = jo.optJSONObject("data");						
							// Like the feature list, this is cleared before data is checked, so a
							// success without data leaves it empty.
							collectselections .clear();
							if (dataJSONObject != null) {
								collectselectionlist = COLLECTSELECTIONLIST.fromJson(dataJSONObject);

								if (collectselectionlist.lineServiceList != null && collectselectionlist.lineServiceList.size() > 0) {
									for (int i = 0; i < collectselectionlist.lineServiceList.size(); i++) {
										collectselections.add(collectselectionlist.lineServiceList.get(i));
									}
								}
								totalResult_selection = collectselectionlist.totalCount;
							}	
						} else {
							ToastView toast = new ToastView(mContext, "" + responsePublic.res_msg);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
						OnMessageResponse(url, jo, status);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};

			String currentPage = "1";// "起始页码" 从1开始
			String showCount = "10";// "请求条数"
			String userId = shared.getString("userId", "");// "用户的id"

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
		 * Load-more for line services: requests the page after collectselections.size() / 10, so
		 * 20 held asks for page 3, appends its items and replaces collectselectionlist with that
		 * page alone.
		 */
		public void dataSelectionListMoreServer() {
			String url = ProtocolConst.SELECTIONLOCALCOLLECT;
			BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

				@Override
				public void callback(String url, JSONObject jo, AjaxStatus status) {
					MineCollectModel.this.callback(url, jo, status);
					if (jo == null) {
						return;
					}
					try {
						responsePublic.res_code = jo.optString("code");
						responsePublic.res_msg = jo.optString("msg");

						if (responsePublic.res_code.equals("1")) {
							JSONObject dataJSONObject = jo.optJSONObject("data");
							if (dataJSONObject != null) {
								collectselectionlist = COLLECTSELECTIONLIST.fromJson(dataJSONObject);

								if (collectselectionlist.lineServiceList != null && collectselectionlist.lineServiceList.size() > 0) {
									for (int i = 0; i < collectselectionlist.lineServiceList.size(); i++) {
										collectselections.add(collectselectionlist.lineServiceList.get(i));
									}
								}
								totalResult_selection = collectselectionlist.totalCount;
							}
						} else {
							ToastView toast = new ToastView(mContext, "" + responsePublic.res_msg);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();

						}
						OnMessageResponse(url, jo, status);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};

			String currentPage = "" + (collectselections.size() / 10 + 1);
			String showCount = "10";
			String userId = shared.getString("userId", "");// "用户的id"

			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", userId);
			params.put("currentPage", currentPage);
			params.put("showCount", showCount);
			params.put("timeStamp", responsePublic.getTimeStamp());
			params.put("token", responsePublic.getToken());

			cb.url(url).type(JSONObject.class).params(params);
			Dialog pd = ShareDialog.dialogProgress(mContext, "正在加载...");
			pd.setCanceledOnTouchOutside(false);
			pd.setCancelable(false);
			aq.progress(pd).ajax(cb);

		}
		
		
		
		// "精选线路收藏"
		public void collectLineData() {
			String url = ProtocolConst.SELECTIONCOLLECT;
			BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

				@Override
				public void callback(String url, JSONObject jo, AjaxStatus status) {
					MineCollectModel.this.callback(url, jo, status);
					if (jo == null) {
						return;
					}
					try {
						responsePublic.res_code = jo.optString("code");
						responsePublic.res_msg = jo.optString("msg");

						if (responsePublic.res_code.equals("1")) {
							
							// The line response is saved as collectLineData, apart from
							// mineCollectData and from SelectionModel's selectionListData.
							fileSave(jo.toString(), "collectLineData");
							
							System.out.println("--精选线路-"+jo.toString());
							JSONObject dataJSONObject = jo.optJSONObject("data");
							
							// Cleared before data is checked, so a success without data empties
							// selections while totalCount keeps its previous value.
							selections.clear();
							if (dataJSONObject != null) {
								selectionList = SELECTIONLIST.fromJson(dataJSONObject);
								if (selectionList.lineTemplateList != null && selectionList.lineTemplateList.size() > 0) {
									for (int i = 0; i < selectionList.lineTemplateList.size(); i++) {
										selections.add(selectionList.lineTemplateList.get(i));
									}
								}
								
								totalCount = selectionList.totalCount;
							}
							
						} else {
							ToastView toast = new ToastView(mContext, "" + responsePublic.res_msg);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
						OnMessageResponse(url, jo, status);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};

			String currentPage = "1";// "起始页码" 从1开始
			String showCount = "10";// "请求条数"
			String userId = shared.getString("userId", "");// "用户的id"

			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", userId);
			params.put("currentPage", currentPage);
			params.put("showCount", showCount);
			params.put("timeStamp", responsePublic.getTimeStamp());
			params.put("token", responsePublic.getToken());

			cb.url(url).type(JSONObject.class).params(params);
			aq.ajax(cb);
		}
		
		// "精选线路收藏加载更多"
		public void collectLineMoreData() {
			String url = ProtocolConst.SELECTIONCOLLECT;
			BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

				@Override
				public void callback(String url, JSONObject jo, AjaxStatus status) {
					MineCollectModel.this.callback(url, jo, status);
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
								
								totalCount = selectionList.totalCount;
							}
							
						} else {
							ToastView toast = new ToastView(mContext, "" + responsePublic.res_msg);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
						OnMessageResponse(url, jo, status);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};

			// Page follows the selected lines held, for example 30 held gives page 4.
			String currentPage = "" + (selections.size() / 10 + 1);
			String showCount = "10";
			String userId = shared.getString("userId", "");// "用户的id"

			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", userId);
			params.put("currentPage", currentPage);
			params.put("showCount", showCount);
			params.put("timeStamp", responsePublic.getTimeStamp());
			params.put("token", responsePublic.getToken());

			cb.url(url).type(JSONObject.class).params(params);
			// Same blocking dialog as the other load-more calls; the first-page call shows none.
			Dialog pd = ShareDialog.dialogProgress(mContext, "正在加载...");
			pd.setCanceledOnTouchOutside(false);
			pd.setCancelable(false);
			aq.progress(pd).ajax(cb);
		}
		
}
