/*
 * Builds, checks and submits a form for a local-experience service, then finishes with result code
 * 2 once the server reports success for the publish call. init wires the views, clears the shared
 * static area fields and, in edit mode, fills the form from the passed TESEDETAIL. It then asks
 * PublishTeseModel for tags and rules, and each reply unlocks the row that needs it. Photos are
 * kept in two lists, server URLs and newly picked Uris, which refreshPhotos merges into allPhotos
 * for the grid. The area dialog walks AddressModel replies level by level, and
 * AddressChooseAdapter writes the chosen ids into the static fields that submit reads.
 */
package com.example.qwanapp.activity.special;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.other.UnsubscribeRuleNewAActivity;
import com.example.qwanapp.activity.reserve.ScheduleDataActivity;
import com.example.qwanapp.adapter.AddressChooseAdapter;
import com.example.qwanapp.core.PermissionListener;
import com.example.qwanapp.model.AddressModel;
import com.example.qwanapp.model.PublishTeseModel;
import com.example.qwanapp.pb.BitmapUtil;
import com.example.qwanapp.pb.ContainsEmojiEditText;
import com.example.qwanapp.pb.DisplayUtil;
import com.example.qwanapp.pb.MyGridView;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.ShareDialog;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.photo.Picker;
import com.example.qwanapp.photo.engine.GlideEngine;
import com.example.qwanapp.photo.utils.PicturePickerUtils;
import com.example.qwanapp.protocol.TESEDETAIL;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布/编辑特色服务（当地体验），用 PublishTeseModel.publish 提交，成功后以结果码 2 关闭。
 * TSGOSActivity 的“发布服务”直接打开；TsGosAdapter 的“编辑”与 ServiceNewInformationActivity
 * 的“修改”（请求码 100）带 "from" = "edit" 与 "tesedetail"。
 * 服务区域在弹框里逐级选（省、市、区、街道），各级列表由 AddressChooseAdapter 显示，
 * 它把选中的市、区、街道写进下面的静态字段；提交的 serviceArea 是街道的 id。
 */
public class MinePublishTeseActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {

	/** AddressChooseAdapter 写入：this_ 为弹框里正在选的，service_ 为选完街道后定下的 */
	public static String this_shi_id = "", thisCityDesc = "", this_qu_id = "", thisAreaDesc = "";
	/**
	 * Committed area choice. submit refuses to send until service_jd_id is set and passes that
	 * street id to publish; showAddress paints the row only when it is set.
	 */
	public static String service_shi_id = "", service_qu_id = "", service_jd_id = "";
	public static String serviceCityDes = "", serviceAreaDesc = "", serviceStreetDesc = "";
	/** 最后点选的一级 */
	public static String level = "";

	private ImageView top_view_back;
	private TextView top_view_title, top_view_true;

	private MyGridView tesepb_photos;
	private ContainsEmojiEditText tesepb_content, tesepb_description, tesepb_special, tesepb_notice;
	private TextView tesepb_tags, tesepb_charge, tesepb_time, tesepb_rule, tesepb_address;
	private EditText tesepb_price, tesepb_timeoutprice, tesepb_person, tesepb_duration;
	private LinearLayout tesepb_tags_layout, tesepb_charge_layout, tesepb_time_layout, tesepb_rule_layout, tesepb_address_layout;

	private PublishTeseModel model;
	private AddressModel addressModel;
	private ShareDialog shareDialog;

	/**
	 * Only the value "edit" changes behaviour: it sets the title, triggers setData and enables the
	 * tag fallback in submit.
	 */
	private String from;
	private TESEDETAIL tesedetail;
	/**
	 * Stays empty for a new service; edit mode copies it from tesedetail, and it is always the
	 * first argument to publish.
	 */
	private String serviceId = "";
	/**
	 * Holds one of the CHARGE_LOGOS codes, or stays empty until a choice is made, which submit
	 * rejects.
	 */
	private String chargeLogo = "";
	/**
	 * Both must be non-empty for submit to pass; the time row parses them as "HH:mm" before
	 * reopening the time screen.
	 */
	private String time_one_set, time_two_set;// 开始时间 结束时间
	/**
	 * Filled from edit data or from the rule screen's result; the GETRULES reply uses it to look
	 * up the rule name.
	 */
	private String unSubRuleId = "";
	/**
	 * Comma-joined URLs of server photos removed in the grid, for example "u1,u2", sent as the
	 * last argument to publish.
	 */
	private String deleteUrls = "";

