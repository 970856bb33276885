/*
 * Loads evaluation lists from the server into public fields for the home screen, for one local,
 * and for one service. The home list also has a disk cache. The constructor reads
 * homeEstimateData.dat under rootpath/package name and parses it the same way a live response is
 * parsed, so home_es_list has content before any request. esServer overwrites that file with every
 * successful raw response. The first-page methods clear their list before filling it. The "More"
 * methods append, compute the next page number from the list size with a page size of 10, and
 * block the screen with a non-cancelable progress dialog. Each callback records code and msg in
 * responsePublic, toasts msg unless the code is "1", and then calls OnMessageResponse.
 */
package com.example.qwanapp.model;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.ShareDialog;
import com.example.qwanapp.protocol.ESTIMATE;
import com.example.qwanapp.protocol.ESTIMATELIST;
import com.example.qwanapp.protocol.LOCALESTIMATE;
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
 * 评价
 */
public class EstimateModel extends BaseModel {
	/**
	 * Overwritten by the cache parse in the constructor and by every response; the cache parse
	 * sets only res_code.
	 */
	public PUBLIC responsePublic = new PUBLIC();// 共用的响应部分

	/**
	 * Reassigned on each fileSave call.
	 */
	private PrintStream ps = null;
	/**
	 * home_es is the last parsed home result, home_es_count its totalCount, and home_es_list a
	 * copy of its esdetails.
	 */
	public ESTIMATELIST home_es = new ESTIMATELIST();
	public String home_es_count = "";
	public ArrayList<ESTIMATE> home_es_list = new ArrayList<ESTIMATE>();
	/**
	 * Filled by userEstimateListServer and extended by userEstimateListMoreServer.
	 */
	public ArrayList<LOCALESTIMATE> userEstimates = new ArrayList<LOCALESTIMATE>();
	/**
	 * estimatelist holds only the most recent service page, while evaluationList accumulates pages
	 * and totalResult mirrors the latest totalCount.
	 */
	public ESTIMATELIST estimatelist = new ESTIMATELIST();
	public String totalResult = "";
	public ArrayList<ESTIMATE> evaluationList = new ArrayList<ESTIMATE>();

	/**
	 * The "quwanCity" preference file, read only for the areaId sent by esServer.
	 */
	private SharedPreferences shared;
	String pkName;
	public String rootpath;

