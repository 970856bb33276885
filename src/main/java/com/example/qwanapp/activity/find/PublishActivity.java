package com.example.qwanapp.activity.find;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.MyApplication;
import com.example.qwanapp.activity.other.VPActivity;
import com.example.qwanapp.adapter.TagChooseAdapter;
import com.example.qwanapp.model.AddressModel;
import com.example.qwanapp.model.PersonalDetailsModel;
import com.example.qwanapp.pb.BitmapUtil;
import com.example.qwanapp.pb.ContainsEmojiEditText;
import com.example.qwanapp.pb.MyGridView;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.ShareDialog;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.photo.Picker;
import com.example.qwanapp.photo.engine.GlideEngine;
import com.example.qwanapp.photo.utils.PicturePickerUtils;
import com.example.qwanapp.protocol.DYNAMICTAG;
import com.example.qwanapp.protocol.PUBLIC;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布动态界面
 */
@SuppressLint("NewApi")
public class PublishActivity extends BaseActivity implements View.OnClickListener,BusinessResponse,ActivityCompat.OnRequestPermissionsResultCallback {

	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	private TextView top_view_title;
	private TextView top_view_true;
	private ImageView top_view_back;
	/**
	 * The post text input; inside this class the name context refers to this view, not to an
	 * Android Context.
	 */
	private ContainsEmojiEditText context;
	private MyGridView gv_img;
	private LinearLayout address_layout;
	private TextView address;
	private MyGridView gv_bq;
	private LinearLayout bq_layout;
	private GridAdapter gridAdapter;
	/**
	 * Tells which area level the next GETAREA response belongs to: "0" provinces, "1" cities, "2"
	 * districts; OnMessageResponse advances it and the picker's change listener resets it.
	 */
	private String level = "0";

	// 地址数据
	private AddressModel addressModel;
	// 省地址数据
	private ArrayList<String> pList = new ArrayList<>();
	/**
	 * Display names of the current province's cities and the current city's districts, rebuilt on
	 * each response in the same order as addressModel.cityList and areaList, so picker indexes map
	 * straight onto those lists.
	 */
	private ArrayList<String> cList = new ArrayList<>();
	private ArrayList<String> aList = new ArrayList<>();
	/**
	 * Area id sent with the post, taken from the chosen district or from the "areaId" extra.
	 */
	private String aId = "";

	// 选取省市区
	OptionsPickerView ctOptions;
	/**
	 * Current picker column indexes; the change listener compares new indexes against these to
	 * find which column moved.
	 */
	private int provinceItem = 0;
	private int cityItem = 0;
	private int areaItem = 0;

	private String cityString1 = "";
	private ArrayList<String> imagePaths = new ArrayList<>();
	/**
	 * Ordered list shown in the grid and walked on publish; after a gallery pick it is rebuilt
	 * with server images first, followed by the picker's selection.
	 */
	private ArrayList<String> allSelectedPicture = new ArrayList<>();
	/**
	 * Compressed local images to upload, rebuilt on every publish tap.
	 */
	private ArrayList<File> files = new ArrayList<>();
	private ArrayList<String> selectedPicture = new ArrayList<>();

	protected File cameraFile = null;// 保存照相图片
	/**
	 * Absolute path the camera was asked to write to; stays null when the folder can't be created,
	 * and onActivityResult then ignores the camera result.
	 */
	private String cameraPath = null;

	/**
	 * URIs handed back to the picker through resume() so its earlier selection is restored; the
	 * grid's delete handler removes entries by offset to keep it in step.
	 */
	private List<Uri> mSelected = new ArrayList<>();

