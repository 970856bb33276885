/*
 * Fetches data for the locals feature and keeps it in public fields for the screens to read: the
 * locals list, one local's detail, their "about me" dynamics, the featured list and its tags. Each
 * request method builds a parameter map from its arguments and the two SharedPreferences stores.
 * It adds timeStamp and token, then sends the request through aq with a BeeCallback. The callback
 * parses a code "1" response into the fields, or toasts msg otherwise, and then notifies listeners
 * through OnMessageResponse. The first page of the locals list is also written to a file, so the
 * constructor can reload it before any network call.
 */
package com.example.qwanapp.model;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.ShareDialog;
import com.example.qwanapp.protocol.HOTESTIMATE;
import com.example.qwanapp.protocol.IMGLIST;
import com.example.qwanapp.protocol.INDIGENEDETAIL;
import com.example.qwanapp.protocol.LOCALDETAIL;
import com.example.qwanapp.protocol.LOCALLIST;
import com.example.qwanapp.protocol.LOCALSELECTION;
import com.example.qwanapp.protocol.PUBLIC;
import com.example.qwanapp.protocol.SERVICELIST;
import com.example.qwanapp.protocol.TAG;
import com.example.qwanapp.protocol.TESEDETAIL;
import com.example.qwanapp.protocol.TESELIST;
import com.example.qwanapp.protocol.USERINDEX;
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

public class IndigeneModel extends BaseModel {

	/**
	 * Shared by every request. It holds the code and msg of the most recently handled response,
	 * whether from a network callback or the cache, and supplies the timeStamp and token sent with
	 * each request.
	 */
	public PUBLIC responsePublic = new PUBLIC();

	private PrintStream ps = null;
	/**
	 * Total count reported by the last parsed locals page, as a string; it stays empty until a
	 * cache or server response sets it.
	 */
	public String totalCount = "";
	/**
	 * Holds only the most recently parsed page, while localList below accumulates the pages that
	 * callers display.
	 */
	public LOCALLIST locallist = new LOCALLIST();
	public ArrayList<LOCALDETAIL> localList = new ArrayList<LOCALDETAIL>();
	
	public INDIGENEDETAIL indigenedetail = new INDIGENEDETAIL();
	/**
	 * Copied from the top-level clickStatus of the detail response. It is replaced only when the
	 * detail request succeeds.
	 */
	public String clickStatus = "";
	public ArrayList<TESEDETAIL> specialList = new ArrayList<TESEDETAIL>();
	public ArrayList<HOTESTIMATE> evaluations = new ArrayList<HOTESTIMATE>();
	public ArrayList<SERVICELIST> serviceList = new ArrayList<SERVICELIST>();
	public ArrayList<LOCALSELECTION> localselections = new ArrayList<LOCALSELECTION>();
	public ArrayList<IMGLIST> imgList = new ArrayList<IMGLIST>();

	/**
	 * Replaced by dataAboutMeServer. dataAboutMeMoreServer appends to its dynamicList, so that
	 * list must exist before a more-page request.
	 */
	public USERINDEX userindex = new USERINDEX();
	
	/**
	 * Same pattern as totalCount and locallist/localList, but for the featured list: teselist is
	 * the last page and tesedetails the accumulated rows.
	 */
	public String totalResult_tese = "";
	public TESELIST teselist = new TESELIST();
	public ArrayList<TESEDETAIL> tesedetails = new ArrayList<TESEDETAIL>();
	public ArrayList<TAG> tags = new ArrayList<TAG>();
	
	
	/**
	 * The "oauth_token" store, read only for userId. shared1 is the "quwanCity" store, read for
	 * areaId, longitude and latitude.
	 */
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	
	private SharedPreferences shared1;
	
	String pkName;
	/**
	 * Cache files live under rootpath/packageName; readLocalListDataCache and fileSave must build
	 * the same directory.
	 */
	public String rootpath;

