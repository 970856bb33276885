/*
 * Loads the list of open cities from the server and keeps the last successful reply on disk. The
 * constructor reads the cache file, so `quwancity` holds the cached cities before any request is
 * made. `cityListServer` later replaces it when a reply arrives, saves the raw JSON through
 * `fileSave` and then notifies listeners. `responsePublic` and `quwancity` are shared state that
 * screens read after the callback. The reader and the writer must agree on the path
 * `rootpath/<package>/quwanCityData.dat`.
 */
package com.example.qwanapp.model;

import android.content.Context;
import android.view.Gravity;

import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.protocol.PUBLIC;
import com.example.qwanapp.protocol.QUWANCITY;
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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 趣玩开放城市：城市列表请求与本地缓存
 */
public class QuwanCityModel extends BaseModel {

	/**
	 * Holds the code and message of whichever reply was parsed last, whether it came from the
	 * cache or from the server.
	 */
	public PUBLIC responsePublic = new PUBLIC();
	public QUWANCITY quwancity = new QUWANCITY();

	private PrintStream ps = null;

	/**
	 * The package name keeps this app's cache folder apart from other apps that use the same root
	 * path.
	 */
	String pkName;
	public String rootpath;

	public QuwanCityModel(Context context) {
		super(context);
		pkName = mContext.getPackageName();
		rootpath = ProtocolConst.FILEPATH;
		// The cities of the last successful reply are read at construction, so the screens can
		// show them before the request returns.
		readCityListDataCache();
	}

	// 读取城市列表缓存
	public void readCityListDataCache() {
		// Must match the folder and the name "quwanCityData" that `cityListServer` passes to
		// `fileSave`, or the cache is never found.
		String path = rootpath + "/" + pkName + "/quwanCityData.dat";
		File f1 = new File(path);
		if (f1.exists()) {
			try {
				InputStream is = new FileInputStream(f1);
				InputStreamReader input = new InputStreamReader(is, "UTF-8");
				BufferedReader bf = new BufferedReader(input);
				// fileSave writes the JSON on one line.
				cityListDataCache(bf.readLine());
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

	// 解析城市列表缓存
	public void cityListDataCache(String result) {
		if (result != null) {
			try {
				JSONObject jo = new JSONObject(result);
				responsePublic.res_code = jo.optString("code");
				// Only replies with code "1" are ever saved, so a cache file written here always
				// passes this check; anything else leaves the default `quwancity` in place.
				if (responsePublic.res_code.equals("1")) {
					JSONObject dataJSONObject = jo.optJSONObject("data");
					if (dataJSONObject != null) {
						quwancity = QUWANCITY.fromJson(dataJSONObject);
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
		// `mkdirs` creates the package folder on first use; a later failure shows up as a
		// `FileNotFoundException` below.
		if (!filePath.exists()) {
			filePath.mkdirs();
		}
		File file = new File(filePath + "/" + name + ".dat");
		try {
			// Opening without append truncates the file, so each successful reply replaces the
			// previous cache.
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

	// 开放城市列表
	public void cityListServer() {
		String url = ProtocolConst.QUWANCITY;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				// The base callback runs first, before the null check, so it also sees failed
				// requests with no JSON.
				QuwanCityModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if (responsePublic.res_code.equals("1")) {
						// 缓存数据
						fileSave(jo.toString(), "quwanCityData");
						JSONObject dataJSONObject = jo.optJSONObject("data");
						// A success reply without data shows no cities.
						if (dataJSONObject != null) {
							quwancity = QUWANCITY.fromJson(dataJSONObject);
						} else {
							quwancity = new QUWANCITY();
						}
					} else {
						ToastView toast = new ToastView(mContext, responsePublic.res_msg + "");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					// Listeners are told on success and failure alike; they check res_code.
					QuwanCityModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		Map<String, String> params = new HashMap<String, String>();
		// Each request sends the timestamp and token that `PUBLIC` supplies.
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		aq.ajax(cb);
	}
}
