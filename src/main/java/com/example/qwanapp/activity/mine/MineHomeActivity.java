/*
 * Shows a user's own profile page as a pull-to-load list whose header holds the background image,
 * avatar, name, sex, age, counts, life photos and personal fields, and whose rows are travel
 * dynamics. init reads userId from the "oauth_token" preferences, wires the views and asks
 * IndigeneModel for the profile. OnMessageResponse then fills the header on the first response and
 * refreshes the list adapter, with isLoad telling a header load apart from a page load. Tapping
 * the background opens a sheet that leads, through runtime permission checks, to the camera or the
 * album. The chosen image goes to the system crop activity, which writes to newPath; its result
 * hands that file to MineHomeModel, whose CHANGEBG response reloads the header image. Tapping a
 * life photo opens VPActivity at that photo's index.
 */
package com.example.qwanapp.activity.mine;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.MyApplication;
import com.example.qwanapp.activity.other.VPActivity;
import com.example.qwanapp.adapter.TravelDynamicAdapter;
import com.example.qwanapp.core.GlideCircleTransform;
import com.example.qwanapp.model.IndigeneModel;
import com.example.qwanapp.model.MineHomeModel;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.ShareDialog;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.view.RoundImageView;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.external.maxwin.view.XListView.IXListViewListener;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.WebImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click handler, response listener for both models, load-more listener for the list and
 * receiver of permission results, so all of these callbacks run on this one instance and share its
 * fields.
 */
public class MineHomeActivity extends BaseActivity implements OnClickListener, BusinessResponse, IXListViewListener, ActivityCompat.OnRequestPermissionsResultCallback {

	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	Resources resource;

	private XListView mlistView;
	private View headView;
	private ImageView back,share;
	private ImageView top_view_back, top_view_share;
	private TextView top_view_title;

	private FrameLayout top_touming;
	private View top_white;
	// headview
	private FrameLayout headimg_layout;
	private ImageView headimg, usersex;
	private TextView username, userage, number, guanzhu;
	// 生活照
	private LinearLayout shenghuozhao2;// 没生活照布局
	private FrameLayout shenghuozhao1;// 有生活照布局
	private WebImageView shz_1, shz_2, shz_3, shz_4;
	private TextView shz_number;
	/**
	 * Filled from the profile's images in setUserData; the same list is passed to VPActivity, so
	 * thumbnails shz_1 to shz_4 map to indexes 0 to 3 of it.
	 */
	private ArrayList<String> imglist = new ArrayList<String>();
	//个人信息
	private TextView zhiye, guxiang, yuyan,xingzuo;
	private LinearLayout zhiye_layout, guxiang_layout, yuyan_layout,xingzuo_layout;
	private RoundImageView pl_img;

	private TravelDynamicAdapter adapter;
	private IndigeneModel indigeneModel;

	private ShareDialog dialog;
	private MineHomeModel model;
	/**
	 * Set true by onLoadMore just before requesting the next page, so the next USERINDEX response
	 * only refreshes the list instead of rebuilding the header; OnMessageResponse resets it.
	 */
	private boolean isLoad = false;

	// 申请调用系统相机权限
	private static final int REQUEST_CODE1 = 100;
	// 申请读写权限
	private static final int REQUEST_CODE2 = 200;

	/**
	 * TAKE_PICTURE, REQUEST_CODE_LOCAL and the literal 608 used by cropImage are the
	 * activity-result codes that onActivityResult switches on.
	 */
	private static final int TAKE_PICTURE = 520;
	AlertDialog upDialog;
	protected static final int REQUEST_CODE_LOCAL = 3;
	/**
	 * Assigned only below API 24, where the camera gets a file URI; on newer devices the
	 * FileProvider URI is used and this stays null.
	 */
	protected File cameraFile = null;
	/**
	 * Output path of the crop step, written by cropImage and read when result 608 arrives, so the
	 * upload depends on this field surviving between the two calls.
	 */
	String newPath = "";// 全局的图片裁剪
	String userId = "";
	