	public EstimateModel(Context context) {
		super(context);
		shared = context.getSharedPreferences("quwanCity",
				Context.MODE_PRIVATE);
		
		// The package name is the subdirectory for cache files under rootpath.
		pkName = mContext.getPackageName();
		rootpath = ProtocolConst.FILEPATH;
		
		// Runs synchronously on the constructing thread, so home data from the last session is
		// available as soon as the model exists.
		readHomeEstimateDataCache();
	}
	
	
	/**
	 * 本地缓存读取
	 */
	public void readHomeEstimateDataCache(){
		// The path is rootpath/pkName/homeEstimateData.dat, e.g. rootpath "/sd" and package
		// "com.x" give "/sd/com.x/homeEstimateData.dat", the same file that fileSave writes for
		// the name "homeEstimateData". A missing file leaves the lists empty.
		File f1 = null;
		
		f1 = new File(
				rootpath + "/" + pkName + "/homeEstimateData.dat");

		if (f1.exists()) {
			try {
				InputStream is = new FileInputStream(f1);
				InputStreamReader input = new InputStreamReader(is, "UTF-8");
				BufferedReader bf = new BufferedReader(input);
				// Only the first line is read; this is enough because fileSave stores
				// JSONObject.toString() output, which contains no line breaks.
				String readLine = bf.readLine();
				homeEstimateDataCache(readLine);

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
	
	// 首页暖心评价解析
	public void homeEstimateDataCache(String readLine) {
		// An empty file makes readLine return null, which ends here. Any parse failure is caught
		// as a generic Exception so a bad cache file cannot make the constructor throw.
		if (readLine == null) {
			return;
		}
		try {
			JSONObject jo = new JSONObject(readLine);
			responsePublic.res_code = jo.optString("code");

			// 解析首页暖心评价
			if (responsePublic.res_code.equals("1")) {
				JSONObject dataJSONObject = jo.optJSONObject("data");
				// Cleared only when the cached code is "1", so other cached codes leave the lists
				// as they were.
				home_es_list.clear();
				if (dataJSONObject != null) {
					home_es = ESTIMATELIST.fromJson(dataJSONObject);
					if (home_es.esdetails != null && home_es.esdetails.size() > 0) {
						for (int i = 0; i < home_es.esdetails.size(); i++) {
							home_es_list.add(home_es.esdetails.get(i));
						}
					}
					home_es_count = home_es.totalCount;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 缓存获取列表数据
	public void fileSave(String result, String name) {
		
		// Creates the directory tree if needed, then writes result to name.dat. FileOutputStream
		// truncates, so each save replaces the previous content. I/O errors are only printed.
		String path=rootpath+"/"+pkName;
		File filePath=new File(path);
		if(!filePath.exists()){
			filePath.mkdirs();
		}
		File file=new File(filePath+"/"+name+".dat");
		FileOutputStream fos = null;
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

	// 首页暖心评价
	public void esServer() {
		// Requests page 1 with up to 100 home evaluations for the stored area.
		String url = ProtocolConst.ESTIMATE;

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				EstimateModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if (responsePublic.res_code.equals("1")) {
						// Saved before parsing, so the cache holds the exact response that the
						// next construction will replay.
						fileSave(jo.toString(), "homeEstimateData");
						System.out.println("暖心评价---"+jo.toString());
						JSONObject dataJSONObject = jo.optJSONObject("data");
						home_es_list.clear();
						if (dataJSONObject != null) {
							home_es = ESTIMATELIST.fromJson(dataJSONObject);
							if (home_es.esdetails != null
									&& home_es.esdetails.size() > 0) {
								for (int i = 0; i < home_es.esdetails.size(); i++) {
									home_es_list.add(home_es.esdetails.get(i));
								}
							}
							home_es_count = home_es.totalCount;
						}
					} else {
						ToastView toast = new ToastView(mContext, ""+responsePublic.res_msg);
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
		String showCount = "100";
		// Sends an empty areaId when none has been stored.
		String areaId = shared.getString("areaId", "");

		Map<String, String> params = new HashMap<String, String>();
		params.put("currentPage", currentPage);
		params.put("showCount", showCount);
		params.put("areaId", areaId);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);

		aq.ajax(cb);
	}
	

	// 个人暖心评价
	public void userEstimateListServer(String localId) {
		// Loads the first page for a local. Unlike the other lists, entries come from the
		// top-level evaluationList array, not from data.
		String url = ProtocolConst.LOCALESTIMATE;

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				EstimateModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if (responsePublic.res_code.equals("1")) {
						JSONArray dataJsonArray = jo.optJSONArray("evaluationList");
						// Cleared only on success; a failed first-page request keeps the previous
						// entries.
						userEstimates.clear();
						if (dataJsonArray != null && dataJsonArray.length() > 0) {
							for (int i = 0; i < dataJsonArray.length(); i++) {
								JSONObject jsonObject = dataJsonArray
										.getJSONObject(i);
								LOCALESTIMATE list_Item = LOCALESTIMATE
										.fromJson(jsonObject);
								userEstimates.add(list_Item);
							}
						}
					} else {
						ToastView toast = new ToastView(mContext, ""+responsePublic.res_msg);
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
		// Page size 10 must match the divisor used by userEstimateListMoreServer to compute the
		// next page.
		String showCount = "10";

		Map<String, String> params = new HashMap<String, String>();
		params.put("localId", localId);
		params.put("currentPage", currentPage);
		params.put("showCount", showCount);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);

		aq.ajax(cb);
	}

	// 个人暖心评价_加载更多
	public void userEstimateListMoreServer(String localId) {
		// Appends the next page of the same top-level array to userEstimates without clearing it.
		String url = ProtocolConst.LOCALESTIMATE;

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				EstimateModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if (responsePublic.res_code.equals("1")) {
						JSONArray dataJsonArray = jo.optJSONArray("evaluationList");
						if (dataJsonArray != null && dataJsonArray.length() > 0) {
							for (int i = 0; i < dataJsonArray.length(); i++) {
								JSONObject jsonObject = dataJsonArray
										.getJSONObject(i);
								LOCALESTIMATE list_Item = LOCALESTIMATE
										.fromJson(jsonObject);
								userEstimates.add(list_Item);
							}
						}
					} else {
						ToastView toast = new ToastView(mContext, ""+responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		// 需要加载的页数
		String currentPage = "" + ((userEstimates.size() / 10) + 1);
		// currentPage comes from integer division of the loaded count by 10 plus one: 10 entries
		// give page 2, 20 give page 3, and 15 also give 2.
		String showCount = "10";

		Map<String, String> params = new HashMap<String, String>();
		params.put("localId", localId);
		params.put("currentPage", currentPage);
		params.put("showCount", showCount);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		// 进度条
		Dialog pd = ShareDialog.dialogProgress(mContext,"正在加载...");
		// The dialog is handed to aq.progress, which shows it during the request; touches outside
		// it and the back key cannot dismiss it.
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}

	
	// 特色服务暖心评价
	public void teseEstimateListServer(String serviceId) {
		// Loads the first 10 evaluations of a service from the data object and records the
		// server's totalCount in totalResult.
		String url = ProtocolConst.TESEEVALUATION;

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				EstimateModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if (responsePublic.res_code.equals("1")) {
						JSONObject dataJSONObject = jo.optJSONObject("data");
						// Cleared on success even when data is absent, which leaves an empty list
						// and an unchanged totalResult.
						evaluationList.clear();
						if (dataJSONObject !=null) {
							estimatelist = ESTIMATELIST
									.fromJson(dataJSONObject);
							if (estimatelist.esdetails != null && estimatelist.esdetails.size() > 0) {
								for (int i = 0; i < estimatelist.esdetails
										.size(); i++) {
									evaluationList.add(estimatelist.esdetails.get(i));
								}
							}
							totalResult = estimatelist.totalCount;
						}
					} else {
						ToastView toast = new ToastView(mContext, ""+responsePublic.res_msg);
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

		Map<String, String> params = new HashMap<String, String>();
		params.put("serviceId", serviceId);
		params.put("currentPage", currentPage);
		params.put("showCount", showCount);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);

		aq.ajax(cb);
	}

	// 特色服务暖心评价_加载更多
	public void teseEstimateListMoreServer(String serviceId) {
		// Appends the next service page to evaluationList; estimatelist is replaced by that page
		// alone, and totalResult is refreshed from it.
		String url = ProtocolConst.TESEEVALUATION;

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				EstimateModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");

					if (responsePublic.res_code.equals("1")) {
						JSONObject dataJSONObject = jo.optJSONObject("data");
						if (dataJSONObject !=null ) {
							estimatelist = ESTIMATELIST
									.fromJson(dataJSONObject);
							if (estimatelist.esdetails != null && estimatelist.esdetails.size() > 0) {
								for (int i = 0; i < estimatelist.esdetails
										.size(); i++) {
									evaluationList.add(estimatelist.esdetails.get(i));
								}
							}
							totalResult = estimatelist.totalCount;
						}
					} else {
						ToastView toast = new ToastView(mContext, ""+responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		// 需要加载的页数
		String currentPage = "" + ((evaluationList.size() / 10) + 1);

		// As with the local list, the page number above uses 10 per page: 30 loaded entries
		// request page 4.
		String showCount = "10";

		Map<String, String> params = new HashMap<String, String>();
		params.put("serviceId", serviceId);
		params.put("currentPage", currentPage);
		params.put("showCount", showCount);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);

		// 进度条
		Dialog pd = ShareDialog.dialogProgress(mContext,"正在加载...");
		// Same blocking progress dialog as the local "more" request.
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}

	
}
