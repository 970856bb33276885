/*
 * The model behind the home screen, with three requests: home content, the paged message ticker
 * and a location report. Each request reads the user id or area from the two preference files and
 * sends through aq with a time stamp and token. It then stores code and msg in the shared
 * responsePublic and calls OnMessageResponse, so registered listeners can read the public fields.
 * The home content is saved to a one-line JSON file on success and read back at construction, so
 * homedata already holds the last good reply.
 */
package com.example.qwanapp.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.protocol.BROADCASTDETAIL;
import com.example.qwanapp.protocol.BROADCASTLIST;
import com.example.qwanapp.protocol.HOMEDATA;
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

/**
 * 首页数据请求：首页内容（带本地缓存）、下滑消息、上报定位
 */
public class HomeModel extends BaseModel {

	/**
	 * Shared by all three requests and by the cache read, so it holds the code and message of
	 * whichever finished last.
	 */
	public PUBLIC responsePublic = new PUBLIC();

	private PrintStream ps = null;
	/** 首页数据，never null so the screen can read its lists at once. */
	public HOMEDATA homedata = new HOMEDATA();

	/** 下滑消息：当前页的消息和消息总数 */
	public BROADCASTLIST broadcastlist = new BROADCASTLIST();
	public ArrayList<BROADCASTDETAIL> broadcastdetails = new ArrayList<BROADCASTDETAIL>();
	/**
	 * The total as the server's string, replaced only by a successful reply that has data.
	 */
	public String totalResult_event = "";

	private SharedPreferences shared;
	private SharedPreferences shared1;

	String pkName;
	/**
	 * Cache files live under rootpath/pkName; for example, the home reply is saved as
	 * homeData.dat.
	 */
	public String rootpath;

	public HomeModel(Context context) {
		super(context);
		// The user id comes from oauth_token; the area and coordinates from quwanCity.
		shared = context.getSharedPreferences("oauth_token", Context.MODE_PRIVATE);
		shared1 = context.getSharedPreferences("quwanCity", Context.MODE_PRIVATE);
		pkName = mContext.getPackageName();
		rootpath = ProtocolConst.FILEPATH;
		// The last successful home reply is read at construction, so the home screen can draw it
		// before the request returns.
		readHomeDataCache();
	}

	// 读取首页缓存
	public void readHomeDataCache() {
		// This is the same path that fileSave builds for the name homeData.
		String path = rootpath + "/" + pkName + "/homeData.dat";
		File f1 = new File(path);
		if (f1.exists()) {
			try {
				InputStream is = new FileInputStream(f1);
				InputStreamReader input = new InputStreamReader(is, "UTF-8");
				// An empty file yields a null line, which homeDataCache ignores.
				BufferedReader bf = new BufferedReader(input);
				// fileSave writes the JSON on one line.
				homeDataCache(bf.readLine());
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

	// 解析首页缓存
	public void homeDataCache(String result) {
		if (result != null) {
			try {
				JSONObject jo = new JSONObject(result);
				// Reading the cache also sets res_code, so before any reply it reports the cached
				// code.
				responsePublic.res_code = jo.optString("code");
				if (responsePublic.res_code.equals("1")) {
					JSONObject dataJSONObject = jo.optJSONObject("data");
					// homedata is replaced only by a cached success that has data. Anything else,
					// including malformed JSON, leaves the current object in place.
					if (dataJSONObject != null) {
						homedata = HOMEDATA.fromJson(dataJSONObject);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 缓存数据
	public void fileSave(String result, String name) {
		String path = rootpath + "/" + pkName;
		File filePath = new File(path);
		if (!filePath.exists()) {
			// The directory is created on the first save.
			filePath.mkdirs();
		}
		File file = new File(filePath + "/" + name + ".dat");
		try {
			// FileOutputStream truncates the file, so each save replaces it with the newest reply.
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

	// 首页数据
	public void homeServer(String areaId) {
		String url = ProtocolConst.INDEX;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				// The base callback runs first. A null reply then returns here without notifying
				// listeners.
				HomeModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					// On success the raw reply is written to the cache before it is parsed, and
					// that same reply is what the next construction reads.
					if (responsePublic.res_code.equals("1")) {
						// 缓存数据
						fileSave(jo.toString(), "homeData");
						JSONObject dataJSONObject = jo.optJSONObject("data");
						// A success reply without data empties the home lists.
						HOMEDATA data = dataJSONObject != null ? HOMEDATA.fromJson(dataJSONObject) : new HOMEDATA();
						// 广告图列表保持同一个对象：首页的轮播适配器持有它，缓存画出后只通知刷新
						homedata.bannerList.clear();
						homedata.bannerList.addAll(data.bannerList);
						data.bannerList = homedata.bannerList;
						// Apart from bannerList, homedata is a new object after each success.
						// Screens must read homedata again instead of keeping old references to
						// its lists.
						homedata = data;
					} else {
						// A failed code is shown to the user as a centred toast of the server
						// message.
						ToastView toast = new ToastView(mContext, responsePublic.res_msg + "");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					// Listeners are told on success and failure alike; they check res_code.
					HomeModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		// An empty string is sent when no userId is stored.
		String userId = shared.getString("userId", "");
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("areaId", areaId);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		aq.ajax(cb);
	}

	/**
	 * 下滑消息，每页 10 条。Each page replaces broadcastdetails; totalResult_event is the total
	 * count the server reports.
	 */
	public void getEvent(int page) {
		String url = ProtocolConst.EVENT;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				HomeModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if (responsePublic.res_code.equals("1")) {
						JSONObject dataJSONObject = jo.optJSONObject("data");
						// The list object is kept and refilled, so any holder of broadcastdetails
						// sees each new page. A success without data leaves the list empty and
						// keeps the old total.
						broadcastdetails.clear();
						if (dataJSONObject != null) {
							broadcastlist = BROADCASTLIST.fromJson(dataJSONObject);
							broadcastdetails.addAll(broadcastlist.eventList);
							totalResult_event = broadcastlist.totalCount;
						}
					}
					// A failed feed is not shown to the user: it only feeds the message ticker.
					HomeModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		String areaId = shared1.getString("areaId", "");
		Map<String, String> params = new HashMap<String, String>();
		params.put("areaId", areaId);
		// currentPage is the caller's page number as text, with 10 messages per page.
		params.put("currentPage", page + "");
		params.put("showCount", "10");
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		aq.ajax(cb);
	}

	/**
	 * 上报定位：sends the coordinates stored in quwanCity for the logged-in user.
	 */
	public void updateLocation() {
		String url = ProtocolConst.UPDATELOCATION;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				HomeModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					// Every reply reaches the listeners here, with no code check and no toast.
					HomeModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		String userId = shared.getString("userId", "");
		String lng = shared1.getString("longitude", "");
		// Empty strings are sent when no coordinates are stored.
		String lat = shared1.getString("latitude", "");
		// Double.MIN_VALUE stands for "no location", as in IndigeneModel.
		if (("" + Double.MIN_VALUE).equals(lng) || ("" + Double.MIN_VALUE).equals(lat)) {
			// Double.MIN_VALUE prints as 4.9E-324. If either stored value equals that text, both
			// coordinates are sent empty.
			lng = "";
			lat = "";
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("lng", lng);
		params.put("lat", lat);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		aq.ajax(cb);
	}
}
