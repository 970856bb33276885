/*
 * Keeps a user's orders for five tabs, indexed 0 to 4, with one in-memory list and one total for
 * each tab. The lists are filled from a cached JSON file when the object is built, and from a
 * paged network request later. dataServer fetches the first page for a tab, replaces that tab's
 * list and writes the raw response to the tab's .dat file. readUserOrderDataCache reads that file
 * back through userOrdeDataCache. dataMoreServer works out the next page from the list size and
 * appends to the list without saving it. Both network callbacks update the shared fields before
 * calling OnMessageResponse.
 */
package com.example.qwanapp.model;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.ShareDialog;
import com.example.qwanapp.protocol.ORDERDETAIL;
import com.example.qwanapp.protocol.ORDERLIST;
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
 * 用户订单数据管理
 */
public class JOrderModel extends BaseModel {

	/**
	 * Holds the last code and message, overwritten by cache parsing and by both network callbacks;
	 * it also supplies the timeStamp and token request parameters.
	 */
	public PUBLIC responsePublic = new PUBLIC();
	/**
	 * Reassigned on every fileSave call and closed there.
	 */
	private PrintStream ps = null;

	/**
	 * totalResult1 to totalResult5 hold the totalCount for tabs 0 to 4; each stays "" until that
	 * tab has parsed a response with a data object.
	 */
	public String totalResult1 = ""; // 总条数
	public String totalResult2 = "";
	public String totalResult3 = "";
	public String totalResult4 = "";
	public String totalResult5 = "";

	/**
	 * Overwritten by whichever tab parsed last, so it does not belong to any one tab.
	 */
	public ORDERLIST order = new ORDERLIST();
	/**
	 * orders1 to orders5 belong to tags "0" to "4" in that order; the same mapping is used in
	 * every branch below.
	 */
	public ArrayList<ORDERDETAIL> orders1 = new ArrayList<ORDERDETAIL>();
	public ArrayList<ORDERDETAIL> orders2 = new ArrayList<ORDERDETAIL>();
	public ArrayList<ORDERDETAIL> orders3 = new ArrayList<ORDERDETAIL>();
	public ArrayList<ORDERDETAIL> orders4 = new ArrayList<ORDERDETAIL>();
	public ArrayList<ORDERDETAIL> orders5 = new ArrayList<ORDERDETAIL>();

	/**
	 * The "oauth_token" preferences; only userId is read from them here.
	 */
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	String pkName;
	public String rootpath;

