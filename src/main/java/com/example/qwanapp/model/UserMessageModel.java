/*
 * Keeps a user's message list, the entries under commentAndClickAdmireList, filled from the server
 * in pages of 20 and from a local file cache. The constructor reads the cached reply, so
 * uMessage_list and totalResult hold the last saved first page before any request is made.
 * dataListServer fetches page 1, writes the raw reply to the cache file and replaces the list.
 * dataListMoreServer works out the next page from the list size and appends to the list. Both
 * requests share responsePublic for their code and message, report back through OnMessageResponse,
 * and take the user id from the oauth_token preferences.
 */
package com.example.qwanapp.model;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.ShareDialog;
import com.example.qwanapp.protocol.PUBLIC;
import com.example.qwanapp.protocol.USERMESSAGE;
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

public class UserMessageModel extends BaseModel {
	public PUBLIC responsePublic = new PUBLIC();
	private PrintStream ps = null;
	public String totalResult = "";
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	String pkName;
	public String rootpath;

	public ArrayList<USERMESSAGE> uMessage_list = new ArrayList<USERMESSAGE>();

	public UserMessageModel(Context context) {
		super(context);
		// The same preferences file supplies userId for both requests; a missing id is sent as an
		// empty string.
		shared = context.getSharedPreferences("oauth_token", Context.MODE_PRIVATE);
		editor = shared.edit();
		pkName = mContext.getPackageName();
		rootpath = ProtocolConst.FILEPATH;
		// Runs last so rootpath and pkName are set before the cache path is built from them.
		readUserMessageDataCache();
	}

	// 缓存方法
	public void readUserMessageDataCache() {
		// Matches the path fileSave writes when it is given the name userMessageData.
		String path = rootpath + "/" + pkName + "/userMessageData.dat";
		File file = new File(path);
		if (file.exists()) {
			try {
				InputStream fileInputStream = new FileInputStream(file);
				InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream, "UTF-8");
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
				// Only the first line is read. It holds the whole reply because fileSave stores
				// JSONObject.toString(), which escapes newlines inside values. An empty file gives
				// null, which userMessageDataCache ignores.
				String readerString = bufferedReader.readLine();
				userMessageDataCache(readerString);
				bufferedReader.close();
				inputStreamReader.close();
				fileInputStream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void userMessageDataCache(String cacheResult) {
		if (cacheResult != null) {
			try {
				JSONObject jo = new JSONObject(cacheResult);
				responsePublic.res_code = jo.optString("code");
				// Only a cached code of 1 is parsed; any other code leaves the list and
				// totalResult unchanged, though res_code still takes the cached value.
				if (responsePublic.res_code.equals("1")) {
					JSONArray serviceJsonArray = jo.optJSONArray("commentAndClickAdmireList");
					// The list is cleared even when the array is missing or empty, so such a cache
					// leaves the list empty rather than stale.
					uMessage_list.clear();
					if (serviceJsonArray != null && serviceJsonArray.length() > 0) {
						for (int i = 0; i < serviceJsonArray.length(); i++) {
							JSONObject serviceJsonObject = serviceJsonArray.getJSONObject(i);
							USERMESSAGE service = USERMESSAGE.fromJson(serviceJsonObject);
							uMessage_list.add(service);
						}
					}
					totalResult = jo.optString("totalResult");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 存入本地方法
	public void fileSave(String result, String name) {
		// Writes result to rootpath/pkName/name.dat and creates the directories first;
		// FileOutputStream without append truncates, so each save replaces the previous content.
		String path = rootpath + "/" + pkName;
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

	// 网络加载方法
	public void dataListServer() {

		String url = ProtocolConst.USERMESSAGE;

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				// The base callback runs first; a request that got no reply ends there.
				UserMessageModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					// On success the reply is cached and the list replaced; on any other code the
					// server message is toasted and the list is left as it was.
					if (responsePublic.res_code.equals("1")) {
						// 在这里存入本地,读取缓存时用同一文件名
						fileSave(jo.toString(), "userMessageData");

						JSONArray serviceJsonArray = jo.optJSONArray("commentAndClickAdmireList");
						uMessage_list.clear();
						if (serviceJsonArray != null && serviceJsonArray.length() > 0) {
							for (int i = 0; i < serviceJsonArray.length(); i++) {
								JSONObject serviceJsonObject = serviceJsonArray.getJSONObject(i);
								USERMESSAGE service = USERMESSAGE.fromJson(serviceJsonObject);
								uMessage_list.add(service);
							}
						}
						totalResult = jo.optString("totalResult");
					} else {
						ToastView toast = new ToastView(mContext, "" + responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}

					// Listeners hear about both outcomes, but not about a null reply or a
					// JSONException.
					UserMessageModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		// Always asks for the first page of 20, the same page size that dataListMoreServer divides
		// by.
		String currentPage = "1";
		String showCount = "20";
		String userId = shared.getString("userId", "");
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("currentPage", currentPage);
		params.put("showCount", showCount);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);

		aq.ajax(cb);

	}

	public void dataListMoreServer() {

		String url = ProtocolConst.USERMESSAGE;

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				UserMessageModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					// Entries are appended rather than replacing the list, and neither the cache
					// file nor totalResult is updated here.
					if (responsePublic.res_code.equals("1")) {
						JSONArray localJsonArray = jo.optJSONArray("commentAndClickAdmireList");
						if (localJsonArray != null && localJsonArray.length() > 0) {
							for (int i = 0; i < localJsonArray.length(); i++) {
								JSONObject localJsonObject = localJsonArray.getJSONObject(i);
								USERMESSAGE local = USERMESSAGE.fromJson(localJsonObject);
								uMessage_list.add(local);
							}
						}
					} else {
						ToastView toast = new ToastView(mContext, "" + responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}

					UserMessageModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		// The next page is one past the number of full pages held: 20 entries give page 2, 40 give
		// page 3, and 35 give 35 / 20 + 1 = 2.
		String currentPage = (uMessage_list.size() / 20 + 1) + "";
		String showCount = "20";
		String userId = shared.getString("userId", "");
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("currentPage", currentPage);
		params.put("showCount", showCount);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		// A blocking progress dialog is passed to aq.progress so it shows while the request runs;
		// neither a touch nor the back key can dismiss it.
		Dialog pd = ShareDialog.dialogProgress(mContext, "请稍后...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}

}
