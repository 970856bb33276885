/*
 * Collects a meeting point made of a district inside the fixed service city plus a free-text
 * detail address. Tapping the district row requests the city's districts from AddressModel. The
 * response callback then opens a bottom dialog listing them, and ReserveAddressAdapter writes the
 * picked id and name into the static fields and the district label. Confirming checks both parts
 * and returns them with result code 2, while back closes without a result. The static fields are
 * shared with the adapter and are reset from the incoming extras every time the screen opens.
 */
package com.example.qwanapp.activity.reserve;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.adapter.ReserveAddressAdapter;
import com.example.qwanapp.model.AddressModel;
import com.example.qwanapp.pb.ContainsEmojiEditText;
import com.example.qwanapp.pb.ProtocolConst;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约-集合地点：城市固定为服务城市，在弹框里选该城市下的区县（ReserveAddressAdapter，level "3"），
 * 再填详细地址。确定时以结果码 2 带回 "detailaddress"、"bookingAreaId"、"bookingAreaName"。
 * 调用方：ReserveSelectionCActivity、ReserveRentBActivity、ReserveSpecialBActivity（请求码 100），
 * 带 serviceCity、serviceCityDesc 与上次的 bookingAreaId、bookingAreaName、detailaddress。
 */
public class ReserveAddressActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {

	/**
	 * 选中的区县，由 ReserveAddressAdapter 点选时写入；每次进入时按调用方带来的值重设。
	 */
	public static String setBookingAreaId = "";
	/**
	 * Display name paired with setBookingAreaId. It is returned with the id and shown in the
	 * district row when not empty.
	 */
	public static String bookingAreaName = "";

	private ImageView top_view_back;
	private TextView top_view_title, top_view_true;
	private TextView reserveaddress_city;
	private LinearLayout reserveaddress_area_layout;
	private TextView reserveaddress_area;
	private ContainsEmojiEditText reserveaddress_detail;

	private AddressModel model;
	private ReserveAddressAdapter adapter;
	private AlertDialog ssqDialog;
	/** 区县列表回来后是否要弹框（点了区域一栏才弹） */
	private boolean showAfterLoad = false;

	/**
	 * City code sent to getAreaList as the parent of the districts. It is taken from the intent
	 * and never changed here.
	 */
	private String serviceCity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reserve_address);
		init();
	}

	private void init() {
		Intent intent = getIntent();
		serviceCity = intent.getStringExtra("serviceCity");
		String serviceCityDesc = intent.getStringExtra("serviceCityDesc");
		String gAreaId = intent.getStringExtra("bookingAreaId");
		String gAreaName = intent.getStringExtra("bookingAreaName");
		String gDetail = intent.getStringExtra("detailaddress");
		// Null extras become "", so the isEmpty check on confirm and the adapter both see an empty
		// selection rather than a missing one.
		setBookingAreaId = gAreaId == null ? "" : gAreaId;
		bookingAreaName = gAreaName == null ? "" : gAreaName;

		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("集合地点");
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		top_view_true = (TextView) findViewById(R.id.top_view_true);
		top_view_true.setText("确定");
		top_view_true.setVisibility(View.VISIBLE);
		top_view_true.setOnClickListener(this);

		reserveaddress_city = (TextView) findViewById(R.id.reserveaddress_city);
		reserveaddress_city.setText(serviceCityDesc);
		reserveaddress_area_layout = (LinearLayout) findViewById(R.id.reserveaddress_area_layout);
		reserveaddress_area_layout.setOnClickListener(this);
		reserveaddress_area = (TextView) findViewById(R.id.reserveaddress_area);
		if (!TextUtils.isEmpty(bookingAreaName)) {
			reserveaddress_area.setText(bookingAreaName);
		}
		reserveaddress_detail = (ContainsEmojiEditText) findViewById(R.id.reserveaddress_detail);
		if (!TextUtils.isEmpty(gDetail)) {
			reserveaddress_detail.setText(gDetail);
		}

		model = new AddressModel(this);
		// Registering this activity as the listener routes every AddressModel response to
		// OnMessageResponse.
		model.addResponseListener(this);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Two conditions must hold: a response code of "1" and the district URL. Any other
		// response is ignored; on failure the dialog stays closed and showAfterLoad remains true.
		if (model.responsePublic.res_code.equals("1") && url.endsWith(ProtocolConst.GETAREA)) {
			// 模型在回来的列表为空时保留旧数据，所以按这次的回答判断该城市有没有区县
			if (jo.optJSONArray("areaList") == null || jo.optJSONArray("areaList").length() == 0) {
				model.areaList.clear();
			}
			// Clearing the flag before opening means each tap on the district row shows the dialog
			// at most once.
			if (showAfterLoad) {
				showAfterLoad = false;
				areaDialog();
			}
		}
	}

	/**
	 * 区县弹框：点一项即记下并关闭（ReserveAddressAdapter 在有弹框时不再往下取）
	 */
	private void areaDialog() {
		// An empty list, including one just cleared for a city without districts, shows a toast
		// instead of an empty dialog.
		if (model.areaList.size() == 0) {
			ToastView toast = new ToastView(this, "该城市暂无可选区域");
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}
		ssqDialog = new AlertDialog.Builder(this).create();
		// The dialog is shown first. Its window is then resized to full width, anchored to the
		// bottom and given the inflated list as content.
		ssqDialog.show();
		Window window = ssqDialog.getWindow();
		// Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog window take input-method focus like an
		// ordinary window.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.alpha = 1.0f;
		lp.dimAmount = 0.8f;
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_reserve_address, null);
		window.setContentView(view);
		ListView listView = (ListView) view.findViewById(R.id.reserveaddress_dialog_list);
		// 每次新建适配器：它持有这一次的弹框
		adapter = new ReserveAddressAdapter(this, model.areaList, model, "3", ssqDialog, reserveaddress_area, setBookingAreaId);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			CloseKeyBoard();
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.reserveaddress_area_layout:
			CloseKeyBoard();
			// 取服务城市下的区县，回来后弹框
			showAfterLoad = true;
			// The level argument "2" and the city code go to AddressModel. The dialog opens only
			// when the response arrives in OnMessageResponse.
			model.getAreaList("2", serviceCity);
			break;
		case R.id.top_view_true:
			CloseKeyBoard();
			String detail = reserveaddress_detail.getText().toString().trim();
			// The district check runs before the detail check, so when both are empty only the
			// district toast appears.
			if (TextUtils.isEmpty(setBookingAreaId)) {
				ToastView toast = new ToastView(this, "请选择区域");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			}
			if (TextUtils.isEmpty(detail)) {
				ToastView toast = new ToastView(this, "请输入详细地址");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			}
			Intent intent = new Intent();
			intent.putExtra("detailaddress", detail);
			intent.putExtra("bookingAreaId", setBookingAreaId);
			intent.putExtra("bookingAreaName", bookingAreaName);
			// The result code is 2, not RESULT_OK. Callers read the three extras only on this
			// code.
			setResult(2, intent);
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		default:
			break;
		}
	}

	// 关闭键盘
	public void CloseKeyBoard() {
		reserveaddress_detail.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(reserveaddress_detail.getWindowToken(), 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回不带结果，调用方保留原来的地点
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CloseKeyBoard();
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