	/**
	 * tag must be 0 to 4; any other value leaves the cache path null, and File's constructor
	 * throws NullPointerException on a null path.
	 */
	public JOrderModel(Context context,int tag) {
		super(context);
		shared = mContext.getSharedPreferences("oauth_token", Context.MODE_PRIVATE);
		editor = shared.edit();
		pkName = mContext.getPackageName();
		// pkName and rootpath must be set before the cache read below, because it builds the file
		// path from them.
		rootpath = ProtocolConst.FILEPATH;
		readUserOrderDataCache(tag);
	}
	//读取订单数据缓存
	public void readUserOrderDataCache(int tag) {
		String path = null;
		// Tag 0 maps to userOrder1Data.dat, tag 1 to userOrder2Data.dat, and so on; these are the
		// same names dataServer passes to fileSave.
		if (tag == 0) {
			path = rootpath+"/" + pkName + "/userOrder1Data.dat";
		} else if (tag == 1) {
			path = rootpath+"/" + pkName + "/userOrder2Data.dat";
		} else if (tag == 2) {
			path = rootpath+"/" + pkName + "/userOrder3Data.dat";
		} else if (tag == 3) {
			path = rootpath+"/" + pkName + "/userOrder4Data.dat";
		} else if (tag == 4) {
			path = rootpath+"/" + pkName + "/userOrder5Data.dat";
		}
		File f = new File(path);
		// If the file is missing, the lists stay empty and the totals stay "".
		if (f.exists()) {
			try {
				InputStream is = new FileInputStream(f);
				InputStreamReader ir = new InputStreamReader(is, "UTF-8");
				BufferedReader bf = new BufferedReader(ir);
				// Only the first line is read; fileSave writes the JSON with print and no line
				// break, so a saved object fits on one line. An empty file gives null, which
				// userOrdeDataCache ignores.
				String str = bf.readLine();
				//解析订单缓存数据
				userOrdeDataCache(str, tag + "");
				bf.close();
				ir.close();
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

	//解析订单数据缓存
	public void userOrdeDataCache(String str,String tag) {

		// A null string changes no state.
		if (null != str) {
			try {
				JSONObject jsonObject = new JSONObject(str);
				// The cached code replaces whatever code responsePublic held before.
				responsePublic.res_code = jsonObject.optString("code");

				// Only code "1" fills a list; any other code leaves all lists and totals
				// untouched.
				if (responsePublic.res_code.equals("1")) {
					if ("0".equals(tag)) { // 全部
						JSONObject dataobj = jsonObject.optJSONObject("data");
						// The list is cleared before the data check, so a response without "data"
						// empties the tab but keeps its old total.
						orders1.clear();
						if (dataobj != null) {
							order = ORDERLIST.fromJson(dataobj);
							if (order.orderList != null
									&& order.orderList.size() > 0) {
								for (int i = 0; i < order.orderList.size(); i++) {
									orders1.add(order.orderList.get(i));
								}
							}
							totalResult1 = order.totalCount;
						}

					} else if ("1".equals(tag)) {// 待付款
						JSONObject dataobj = jsonObject.optJSONObject("data");
						orders2.clear();
						if (dataobj != null) {
							order = ORDERLIST.fromJson(dataobj);
							if (order.orderList != null
									&& order.orderList.size() > 0) {
								for (int i = 0; i < order.orderList.size(); i++) {
									orders2.add(order.orderList.get(i));
								}
							}
							totalResult2 = order.totalCount;
						}

					}

					else if ("2".equals(tag)) {// 进行中
						JSONObject dataobj = jsonObject.optJSONObject("data");
						orders3.clear();
						if (dataobj != null) {
							order = ORDERLIST.fromJson(dataobj);
							if (order.orderList != null
									&& order.orderList.size() > 0) {
								for (int i = 0; i < order.orderList.size(); i++) {
									orders3.add(order.orderList.get(i));
								}
							}
							totalResult3 = order.totalCount;
						}

					} else if ("3".equals(tag)) {// 待评价
						JSONObject dataobj = jsonObject.optJSONObject("data");
						orders4.clear();
						if (dataobj != null) {
							order = ORDERLIST.fromJson(dataobj);
							if (order.orderList != null
									&& order.orderList.size() > 0) {
								for (int i = 0; i < order.orderList.size(); i++) {
									orders4.add(order.orderList.get(i));
								}
							}
							totalResult4 = order.totalCount;
						}

					} else  if ("4".equals(tag)) {// 退款
						JSONObject dataobj = jsonObject.optJSONObject("data");
						orders5.clear();
						if (dataobj != null) {
							order = ORDERLIST.fromJson(dataobj);
							if (order.orderList != null
									&& order.orderList.size() > 0) {
								for (int i = 0; i < order.orderList.size(); i++) {
									orders5.add(order.orderList.get(i));
								}
							}
							totalResult5 = order.totalCount;
						}

					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * 接口返回数据文件写入
	 * */
	public void fileSave(String value,String filename) {
		// Writes value as the entire content of rootpath/pkName/filename.dat, replacing any
		// earlier file.
		String sdcardPath = rootpath ;
		String userBaseDir = sdcardPath + "/" + pkName;
		File destDir = new File(userBaseDir);
		if (!destDir.exists()) {
			// The result of mkdirs is not checked; if the directory is still missing,
			// FileOutputStream throws FileNotFoundException, which is caught below.
			destDir.mkdirs();
		}
		File file = new File(destDir + "/" + filename + ".dat");

		try {
			FileOutputStream outStream = new FileOutputStream(file);
			ps = new PrintStream(outStream);
			ps.print(value);
			ps.close();
			outStream.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	//请求用户订单
	public void dataServer(final String tag) {
		String requestTag = ProtocolConst.USERORDER;

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				// The base callback runs first, before the null check, so it sees every response,
				// including failed ones.
				JOrderModel.this.callback(url, jo, status);
				// With a null body, OnMessageResponse is not called and no state changes.
				if (jo == null) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");

					if (responsePublic.res_code.equals("1")) {
						if ("0".equals(tag)) { // 全部
							// The raw response is saved before parsing, so the next construction
							// of this model for the same tab reloads this first page.
							fileSave(jo.toString(), "userOrder1Data");
							JSONObject dataobj = jo.optJSONObject("data");
							// Clearing makes this call a refresh: the tab's list becomes exactly
							// page 1.
							orders1.clear();
							if (dataobj != null) {
								order = ORDERLIST.fromJson(dataobj);

								if (order.orderList != null
										&& order.orderList.size() > 0) {
									for (int i = 0; i < order.orderList.size(); i++) {
										orders1.add(order.orderList.get(i));
									}
								}
								totalResult1 = order.totalCount;
							}

						} else if ("1".equals(tag)) {// 待付款
							fileSave(jo.toString(), "userOrder2Data");
							JSONObject dataobj = jo.optJSONObject("data");
							orders2.clear();
							if (dataobj != null) {
								order = ORDERLIST.fromJson(dataobj);
								if (order.orderList != null
										&& order.orderList.size() > 0) {
									for (int i = 0; i < order.orderList.size(); i++) {
										orders2.add(order.orderList.get(i));
									}
								}
								totalResult2 = order.totalCount;
							}

						}

						else if ("2".equals(tag)) {// 进行中
							fileSave(jo.toString(), "userOrder3Data");
							JSONObject dataobj = jo.optJSONObject("data");
							orders3.clear();
							if (dataobj != null) {
								order = ORDERLIST.fromJson(dataobj);
								if (order.orderList != null
										&& order.orderList.size() > 0) {
									for (int i = 0; i < order.orderList.size(); i++) {
										orders3.add(order.orderList.get(i));
									}
								}
								totalResult3 = order.totalCount;
							}

						} else if ("3".equals(tag)) {// 待评价
							fileSave(jo.toString(), "userOrder4Data");
							JSONObject dataobj = jo.optJSONObject("data");
							orders4.clear();
							if (dataobj != null) {
								order = ORDERLIST.fromJson(dataobj);
								if (order.orderList != null
										&& order.orderList.size() > 0) {
									for (int i = 0; i < order.orderList.size(); i++) {
										orders4.add(order.orderList.get(i));
									}
								}
								totalResult4 = order.totalCount;
							}

						} else  if ("4".equals(tag)) {// 退款
							fileSave(jo.toString(), "userOrder5Data");
							JSONObject dataobj = jo.optJSONObject("data");
							orders5.clear();
							if (dataobj != null) {
								order = ORDERLIST.fromJson(dataobj);
								if (order.orderList != null
										&& order.orderList.size() > 0) {
									for (int i = 0; i < order.orderList.size(); i++) {
										orders5.add(order.orderList.get(i));
									}
								}
								totalResult5 = order.totalCount;
							}

						}

					}
					else {
						// A non-"1" code shows the server message as a centred toast and leaves
						// the lists unchanged.
						ToastView toast = new ToastView(mContext, responsePublic.res_msg + "");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					// Listeners are notified for success and failure codes alike, after the fields
					// have been updated.
					JOrderModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		// A missing userId is sent as "".
		String userId = shared.getString("userId", "");
		// Always page 1 with 10 rows; dataMoreServer depends on this page size of 10 when it
		// computes the next page.
		String currentPage = "" + 1;
		String showCount = "" + 10;
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId); // 用户id
		params.put("currentPage", currentPage);// 当前页数
		params.put("showCount", showCount);// 每页显示的条数

		//用户订单类型(用户全部订单：user_all，用户待付款订单：user_pay，用户配送中订单：user_ordering，用户待评价订单：user_evaluate，用户退款订单：user_refund)
		if ("0".equals(tag)) { // 全部
			params.put("condition", "user_all");
		} else if ("1".equals(tag)) {// 待付款
			params.put("condition", "user_pay");
		}

		else if ("2".equals(tag)) {// 进行中
			params.put("condition", "user_ordering");
		} else if ("3".equals(tag)) {// 待评价
			params.put("condition", "user_evaluate");
		} else if ("4".equals(tag)) {// 退款
			params.put("condition", "user_refund");
		}
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());

		// ProtocolConst.USERORDER is used as the request URL.
		cb.url(requestTag).type(JSONObject.class).params(params);
		// No progress dialog is shown here, unlike dataMoreServer.
		aq.ajax(cb);
	}

	//请求更多用户订单
	public void dataMoreServer(final String tag) {
		// Same request as dataServer, except that it asks for the next page.
		String requestTag = ProtocolConst.USERORDER;

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				JOrderModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if (responsePublic.res_code.equals("1")) {
						if ("0".equals(tag)) { // 全部
							// There is no clear here, so rows are appended to the tab's list.
							JSONObject dataobj = jo.optJSONObject("data");
							if (dataobj != null) {
								order = ORDERLIST.fromJson(dataobj);
								if (order.orderList != null
										&& order.orderList.size() > 0) {
									for (int i = 0; i < order.orderList.size(); i++) {
										orders1.add(order.orderList.get(i));
									}
								}
								// The total is overwritten with the count from the latest page.
								totalResult1 = order.totalCount;
							}

						} else if ("1".equals(tag)) {// 待付款
							JSONObject dataobj = jo.optJSONObject("data");
							if (dataobj != null) {
								order = ORDERLIST.fromJson(dataobj);
								if (order.orderList != null
										&& order.orderList.size() > 0) {
									for (int i = 0; i < order.orderList.size(); i++) {
										orders2.add(order.orderList.get(i));
									}
								}
								totalResult2 = order.totalCount;
							}

						}

						else if ("2".equals(tag)) {// 进行中
							JSONObject dataobj = jo.optJSONObject("data");
							if (dataobj != null) {
								order = ORDERLIST.fromJson(dataobj);
								if (order.orderList != null
										&& order.orderList.size() > 0) {
									for (int i = 0; i < order.orderList.size(); i++) {
										orders3.add(order.orderList.get(i));
									}
								}
								totalResult3 = order.totalCount;
							}

						} else if ("3".equals(tag)) {// 待评价
							JSONObject dataobj = jo.optJSONObject("data");
							if (dataobj != null) {
								order = ORDERLIST.fromJson(dataobj);
								if (order.orderList != null
										&& order.orderList.size() > 0) {
									for (int i = 0; i < order.orderList.size(); i++) {
										orders4.add(order.orderList.get(i));
									}
								}
								totalResult4 = order.totalCount;
							}

						} else  if ("4".equals(tag)) {// 退款
							JSONObject dataobj = jo.optJSONObject("data");
							if (dataobj != null) {
								order = ORDERLIST.fromJson(dataobj);
								if (order.orderList != null
										&& order.orderList.size() > 0) {
									for (int i = 0; i < order.orderList.size(); i++) {
										orders5.add(order.orderList.get(i));
									}
								}
								totalResult5 = order.totalCount;
							}

						}

					}
					else {
						ToastView toast = new ToastView(mContext, responsePublic.res_msg + "");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					JOrderModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		// Nothing from this path is passed to fileSave, so the cache only ever holds the first
		// page written by dataServer.
		String userId = shared.getString("userId", "");
		String currentPage = "";
		// The next page is found by integer division of the loaded row count by the page size; for
		// example, 10 rows give page 2 and 20 rows give page 3.
		if ("0".equals(tag)) {
			currentPage = "" + (orders1.size() / 10 + 1);
		} else if ("1".equals(tag)) {
			currentPage = "" + (orders2.size() / 10 + 1);
		} else if ("2".equals(tag)) {
			currentPage = "" + (orders3.size() / 10 + 1);
		} else if ("3".equals(tag)) {
			currentPage = "" + (orders4.size() / 10 + 1);
		} else if ("4".equals(tag)) {
			currentPage = "" + (orders5.size() / 10 + 1);
		}
		// Must stay equal to the divisor 10 used above, or the computed page numbers will not line
		// up with the rows already loaded.
		String showCount = "" + 10;
		Map<String, String> params = new HashMap<String, String>();
		params.put("currentPage", currentPage);// 当前页
		params.put("showCount", showCount);// 每页显示的条数
		params.put("userId", userId); // 用户id
		if ("0".equals(tag)) { // 全部
			params.put("condition", "user_all");
		} else if ("1".equals(tag)) {// 待付款
			params.put("condition", "user_pay");
		}
		else if ("2".equals(tag)) {// 进行中
			params.put("condition", "user_ordering");
		} else if ("3".equals(tag)) {// 待评价
			params.put("condition", "user_evaluate");
		} else if ("4".equals(tag)) {// 退款
			params.put("condition", "user_refund");
		}
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());

		cb.url(requestTag).type(JSONObject.class).params(params);
		// The dialog cannot be dismissed by touching outside it or by pressing back; aq shows it
		// while the request runs.
		Dialog pd = ShareDialog.dialogProgress(mContext, "正在加载...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}

}
