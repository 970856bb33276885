/*
 * Lets the user choose insured persons for an order and add new ones, then attaches the chosen ids
 * to the order. init loads the order's insured list through InsuranceModel, and OnMessageResponse
 * then builds or refreshes the adapter, which holds insuredIds. Saving the form creates a person
 * whose sex and birthday are read from the ID number. Confirm joins the selected ids and sends
 * them, and the screen closes when the add-insured response succeeds.
 */
package com.example.qwanapp.activity.reserve;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.adapter.InsuranceReserveAdapter;
import com.example.qwanapp.model.InsuranceModel;
import com.example.qwanapp.pb.ContainsEmojiEditText;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.VerifyUtil;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.external.maxwin.view.XListView.IXListViewListener;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;

import org.json.JSONException;
import org.json.JSONObject;

public class InsuranceReserveActivity extends BaseActivity implements OnClickListener, BusinessResponse, IXListViewListener {
	private ImageView top_view_back;
	private TextView top_view_title, top_view_true;
	private XListView xlistView;
	private LinearLayout insurance_not_layout;// 投保人一条都没有时展示的布局
	private ContainsEmojiEditText reserveinsurance_name,
	reserveinsurance_idcard;
	private Button reserveinsurance_add;// 底部保存按钮
	private InsuranceModel model;
	private InsuranceReserveAdapter insuranceReserveAdapter;
	/**
	 * Comes from the caller and defaults to 0. It is passed to the adapter's constructor and
	 * compared with the adapter's i field whenever a new person is created.
	 */
	private int number;// 需要投保的人数
	private String orderId;// 订单ID
	private Resources resource;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reserveinsurance);
		init();
	}

	private void init() {
		resource = getBaseContext().getResources();
		number = getIntent().getIntExtra("number", 0);
		orderId = getIntent().getStringExtra("orderId");

		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("常用投保人");
		top_view_true = (TextView) findViewById(R.id.top_view_true);
		top_view_true.setText("确定");
		top_view_true.setVisibility(View.VISIBLE);
		top_view_true.setOnClickListener(this);

		xlistView = (XListView) findViewById(R.id.reserveinsurance_listview);
		// Pull refresh and load-more are turned off, so the list shows only what the requests
		// return.
		xlistView.setPullLoadEnable(false, false);
		xlistView.setPullRefreshEnable(false);
		xlistView.setRefreshTime();
		xlistView.setXListViewListener(this, 1);
		// There is no adapter until the first response arrives; setAdapter creates it lazily.
		xlistView.setAdapter(null);

		insurance_not_layout = (LinearLayout) findViewById(R.id.reserveinsurance_not_layout);// 列表投保人没有的时展示的布局

		reserveinsurance_name = (ContainsEmojiEditText) findViewById(R.id.reserveinsurance_name);// 姓名
		reserveinsurance_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		reserveinsurance_idcard = (ContainsEmojiEditText) findViewById(R.id.reserveinsurance_idcard);// 身份证
		reserveinsurance_idcard.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		reserveinsurance_add = (Button) findViewById(R.id.reserveinsurance_add);// 保存
		reserveinsurance_add.setOnClickListener(this);
		
		model = new InsuranceModel(this);
		model.addResponseListener(this);
		model.getOrderDetailInsuredList(orderId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			CloseKeyBoard();

			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.top_view_true:// 确定
			CloseKeyBoard();
			
			String insuredId = "";
			// A null adapter means no list response has arrived yet. In either case nothing is
			// sent and the toast asks for a selection.
			if(insuranceReserveAdapter == null || insuranceReserveAdapter.insuredIds.size()==0){//未选择投保人，无法确定
				ToastView toast = new ToastView(InsuranceReserveActivity.this, "请选择投保人");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			}
			// Ids are joined with commas in list order; for example, 12 and 15 give "12,15".
			for(int i=0;i<insuranceReserveAdapter.insuredIds.size();i++){
				if(i==0){
					insuredId = insuredId +insuranceReserveAdapter.insuredIds.get(i);
				}else{
					insuredId = insuredId+","+insuranceReserveAdapter.insuredIds.get(i);
				}
			}
			
			model.addInsured(orderId, insuredId);
			break;
		case R.id.reserveinsurance_add:// 保存
			CloseKeyBoard();
			
			String name = reserveinsurance_name.getText().toString().trim();// 姓名
			String idcard = reserveinsurance_idcard.getText().toString().trim().toUpperCase();// 身份证号
			String sex = "";
			if (TextUtils.isEmpty(name)) {
				ToastView toast = new ToastView(this, "请输入姓名");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			}
			// The ID must be non-empty, at least 18 characters long and pass VerifyUtil.isCard
			// before the substrings below are read.
			if(TextUtils.isEmpty(idcard)|| idcard.length() < 18||!VerifyUtil.isCard(idcard)){
				ToastView toast = new ToastView(this, "请输入正确的身份证号");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			}
			// The parity of the 17th character gives the sex code: '3' is odd, so "M", and '4' is
			// even, so "F".
			int sr = Integer.parseInt(idcard.substring(16, 17));
			if (sr % 2 == 0){
				sex = "F";//女
			}else if (sr % 2 == 1){
				sex = "M";//男
			}
			// Characters 7 through 14, eight in all, are sent as the birthday.
			String birthday =  idcard.substring(6, 14);
			// The first argument is empty. The INSUREDCREATE response adds the new person to the
			// list.
			model.createInsured("",name, idcard,sex,birthday);
			
			break;
		}
	}

	/**
	 * 将键盘收回
	 */
	public void CloseKeyBoard() {
		// Clears focus from the name field and hides the soft keyboard for the window that holds
		// both input fields.
		reserveinsurance_name.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(reserveinsurance_name.getWindowToken(), 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CloseKeyBoard();
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Both stop calls run for every response, including ones ignored below.
		xlistView.stopRefresh();
		xlistView.stopLoadMore();

		if (model.responsePublic.res_code.equals("1")) {
			if (url.endsWith(ProtocolConst.INSUREDCREATE)) {//新建投保人返回
				
				// A newly created person is preselected only while fewer than number people are
				// chosen; otherwise it is added unselected. The adapter is created here if the list
				// response has not created it yet.
				if (insuranceReserveAdapter == null) {
					setAdapter();
				}
				// The adapter's i field is compared with number. When it is lower, i is
				// incremented, the new id is appended to insuredIds and the person is marked with
				// setBl(true).
				if(insuranceReserveAdapter.i < number ){//判断是否已选满了投保人
					insuranceReserveAdapter.i++;
					insuranceReserveAdapter.insuredIds.add(model.insureddetail.id);
					model.insureddetail.setBl(true);
				}else{
					model.insureddetail.setBl(false);
				}
				// The new person goes to the top of the model list, and setAdapter points the
				// adapter at it and hides the empty-state layout.
				model.insuredList.add(0,model.insureddetail);
				setAdapter();
				
				// The fields are cleared only after a successful create, so a failed request keeps
				// what was typed.
				reserveinsurance_name.setText("");
				reserveinsurance_idcard.setText("");
			}
			if (url.endsWith(ProtocolConst.ORDERINSUREDLIST)) {//投保人列表返回
				xlistView.setRefreshTime();
				setAdapter();
			}
			// The screen closes only once the server accepts the ids, and no result is set for the
			// caller.
			if(url.endsWith(ProtocolConst.ADDINSURED)){
				finish();
				overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}
		}
	}

	/**
	 * 设置适配器
	 */
	private void setAdapter() {
		// The empty-state layout replaces the list whenever the model has no insured persons.
		if (model.insuredList.size() == 0) {
			xlistView.setVisibility(View.GONE);
			insurance_not_layout.setVisibility(View.VISIBLE);
		} else {
			xlistView.setVisibility(View.VISIBLE);
			insurance_not_layout.setVisibility(View.GONE);
		}
		// The first call builds the adapter from the model list, number and 0. Later calls
		// reassign the model list and notify the view.
		if (insuranceReserveAdapter == null) {
			insuranceReserveAdapter = new InsuranceReserveAdapter(this, model.insuredList,number,0);
			xlistView.setAdapter(insuranceReserveAdapter);
		} else {
			insuranceReserveAdapter.insuredList = model.insuredList;
			insuranceReserveAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Required by IXListViewListener; it does nothing here.
	 */
	@Override
	public void onRefresh(int id) {

	}

	@Override
	public void onLoadMore(int id) {

	}
}
