/*
 * Second step of registering or re-uploading a car. It gathers car photos, an annual-inspection
 * photo and text fields, then sends them with the licence photo URLs from the first step through
 * CarModel.addCar. Photos live in two lists, server URLs kept in edit mode and newly picked Uris,
 * which refreshPhotos merges into allPhotos for the grid adapter. Car levels are fetched on start;
 * only after they arrive is the level row made clickable, and in edit mode the car's current level
 * is preselected. Images are compressed to files only at submit time, and the screen closes when
 * the add-car response succeeds.
 */
package com.example.qwanapp.activity.selection;

import android.Manifest;
import android.content.Context;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.core.PermissionListener;
import com.example.qwanapp.model.CarModel;
import com.example.qwanapp.pb.BitmapUtil;
import com.example.qwanapp.pb.MyGridView;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.photo.Picker;
import com.example.qwanapp.photo.engine.GlideEngine;
import com.example.qwanapp.photo.utils.PicturePickerUtils;
import com.example.qwanapp.protocol.CARDETAIL;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车辆信息第二步：车辆照片、年检照片与车辆资料，连同第一步传来的行驶证照片地址一起用
 * CarModel.addCar 提交。CarInformationAActivity 上传行驶证成功后打开，带 "carLicenseFront"、
 * "carLicenseBack"（服务器上的地址）；重新上传（"from" 为 "edit"）时另带原车辆 "service"，
 * 原有照片照常显示，删掉的放进 deleteUrls。提交成功后关闭，车辆列表回到前台时重新取。
 */
public class CarInformationBActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {

	private TextView top_view_title;
	private ImageView top_view_back;

	private MyGridView carb_photos;
	private ImageView carb_checkphoto;
	private EditText carb_platenumber, carb_owner, carb_model, carb_load, carb_luggage;
	private LinearLayout carb_level_layout;
	private TextView carb_level;
	private TextView carb_submit;

	private CarModel model;
	private String from;
	private CARDETAIL service;
	/**
	 * Server addresses from step one, passed through unchanged to addCar.
	 */
	private String carLicenseFront, carLicenseBack;
	/**
	 * Code of the chosen level, not its display text. It stays empty until a level is picked or
	 * matched from the edited car, and submit refuses an empty value.
	 */
	private String carLevel = "";
	/**
	 * Comma-joined server URLs of the car photos removed on this screen, for example "u1,u2". It
	 * is sent to addCar together with the new files.
	 */
	private String deleteUrls = "";

	/** 服务器上已有的车辆照片（编辑时） */
	private ArrayList<String> serverPhotos = new ArrayList<String>();
	/** 这次新选的照片 */
	private List<Uri> mSelected = new ArrayList<Uri>();
	/** 网格显示的全部照片：服务器上的在前，新选的在后 */
	private ArrayList<String> allPhotos = new ArrayList<String>();
	/**
	 * Newly picked inspection photo. When it is null, submit accepts only an edited car that
	 * already has a stored inspection photo.
	 */
	private Uri checkUri = null;
	private GridAdapter gridAdapter;

	/**
	 * Single-column picker of level names. Its data is set only after the level list arrives.
	 */
	OptionsPickerView<String> levelOptions;
	private ArrayList<String> levelNames = new ArrayList<String>();

