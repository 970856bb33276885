/*
 * Lets the user pick a province, city and district from a three-column wheel picker and type a
 * detail address, then hands them back to the caller. Region names load one level at a time from
 * AddressModel. Each response in OnMessageResponse fills one column and requests the next, and the
 * picker's scroll callback restarts that chain from the level that changed. The level field
 * records which request is pending, and the three index fields are shared by the picker callbacks
 * and the response handler.
 */
package com.example.qwanapp.activity.reserve;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.example.qwanapp.R;
import com.example.qwanapp.model.AddressModel;
import com.example.qwanapp.pb.ContainsEmojiEditText;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.ShareDialog;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressActivity extends BaseActivity implements OnClickListener,
		BusinessResponse {
	private ImageView top_view_back;
	private TextView top_view_title, top_view_true;
	private LinearLayout choose_layout;
	private TextView choose;
	private ContainsEmojiEditText detail;

	/**
	 * Wheel picker whose three columns show pList, cList and aList; the columns are set only once
	 * all three lists have loaded.
	 */
	OptionsPickerView pvOptions;
	ArrayList<String> pList = new ArrayList<String>();
	ArrayList<String> cList = new ArrayList<String>();
	ArrayList<String> aList = new ArrayList<String>();

	private AddressModel model;

	/**
	 * Selected column indexes, seeded from the caller so a reopened screen starts at the previous
	 * choice. They also choose which city and district lists to request.
	 */
	int oneItem;
	int twoItem;
	int threeItem;
	/**
	 * pId and cId start empty and are filled only when the user confirms the picker, while aId
	 * starts from the caller's value.
	 */
	private String pId = "";//省id
	private String cId = "";//城市id
	private String aId = "";//区id
	/**
	 * cityString2 keeps the text shown on entry and cityString1 the current text; back compares
	 * them to detect unsaved changes.
	 */
	String cityString1 = "";
	String cityString2 = "";
	String detailString = "";
	/**
	 * Level of the pending area request: "0" fills provinces, "1" cities, "2" districts.
	 * OnMessageResponse reads it to know which list a response filled.
	 */
	private String level = "0";
	private ShareDialog dialog;//弹出框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		init();
	}

	private void init() {
		Intent intent = getIntent();
		oneItem = intent.getIntExtra("oneItem", 0);
		twoItem = intent.getIntExtra("twoItem", 0);
		threeItem = intent.getIntExtra("threeItem", 0);
		cityString2 = intent.getStringExtra("cityString");
		detailString = intent.getStringExtra("detailString");
		aId = intent.getStringExtra("aId");
		dialog = new ShareDialog(this);
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("填写地址");

		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		top_view_true = (TextView) findViewById(R.id.top_view_true);
		top_view_true.setVisibility(View.VISIBLE);
		top_view_true.setOnClickListener(this);

		choose_layout = (LinearLayout) findViewById(R.id.address_choose_layout);
		choose_layout.setOnClickListener(this);

		choose = (TextView) findViewById(R.id.address_choose);
		detail = (ContainsEmojiEditText) findViewById(R.id.address_detail);
		// A missing or empty region falls back to the placeholder prompt, which also becomes the
		// baseline for the unsaved-change check.
		if ("".equals(cityString2) || cityString2 == null) {
			cityString2 = "请选择";
		}
		cityString1 = cityString2;
		choose.setText(cityString1);
		if (!"".equals(detailString) && detailString != null) {
			detail.setText(detailString);
		}
		pvOptions = new OptionsPickerBuilder(this,
				new OnOptionsSelectListener() {
					@Override
					public void onOptionsSelect(int options1, int option2,
							int options3, View v) {
						// Confirming joins the three names with spaces and looks up the ids by the
						// same indexes in the model lists, whose order matches the picker columns.
						cityString1 = pList.get(options1) + " "
								+ cList.get(option2) + " " + aList.get(options3);
						choose.setText(cityString1);
						oneItem = options1;
						twoItem = option2;
						threeItem = options3;
						pId = model.provinceList.get(oneItem).areaId;
						cId = model.cityList.get(twoItem).areaId;
						aId = model.areaList.get(threeItem).areaId;
					}
				}).setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {

			@Override
			public void onOptionsSelectChanged(int options1, int options2,
					int options3) {//滚动改变回调
				// Only a province or city change triggers a reload, and a province change resets
				// the lower columns to 0. Example: scrolling from province 0 to 3 sets oneItem to
				// 3 and requests the cities of province 3. The response chain then loads the
				// districts of city 0 and reselects (3, 0, 0). A change in the district column
				// alone requests nothing.
				if (oneItem != options1) {
					oneItem = options1;
					level = "1";
					twoItem = 0;
					threeItem = 0;
					model.getAreaList(level, model.provinceList.get(oneItem).areaId);
				}else{
					if (twoItem != options2) {
						twoItem = options2;
						level = "2";
						threeItem = 0;
						model.getAreaList(level, model.cityList.get(twoItem).areaId);
					}
				}
			}
		}).setTitleText("选择区域").setContentTextSize(18)
				.setDividerColor(getResources().getColor(R.color.color_line))
				.setBgColor(Color.WHITE).setTitleBgColor(Color.WHITE)
				.setCancelColor(getResources().getColor(R.color.color_gray_6))
				.setSubmitColor(Color.RED).build();
		
		// The picker listeners read model only when they run, which is after this assignment.
		// Level "0" with an empty parent id requests the province list and starts the chain.
		model = new AddressModel(this);
		model.addResponseListener(this);
		model.getAreaList(level,"");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			// Close only if the detail text and region text still equal what was passed in;
			// otherwise the dialog asks before leaving.
			if (detail.getText().toString().equals(detailString)
					&& cityString1.equals(cityString2)) {
				finish();
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			} else {
				dialog.publicDialog("提示", "编辑了信息还未保存，请确认是否返回?", "确定", "取消");
			}
			break;
		case R.id.top_view_true:
			// Result code 2 carries the indexes so the caller can pass them back next time, along
			// with the ids and display texts.
			detailString = detail.getText().toString();
			Intent intent = new Intent();
			intent.putExtra("oneItem", oneItem);
			intent.putExtra("twoItem", twoItem);
			intent.putExtra("threeItem", threeItem);
			intent.putExtra("pId", pId);
			intent.putExtra("cId", cId);
			intent.putExtra("aId", aId);
			intent.putExtra("cityString", cityString1);
			intent.putExtra("detailString", detailString);
			setResult(2, intent);
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.address_choose_layout:
			pvOptions.show();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an open picker; the unsaved-change check runs only once the picker
			// is closed.
			if (pvOptions.isShowing()) {
				pvOptions.dismiss();
			} else {
				if (detail.getText().toString().equals(detailString)
						&& cityString1.equals(cityString2)) {
					finish();
					overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				} else {
					dialog.publicDialog("提示", "编辑了信息还未保存，请确认是否返回?", "确定", "取消");
				}
			}
			return true;
		}
		// Other keys go to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Responses are handled only when res_code is "1" and the URL is the area request.
		// Anything else leaves level and the lists unchanged, so the chain stops there.
		if (model.responsePublic.res_code.equals("1")) {
			if (url.endsWith(ProtocolConst.GETAREA)) {
				// Each level fills its column, then requests the next level using the currently
				// selected index, so one call cascades from provinces to cities to districts.
				if ("0".equals(level)) {
					level = "1";
					pList.clear();
					for (int i = 0; i < model.provinceList.size(); i++) {
						pList.add(model.provinceList.get(i).name);
					}
					model.getAreaList(level, model.provinceList.get(oneItem).areaId);
				} else if ("1".equals(level)) {
					level = "2";
					cList.clear();
					for (int i = 0; i < model.cityList.size(); i++) {
						cList.add(model.cityList.get(i).name);
					}
					model.getAreaList(level, model.cityList.get(twoItem).areaId);
				} else if ("2".equals(level)) {
					aList.clear();
					for (int i = 0; i < model.areaList.size(); i++) {
						aList.add(model.areaList.get(i).name);
					}
					// All three lists are now filled, so the columns are set and the stored
					// indexes reselected. Level stays "2" until a scroll resets it.
					pvOptions.setNPicker(pList, cList, aList);
					pvOptions.setSelectOptions(oneItem, twoItem, threeItem);
				}
			}
		}
	}
}