	/** 计价方式：代号与名称一一对应 */
	private static final List<String> CHARGE_LOGOS = Arrays.asList("p", "t", "h", "d");
	/**
	 * Index-aligned with CHARGE_LOGOS, so index 2 pairs the code "h" with "按小时计价".
	 */
	private ArrayList<String> chargeNames = new ArrayList<String>(Arrays.asList("按人计价", "按次计价", "按小时计价", "按天计价"));
	/**
	 * Built in init; onKeyDown closes it first if it is showing when back is pressed.
	 */
	OptionsPickerView<String> chargeOptions;

	/** 服务器上已有的图片（编辑时） */
	private ArrayList<String> serverPhotos = new ArrayList<String>();
	/**
	 * Newly picked images; the picker result replaces this list as a whole, and the grid's delete
	 * button removes single entries from it.
	 */
	private List<Uri> mSelected = new ArrayList<Uri>();
	/**
	 * Rebuilt by refreshPhotos with server URLs first, so a grid position below
	 * serverPhotos.size() always refers to a server photo.
	 */
	private ArrayList<String> allPhotos = new ArrayList<String>();
	private GridAdapter gridAdapter;

	/** 区域弹框 */
	private AlertDialog ssqDialog;
	/**
	 * These views are looked up again each time addressDialog builds a new dialog; setAreaList
	 * fills ssq_list.
	 */
	private ListView ssq_list;
	private TextView ssq_province, ssq_city, ssq_area, ssq_street;