	private PersonalDetailsModel model;
	public PUBLIC mPublic = new PUBLIC();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_publish);
		init();
	}

	/**
	 * Empty for a new post; filled from the "travelDynamicId" extra when the screen is opened from
	 * MineFeedActivity.
	 */
	private String travelDynamicId = "";

	private String from = "";

	private String ctext = "";

	/**
	 * Comma-joined http URLs of server images removed in the grid, e.g. "u1" then "u1,u2" after a
	 * second deletion; sent with the publish call.
	 */
	private String deleteUrls = "";

	private void init() {
		sDialog = new ShareDialog(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		shared = getSharedPreferences("oauth_token", Context.MODE_PRIVATE);
		editor = shared.edit();
		Intent intent = getIntent();
		from = intent.getStringExtra("from");
		top_view_title = (TextView) this.findViewById(R.id.top_view_title);
		top_view_title.setText("发旅游动态");
		top_view_true = (TextView) this.findViewById(R.id.top_view_true);
		top_view_true.setText("发布");
		top_view_true.setOnClickListener(this);
		top_view_true.setVisibility(View.VISIBLE);

		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);

		context = (ContainsEmojiEditText) findViewById(R.id.publish_context);
		gv_img = (MyGridView) findViewById(R.id.publish_gv_img);
		gridAdapter = new GridAdapter();
		gv_img.setAdapter(gridAdapter);

		bq_layout = (LinearLayout) findViewById(R.id.publish_bq_layout);
		bq_layout.setOnClickListener(this);
		address_layout = (LinearLayout) findViewById(R.id.publish_address_layout);
		address_layout.setOnClickListener(this);
		address = (TextView) findViewById(R.id.publish_address);
		gv_bq = (MyGridView) findViewById(R.id.publish_gv_bq);
		// On confirm, builds the "province city district" label from the three name lists and
		// stores the district's id, which is valid because aList was built from the same areaList
		// in the same order.
		ctOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3, View v) {
				cityString1 = pList.get(options1) + " " +
						cList.get(option2) + " " +
						aList.get(options3);
				address.setText(cityString1);
				provinceItem = options1;
				cityItem = option2;
				areaItem = options3;

				aId = addressModel.areaList.get(areaItem).areaId;
			}
		}).setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
			@Override
			public void onOptionsSelectChanged(int options1, int options2, int options3) {
				// Only one column is handled per change. A new province resets city and district
				// to 0 and requests its cities with level "1", so OnMessageResponse refills cities
				// and then districts; a new city requests only districts with level "2"; a
				// district change needs no request.
				if (provinceItem != options1) {
					provinceItem = options1;
					level = "1";
					cityItem = 0;
					areaItem = 0;
					addressModel.getAreaList(level, addressModel.provinceList.get(provinceItem).areaId);
				} else if (cityItem != options2) {
					cityItem = options2;
					level = "2";
					areaItem = 0;
					addressModel.getAreaList(level, addressModel.cityList.get(cityItem).areaId);
				}
			}
		}).setTitleText("选择区域")
				.setContentTextSize(18)
				.setDividerColor(getResources().getColor(R.color.color_line))
				.setBgColor(Color.WHITE)
				.setTitleBgColor(Color.WHITE)
				.setCancelColor(getResources().getColor(R.color.color_gray_6))
				.setSubmitColor(Color.RED)
				.build();

		// Prefills from the caller; ctext.length() needs the "content" extra to be present.
		if ("MineFeedActivity".equals(from)) {
			travelDynamicId = intent.getStringExtra("travelDynamicId");
			ctext = intent.getStringExtra("content");
			context.setText(ctext);
			context.setSelection(ctext.length());

			setTagsAdapter(intent);

			cityString1 = intent.getStringExtra("areaName");
			address.setText(cityString1);
			aId = intent.getStringExtra("areaId");

			// Server image URLs go into both lists so a later gallery pick can rebuild
			// allSelectedPicture with them first.
			if (intent.getStringArrayListExtra("imageList") != null) {
				allSelectedPicture = intent.getStringArrayListExtra("imageList");
				if (allSelectedPicture != null && allSelectedPicture.size() > 0) {
					for (int i = 0; i < allSelectedPicture.size(); i++) {
						getMyPicture.add(allSelectedPicture.get(i));
					}
				}
			}
		}

		model = new PersonalDetailsModel(this);
		model.addResponseListener(this);

		addressModel = new AddressModel(this);
		addressModel.addResponseListener(this);
		// Starts the area chain: level "0" with an empty parent id fetches provinces.
		addressModel.getAreaList(level, "");
	}

	public String getString(String s) {
		String path = null;
		if (s == null) {
			path = "";
			return "";
		}
		for (int i = s.length() - 1; i > 0; i--) {
			s.charAt(i);
		}
		return path;
	}

	@Override
	protected void onRestart() {
		super.onRestart();

	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Both blocks run on every response; the area flow is gated on addressModel's result code
		// and the publish flow on model's.
		if (addressModel.responsePublic.res_code.equals("1")) {
			if (url.endsWith(ProtocolConst.GETAREA)) {

				// Chain example: the level "0" response fills pList and asks for the cities of
				// province provinceItem (0 at first); the "1" response fills cList and asks for
				// the districts of cityItem; the "2" response fills aList and hands all three
				// lists to the picker, restoring the selection.
				if ("0".equals(level)) {
					level = "1";
					pList.clear();

					for (int i = 0; i < addressModel.provinceList.size(); i++) {
						pList.add(addressModel.provinceList.get(i).name);
					}

					addressModel.getAreaList(level, addressModel.provinceList.get(provinceItem).areaId);
				} else if ("1".equals(level)) {
					level = "2";
					cList.clear();

					for (int i = 0; i < addressModel.cityList.size(); i++) {
						cList.add(addressModel.cityList.get(i).name);
					}
					addressModel.getAreaList(level, addressModel.cityList.get(cityItem).areaId);
				} else if ("2".equals(level)) {
					aList.clear();

					for (int i = 0; i < addressModel.areaList.size(); i++) {
						aList.add(addressModel.areaList.get(i).name);
					}
					// Non-linked mode: the three columns are given as independent lists and
					// replaced together on each refresh.
					ctOptions.setNPicker(pList, cList, aList);
					ctOptions.setSelectOptions(provinceItem, cityItem, areaItem);
				}
			}
		}

		if (model.responsePublic.res_code.equals("1")) {

			// 发布动态
			if (url.endsWith(ProtocolConst.PUBLISHDYNAMIC)) {
				ToastView toast = new ToastView(this, "发布动态成功");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				Intent intent = new Intent();
				// Result code 2 tells the starting activity the post went out.
				setResult(2, intent);

				overridePendingTransition(R.anim.change_in, R.anim.change_out);
				finish();
			}
		}
	}

	AlertDialog upDialog;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// 返回
			case R.id.top_view_back:
				CloseKeyBoard();
				this.finish();
				overridePendingTransition(R.anim.change_in, R.anim.change_out);
				break;
			// 选择地址
			case R.id.publish_address_layout:
				CloseKeyBoard();
				ctOptions.show();
				break;
			// 标签
			case R.id.publish_bq_layout:
				CloseKeyBoard();
				// Passes the current tags so TopicTagActivity can show them; its answer comes back
				// under request code 2019.
				Intent intent = new Intent(this, TopicTagActivity.class);
				intent.putExtra("chooseTags", chooseTags);
				startActivityForResult(intent, 2019);
				overridePendingTransition(R.anim.change_in, R.anim.change_out);

				break;
			// 发布
			case R.id.top_view_true:
				CloseKeyBoard();
				// Cleared first so a repeated tap does not upload the same images twice.
				files.clear();
				String travelContent = context.getText().toString();
				for (int i = 0; i < allSelectedPicture.size(); i++) {
					if (!allSelectedPicture.get(i).contains("http://")) {
						if (allSelectedPicture.get(i).contains("file://")) {
							File ifile;
							String mPath = allSelectedPicture.get(i);
							mPath = mPath.substring(7, mPath.length());
							ifile = new File(BitmapUtil.compressImage(mPath));
							files.add(ifile);
						} else {
							File ifile;
							ifile = new File(BitmapUtil.compressImage(VerifyUtil.getRealFilePath(this, Uri.parse(allSelectedPicture.get(i)))));
							files.add(ifile);
						}
					}
				}

				// Text is required; pictures alone do not allow publishing.
				if (TextUtils.isEmpty(travelContent)) {
					ToastView toast = new ToastView(this, "说说你的想法吧");
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					joinTags();
					model.publishServer(travelDynamicId, travelContent, aId, files, deleteUrls, newTags, themeTags);
				}

				break;
		}
	}

	ShareDialog sDialog;

	// 物理按键事件触发
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key behaves like the top back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CloseKeyBoard();
			this.finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			return true;
		}
		// Other keys go to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 判断是否是闰年
	 */
	public boolean runnian(Integer year) {
		// Gregorian rule: 2024 is divisible by 4 but not 100, so true; 1900 is divisible by 100
		// but not 400, so false; 2000 is divisible by 400, so true. A null argument throws on
		// unboxing.
		return (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0);
	}

	// 收起软键盘
	public void CloseKeyBoard() {
		// Focus is cleared before the keyboard is hidden through this view's window token.
		context.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(context.getWindowToken(), 0);

	}

	public static int Dp2Px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 before truncating to round: density 2.75 and 10 dp give 27.5 + 0.5 = 28 px.
		return (int) (dp * scale + 0.5f);
	}

	private static final int TAKE_PICTURE = 520;

	/**
	 * Holds the http URLs of images already on the server; the grid removes an entry when its
	 * image is deleted.
	 */
	private ArrayList<String> getMyPicture = new ArrayList<>();// 用来存放获取的

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only successful results are handled; a cancelled camera or picker leaves the lists
		// unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == TAKE_PICTURE && cameraPath != null) {
				String ad = "file://" + cameraPath;
				allSelectedPicture.add(ad);
				mSelected.add(Uri.parse(ad));
				// Setting the adapter again makes the grid redraw with the new count.
				gv_img.setAdapter(gridAdapter);
			}

			if (requestCode == REQUEST_CODE_CHOOSE) {

				// The picker result replaces mSelected, and allSelectedPicture is rebuilt as
				// server images followed by picked URIs, with contains() dropping duplicates.
				mSelected = PicturePickerUtils.obtainResult(data);
				selectedPicture.clear();
				for (Uri u : mSelected) {
					selectedPicture.add(u.toString());
				}

				allSelectedPicture.clear();

				for (int i = 0; i < getMyPicture.size(); i++) {
					if (!allSelectedPicture.contains(getMyPicture.get(i))) {
						allSelectedPicture.add(getMyPicture.get(i));
					}
				}

				for (String picture : selectedPicture) {
					if (!allSelectedPicture.contains(picture)) {
						allSelectedPicture.add(picture);
					}
				}
				gv_img.setAdapter(gridAdapter);
			}

			if (requestCode == 2019) {
				setTagsAdapter(data);
			}
		}
	}

	private TagChooseAdapter tagChooseAdapter;

	private ArrayList<DYNAMICTAG> chooseTags = new ArrayList<DYNAMICTAG>();

	private String newTags;
	private String themeTags;

	private void setTagsAdapter(Intent intent) {
		// Replaces chooseTags with the "chooseTags" extra; the first call creates the adapter and
		// later calls swap its mNameList and refresh it.
		chooseTags = (ArrayList<DYNAMICTAG>) intent.getSerializableExtra("chooseTags");
		if (tagChooseAdapter == null) {
			tagChooseAdapter = new TagChooseAdapter(PublishActivity.this, chooseTags);
			gv_bq.setAdapter(tagChooseAdapter);
		} else {
			tagChooseAdapter.mNameList = chooseTags;
			tagChooseAdapter.notifyDataSetChanged();
		}
		joinTags();
	}

	/** 由当前的 chooseTags 拼出 newTags、themeTags；已选话题可在本页删除，所以发布前再拼一次 */
	private void joinTags() {
		// Tags with id "-1" are sent by name, all others by id; e.g. tags (-1, "beach"), (5), (8)
		// give newTags "beach" and themeTags "5,8".
		newTags = "";
		themeTags = "";
		for (int i = 0; i < chooseTags.size(); i++) {
			if (chooseTags.get(i).id.equals("-1")) {
				if (newTags.equals("")) {
					newTags = newTags + chooseTags.get(i).tagName;
				} else {
					newTags = newTags + "," + chooseTags.get(i).tagName;
				}
			} else {
				if (themeTags.equals("")) {
					themeTags = themeTags + chooseTags.get(i).id;
				} else {
					themeTags = themeTags + "," + chooseTags.get(i).id;
				}
			}
		}
	}

	public void uploadingDialog() {
		// Bottom sheet offering album, camera and cancel; show() runs first so the dialog's window
		// exists before its attributes and content are replaced with the custom layout.
		upDialog = new AlertDialog.Builder(PublishActivity.this).create();
		upDialog.show();
		Window window = upDialog.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		WindowManager.LayoutParams lp;
		lp = window.getAttributes();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		lp.alpha = 1.0f;
		lp.dimAmount = 0.8f;
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);
		View view = LayoutInflater.from(PublishActivity.this).inflate(R.layout.dialog_uploading, null);
		window.setContentView(view);
		TextView photoalbum = (TextView) view.findViewById(R.id.uploading_photoalbum);
		TextView photograph = (TextView) view.findViewById(R.id.uploading_photograph);
		TextView cancel = (TextView) view.findViewById(R.id.uploading_cancel);
		photoalbum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				upDialog.dismiss();
				// 使用Permission
				initPermissions(false);
			}
		});
		photograph.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				upDialog.dismiss();
				// 使用Permission
				initPermissions(true);
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				upDialog.dismiss();
			}
		});
		// Only the three buttons close the sheet; touches outside are ignored.
		upDialog.setCanceledOnTouchOutside(false);
	}

	protected void goCamare() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// Nine pictures is the limit, so with nine already shown the camera is refused.
			if (allSelectedPicture.size() + 1 > 9) {
				Toast.makeText(PublishActivity.this,
						getResources().getString(R.string.chose_at_most) + "9"
								+ getResources().getString(R.string.sheet), Toast.LENGTH_SHORT).show();
			} else {
				Intent openCameraIntent = new Intent();
				openCameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				// When the folder can't be created this is null and cameraPath is null, so the
				// returned photo is ignored.
				Uri imageUri = getOutputMediaFileUri();
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(openCameraIntent, TAKE_PICTURE);

			}
		} else {
			Toast.makeText(PublishActivity.this, "内存卡不存在!", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Create a file Uri for saving an image
	 */
	@SuppressLint("NewApi")
	protected Uri getOutputMediaFileUri() {
		// Besides building the URI, sets cameraFile and cameraPath, which onActivityResult reads
		// when the camera returns.
		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), "Night");

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		Uri uri;

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				Log.d("MyCameraApp", "failed to create directory");
				cameraPath = null;
				return null;
			}
		}

		cameraFile = new File(mediaStorageDir.getPath() + File.separator
				+ "IMG_" + timeStamp + ".jpg");
		cameraPath = cameraFile.getAbsolutePath();
		uri = Uri.fromFile(cameraFile);

		return uri;
	}

	private static final int REQUEST_CODE1 = 100;
	private static final int REQUEST_CODE2 = 200;

	public static final int REQUEST_CODE_CHOOSE = 1;

	private void initPermissions(boolean isCamera) {
		if (isCamera) {
			// Up to Android 9 the photo in the public Pictures folder also needs
			// WRITE_EXTERNAL_STORAGE.
			boolean needStorage = Build.VERSION.SDK_INT <= Build.VERSION_CODES.P;
			// When the rationale flag is set, a toast points the user to system settings instead
			// of asking again; otherwise the request result arrives in onRequestPermissionsResult
			// with REQUEST_CODE1.
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
					|| (needStorage && ContextCompat.checkSelfPermission(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(PublishActivity.this,
						Manifest.permission.CAMERA)) {
					Toast.makeText(PublishActivity.this, "请在 设置-应用管理 中开启此应用的拍照授权。", Toast.LENGTH_SHORT).show();
				} else {
					ActivityCompat.requestPermissions(PublishActivity.this, needStorage
							? new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}
							: new String[]{Manifest.permission.CAMERA}, REQUEST_CODE1);
				}
			} else {
				goCamare();
			}
		} else {
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(PublishActivity.this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					Toast.makeText(PublishActivity.this, "请在 设置-应用管理 中开启此应用的储存授权。", Toast.LENGTH_SHORT).show();
				} else {
					ActivityCompat.requestPermissions(PublishActivity.this,
							new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE2);
				}
			} else {//授权成功，继续打开相册 操作
				// The picker's selection replaces every non-server entry, so it may return nine
				// minus the server images: with 3 server images, up to 6 picks.
				int number = 0;
				for (int i = 0; i < allSelectedPicture.size(); i++) {
					if (allSelectedPicture.get(i).contains("http://")) {
						number++;
					}
				}
				Picker.from(PublishActivity.this).count(9 - number).enableCamera(false).setEngine(new GlideEngine()).
						resume(mSelected).forResult(REQUEST_CODE_CHOOSE);
			}
		}
	}

	@Override
	@SuppressLint("Override")
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		if (requestCode == REQUEST_CODE1) {
			// Every requested permission must be granted; an empty array counts as a denial.
			boolean granted = grantResults.length > 0;
			for (int result : grantResults) {
				granted &= result == PackageManager.PERMISSION_GRANTED;
			}
			if (granted) {
				goCamare();
			} else {
				Toast.makeText(PublishActivity.this, "未获得授权！", Toast.LENGTH_SHORT).show();
			}
		}
		// Only one permission was requested under REQUEST_CODE2, so only index 0 is checked.
		if (requestCode == REQUEST_CODE2) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				int number = 0;
				for (int i = 0; i < allSelectedPicture.size(); i++) {
					if (allSelectedPicture.get(i).contains("http://")) {
						number++;
					}
				}
				Picker.from(PublishActivity.this).count(9 - number).enableCamera(false).setEngine(new GlideEngine()).
						resume(mSelected).forResult(REQUEST_CODE_CHOOSE);
			} else {
				Toast.makeText(PublishActivity.this, "未获得授权！", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * One cell per picture plus a trailing add tile, so the count is the list size plus one.
	 */
	class GridAdapter extends BaseAdapter {

		public LayoutInflater layoutInflater;

		public GridAdapter() {
			layoutInflater = LayoutInflater.from(PublishActivity.this);
		}

		@Override
		public int getCount() {
			return allSelectedPicture.size() + 1;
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
			PublishActivity.ViewHolder holder;
			if (convertView == null) {
				holder = new PublishActivity.ViewHolder();
				convertView = layoutInflater.inflate(R.layout.childgrid_item, null);
				holder.image = (ImageView) convertView.findViewById(R.id.child_iv);
				holder.btn = (Button) convertView.findViewById(R.id.child_delete);

				holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);

				convertView.setTag(holder);
			} else {
				holder = (PublishActivity.ViewHolder) convertView.getTag();
			}
			// Four cells per row: screen width minus 30 dp padding minus three 10 dp gaps, divided
			// by 4; at 1080 px and density 3 that is (1080 - 90 - 90) / 4 = 225 px.
			int width = (MyApplication.screenWidth - Dp2Px(PublishActivity.this, 30) - Dp2Px(PublishActivity.this, 10) * 3) / 4;
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, width);

			holder.image.setLayoutParams(lp);
			holder.image.setVisibility(View.VISIBLE);
			// The last cell is the add tile; at position 9 the list already holds nine pictures,
			// so the tile is hidden.
			if (position == allSelectedPicture.size()) {

				// context here is the text view, used only to reach the app resources.
				holder.image.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
						R.drawable.find_fbtp));
				holder.btn.setVisibility(View.GONE);
				holder.image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						uploadingDialog();
					}
				});
				if (position == 9) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				Glide.with(PublishActivity.this)
						.load(allSelectedPicture.get(position))
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.placeholder(R.drawable.default_image).into(holder.image);
				holder.btn.setVisibility(View.VISIBLE);
				holder.btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 当图片被删除时候
						int serverCount = getMyPicture.size();
						// serverCount is read before getMyPicture shrinks, so the offset into
						// mSelected uses the count that was in place when the position was shown.
						if (allSelectedPicture.get(position).contains("http://")) {
							if (TextUtils.isEmpty(deleteUrls)) {
								deleteUrls += allSelectedPicture.get(position);
							} else {
								deleteUrls += (","+allSelectedPicture.get(position));
							}
							getMyPicture.remove(allSelectedPicture.get(position));
						} else {
							// Server images occupy the first slots, so a picker item at grid
							// position p sits at p minus their count (before this removal) in
							// mSelected. With 2 server images, position 4 maps to mSelected index
							// 2.
							mSelected.remove(position - serverCount);
						}

						// The display list shrinks last, and the redraw rebinds every cell with
						// fresh positions for its listeners.
						allSelectedPicture.remove(position);
						notifyDataSetChanged();
					}
				});
				holder.image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens a full-screen viewer on the whole list, starting at the tapped
						// picture.
						Intent it = new Intent(PublishActivity.this, VPActivity.class);
						it.putExtra("position", position);
						it.putExtra("from", "sdcard");
						it.putStringArrayListExtra("mUrlList", allSelectedPicture);
						startActivity(it);
						overridePendingTransition(R.anim.change_in, R.anim.change_out);
					}
				});
			}
			return convertView;
		}
	}

	/**
	 * Caches a cell's image and delete button so recycled views skip findViewById.
	 */
	public class ViewHolder {
		public ImageView image;
		public Button btn;
	}
}