	public IndigeneModel(Context context) {
		super(context);
		
		shared = context.getSharedPreferences("oauth_token", Context.MODE_PRIVATE);
		shared1 = context.getSharedPreferences("quwanCity", Context.MODE_PRIVATE);
		editor = shared.edit();
		
		// pkName and rootpath are set before the cache read below, because that read builds its
		// path from them.
		pkName = mContext.getPackageName();
		rootpath = ProtocolConst.FILEPATH;
		
		// Loads the cached first page, so localList and totalCount can be filled as soon as the
		// model exists.
		readLocalListDataCache();
	}

	// 读取本地缓存的首页码的数据---地址列表
	public void readLocalListDataCache() {
		// Reads the cache that dataListServer writes under the name localListData. A missing file
		// is skipped silently, and I/O errors are only printed.
		String path = rootpath+"/" + pkName
				+ "/localListData.dat";
		File f1 = new File(path);
		if (f1.exists()) {
			try {
				InputStream is = new FileInputStream(f1);
				InputStreamReader input = new InputStreamReader(is, "UTF-8");
				BufferedReader bf = new BufferedReader(input);
				// Only the first line is read. fileSave prints JSONObject.toString(), which puts
				// the whole object on one line. An empty file yields null, which
				// localListDataCache ignores.
				String data = bf.readLine();
				localListDataCache(data);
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

	// 解析缓存文件---地址列表
	@SuppressWarnings("rawtypes")
	public void localListDataCache(String result) {
		// Mirrors the success branch of dataListServer without a toast or OnMessageResponse. Any
		// parse error, including one from fromJson, is caught and printed, leaving the fields
		// partly updated at worst.
		if (result != null) {
			try {
				JSONObject jo = new JSONObject(result);
				responsePublic.res_code = jo.optString("code");
				// optString returns "" for a missing code, so a cache without code "1" changes
				// nothing but res_code.
				if (responsePublic.res_code.equals("1")) {
					JSONObject dataJSONObject = jo.optJSONObject("data");
					// Cleared before the null check on data. A code "1" cache with no data object
					// therefore empties localList and leaves totalCount as it was.
					localList.clear();

					if (dataJSONObject != null) {
						locallist = LOCALLIST.fromJson(dataJSONObject);
						if (locallist.localList != null
								&& locallist.localList.size() > 0) {
							for (int i = 0; i < locallist.localList.size(); i++) {
								localList.add(locallist.localList.get(i));
							}
						}
						totalCount = locallist.totalCount;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 缓存的数据
	public void fileSave(String result, String name) {
		// Writes result to rootpath/pkName/name.dat, creating the directory first if needed. An
		// existing file is overwritten, not appended to.
		String path = rootpath + "/" + pkName;
		// 如果目录path不存在并且建立该目录
		File filePath = new File(path);
		if (!filePath.exists()) {
			filePath.mkdirs();
		}
		File file = new File(filePath + "/" + name + ".dat");
		try {
			FileOutputStream fos = new FileOutputStream(file);
			// The PrintStream goes into the ps field and is closed right after printing. If
			// opening the file fails, the exception is printed and no cache is written.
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

	// 列表页----当地人
	@SuppressWarnings("rawtypes")
	public void dataListServer(String sex,String sort) {
		String url = ProtocolConst.LOCALLIST;
		// Callback order matters: the base callback runs first, then a null response returns
		// early. Otherwise the fields are updated, and OnMessageResponse fires after both success
		// and error. A JSONException skips OnMessageResponse.
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				IndigeneModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}

				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					// Only successful first-page responses are cached. The more-page request below
					// never writes the file, so the cache always holds page one.
					if (responsePublic.res_code.equals("1")) {
						// 缓存数据
						fileSave(jo.toString(), "localListData");
						
						System.out.println("--当地人-"+jo.toString());
						
						JSONObject dataJSONObject = jo.optJSONObject("data");
						// A first-page load replaces the accumulated list; dataListMoreServer
						// appends to it instead.
						localList.clear();

						if (dataJSONObject != null) {
							locallist = LOCALLIST.fromJson(dataJSONObject);
							if (locallist.localList != null
									&& locallist.localList.size() > 0) {
								for (int i = 0; i < locallist.localList.size(); i++) {
									localList.add(locallist.localList.get(i));
								}
							}
							totalCount = locallist.totalCount;
						}

					} else {
						// 提示错误信息
						ToastView toast = new ToastView(mContext, responsePublic.res_msg+"");
						// Error responses leave the list fields untouched and show the server msg
						// centered. A missing msg shows as an empty toast.
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}

					IndigeneModel.this.OnMessageResponse(url, jo, status);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		// The first page is fixed at 10 rows, and this count drives the page arithmetic in
		// dataListMoreServer.
		String currentPage = "1";
		String showCount = "10";
		String userId = shared.getString("userId", "");
		String areaId = shared1.getString("areaId", "");
		String lng = shared1.getString("longitude", "");
		String lat = shared1.getString("latitude", "");
		// A stored coordinate equal to the text of Double.MIN_VALUE is not sent. If either one
		// matches, both lng and lat are cleared, so the server never gets only one of them.
		if (("" + Double.MIN_VALUE).equals(lng)
				|| ("" + Double.MIN_VALUE).equals(lat)) {
			lng = "";
			lat = "";
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("sex", sex);
		params.put("userId", userId);
		params.put("areaId", areaId);
		params.put("sort", sort);
		params.put("lng", lng);
		params.put("lat", lat);
		params.put("currentPage", currentPage);
		params.put("showCount", showCount);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		// Sent with no progress dialog, unlike the more-page and detail requests.
		aq.ajax(cb);
	}

	// 列表更多页-当地人
	@SuppressWarnings("rawtypes")
	public void dataListMoreServer(String sex,String sort) {
		String url = ProtocolConst.LOCALLIST;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				IndigeneModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}

				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if (responsePublic.res_code.equals("1")) {
						JSONObject dataJSONObject = jo.optJSONObject("data");
						// No clear here: each page's rows are added to localList after the rows
						// already held. locallist and totalCount are overwritten by this page.
						if (dataJSONObject != null) {
							locallist = LOCALLIST.fromJson(dataJSONObject);

							if (locallist.localList != null
									&& locallist.localList.size() > 0) {
								for (int i = 0; i < locallist.localList.size(); i++) {
									localList.add(locallist.localList.get(i));
								}
							}
							totalCount = locallist.totalCount;
						}

					} else {
						// 提示错误信息
						ToastView toast = new ToastView(mContext, responsePublic.res_msg+"");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}

					IndigeneModel.this.OnMessageResponse(url, jo, status);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		int temp = localList.size();
		// The next page comes from the rows already held, with 10 per page and integer division.
		// For example, 20 rows give 20/10+1 = 3 and 10 rows give page 2, so the list must only
		// grow by requests of 10.
		String currentPage = (temp / 10 + 1) + "";
		String showCount = "10";
		String userId = shared.getString("userId", "");
		String areaId = shared1.getString("areaId", "");
		String lng = shared1.getString("longitude", "");
		String lat = shared1.getString("latitude", "");
		if (("" + Double.MIN_VALUE).equals(lng)
				|| ("" + Double.MIN_VALUE).equals(lat)) {
			lng = "";
			lat = "";
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("sex", sex);
		params.put("userId", userId);
		params.put("areaId", areaId);
		params.put("sort", sort);
		params.put("lng", lng);
		params.put("lat", lat);
		params.put("currentPage", currentPage);
		params.put("showCount", showCount);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		// aq.progress shows this dialog while the request runs. Because it cannot be canceled by
		// touch or back, the user waits for the response.
		Dialog pd = ShareDialog.dialogProgress(mContext,"正在加载...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}

	// 详情
	@SuppressWarnings("rawtypes")
	public void dataServer(String localId) {
		String url = ProtocolConst.LOCALDETAIL;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				IndigeneModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}

				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if (responsePublic.res_code.equals("1")) {
						
						System.out.println("--当地人详情-"+jo.toString());
						
						// Every detail list is cleared and refilled only on code "1"; an error
						// response keeps the previous local's detail.
						clickStatus = jo.optString("clickStatus");
						
						JSONArray serviceJsonArray = jo
								.optJSONArray("serviceList");
						serviceList.clear();
						if (serviceJsonArray != null
								&& serviceJsonArray.length() > 0) {
							for (int i = 0; i < serviceJsonArray.length(); i++) {
								// getJSONObject throws if an element is not an object. The catch
								// below then skips the remaining lists and OnMessageResponse, so
								// later fields keep older values.
								JSONObject serviceJsonObject = serviceJsonArray
										.getJSONObject(i);
								SERVICELIST servicelist = SERVICELIST
										.fromJson(serviceJsonObject);
								serviceList.add(servicelist);
							}
						}
						
						JSONArray imgJsonArray = jo.optJSONArray("photoList");
						imgList.clear();
						if (imgJsonArray != null && imgJsonArray.length() > 0) {
							for (int i = 0; i < imgJsonArray.length(); i++) {
								JSONObject imgJsonObject = imgJsonArray
										.getJSONObject(i);
								IMGLIST imgList_list = IMGLIST
										.fromJson(imgJsonObject);
								imgList.add(imgList_list);
							}
						}

						JSONArray tsJsonArray = jo.optJSONArray("specialList");
						specialList.clear();
						if (tsJsonArray != null && tsJsonArray.length() > 0) {
							for (int i = 0; i < tsJsonArray.length(); i++) {
								JSONObject tsJsonObject = tsJsonArray
										.getJSONObject(i);
								TESEDETAIL ts = TESEDETAIL
										.fromJson(tsJsonObject);
								specialList.add(ts);
							}
						}

						JSONArray lineJsonArray = jo
								.optJSONArray("lineServiceList");
						localselections.clear();
						if (lineJsonArray != null && lineJsonArray.length() > 0) {
							for (int i = 0; i < lineJsonArray.length(); i++) {
								JSONObject lineJsonObject = lineJsonArray
										.getJSONObject(i);
								LOCALSELECTION line = LOCALSELECTION
										.fromJson(lineJsonObject);
								localselections.add(line);
							}
						}

						// Replaced from localDetail even when that key is absent; the result then
						// depends on how INDIGENEDETAIL.fromJson handles a null object.
						indigenedetail = INDIGENEDETAIL.fromJson(jo
								.optJSONObject("localDetail"));

						JSONArray evaluationJsonArray = jo
								.optJSONArray("evaluationList");
						evaluations.clear();
						if (evaluationJsonArray != null
								&& evaluationJsonArray.length() > 0) {
							for (int i = 0; i < evaluationJsonArray.length(); i++) {
								JSONObject evaluationJsonObject = evaluationJsonArray
										.getJSONObject(i);
								HOTESTIMATE evaluation = HOTESTIMATE
										.fromJson(evaluationJsonObject);
								evaluations.add(evaluation);
							}
						}

					} else {
						// 提示错误信息
						ToastView toast = new ToastView(mContext, responsePublic.res_msg+"");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}

					IndigeneModel.this.OnMessageResponse(url, jo, status);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		// Only localId and userId plus timeStamp and token are sent; the detail request has no
		// paging.
		String userId = shared.getString("userId", "");

		Map<String, String> params = new HashMap<String, String>();
		params.put("localId", localId);
		params.put("userId", userId);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());

		cb.url(url).type(JSONObject.class).params(params);
		Dialog pd = ShareDialog.dialogProgress(mContext,"请稍后...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}

	// 当地人关于我的
	@SuppressWarnings("rawtypes")
	public void dataAboutMeServer(String localId) {
		// Loads page one of a local's "about me" data with 5 rows per page. The whole userindex is
		// replaced only when data is present.
		String url = ProtocolConst.USERINDEX;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				IndigeneModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}

				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if (responsePublic.res_code.equals("1")) {
						JSONObject dataJSONObject = jo.optJSONObject("data");

						if (dataJSONObject != null) {
							userindex = USERINDEX.fromJson(dataJSONObject);
						}

					} else {
						// 提示错误信息
						ToastView toast = new ToastView(mContext, responsePublic.res_msg+"");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}

					IndigeneModel.this.OnMessageResponse(url, jo, status);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		String userId = shared.getString("userId", "");
		String currentPage = "1";
		// The 5 here must match the divisor in dataAboutMeMoreServer, or the computed next page
		// will be off.
		String showCount = "5";

		Map<String, String> params = new HashMap<String, String>();
		params.put("localId", localId);
		params.put("currentPage", currentPage);
		params.put("showCount", showCount);
		params.put("userId", userId);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		Dialog pd = ShareDialog.dialogProgress(mContext,"正在加载...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}

	// 当地人关于我的--更多
		@SuppressWarnings("rawtypes")
		public void dataAboutMeMoreServer(String localId) {
			String url = ProtocolConst.USERINDEX;
			BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
				public void callback(String url, JSONObject jo, AjaxStatus status) {
					IndigeneModel.this.callback(url, jo, status);
					if (jo == null) {
						return;
					}

					try {
						responsePublic.res_code = jo.optString("code");
						responsePublic.res_msg = jo.optString("msg");
						if (responsePublic.res_code.equals("1")) {
							JSONObject dataJSONObject = jo.optJSONObject("data");

							// Only the dynamics of the new page are kept; the other parts of that
							// page's USERINDEX are discarded.
							if (dataJSONObject != null) {
								// The more-page dynamics are appended to those already held, so
								// the next page is computed from every loaded dynamic.
								userindex.dynamicList.addAll(USERINDEX.fromJson(dataJSONObject).dynamicList);
							}

						} else {
							// 提示错误信息
							ToastView toast = new ToastView(mContext, responsePublic.res_msg+"");
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}

						IndigeneModel.this.OnMessageResponse(url, jo, status);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};

			int temp = userindex.dynamicList.size();
			// For example, 5 dynamics held give 5/5+1 = page 2, and 10 give page 3.
			String currentPage = (temp / 5 + 1) + "";
			String showCount = "5";
			String userId = shared.getString("userId", "");

			Map<String, String> params = new HashMap<String, String>();
			params.put("localId", localId);
			params.put("userId", userId);
			params.put("currentPage", currentPage);
			params.put("showCount", showCount);
			params.put("timeStamp", responsePublic.getTimeStamp());
			params.put("token", responsePublic.getToken());
			cb.url(url).type(JSONObject.class).params(params);
			Dialog pd = ShareDialog.dialogProgress(mContext,"正在加载...");
			pd.setCanceledOnTouchOutside(false);
			pd.setCancelable(false);
			aq.progress(pd).ajax(cb);
		}
		
		/**
		 * Loads page one of the featured list filtered by city, tag and sort, 10 rows per page.
		 * Page one replaces tesedetails, and totalResult_tese takes the server's totalCount.
		 */
		public void dataTeseListServer(String cityId,
				String tagId,String sort) {
			String url = ProtocolConst.INDEXTESELIST;
			BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
				public void callback(String url, JSONObject jo, AjaxStatus status) {
					IndigeneModel.this.callback(url, jo, status);
					if (jo == null) {
						return;
					}

					try {
						responsePublic.res_code = jo.optString("code");
						responsePublic.res_msg = jo.optString("msg");
						if (responsePublic.res_code.equals("1")) {

							JSONObject dataJSONObject = jo.optJSONObject("data");

							// Cleared only inside the success branch, so an error response keeps
							// the rows already shown.
							tesedetails.clear();

							if (dataJSONObject != null) {
								teselist = TESELIST.fromJson(dataJSONObject);
								if (teselist.tesedetails != null
										&& teselist.tesedetails.size() > 0) {
									for (int i = 0; i < teselist.tesedetails.size(); i++) {
										tesedetails.add(teselist.tesedetails
												.get(i));
									}
								}
								totalResult_tese = teselist.totalCount;
							}

						} else {
							// 提示错误信息
							ToastView toast = new ToastView(mContext,responsePublic.res_msg+"");
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}

						IndigeneModel.this.OnMessageResponse(url, jo, status);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};

			String currentPage = "1";
			String showCount = "10";
			String userId = shared.getString("userId", "");

			Map<String, String> params = new HashMap<String, String>();
			params.put("currentPage", currentPage);
			params.put("showCount", showCount);
			params.put("userId", userId);
			params.put("cityId", cityId);
			params.put("tagId", tagId);
			params.put("sort", sort);
			params.put("timeStamp", responsePublic.getTimeStamp());
			params.put("token", responsePublic.getToken());
			cb.url(url).type(JSONObject.class).params(params);
			Dialog pd = ShareDialog.dialogProgress(mContext,"正在加载...");
			// 设置窗口外部点击不消失
			pd.setCanceledOnTouchOutside(false);
			// 设置点击屏幕和按back键不能取消dialog
			pd.setCancelable(false);
			aq.progress(pd).ajax(cb);
		}
		
		/**
		 * More-page counterpart of dataTeseListServer. The same cityId, tagId and sort must be
		 * passed, because the page number comes only from how many rows are already held.
		 */
		public void dataTeseMoreListServer(String cityId,
				String tagId,String sort) {
			String url = ProtocolConst.INDEXTESELIST;
			BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
				public void callback(String url, JSONObject jo, AjaxStatus status) {
					IndigeneModel.this.callback(url, jo, status);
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
								if (teselist.tesedetails != null
										&& teselist.tesedetails.size() > 0) {
									for (int i = 0; i < teselist.tesedetails.size(); i++) {
										tesedetails.add(teselist.tesedetails
												.get(i));
									}
								}

								totalResult_tese = teselist.totalCount;
							}

						} else {
							// 提示错误信息
							ToastView toast = new ToastView(mContext,responsePublic.res_msg+"");
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}

						IndigeneModel.this.OnMessageResponse(url, jo, status);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};

			int temp = tesedetails.size();
			// Same arithmetic as the locals list. For example, 30 featured rows give 30/10+1 =
			// page 4.
			String currentPage = (temp / 10 + 1) + "";
			String showCount = "10";
			String userId = shared.getString("userId", "");

			Map<String, String> params = new HashMap<String, String>();
			params.put("currentPage", currentPage);
			params.put("showCount", showCount);
			params.put("userId", userId);
			params.put("cityId", cityId);
			params.put("tagId", tagId);
			params.put("sort", sort);
			params.put("timeStamp", responsePublic.getTimeStamp());
			params.put("token", responsePublic.getToken());
			cb.url(url).type(JSONObject.class).params(params);
			Dialog pd = ShareDialog.dialogProgress(mContext,"正在加载...");
			// 设置窗口外部点击不消失
			pd.setCanceledOnTouchOutside(false);
			// 设置点击屏幕和按back键不能取消dialog
			pd.setCancelable(false);
			aq.progress(pd).ajax(cb);
		}
		
		/**
		 * Fetches the tag list. The data here is a JSON array taken directly from the response
		 * rather than an object wrapping a list.
		 */
		public void getTags() {
			String url = ProtocolConst.GETTAGS;
			BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
				public void callback(String url, JSONObject jo, AjaxStatus status) {
					IndigeneModel.this.callback(url, jo, status);
					if (jo == null) {
						return;
					}

					try {
						responsePublic.res_code = jo.optString("code");
						responsePublic.res_msg = jo.optString("msg");
						if (responsePublic.res_code.equals("1")) {
							JSONArray tagJsonArray = jo.optJSONArray("data");
							// Cleared only on success, then refilled in server order. An empty or
							// absent data array leaves tags empty.
							tags.clear();
							if (tagJsonArray != null && tagJsonArray.length() > 0) {
								for (int i = 0; i < tagJsonArray.length(); i++) {
									JSONObject tagJsonObject = tagJsonArray
											.getJSONObject(i);
									TAG evaluation = TAG
											.fromJson(tagJsonObject);
									tags.add(evaluation);
								}
							}

						} else {
							// 提示错误信息
							ToastView toast = new ToastView(mContext,responsePublic.res_msg+"");
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}

						IndigeneModel.this.OnMessageResponse(url, jo, status);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
			
			// Only the timeStamp and token are sent. There is no progress dialog, so the call runs
			// in the background.
			Map<String, String> params = new HashMap<String, String>();
			params.put("timeStamp", responsePublic.getTimeStamp());
			params.put("token", responsePublic.getToken());
			cb.url(url).type(JSONObject.class).params(params);
			aq.ajax(cb);
		}
}