	/**
	 * Caps the total number of photos: the picker may add 9 minus the server count, and the add
	 * cell is hidden at position 9.
	 */
	private static final int MAX_PHOTOS = 9;
	private static final int REQUEST_CODE_CHOOSE = 1;
	/**
	 * The time and rule screens answer with result code 2, not RESULT_OK; see onActivityResult.
	 */
	private static final int REQUEST_CODE_RULE = 200;
	private static final int REQUEST_CODE_TIME = 400;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_minepublish_tese);
		init();
	}

	private void init() {
		Intent intent = getIntent();
		from = intent.getStringExtra("from");
		tesedetail = (TESEDETAIL) intent.getSerializableExtra("tesedetail");
		shareDialog = new ShareDialog(this);

		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("edit".equals(from) ? "编辑服务" : "发布服务");
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		top_view_true = (TextView) findViewById(R.id.top_view_true);
		top_view_true.setText("提交");
		top_view_true.setVisibility(View.VISIBLE);
		top_view_true.setOnClickListener(this);

		tesepb_photos = (MyGridView) findViewById(R.id.tesepb_photos);
		tesepb_content = (ContainsEmojiEditText) findViewById(R.id.tesepb_content);
		tesepb_description = (ContainsEmojiEditText) findViewById(R.id.tesepb_description);
		tesepb_special = (ContainsEmojiEditText) findViewById(R.id.tesepb_special);
		tesepb_notice = (ContainsEmojiEditText) findViewById(R.id.tesepb_notice);
		tesepb_tags_layout = (LinearLayout) findViewById(R.id.tesepb_tags_layout);
		tesepb_tags = (TextView) findViewById(R.id.tesepb_tags);
		tesepb_charge_layout = (LinearLayout) findViewById(R.id.tesepb_charge_layout);
		tesepb_charge = (TextView) findViewById(R.id.tesepb_charge);
		tesepb_price = (EditText) findViewById(R.id.tesepb_price);
		DisplayUtil.setPricePoint(tesepb_price);
		tesepb_timeoutprice = (EditText) findViewById(R.id.tesepb_timeoutprice);
		DisplayUtil.setPricePoint(tesepb_timeoutprice);
		tesepb_person = (EditText) findViewById(R.id.tesepb_person);
		tesepb_duration = (EditText) findViewById(R.id.tesepb_duration);
		tesepb_time_layout = (LinearLayout) findViewById(R.id.tesepb_time_layout);
		tesepb_time = (TextView) findViewById(R.id.tesepb_time);
		tesepb_rule_layout = (LinearLayout) findViewById(R.id.tesepb_rule_layout);
		tesepb_rule = (TextView) findViewById(R.id.tesepb_rule);
		tesepb_address_layout = (LinearLayout) findViewById(R.id.tesepb_address_layout);
		tesepb_address = (TextView) findViewById(R.id.tesepb_address);

		tesepb_charge_layout.setOnClickListener(this);
		tesepb_time_layout.setOnClickListener(this);
		tesepb_address_layout.setOnClickListener(this);

		// 静态字段会留着上一次的选择，每次进来按本次的服务重设
		this_shi_id = "";
		thisCityDesc = "";
		this_qu_id = "";
		thisAreaDesc = "";
		service_shi_id = "";
		service_qu_id = "";
		service_jd_id = "";
		serviceCityDes = "";
		serviceAreaDesc = "";
		serviceStreetDesc = "";
		level = "";

		// Must run before the charge picker is built so that the chargeLogo from the edit data can
		// preselect it below.
		if ("edit".equals(from) && tesedetail != null) {
			setData();
		}

		chargeOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3, View v) {
				// The picker index maps to code and name by the same position, for example 1 gives
				// "t" and "按次计价".
				chargeLogo = CHARGE_LOGOS.get(options1);
				tesepb_charge.setText(chargeNames.get(options1));
			}
		}).setTitleText("计价方式").setContentTextSize(18).setDividerColor(getResources().getColor(R.color.color_line))
				.setBgColor(Color.WHITE).setTitleBgColor(Color.WHITE).setCancelColor(getResources().getColor(R.color.color_gray_6))
				.setSubmitColor(Color.RED).setCyclic(false, false, false).build();
		// A single column; the second and third lists are null.
		chargeOptions.setNPicker(chargeNames, null, null);
		// indexOf returns -1 for an empty or unknown code, so a new service keeps the picker's
		// default selection.
		if (CHARGE_LOGOS.indexOf(chargeLogo) >= 0) {
			chargeOptions.setSelectOptions(CHARGE_LOGOS.indexOf(chargeLogo));
		}

		// The adapter must exist before refreshPhotos, which notifies it; in edit mode the first
		// refresh shows the photos loaded by setData.
		gridAdapter = new GridAdapter();
		tesepb_photos.setAdapter(gridAdapter);
		refreshPhotos();

		// Both models report to OnMessageResponse, which tells their replies apart by URL.
		model = new PublishTeseModel(this);
		model.addResponseListener(this);
		addressModel = new AddressModel(this);
		addressModel.addResponseListener(this);
		// 标签与退订规则回来后，对应一栏才可点
		model.getTags();
		model.getRules();
	}

	/** 编辑：把原服务的内容填进表单 */
	private void setData() {
		serviceId = tesedetail.serviceId;
		// The list is copied, so removing photos in the grid never changes
		// tesedetail.serviceImages.
		serverPhotos = new ArrayList<String>(tesedetail.serviceImages);
		tesepb_content.setText(tesedetail.serviceContent);
		tesepb_description.setText(tesedetail.serviceDescription);
		tesepb_special.setText(tesedetail.serviceSpecial);
		tesepb_notice.setText(tesedetail.localNotice);
		String tagText = "";
		// Names are joined with commas, for example "a,b"; submit splits this text on commas to
		// find the tag ids.
		for (int i = 0; i < tesedetail.topicTags.size(); i++) {
			tagText += (i == 0 ? "" : ",") + tesedetail.topicTags.get(i).name;
		}
		if (!TextUtils.isEmpty(tagText)) {
			tesepb_tags.setText(tagText);
		}
		chargeLogo = tesedetail.chargeLogo;
		// An unknown code leaves the row text alone, but chargeLogo still keeps the value from the
		// server.
		if (CHARGE_LOGOS.indexOf(chargeLogo) >= 0) {
			tesepb_charge.setText(chargeNames.get(CHARGE_LOGOS.indexOf(chargeLogo)));
		}
		tesepb_price.setText(tesedetail.price);
		tesepb_timeoutprice.setText(tesedetail.timeoutPrice);
		tesepb_person.setText(tesedetail.recievePerson);
		tesepb_duration.setText(tesedetail.serviceDuration);
		// Times are set only when both are present; otherwise both stay null and submit asks for a
		// time.
		if (!TextUtils.isEmpty(tesedetail.startTime) && !TextUtils.isEmpty(tesedetail.endTime)) {
			time_one_set = tesedetail.startTime;
			time_two_set = tesedetail.endTime;
			tesepb_time.setText(time_one_set + "-" + time_two_set);
		}
		unSubRuleId = tesedetail.unSubRuleId;
		// When the name is empty, the GETRULES reply fills it in by matching unSubRuleId.
		if (!TextUtils.isEmpty(tesedetail.unSubRuleName)) {
			tesepb_rule.setText(tesedetail.unSubRuleName);
		}
		// Writing into the static service_ fields lets submit and the area dialog see the existing
		// area without a new choice.
		service_shi_id = tesedetail.serviceCity;
		service_qu_id = tesedetail.serviceArea;
		service_jd_id = tesedetail.serviceStreet;
		serviceCityDes = tesedetail.serviceCityDesc;
		serviceAreaDesc = tesedetail.serviceAreaDesc;
		serviceStreetDesc = tesedetail.serviceStreetDesc;
		showAddress();
	}

	/**
	 * With no street id the row keeps its layout text; otherwise it shows, for example, "city area
	 * street" joined by spaces.
	 */
	private void showAddress() {
		if (!TextUtils.isEmpty(service_jd_id)) {
			tesepb_address.setText(serviceCityDes + " " + serviceAreaDesc + " " + serviceStreetDesc);
		}
	}

	/** 重排网格：服务器上的图片在前，新选的在后 */
	private void refreshPhotos() {
		// For example, 2 server photos and 3 picked give 5 entries here and 6 grid cells, counting
		// the add cell.
		allPhotos.clear();
		allPhotos.addAll(serverPhotos);
		for (Uri u : mSelected) {
			allPhotos.add(u.toString());
		}
		gridAdapter.notifyDataSetChanged();
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Area replies are judged by addressModel's status and return early, so they never reach
		// the checks on model below.
		if (url.endsWith(ProtocolConst.GETAREA)) {
			if (addressModel.responsePublic.res_code.equals("1")) {
				setAreaList(jo);
			}
			return;
		}
		// If model reports a failure, its rows stay locked and a failed publish leaves the screen
		// open.
		if (!model.responsePublic.res_code.equals("1")) {
			return;
		}
		if (url.endsWith(ProtocolConst.GETTAGS)) {
			// The tags row becomes clickable only now, so the tag dialog always has names to show.
			tesepb_tags_layout.setOnClickListener(this);
		}
		if (url.endsWith(ProtocolConst.GETRULES)) {
			// 编辑时按规则 id 补上名称
			for (int i = 0; i < model.rulenews.size(); i++) {
				// Every rule is compared; if more than one has the same id, the last match sets
				// the text.
				if (model.rulenews.get(i).id.equals(unSubRuleId)) {
					tesepb_rule.setText(model.rulenews.get(i).name);
				}
			}
			tesepb_rule_layout.setOnClickListener(this);
		}
		if (url.endsWith(ProtocolConst.PUBLISHTESE)) {
			setResult(2, new Intent());
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
		}
	}

	/**
	 * 区域弹框里的下一级：按这次回答里带的是哪一级列表决定；
	 * 只有街道一级把弹框交给适配器，点选后弹框关闭。
	 */
	private void setAreaList(JSONObject jo) {
		// Replies that arrive after the dialog has been closed are ignored.
		if (ssqDialog == null || !ssqDialog.isShowing()) {
			return;
		}
		// The first key present, in this order, decides the level; for example, a reply carrying
		// "cityList" builds a level "2" adapter.
		String[] keys = { "provinceList", "cityList", "areaList", "streetList" };
		for (int i = 0; i < keys.length; i++) {
			JSONArray arr = jo.optJSONArray(keys[i]);
			if (arr == null) {
				continue;
			}
			// An empty list keeps the current list on screen and only shows a toast.
			if (arr.length() == 0) {
				ToastView toast = new ToastView(this, "该地区暂无下级可选");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			AddressChooseAdapter adapter;
			if (i == 0) {
				// Each level gets its code "1" to "4" and its label view; only the street adapter
				// gets the dialog, so only that level can close it.
				adapter = new AddressChooseAdapter(this, addressModel.provinceList, addressModel, "1", null, ssq_province, "");
			} else if (i == 1) {
				// Passes the id already committed for this level, which is empty for a new
				// service.
				adapter = new AddressChooseAdapter(this, addressModel.cityList, addressModel, "2", null, ssq_city, service_shi_id);
			} else if (i == 2) {
				adapter = new AddressChooseAdapter(this, addressModel.areaList, addressModel, "3", null, ssq_area, service_qu_id);
			} else {
				adapter = new AddressChooseAdapter(this, addressModel.streetList, addressModel, "4", ssqDialog, ssq_street, service_jd_id);
			}
			ssq_list.setAdapter(adapter);
			return;
		}
	}

	/** 服务区域弹框，从省份开始 */
	private void addressDialog() {
		// Only the in-progress choices are cleared; the service_ fields survive, so closing the
		// dialog early keeps the earlier area.
		this_shi_id = "";
		thisCityDesc = "";
		this_qu_id = "";
		thisAreaDesc = "";
		ssqDialog = new AlertDialog.Builder(this).create();
		ssqDialog.show();
		Window window = ssqDialog.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.alpha = 1.0f;
		lp.dimAmount = 0.8f;
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_tese_address, null);
		// The content is set after show(), once the dialog window has been created.
		window.setContentView(view);
		ssq_province = (TextView) view.findViewById(R.id.tese_address_province);
		ssq_city = (TextView) view.findViewById(R.id.tese_address_city);
		ssq_area = (TextView) view.findViewById(R.id.tese_address_area);
		ssq_street = (TextView) view.findViewById(R.id.tese_address_street);
		ssq_list = (ListView) view.findViewById(R.id.tese_address_list);
		ssqDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// 选到街道时适配器已写好 service_ 字段
				if ("4".equals(level)) {
					showAddress();
				}
			}
		});
		// Starts the chain; the reply goes to setAreaList, which uses the list key present to
		// choose the level.
		addressModel.getAreaList("0", "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			// Every action closes the keyboard first so it does not cover the dialogs or pickers.
			CloseKeyBoard();
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.tesepb_tags_layout:// 分类标签，最多 3 个
			CloseKeyBoard();
			ArrayList<String> names = new ArrayList<String>();
			for (int i = 0; i < model.tags.size(); i++) {
				names.add(model.tags.get(i).name);
			}
			// The dialog gets tesepb_tags; submit later reads that view's comma-separated text to
			// find the tag ids.
			shareDialog.biaoqianDialog(names, tesepb_tags, 2);
			break;
		case R.id.tesepb_charge_layout:// 计价方式
			CloseKeyBoard();
			chargeOptions.show();
			break;
		case R.id.tesepb_time_layout:// 服务时间段
			CloseKeyBoard();
			Intent intent1 = new Intent(this, ScheduleDataActivity.class);
			// "HH:mm"：前两位是时，第 4 位起是分
			if (!TextUtils.isEmpty(time_one_set) && time_one_set.length() >= 5) {
				intent1.putExtra("startItemTwo", Integer.parseInt(time_one_set.substring(0, 2)));
				intent1.putExtra("startItemThree", Integer.parseInt(time_one_set.substring(3, 5)));
			}
			if (!TextUtils.isEmpty(time_two_set) && time_two_set.length() >= 5) {
				intent1.putExtra("endItemTwo", Integer.parseInt(time_two_set.substring(0, 2)));
				intent1.putExtra("endItemThree", Integer.parseInt(time_two_set.substring(3, 5)));
			}
			// The raw strings are sent too, and they are null when no time is set yet.
			intent1.putExtra("time_one_set", time_one_set);
			intent1.putExtra("time_two_set", time_two_set);
			startActivityForResult(intent1, REQUEST_CODE_TIME);
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.tesepb_rule_layout:// 退订规则
			CloseKeyBoard();
			Intent intent2 = new Intent(this, UnsubscribeRuleNewAActivity.class);
			// This row is clickable only after the GETRULES reply, so model.rulenews is already
			// loaded.
			intent2.putExtra("rules", model.rulenews);
			intent2.putExtra("unsubscribeRuleId", unSubRuleId);
			startActivityForResult(intent2, REQUEST_CODE_RULE);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.tesepb_address_layout:// 服务区域
			CloseKeyBoard();
			addressDialog();
			break;
		case R.id.top_view_true:// 提交
			CloseKeyBoard();
			submit();
			break;
		default:
			break;
		}
	}

	private void submit() {
		// The checks run in a fixed order and only the first failure is shown; with no photos and
		// no name, only the photo message appears.
		String serviceContent = tesepb_content.getText().toString().trim();
		String serviceDescription = tesepb_description.getText().toString().trim();
		String price = tesepb_price.getText().toString().trim();
		String recievePerson = tesepb_person.getText().toString().trim();
		String serviceDuration = tesepb_duration.getText().toString().trim();
		String message = null;
		// allPhotos counts both server and new photos, so an edit that keeps only existing images
		// passes this check.
		if (allPhotos.size() == 0) {
			message = "请上传服务图片";
		} else if (TextUtils.isEmpty(serviceContent)) {
			message = "请输入服务名称";
		} else if (TextUtils.isEmpty(serviceDescription)) {
			message = "请输入服务介绍";
		} else if (TextUtils.isEmpty(chargeLogo)) {
			message = "请选择计价方式";
		} else if (TextUtils.isEmpty(price)) {
			message = "请输入您的定价";
		} else if (TextUtils.isEmpty(recievePerson)) {
			message = "请输入可接待人数";
		} else if (TextUtils.isEmpty(serviceDuration)) {
			message = "请输入服务时长";
		} else if (TextUtils.isEmpty(time_one_set) || TextUtils.isEmpty(time_two_set)) {
			message = "请选择服务时间";
		} else if (TextUtils.isEmpty(unSubRuleId)) {
			message = "请选择退订规则";
		} else if (TextUtils.isEmpty(service_jd_id)) {
			message = "请选择服务区域";
		}
		if (message != null) {
			ToastView toast = new ToastView(this, message);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}
		// 标签按名字找回 id，逗号连接，例如 "1,5"
		String topicTags = "";
		// For example, text "a,b" with tags [(1,a),(5,b)] gives "1,5"; ids follow the model's
		// order, not the text's, and placeholder text matches nothing.
		List<String> chosen = Arrays.asList(tesepb_tags.getText().toString().split(","));
		for (int i = 0; i < model.tags.size(); i++) {
			if (chosen.contains(model.tags.get(i).name)) {
				topicTags += (TextUtils.isEmpty(topicTags) ? "" : ",") + model.tags.get(i).id;
			}
		}
		// Falls back to the original tag ids only when nothing matched and the tag list is empty.
		if (TextUtils.isEmpty(topicTags) && tesedetail != null && "edit".equals(from) && model.tags.size() == 0) {
			// 标签列表还没回来时保留原来的标签
			for (int i = 0; i < tesedetail.topicTags.size(); i++) {
				topicTags += (i == 0 ? "" : ",") + tesedetail.topicTags.get(i).id;
			}
		}
		ArrayList<File> imageFiles = new ArrayList<File>();
		for (Uri u : mSelected) {
			// Only new photos are compressed and uploaded; server photos are not sent again, and
			// removed ones travel in deleteUrls.
			imageFiles.add(new File(BitmapUtil.compressImage(VerifyUtil.getRealFilePath(this, u))));
		}
		// The argument order must match PublishTeseModel.publish; the street id is sent as the
		// service area, and the price fields go as typed text.
		model.publish(serviceId, serviceContent, serviceDescription, chargeLogo, price, recievePerson,
				time_one_set, time_two_set, serviceDuration, unSubRuleId, service_jd_id, topicTags, imageFiles,
				tesepb_timeoutprice.getText().toString().trim(), tesepb_special.getText().toString().trim(),
				tesepb_notice.getText().toString().trim(), deleteUrls);
	}

	/** 取得存储权限后打开选图，连服务器上的共 9 张 */
	private void pickPhotos() {
		// Only the no-argument onGranted opens the picker; the list variant does nothing.
		requestRunTimePermission(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, new PermissionListener() {
			@Override
			public void onGranted() {
				// For example, with 4 server photos up to 5 more can be picked; the current
				// selection is passed in, and the result replaces mSelected.
				Picker.from(MinePublishTeseActivity.this).count(MAX_PHOTOS - serverPhotos.size()).enableCamera(false)
						.setEngine(new GlideEngine()).resume(mSelected).forResult(REQUEST_CODE_CHOOSE);
			}

			@Override
			public void onGranted(List<String> grantedPermission) {
			}

			@Override
			public void onDenied(List<String> deniedPermission) {
				Toast.makeText(MinePublishTeseActivity.this, "未获得授权！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picker result replaces the whole selection, so deselected images drop out.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CHOOSE) {
			mSelected = PicturePickerUtils.obtainResult(data);
			refreshPhotos();
		}
		// The time and rule screens answer with result code 2, and their data is read only when an
		// intent comes back.
		if (resultCode == 2 && data != null) {
			if (requestCode == REQUEST_CODE_TIME) {
				time_one_set = data.getStringExtra("time_one_set");
				time_two_set = data.getStringExtra("time_two_set");
				tesepb_time.setText(time_one_set + "-" + time_two_set);
			}
			if (requestCode == REQUEST_CODE_RULE) {
				unSubRuleId = data.getStringExtra("unsubscribeRuleId");
				String unSubRuleName = data.getStringExtra("unsubscribeRuleName");
				// An empty name shows "请选择", while unSubRuleId still takes whatever id came back.
				tesepb_rule.setText(TextUtils.isEmpty(unSubRuleName) ? "请选择" : unSubRuleName);
			}
		}
	}

	// 关闭键盘
	public void CloseKeyBoard() {
		// Clears focus from the content field and hides the keyboard through its window token,
		// which the whole window shares.
		tesepb_content.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(tesepb_content.getWindowToken(), 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes the open charge picker; a second back leaves without saving.
			if (chargeOptions.isShowing()) {
				chargeOptions.dismiss();
			} else {
				CloseKeyBoard();
				finish();
				overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 服务图片网格：图片之后总有一格“添加”，满 9 张时隐藏 */
	class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One extra cell after the photos for the add button.
			return allPhotos.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(MinePublishTeseActivity.this).inflate(R.layout.childgrid_item, null);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.child_iv);
			Button btn = (Button) convertView.findViewById(R.id.child_delete);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The add cell sits at the last position and is hidden once 9 photos are shown, for
			// example at position 9.
			if (position == allPhotos.size()) {
				image.setImageResource(R.drawable.find_fbtp);
				btn.setVisibility(View.GONE);
				image.setVisibility(position >= MAX_PHOTOS ? View.GONE : View.VISIBLE);
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CloseKeyBoard();
						pickPhotos();
					}
				});
			} else {
				image.setVisibility(View.VISIBLE);
				btn.setVisibility(View.VISIBLE);
				Glide.with(MinePublishTeseActivity.this).load(allPhotos.get(position))
						.diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(image);
				// Clears the listener a recycled add cell may still carry.
				image.setOnClickListener(null);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 服务器上的图片记进 deleteUrls，新选的从选择里去掉
						if (position < serverPhotos.size()) {
							String url = serverPhotos.remove(position);
							deleteUrls = TextUtils.isEmpty(deleteUrls) ? url : deleteUrls + "," + url;
						} else {
							mSelected.remove(position - serverPhotos.size());
						}
						refreshPhotos();
					}
				});
			}
			return convertView;
		}
	}
}
