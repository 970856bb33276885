/*
 * Wraps the server calls for a user's own published services: loading the first page of the list,
 * appending further pages, deleting, hiding or showing an entry, publishing or editing one, and
 * loading tag and cancellation-rule choices. Each public method reads the signed-in user id from
 * the "oauth_token" preferences, adds the timestamp and token from responsePublic, and sends an
 * asynchronous request through aq. Every response callback first calls the base callback and stops
 * if no JSON came back. Otherwise it copies code and msg into responsePublic, parses data only
 * when code is "1" (toasting msg when it is not), and then notifies listeners through
 * OnMessageResponse. Parsed results are kept in the public fields for listeners to read.
 */
package com.example.qwanapp.model;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.ShareDialog;
import com.example.qwanapp.protocol.PUBLIC;
import com.example.qwanapp.protocol.RULENEW;
import com.example.qwanapp.protocol.TAG;
import com.example.qwanapp.protocol.TESEDETAIL;
import com.example.qwanapp.protocol.TESELIST;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.model.BaseModel;
import com.braneza.BeeFramework.model.BeeCallback;
import com.braneza.BeeFramework.view.ToastView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishTeseModel extends BaseModel {
	
	/**
	 * Shared by every request of this model: it supplies timeStamp and token for outgoing params
	 * and holds the code and msg of whichever response arrived last, so overlapping requests
	 * overwrite each other's result.
	 */
	public PUBLIC responsePublic = new PUBLIC();
	
	/**
	 * Server-reported totalCount from the latest successful list page, kept as the raw string; it
	 * stays "" until a list call succeeds with a data object.
	 */
	public String totalResult = "";
	
	/**
	 * Last parsed page only; tesedetails below is the list accumulated across pages.
	 */
	public TESELIST teselist = new TESELIST();
	/**
	 * Rows held for display: replaced by dataListServer on success and extended by
	 * dataMoreListServer, and its size drives the next page number.
	 */
	public ArrayList<TESEDETAIL> tesedetails = new ArrayList<TESEDETAIL>();
	/**
	 * Filled by getTags, as rulenews is by getRules; each is cleared and refilled only when the
	 * response code is "1", so an error reply leaves the previous entries in place.
	 */
	public ArrayList<TAG> tags = new ArrayList<TAG>();
	public ArrayList<RULENEW> rulenews = new ArrayList<RULENEW>();
	
	private SharedPreferences shared;
	
	public PublishTeseModel(Context context) {
		super(context);
		
		// Same preferences file every method reads "userId" from; a missing key yields an empty
		// user id, which is still sent.
		shared = mContext.getSharedPreferences("oauth_token", mContext.MODE_PRIVATE);
	}
	
	
	/**
	 * 服务列表
	 */
	public void dataListServer(){
		String url = ProtocolConst.MINETESELIST;
		// Runs when the request completes; the base callback is called before the null check, so
		// it runs even when no JSON arrived, after which nothing else happens.
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				PublishTeseModel.this.callback(url, jo, status);
				if (jo == null) return;
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if((responsePublic.res_code).equals("1")){
						System.out.println("--------------"+jo.toString());
						
						JSONObject dataJSONObject = jo.optJSONObject("data");
						
						// Cleared only after a success code, so a failing refresh keeps the old
						// rows; a success with no data object empties the list without touching
						// teselist or totalResult.
						tesedetails.clear();
						
						if(dataJSONObject != null)
						{
							teselist = TESELIST.fromJson(dataJSONObject);
							
							// Rows are copied into tesedetails one by one, because teselist is
							// replaced on every page and the accumulated list must outlive it.
							if(teselist.tesedetails!=null && teselist.tesedetails.size()>0)
							{
								for(int i=0; i<teselist.tesedetails.size(); i++)
								{
									tesedetails.add(teselist.tesedetails.get(i));
								}
							}
							
							totalResult = teselist.totalCount;
						}
					}else{
						ToastView toast = new ToastView(mContext, "" + responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					// Listeners are told on both success and server error, so they must check
					// responsePublic.res_code themselves. If jo is null, the callback returns before
					// this line and no listener is called.
					PublishTeseModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					// If parsing throws, only the stack trace is printed and OnMessageResponse is
					// skipped, so listeners get no notification for this reply.
					e.printStackTrace();
				}
			}
		};
		
		// Always requests page 1 with 10 rows; showCount has to stay equal to the 10 used to
		// compute the next page in dataMoreListServer.
		String currentPage = "1";
		String showCount = "10";
		String userId = shared.getString("userId", "");
		
		
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("localUserId", userId);
		params.put("currentPage", currentPage);
		params.put("showCount", showCount);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		// Non-cancelable progress dialog handed to aq for this request, so the user cannot dismiss
		// it by back or outside touch while the list loads.
		Dialog pd = ShareDialog.dialogProgress(mContext, "请稍后...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}
	
	/**
	 * 服务列表更多
	 */
	public void dataMoreListServer(){
		String url = ProtocolConst.MINETESELIST;
		// Same handling as dataListServer, except that tesedetails is not cleared, so each
		// successful page is appended after the rows already held.
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				PublishTeseModel.this.callback(url, jo, status);
				if (jo == null) return;
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if((responsePublic.res_code).equals("1")){
						JSONObject dataJSONObject = jo.optJSONObject("data");
						
						if(dataJSONObject != null)
						{
							teselist = TESELIST.fromJson(dataJSONObject);
							
							if(teselist.tesedetails!=null && teselist.tesedetails.size()>0)
							{
								for(int i=0; i<teselist.tesedetails.size(); i++)
								{
									tesedetails.add(teselist.tesedetails.get(i));
								}
							}
							
							totalResult = teselist.totalCount;
						}
					}else{
						ToastView toast = new ToastView(mContext, "" + responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					PublishTeseModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		
		// Next page is derived from rows already held using integer division: 10 rows gives
		// 10/10+1 = 2, 20 rows gives 3, and 15 rows also gives 15/10+1 = 2.
		String currentPage = (tesedetails.size()/10+1) + "";
		String showCount = "10";
		String userId = shared.getString("userId", "");
		
		
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("localUserId", userId);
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
	
	/**
	 * 删除，隐藏，显示
	 */
	public void deleteAndHide(final String serviceId, final String sign){
		String url = ProtocolConst.DELHIDE;
		// On success the toast depends on sign: "delete", "hide" and "show" each get their own
		// message, and any other value shows none; listeners are still notified whenever JSON
		// arrived.
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				PublishTeseModel.this.callback(url, jo, status);
				if (jo == null) return;
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if((responsePublic.res_code).equals("1")){
						
						if("delete".equals(sign))
						{
							ToastView toast = new ToastView(mContext, "删除成功");
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
						else if("hide".equals(sign))
						{
							ToastView toast = new ToastView(mContext, "隐藏成功");
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
						else if("show".equals(sign))
						{
							ToastView toast = new ToastView(mContext, "显示成功");
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}else{
						ToastView toast = new ToastView(mContext, "" + responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					PublishTeseModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		
		
		String userId = shared.getString("userId", "");
		
		Map<String, String> params = new HashMap<String, String>();
		
		// Sent as userId here, while the list calls send the same value as localUserId.
		params.put("userId", userId);
		params.put("serviceId", serviceId);
		params.put("sign", sign);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		Dialog pd = ShareDialog.dialogProgress(mContext, "正在加载...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}
	
	
	/**
	 * 发布新服务或编辑
	 */
	public void publish( final String serviceId,
			final String serviceContent,
			final String serviceDescription,
			final String chargeLogo,
			final String price,
			final String recievePerson,
			final String startTime,
			final String endTime,
			final String serviceDuration,
			final String unSubRuleId,
			final String serviceArea,
			final String topicTags,
			final ArrayList<File> imageFiles,
			final String timeoutPrice,
			final String serviceSpecial,
			final String localNotice,
			final String deleteUrls){
		String url = ProtocolConst.PUBLISHTESE;
		// Success shows the same message for a new service and for an edit, since the callback
		// does not look at serviceId.
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				PublishTeseModel.this.callback(url, jo, status);
				if (jo == null) return;
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if((responsePublic.res_code).equals("1")){
						ToastView toast = new ToastView(mContext, "发布成功，等待审核");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}else{
						ToastView toast = new ToastView(mContext, "" + responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					PublishTeseModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		
		
		String userId = shared.getString("userId", "");
		
		// Object-valued map because imageFiles is a list of File objects sent alongside the
		// strings; every argument is forwarded as given under its own name, with no checks here.
		Map<String, Object> params = new HashMap<String, Object>();
		
		params.put("serviceId", serviceId);
		params.put("userId", userId);
		params.put("serviceContent", serviceContent);
		params.put("serviceDescription", serviceDescription);
		params.put("chargeLogo", chargeLogo);
		params.put("price", price);
		params.put("recievePerson", recievePerson);
		params.put("startTime", startTime);
		params.put("endTime", endTime);
		params.put("serviceDuration", serviceDuration);
		params.put("unSubRuleId", unSubRuleId);
		params.put("serviceArea", serviceArea);
		params.put("topicTags", topicTags);
		params.put("imageFiles", imageFiles);
		params.put("timeoutPrice", timeoutPrice);
		params.put("serviceSpecial", serviceSpecial);
		params.put("localNotice", localNotice);
		params.put("deleteUrls", deleteUrls);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		Dialog pd = ShareDialog.dialogProgress(mContext, "正在加载...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}
	
	/**
	 * 获取分类标签
	 */
	public void getTags(){
		String url = ProtocolConst.GETTAGS;
		// The tag list arrives as a JSON array directly under data, unlike the list calls, which
		// parse an object.
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				PublishTeseModel.this.callback(url, jo, status);
				if (jo == null) return;
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					System.out.println("---"+jo.toString());
					if((responsePublic.res_code).equals("1")){
						JSONArray tagJsonArray = jo.optJSONArray("data");
						tags.clear();
						
						if(tagJsonArray != null && tagJsonArray.length() > 0)
						{
							for(int i = 0; i < tagJsonArray.length(); i++) {
								// getJSONObject throws JSONException for a non-object element,
								// which stops the loop with tags partly filled and skips
								// OnMessageResponse.
								JSONObject tagJsonObject = tagJsonArray.getJSONObject(i);
								TAG evaluation = TAG.fromJson(tagJsonObject);
								tags.add(evaluation);
							}
						}
					}else{
						ToastView toast = new ToastView(mContext, "" + responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					PublishTeseModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		
		
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		// No progress dialog and no user id, so this can run alongside another request of this
		// model and share responsePublic with it.
		aq.ajax(cb);
	}
	
	/**
	 * 取消规则
	 */
	public void getRules(){
		String url = ProtocolConst.GETRULES;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				PublishTeseModel.this.callback(url, jo, status);
				if (jo == null) return;
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if((responsePublic.res_code).equals("1")){
						JSONArray ruleJsonArray = jo.optJSONArray("data");
						
						// Cleared only on success; the loop below fills it in server order, and a
						// non-object element stops it part-way without notifying listeners.
						rulenews.clear();
						
						if(ruleJsonArray != null && ruleJsonArray.length() > 0)
						{
							for(int i = 0; i < ruleJsonArray.length(); i++) {
								JSONObject ruleJsonObject = ruleJsonArray.getJSONObject(i);
								RULENEW evaluation = RULENEW.fromJson(ruleJsonObject);
								rulenews.add(evaluation);
							}
						}
					}else{
						ToastView toast = new ToastView(mContext, "" + responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					PublishTeseModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		
		
		Map<String, String> params = new HashMap<String, String>();

		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		// Like getTags, this is sent without a dialog or user id.
		aq.ajax(cb);
	}
	
}