	/**
	 * Cap on stored plus new car photos. Both the picker count and the hiding of the add cell
	 * derive from it.
	 */
	private static final int MAX_PHOTOS = 9;
	private static final int REQUEST_CODE_PHOTOS = 1;
	private static final int REQUEST_CODE_CHECK = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carinformationb);
		init();
	}

	private void init() {
		Intent intent = getIntent();
		from = intent.getStringExtra("from");
		carLicenseFront = intent.getStringExtra("carLicenseFront");
		carLicenseBack = intent.getStringExtra("carLicenseBack");
		service = (CARDETAIL) intent.getSerializableExtra("service");

		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("车辆信息");
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);

		carb_photos = (MyGridView) findViewById(R.id.carb_photos);
		carb_checkphoto = (ImageView) findViewById(R.id.carb_checkphoto);
		carb_checkphoto.setOnClickListener(this);
		carb_platenumber = (EditText) findViewById(R.id.carb_platenumber);
		carb_owner = (EditText) findViewById(R.id.carb_owner);
		carb_model = (EditText) findViewById(R.id.carb_model);
		carb_load = (EditText) findViewById(R.id.carb_load);
		carb_luggage = (EditText) findViewById(R.id.carb_luggage);
		carb_level_layout = (LinearLayout) findViewById(R.id.carb_level_layout);
		carb_level = (TextView) findViewById(R.id.carb_level);
		carb_submit = (TextView) findViewById(R.id.carb_submit);
		carb_submit.setOnClickListener(this);

		if ("edit".equals(from) && service != null) {
			// In edit mode serverPhotos is replaced by the car's stored photo list. When creating
			// a car it stays empty.
			serverPhotos = VerifyUtil.stringToList(service.carPhotos);
			Glide.with(this).load(service.carCheckPhoto).diskCacheStrategy(DiskCacheStrategy.ALL)
					.placeholder(R.drawable.default_image).into(carb_checkphoto);
			carb_platenumber.setText(service.plateNumber);
			carb_owner.setText(service.carOwner);
			carb_model.setText(service.carModel);
			carb_load.setText(service.carLoad);
			carb_luggage.setText(service.luggageSpace);
		}
		gridAdapter = new GridAdapter();
		carb_photos.setAdapter(gridAdapter);
		// Fills allPhotos at once, so the grid shows any stored photos plus the add cell.
		refreshPhotos();

		levelOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3, View v) {
				// options1 indexes model.carlevels, which has the same order as the levelNames
				// list built from it.
				carLevel = model.carlevels.get(options1).code;
				carb_level.setText(model.carlevels.get(options1).desc);
			}
		}).setTitleText("车辆等级").setContentTextSize(18).setDividerColor(getResources().getColor(R.color.color_line))
				.setBgColor(Color.WHITE).setTitleBgColor(Color.WHITE).setCancelColor(getResources().getColor(R.color.color_gray_6))
				.setSubmitColor(Color.RED).setCyclic(false, false, false).build();

		model = new CarModel(this);
		model.addResponseListener(this);
		// The level request goes out after the listener is registered, so its response reaches
		// OnMessageResponse.
		model.getCarLevel();
	}

	/** 重排网格：服务器上的照片在前，新选的在后 */
	private void refreshPhotos() {
		allPhotos.clear();
		allPhotos.addAll(serverPhotos);
		// Uris are stored as strings so Glide can load both stored URLs and local picks from one
		// list.
		for (Uri u : mSelected) {
			allPhotos.add(u.toString());
		}
		gridAdapter.notifyDataSetChanged();
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Any response without code "1" is ignored, so a failed add-car leaves the screen open for
		// another try.
		if (!model.responsePublic.res_code.equals("1")) {
			return;
		}
		if (url.endsWith(ProtocolConst.CARLEVEL)) {
			levelNames.clear();
			for (int i = 0; i < model.carlevels.size(); i++) {
				levelNames.add(model.carlevels.get(i).desc);
				// 编辑时原车辆的等级（服务器给的可能是代号，也可能是名称）
				if (service != null && "edit".equals(from)
						&& (model.carlevels.get(i).code.equals(service.carLevel) || model.carlevels.get(i).desc.equals(service.carLevel))) {
					carLevel = model.carlevels.get(i).code;
					carb_level.setText(model.carlevels.get(i).desc);
					levelOptions.setSelectOptions(i);
				}
			}
			levelOptions.setNPicker(levelNames, null, null);
			// The level row gets its click listener only here, so tapping it does nothing until
			// the levels have loaded.
			carb_level_layout.setOnClickListener(this);
		}
		if (url.endsWith(ProtocolConst.ADDCAR)) {
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			CloseKeyBoard();
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.carb_level_layout:
			CloseKeyBoard();
			levelOptions.show();
			break;
		case R.id.carb_checkphoto:
			CloseKeyBoard();
			pickPhotos(REQUEST_CODE_CHECK);
			break;
		case R.id.carb_submit:
			CloseKeyBoard();
			submit();
			break;
		default:
			break;
		}
	}

	private void submit() {
		String plateNumber = carb_platenumber.getText().toString().trim();
		String carOwner = carb_owner.getText().toString().trim();
		String carModelText = carb_model.getText().toString().trim();
		String carLoad = carb_load.getText().toString().trim();
		String luggageSpace = carb_luggage.getText().toString().trim();
		// Checks run in screen order and only the first failing one is shown. Luggage space is
		// never checked.
		String message = null;
		if (allPhotos.size() == 0) {
			message = "请上传车辆照片";
		} else if (checkUri == null && !("edit".equals(from) && service != null && !TextUtils.isEmpty(service.carCheckPhoto))) {
			message = "请上传车辆年检照片";
		} else if (TextUtils.isEmpty(plateNumber)) {
			message = "请输入车牌号";
		} else if (TextUtils.isEmpty(carOwner)) {
			message = "请输入车辆所有人";
		} else if (TextUtils.isEmpty(carModelText)) {
			message = "请输入车型";
		} else if (TextUtils.isEmpty(carLevel)) {
			message = "请选择车辆等级";
		} else if (TextUtils.isEmpty(carLoad)) {
			message = "请输入载客人数";
		}
		if (message != null) {
			ToastView toast = new ToastView(this, message);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}
		ArrayList<File> carPhotos = new ArrayList<File>();
		for (Uri u : mSelected) {
			// Only newly picked photos are compressed and uploaded as files. Stored photos are not
			// re-sent, and removals reach the server only through deleteUrls.
			carPhotos.add(new File(BitmapUtil.compressImage(VerifyUtil.getRealFilePath(this, u))));
		}
		File carCheckPhoto = null;
		if (checkUri != null) {
			carCheckPhoto = new File(BitmapUtil.compressImage(VerifyUtil.getRealFilePath(this, checkUri)));
		}
		// A new car is sent with an empty carId. Edit mode sends the existing car's id.
		String carId = ("edit".equals(from) && service != null) ? service.id : "";
		model.addCar(carId, carLicenseFront, carLicenseBack, carPhotos, carCheckPhoto, plateNumber, carOwner,
				carModelText, carLevel, carLoad, luggageSpace, deleteUrls);
	}

	/** 取得存储权限后打开选图：车辆照片可多选（连服务器上的共 9 张），年检照片一张 */
	private void pickPhotos(final int requestCode) {
		requestRunTimePermission(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, new PermissionListener() {
			@Override
			public void onGranted() {
				if (requestCode == REQUEST_CODE_PHOTOS) {
					// The picker allows only the slots left after the stored photos; for example,
					// 3 stored photos leave 6. resume(mSelected) reopens it with the current
					// picks, so the returned list replaces them.
					Picker.from(CarInformationBActivity.this).count(MAX_PHOTOS - serverPhotos.size()).enableCamera(false)
							.setEngine(new GlideEngine()).resume(mSelected).forResult(REQUEST_CODE_PHOTOS);
				} else {
					// resume(null) starts the inspection picker empty, and count(1) limits it to
					// one image.
					Picker.from(CarInformationBActivity.this).count(1).enableCamera(false)
							.setEngine(new GlideEngine()).resume(null).forResult(REQUEST_CODE_CHECK);
				}
			}

			@Override
			public void onGranted(List<String> grantedPermission) {
			}

			@Override
			public void onDenied(List<String> deniedPermission) {
				Toast.makeText(CarInformationBActivity.this, "未获得授权！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_PHOTOS) {
				// The result replaces mSelected wholesale, which matches the picker having been
				// resumed with the previous picks.
				mSelected = PicturePickerUtils.obtainResult(data);
				refreshPhotos();
			}
			if (requestCode == REQUEST_CODE_CHECK) {
				List<Uri> picked = PicturePickerUtils.obtainResult(data);
				// An empty result leaves the previous inspection photo unchanged.
				if (picked.size() > 0) {
					checkUri = picked.get(0);
					Glide.with(this).load(checkUri).diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.default_image).into(carb_checkphoto);
				}
			}
		}
	}

	// 关闭键盘
	public void CloseKeyBoard() {
		carb_platenumber.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(carb_platenumber.getWindowToken(), 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an open level picker. Only a second press leaves the screen.
			if (levelOptions.isShowing()) {
				levelOptions.dismiss();
			} else {
				CloseKeyBoard();
				finish();
				overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 车辆照片网格：照片之后总有一格“添加”，满 9 张时隐藏 */
	class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One extra cell for the add button follows the photos.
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
				convertView = LayoutInflater.from(CarInformationBActivity.this).inflate(R.layout.childgrid_item, null);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.child_iv);
			Button btn = (Button) convertView.findViewById(R.id.child_delete);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			if (position == allPhotos.size()) {
				image.setImageResource(R.drawable.find_fbtp);
				btn.setVisibility(View.GONE);
				// The add cell sits at index allPhotos.size() and hides once that index reaches 9.
				// For example, 9 photos put it at index 9, so it is hidden.
				image.setVisibility(position >= MAX_PHOTOS ? View.GONE : View.VISIBLE);
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CloseKeyBoard();
						pickPhotos(REQUEST_CODE_PHOTOS);
					}
				});
			} else {
				image.setVisibility(View.VISIBLE);
				btn.setVisibility(View.VISIBLE);
				Glide.with(CarInformationBActivity.this).load(allPhotos.get(position))
						.diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(image);
				// Clearing the listener stops a recycled view that was once the add cell from
				// opening the picker.
				image.setOnClickListener(null);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 服务器上的照片记进 deleteUrls，新选的从选择里去掉
						if (position < serverPhotos.size()) {
							String url = serverPhotos.remove(position);
							deleteUrls = TextUtils.isEmpty(deleteUrls) ? url : deleteUrls + "," + url;
						} else {
							mSelected.remove(position - serverPhotos.size());
						}
						// Rebuilding allPhotos after each removal keeps the positions captured by
						// the other cells correct on the next redraw.
						refreshPhotos();
					}
				});
			}
			return convertView;
		}
	}
}