	/**
	 * Camera output target set by selectPicFromCamera and read back for TAKE_PICTURE; it is null
	 * when getOutputMediaFileUri could not create the folder.
	 */
	public Uri imageUri = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_minehome);
		// Inflated with no parent before init runs, because init looks up the header's children
		// and adds it to the list.
		headView = LayoutInflater.from(this).inflate(R.layout.activity_minehome_head, null);
		init();
	}

	private void init() {
		dialog = new ShareDialog(this);
		shared = getSharedPreferences("oauth_token", 0);
		editor = shared.edit();

		resource = getBaseContext().getResources();

		// Falls back to "" when no id is stored; the same value is sent with every profile and
		// page request and handed to the adapter.
		userId = shared.getString("userId", "");

		mlistView = (XListView) findViewById(R.id.minehome_listview);
		// Setting a null adapter after adding the header lets the list show the header alone until
		// setAdapter supplies the dynamics.
		mlistView.addHeaderView(headView);
		mlistView.setPullLoadEnable(true, false);
		// Pull-to-refresh is off, which is why onRefresh is empty; only load-more at the bottom
		// triggers requests.
		mlistView.setPullRefreshEnable(false);
		mlistView.setRefreshTime();
		mlistView.setXListViewListener(this, 1);
		
		mlistView.setAdapter(null);

		top_view_share = (ImageView) findViewById(R.id.top_view_share);
		top_view_share.setVisibility(View.VISIBLE);
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title .setText("我的主页");

		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_white = findViewById(R.id.top_white);
		top_touming = (FrameLayout) findViewById(R.id.top_touming);

		back = (ImageView) findViewById(R.id.minehome_back);
		share = (ImageView) findViewById(R.id.minehome_share);

		top_view_share.setOnClickListener(this);
		top_view_back.setOnClickListener(this);
		back.setOnClickListener(this);
		share.setOnClickListener(this);

		pl_img = (RoundImageView) headView.findViewById(R.id.minehome_pl_img);
		headimg_layout = (FrameLayout) headView.findViewById(R.id.minehome_headimg_layout);
		headimg = (ImageView) headView.findViewById(R.id.minehome_headimg);
		headimg.setOnClickListener(this);
		// Makes the background area a square as wide as the screen, e.g. 1080 by 1080 on a
		// 1080-pixel-wide display.
		LayoutParams lps = new LayoutParams(MyApplication.screenWidth, MyApplication.screenWidth);
		headimg_layout.setLayoutParams(lps);

		username = (TextView) headView.findViewById(R.id.minehome_username);
		usersex = (ImageView) headView.findViewById(R.id.minehome_usersex);
		userage = (TextView) headView.findViewById(R.id.minehome_userage);
		number = (TextView) headView.findViewById(R.id.minehome_number);
		guanzhu = (TextView) headView.findViewById(R.id.minehome_guanzhu);

		// 生活照
		shenghuozhao2 = (LinearLayout) headView.findViewById(R.id.minehome_shenghuozhao2);
		shenghuozhao1 = (FrameLayout) headView.findViewById(R.id.minehome_shenghuozhao1);
		shz_1 = (WebImageView) headView.findViewById(R.id.minehome_shz_1);
		shz_2 = (WebImageView) headView.findViewById(R.id.minehome_shz_2);
		shz_3 = (WebImageView) headView.findViewById(R.id.minehome_shz_3);
		shz_4 = (WebImageView) headView.findViewById(R.id.minehome_shz_4);
		shz_number = (TextView) headView.findViewById(R.id.minehome_shz_number);
		//个人信息
		zhiye = (TextView) headView.findViewById(R.id.minehome_zhiye);
		guxiang = (TextView) headView.findViewById(R.id.minehome_guxiang);
		yuyan = (TextView) headView.findViewById(R.id.minehome_yuyan);
		xingzuo = (TextView) headView.findViewById(R.id.minehome_xingzuo);
		zhiye_layout = (LinearLayout) headView.findViewById(R.id.minehome_zhiye_layout);
		guxiang_layout = (LinearLayout) headView.findViewById(R.id.minehome_guxiang_layout);
		yuyan_layout = (LinearLayout) headView.findViewById(R.id.minehome_yuyan_layout);
		xingzuo_layout = (LinearLayout) headView.findViewById(R.id.minehome_xingzuo_layout);

		shz_1.setOnClickListener(this);
		shz_2.setOnClickListener(this);
		shz_3.setOnClickListener(this);
		shz_4.setOnClickListener(this);

		// Only onScroll does work; every scroll-state case is a no-op.
		mlistView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case SCROLL_STATE_FLING:
					break;
				case SCROLL_STATE_IDLE:
					break;
				case SCROLL_STATE_TOUCH_SCROLL:
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The header's scrolled-off distance drives the title bar; once the header is no
				// longer among the visible items, it counts as scrolled past.
				View sview = mlistView.getChildAt(0);
				if (sview != null) {
					int offset = -headView.getTop();
					// Example: with the header top at -250 the offset is 250, above 200, so the
					// white bar replaces the transparent one; at -150 the transparent bar stays
					// until the header leaves the visible items.
					if (firstVisibleItem >= mlistView.getHeaderViewsCount() || offset > 200) {
						top_white.setVisibility(View.VISIBLE);
						top_touming.setVisibility(View.GONE);
					} else {
						top_white.setVisibility(View.GONE);
						top_touming.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		// The profile request fires here, and its answer arrives later in OnMessageResponse, which
		// is where the header and list get their data.
		indigeneModel = new IndigeneModel(this);
		indigeneModel.addResponseListener(this);
		indigeneModel.dataAboutMeServer(userId);//我的主页
		
		// No request is made here; this model is used only after a crop finishes, and its response
		// updates the background.
		model = new MineHomeModel(this);
		model.addResponseListener(this);//改变背景
	}

	// 动态
	public void setAdapter() {
		// The first call creates the adapter over the model's dynamicList; later calls repoint the
		// adapter at the current list reference and notify, so page loads that replace or extend
		// the list both show.
		if (adapter == null) {
			adapter = new TravelDynamicAdapter(MineHomeActivity.this, indigeneModel.userindex.dynamicList,userId);
			mlistView.setAdapter(adapter);
		} else {
			adapter.list = indigeneModel.userindex.dynamicList;
			adapter.notifyDataSetChanged();
		}
	}

	// 我的资料
	private void setUserData() {		
		//用户名
		top_view_title .setText(indigeneModel.userindex.userInfo.nickName);
		// Background image; the same target is reloaded from model.imageUrl after a successful
		// background change.
		Glide.with(this)
				.load(indigeneModel.userindex.userInfo.background)
				//缓存替换后的图片
				.diskCacheStrategy(DiskCacheStrategy.ALL)
               .placeholder(R.drawable.default_image)
				.into(headimg);
		
		Glide.with(this)
				.load(indigeneModel.userindex.userInfo.icon)
				.centerCrop()
				.placeholder(R.drawable.default_head2)
				//缓存替换后的图片
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.transform(new GlideCircleTransform(this, 2, getResources().getColor(R.color.white)))
				.into(pl_img);
		//用户名
		username.setText(indigeneModel.userindex.userInfo.nickName);
		//用户性别
		if ("F".equals(indigeneModel.userindex.userInfo.sex)) {
			// Only "F" and "M" pick an icon; any other value, including null, hides the sex icon.
			usersex.setImageDrawable(resource.getDrawable(R.drawable.mine_girl));
		} else if ("M".equals(indigeneModel.userindex.userInfo.sex)) {
			usersex.setImageDrawable(resource.getDrawable(R.drawable.mine_boy));
		} else {
			usersex.setVisibility(View.GONE);
		}
		//用户年龄
		if (TextUtils.isEmpty(indigeneModel.userindex.userInfo.age)) {
			// TextUtils.isEmpty treats null as empty, so a missing age hides the label instead of
			// showing "null岁".
			userage.setVisibility(View.GONE);
		} else {
			userage.setText(indigeneModel.userindex.userInfo.age+"岁");
		}
		//关注数量
		guanzhu.setText("关注:" + indigeneModel.userindex.userInfo.focusCount);
		//id
		number.setText("趣玩编号:" + indigeneModel.userindex.userInfo.userNo);

		// 生活照
		for (int i = 0; i < VerifyUtil.stringToList(indigeneModel.userindex.userInfo.images).size(); i++) {
			// stringToList is called again on every pass, and results are appended to imglist
			// without clearing it first.
			imglist.add(VerifyUtil.stringToList(indigeneModel.userindex.userInfo.images).get(i));
		}
		// The count picks the layout: more than four fills all four thumbnails and shows the
		// total, e.g. 6 photos give "共6张"; exactly four fills them with no total; three, two or
		// one fill the first slots and hide the rest.
		if (imglist.size() > 0) {
			shenghuozhao1.setVisibility(View.VISIBLE);
			shenghuozhao2.setVisibility(View.GONE);
			//超过四张显示总张数
			if (imglist.size() > 4) {		
				Glide.with(this)
				.load(imglist.get(0))
				//缓存替换后的图片
				.diskCacheStrategy(DiskCacheStrategy.ALL)
               .placeholder(R.drawable.default_image)
				.into(shz_1);
				Glide.with(this)
				.load(imglist.get(1))
				//缓存替换后的图片
				.diskCacheStrategy(DiskCacheStrategy.ALL)
               .placeholder(R.drawable.default_image)
				.into(shz_2);
				Glide.with(this)
				.load(imglist.get(2))
				//缓存替换后的图片
				.diskCacheStrategy(DiskCacheStrategy.ALL)
               .placeholder(R.drawable.default_image)
				.into(shz_3);
				Glide.with(this)
				.load(imglist.get(3))
				//缓存替换后的图片
				.diskCacheStrategy(DiskCacheStrategy.ALL)
               .placeholder(R.drawable.default_image)
				.into(shz_4);
				shz_number.setVisibility(View.VISIBLE);
				shz_number.setText("共" + imglist.size() + "张");
			}
			//不超过四张不显示总张数
			else if (imglist.size() == 4) {
				Glide.with(this)
				.load(imglist.get(0))
				//缓存替换后的图片
				.diskCacheStrategy(DiskCacheStrategy.ALL)
               .placeholder(R.drawable.default_image)
				.into(shz_1);
				Glide.with(this)
				.load(imglist.get(1))
				//缓存替换后的图片
				.diskCacheStrategy(DiskCacheStrategy.ALL)
               .placeholder(R.drawable.default_image)
				.into(shz_2);
				Glide.with(this)
				.load(imglist.get(2))
				//缓存替换后的图片
				.diskCacheStrategy(DiskCacheStrategy.ALL)
               .placeholder(R.drawable.default_image)
				.into(shz_3);
				Glide.with(this)
				.load(imglist.get(3))
				//缓存替换后的图片
				.diskCacheStrategy(DiskCacheStrategy.ALL)
               .placeholder(R.drawable.default_image)
				.into(shz_4);
				shz_number.setVisibility(View.GONE);
			} else if (imglist.size() == 3) {
				Glide.with(this)
				.load(imglist.get(0))
				//缓存替换后的图片
				.diskCacheStrategy(DiskCacheStrategy.ALL)
               .placeholder(R.drawable.default_image)
				.into(shz_1);
				Glide.with(this)
				.load(imglist.get(1))
				//缓存替换后的图片
				.diskCacheStrategy(DiskCacheStrategy.ALL)
               .placeholder(R.drawable.default_image)
				.into(shz_2);
				Glide.with(this)
				.load(imglist.get(2))
				//缓存替换后的图片
				.diskCacheStrategy(DiskCacheStrategy.ALL)
               .placeholder(R.drawable.default_image)
				.into(shz_3);
				// INVISIBLE rather than GONE keeps the empty slots' space, so the filled
				// thumbnails keep their size and position.
				shz_4.setVisibility(View.INVISIBLE);
				shz_number.setVisibility(View.GONE);
			} else if (imglist.size() == 2) {
				Glide.with(this)
				.load(imglist.get(0))
				//缓存替换后的图片
				.diskCacheStrategy(DiskCacheStrategy.ALL)
               .placeholder(R.drawable.default_image)
				.into(shz_1);
				Glide.with(this)
				.load(imglist.get(1))
				//缓存替换后的图片
				.diskCacheStrategy(DiskCacheStrategy.ALL)
               .placeholder(R.drawable.default_image)
				.into(shz_2);
				shz_3.setVisibility(View.INVISIBLE);
				shz_4.setVisibility(View.INVISIBLE);
				shz_number.setVisibility(View.GONE);
			} else if (imglist.size() == 1) {
				Glide.with(this)
				.load(imglist.get(0))
				//缓存替换后的图片
				.diskCacheStrategy(DiskCacheStrategy.ALL)
               .placeholder(R.drawable.default_image)
				.into(shz_1);
				shz_2.setVisibility(View.INVISIBLE);
				shz_3.setVisibility(View.INVISIBLE);
				shz_4.setVisibility(View.INVISIBLE);
				shz_number.setVisibility(View.GONE);
			}
		} else {
			// With no photos the alternate layout is shown in place of the thumbnail grid.
			shenghuozhao1.setVisibility(View.GONE);
			shenghuozhao2.setVisibility(View.VISIBLE);
		}
		
		//职业
		if (TextUtils.isEmpty(indigeneModel.userindex.userInfo.occupation)) {
			// Each optional field follows the same rule: an empty or null value hides its whole
			// row, otherwise the row is shown with the text.
			zhiye_layout.setVisibility(View.GONE);
		} else {
			zhiye_layout.setVisibility(View.VISIBLE);
			zhiye.setText(indigeneModel.userindex.userInfo.occupation);
		}
		
		//故乡
		if (TextUtils.isEmpty(indigeneModel.userindex.userInfo.hometown)) {
			guxiang_layout.setVisibility(View.GONE);
		} else {
			guxiang_layout.setVisibility(View.VISIBLE);
			guxiang.setText(indigeneModel.userindex.userInfo.hometown);
		}
		//语言
		if (TextUtils.isEmpty(indigeneModel.userindex.userInfo.language)) {
			yuyan_layout.setVisibility(View.GONE);
		} else {
			yuyan_layout.setVisibility(View.VISIBLE);
			yuyan.setText(indigeneModel.userindex.userInfo.language);
		}
		//星座
		if (TextUtils.isEmpty(indigeneModel.userindex.userInfo.star)) {
			xingzuo_layout.setVisibility(View.GONE);
		} else {
			xingzuo_layout.setVisibility(View.VISIBLE);
			xingzuo.setText(indigeneModel.userindex.userInfo.star);
		}
	}
	
	@Override
	public void onRefresh(int id) {}

	@Override
	public void onLoadMore(int id) {
		// Requests more only when dynamicCount is non-empty and fewer dynamics are loaded than it
		// states; e.g. count "25" with 20 loaded requests a page, with 25 loaded the footer just
		// stops.
		if (!"".equals(indigeneModel.userindex.userInfo.dynamicCount)) {
			if (indigeneModel.userindex.dynamicList.size() 
					< Integer.parseInt(indigeneModel.userindex.userInfo.dynamicCount)) {
				isLoad = true;
				indigeneModel.dataAboutMeMoreServer(userId);
				return;
			}
		}
		mlistView.stopLoadMore();
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Stopped first for every response, so the load-more footer resets whichever request
		// answered and whether or not it succeeded.
		mlistView.stopLoadMore();
		// A res_code of "1" marks success, and the URL suffix tells which request this is; each
		// branch checks its own model's responsePublic.
		if (indigeneModel.responsePublic.res_code.equals("1") && url.endsWith(ProtocolConst.USERINDEX)) {
			if (!isLoad) {
				setUserData();
				setAdapter();
			} else {
				isLoad = false;
				setAdapter();
			}
		}
		if (model.responsePublic.res_code.equals("1") && url.endsWith(ProtocolConst.CHANGEBG)) {
			Glide.with(this)
			.load(model.imageUrl)
			//缓存替换后的图片
			.diskCacheStrategy(DiskCacheStrategy.ALL)
           .placeholder(R.drawable.default_image)
			.into(headimg);
		}
	}

	@Override
	public void onClick(View v) {
		// The overlay back and share buttons and the top-bar ones behave the same; the scroll
		// listener decides which bar is visible.
		switch (v.getId()) {
		case R.id.top_view_back:// 返回
			MineHomeActivity.this.finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);//动画
			break;
		case R.id.minehome_back:// 返回
			MineHomeActivity.this.finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);//动画
			break;
		case R.id.minehome_share:// 分享
			dialog.shareDialog(null, "0", "");
			break;
		case R.id.minehome_headimg:
			uploadingDialog();
			break;
		case R.id.minehome_shz_1:
			toVp(0);
			break;
		case R.id.minehome_shz_2:
			toVp(1);
			break;
		case R.id.minehome_shz_3:
			toVp(2);
			break;
		case R.id.minehome_shz_4:
			toVp(3);
			break;
		case R.id.top_view_share:// 分享
			dialog.shareDialog(null, "0", "");
			break;
		default:
			break;
		}
	}

	/**
	 * Passes the tapped index together with the full photo list so the pager opens on the matching
	 * image.
	 */
	private void toVp(int position) {
		Intent intent = new Intent(this, VPActivity.class);
		intent.putExtra("position", position);
		intent.putStringArrayListExtra("mUrlList", imglist);
		startActivity(intent);
		overridePendingTransition(R.anim.change_in, R.anim.change_out);
	}
	// 拍照
	protected void selectPicFromCamera() {
		// 判断存储卡是否可以用，可用进行存储
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Intent openCameraIntent = new Intent();
			// On API 24 and up the camera app gets read access to the content URI it is handed.
			if (Build.VERSION.SDK_INT >= 24) {// 增加读写权限
				openCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
			// 设置action为MediaStore.ACTION_IMAGE_CAPTURE
			openCameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

			// May be null if the folder could not be created; the intent is still sent, and the
			// TAKE_PICTURE result then skips cropping.
			imageUri = getOutputMediaFileUri();

			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(openCameraIntent, TAKE_PICTURE);
		} else {

			Toast.makeText(this, "内存卡不存在!", Toast.LENGTH_LONG).show();
		}
	}

	// 用来获得输出图像uri
	@SuppressLint("NewApi")
	protected Uri getOutputMediaFileUri() {
		// Returns null only when the folder is missing and mkdirs fails. On API 24 and up it
		// builds a FileProvider content URI whose authority must match a provider the app
		// declares; below that it records cameraFile and uses a file URI. Names are timestamped to
		// the second, so two captures in the same second share a name.
		Uri fileUri = null;
		// 存储位置
		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"Night");

		// 时间戳
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

		// Both branches build the same path; the outer check only decides whether the folder must
		// be created first.
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				Log.d("MyCameraApp", "failed to create directory");
			} else {
				if (Build.VERSION.SDK_INT >= 24) {// 增加读写权限
					fileUri = FileProvider.getUriForFile(MineHomeActivity.this, "com.example.qwanapp.fileprovider",
							new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg"));
				} else {
					cameraFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
					fileUri = Uri.fromFile(cameraFile);
				}
			}
		} else {
			if (Build.VERSION.SDK_INT >= 24) {// 增加读写权限
				fileUri = FileProvider.getUriForFile(MineHomeActivity.this, "com.example.qwanapp.fileprovider",
						new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg"));
			} else {
				cameraFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
				fileUri = Uri.fromFile(cameraFile);
			}
		}

		return fileUri;
	}

	// 从相册选择
	protected void selectPicFromLocal() {
		Intent intent;
		// Below API 19 a generic image picker is used; from 19 on the gallery is picked from
		// directly through the external images provider.
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, REQUEST_CODE_LOCAL);
	}

	// 返回拍照获取的图片
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so nothing is cropped or uploaded.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TAKE_PICTURE:
				if (imageUri != null) {
					cropImage(imageUri);
				}
				break;
			case REQUEST_CODE_LOCAL:
				if (data != null) {
					Uri selectedImage = data.getData();
					if (selectedImage != null) {
						cropImage(selectedImage);
					}
				}
				break;
			// Matches the request code cropImage uses; the cropped file at newPath is uploaded as
			// the new background.
			case 608:
				model.changeBackground(new File(newPath));
				break;
			}
		}

	}

	// 剪裁
	public void cropImage(Uri uri) {

		// 时间戳
		String CJtimeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

		// 存储位置
		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"Night");
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				Log.d("MyCameraApp", "failed to create directory");
			}
		}

		// Stored in the field so the later 608 result knows which file to upload; the timestamp
		// format matches the camera file's naming.
		newPath = mediaStorageDir.getPath() + File.separator + "IMG_" + CJtimeStamp + ".jpg";
		// Relies on an app that handles this crop action; if none exists, the catch below shows a
		// toast instead of crashing.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		if (Build.VERSION.SDK_INT >= 24) {// 增加读写权限
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}

		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 9998);
		intent.putExtra("aspectY", 9997);
		// The crop writes through a file URI to newPath, the same path read back when the result
		// arrives.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(newPath)));
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true); // no face detection

		try {
			startActivityForResult(intent, 608);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(MineHomeActivity.this, "无法裁剪图片！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 上传 照片选择 Dialog
	 */
	public void uploadingDialog() {
		// The window is configured and given its content after show(), so the custom bottom-sheet
		// layout replaces the dialog's default content.
		upDialog = new AlertDialog.Builder(this).create();
		upDialog.show();
		Window window = upDialog.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		android.view.WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
		lp.alpha = 1.0f;
		lp.dimAmount = 0.8f; // 黑暗度
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM); // 可以设置显示的位置
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_uploading, null);
		window.setContentView(view);

		TextView photoalbum = (TextView) view.findViewById(R.id.uploading_photoalbum);
		TextView photograph = (TextView) view.findViewById(R.id.uploading_photograph);
		TextView cancel = (TextView) view.findViewById(R.id.uploading_cancel);

		photoalbum.setOnClickListener(new OnClickListener() {//相册
			@Override
			public void onClick(View v) {
				upDialog.dismiss();
				// false selects the album path, which needs the storage permission.
				initPermissions(false);
			}
		});
		photograph.setOnClickListener(new OnClickListener() {//相机
			@Override
			public void onClick(View v) {
				upDialog.dismiss();
				// true selects the camera path, which needs the camera permission and may need
				// storage.
				initPermissions(true);
			}
		});
		cancel.setOnClickListener(new OnClickListener() {//取消
			@Override
			public void onClick(View v) {
				upDialog.dismiss();
			}
		});

		// Touches outside do not close the sheet; only one of the three options does.
		upDialog.setCanceledOnTouchOutside(false);
	}

	// 初始化权限
	private void initPermissions(boolean pase) {
		// true takes the camera path with the camera permission, plus the storage permission up
		// to Android 9 for the public photo and crop files; false takes the album path with the
		// storage permission.
		if (pase == true) {
			boolean needStorage = Build.VERSION.SDK_INT <= Build.VERSION_CODES.P;
			// 检测是否有调用系统相机权限
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
					!= PackageManager.PERMISSION_GRANTED
					|| (needStorage && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED)) {
				// Only the camera permission's rationale is checked; when it applies, the user
				// just gets a toast and no request is made, so the flow stops here.
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
					Toast.makeText(MineHomeActivity.this, "请在 设置-应用管理 中开启此应用的拍照授权。",
							Toast.LENGTH_SHORT).show();
				} else {
					// The array sent must agree with what onRequestPermissionsResult checks, which
					// requires every entry to be granted.
					ActivityCompat.requestPermissions(this, needStorage
							? new String[] { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE }
							: new String[] { Manifest.permission.CAMERA }, REQUEST_CODE1);
				}
			} else {
				selectPicFromCamera();
			}
		} else {
			// 检测是否有读写文件权限
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					Toast.makeText(MineHomeActivity.this, "请在 设置-应用管理 中开启此应用的储存授权。",
							Toast.LENGTH_SHORT).show();
				} else {
					ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
							REQUEST_CODE2);
				}
			} else {
				selectPicFromLocal();
			}
		}
	}

	// 按键，返回键关闭页面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the page with the same animation as the on-screen back buttons.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);//动画

			return true;
        }
		// Other keys go to the default handling.
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Continues the flow started in initPermissions once the user answers; each request code
	 * resumes its own path.
	 */
	@SuppressLint("Override")
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// 判断相机是否有权限
		if (requestCode == REQUEST_CODE1) {
			// grantResults can be empty when the request is interrupted, which counts as a denial.
			boolean granted = grantResults.length > 0;
			// Every result must be granted, e.g. [GRANTED, DENIED] leaves granted false and shows
			// the toast.
			for (int result : grantResults) {
				granted &= result == PackageManager.PERMISSION_GRANTED;
			}
			if (granted) {
				// 调用系统相机
				selectPicFromCamera();
			} else {
				Toast.makeText(MineHomeActivity.this, "未获得授权！", Toast.LENGTH_SHORT).show();
			}
		}
		// 读写权限
		if (requestCode == REQUEST_CODE2) {
			// The storage request asks for one permission, so only the first result is checked.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// 进入相册
				selectPicFromLocal();
			} else {
				Toast.makeText(MineHomeActivity.this, "未获得授权！", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
