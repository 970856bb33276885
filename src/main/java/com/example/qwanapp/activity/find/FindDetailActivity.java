/*
 * Shows one travel post in detail: a header view with the background image, author, text with
 * tags, photos and admirers, above a comment list that loads in pages. onCreate inflates the
 * header, and init wires the views, listeners and three models, which all report back through
 * OnMessageResponse. onResume requests the detail by travelDynamicId and targetUserId, and each
 * reply is routed by the suffix of its URL. The follow and like states live in the string fields
 * statu and statusDZ. setData seeds them from the detail reply, and a successful toggle request
 * flips them locally. Actions that need an account check the login state first and otherwise open
 * the login screen.
 */
package com.example.qwanapp.activity.find;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.MyApplication;
import com.example.qwanapp.activity.local.AboutMeActivity;
import com.example.qwanapp.activity.login.LoginActivity;
import com.example.qwanapp.activity.message.ChatActivity;
import com.example.qwanapp.adapter.FindDetailCommentAdapter;
import com.example.qwanapp.core.GlideCircleTransform;
import com.example.qwanapp.model.FindModel;
import com.example.qwanapp.model.OnclickModel;
import com.example.qwanapp.model.RBUModel;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.ShareDialog;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.protocol.ADMIRE;
import com.example.qwanapp.view.RoundImageView;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.external.maxwin.view.XListView.IXListViewListener;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;
import com.braneza.BeeFramework.view.WebImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener, model response listener and XListView listener, so every
 * network reply and user action is handled in this one class.
 */
public class FindDetailActivity extends BaseActivity implements
		OnClickListener, BusinessResponse, IXListViewListener {
	/**
	 * Inflated in onCreate with no parent and added to the list as a header. Most detail widgets
	 * are found inside it rather than through the activity's findViewById.
	 */
	private View headView;
	private LinearLayout finddetail_layout_img, finddetail_wantgo,
			finddetail_layout_wantgo;
	private FindDetailCommentAdapter commentAdapter;
	/**
	 * This field and the next hold only the most recently inflated item, because every getIMGViews
	 * or getAdmireDataViews call overwrites them.
	 */
	private View convertIMGView;
	private View convertAdmireView;
	private XListView mlistView;

	private ShareDialog dialog;
	/**
	 * Both hold "0" or "1", for like and for follow. onClick reads the current value to choose the
	 * request, and OnMessageResponse flips it after a successful reply. Any other value makes both
	 * the click and the flip do nothing.
	 */
	private String statusDZ, statu;
	// 动态Id
	private String travelDynamicId = "";
	private String targetUserId = "";
	/**
	 * Comes from the launching intent. The value "L" alone shows the certification label and its
	 * divider.
	 */
	private String targetUserType = "";

	private ImageView top_view_back, top_view_share, back, share;
	private TextView top_view_title;
	private View top_white;
	private FrameLayout top_touming;
	private FrameLayout finddetail_bgimg_layout;

	private WebImageView finddetail_bgimg;
	private RoundImageView finddetail_usimg;

	private TextView finddetail_address;
	private TextView finddetail_usname;
	private TextView finddetail_renzhen;
	// 与认证标识一同显示或隐藏
	private View finddetail_renzhen_gan;

	private TextView finddetail_send;
	private TextView finddetail_guanzhu;
	private TextView finddetail_time;
	private TextView finddetail_miaoshu;
	private TextView finddetail_wantgo_num;
	private ImageView finddetail_image_zan;
	private EditText finddetail_et_conment;
	private TextView finddetail_pinglun;
	private FindModel findModel;
	private OnclickModel onclickModel;
	private RBUModel rbuModel;
	Resources resource;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finddetail);
		// Inflated with a null parent so that the list can attach it as a header view.
		headView = LayoutInflater.from(this).inflate(
				R.layout.activity_finddetail_head, null);
		init();
	}

	private void init() {
		statu = "0";
		statusDZ = "0";
		resource = getBaseContext().getResources();
		// getStringExtra returns null when the caller omitted the extra, so these fields can end
		// up null despite their "" initial values.
		travelDynamicId = getIntent().getStringExtra("travelDynamicId");
		targetUserId = getIntent().getStringExtra("targetUserId");
		targetUserType = getIntent().getStringExtra("targetUserType");
		
		dialog = new ShareDialog(FindDetailActivity.this);

		mlistView = (XListView) findViewById(R.id.finddetail_listview);
		// The header is added before any adapter is set, and the null adapter lets the list show
		// the header alone until setAdapter builds the comment adapter.
		mlistView.addHeaderView(headView);
		// Only loading more at the bottom is turned on. Pull to refresh is off, which is why
		// onRefresh is empty.
		mlistView.setPullLoadEnable(true, false);
		mlistView.setPullRefreshEnable(false);
		mlistView.setRefreshTime();
		mlistView.setXListViewListener(this, 1);
		mlistView.setAdapter(null);
		// 顶部
		top_view_share = (ImageView) findViewById(R.id.top_view_share);
		top_view_share.setVisibility(View.VISIBLE);
		top_view_share.setImageDrawable(resource
				.getDrawable(R.drawable.black_ddd));
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("动态详情");
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_white = findViewById(R.id.top_white);
		top_touming = (FrameLayout) findViewById(R.id.top_touming);
		back = (ImageView) findViewById(R.id.finddetail_back);
		share = (ImageView) findViewById(R.id.finddetail_share);

		top_view_back.setOnClickListener(this);
		back.setOnClickListener(this);
		top_view_share.setOnClickListener(this);
		share.setOnClickListener(this);

		// 评论
		finddetail_image_zan = (ImageView) findViewById(R.id.finddetail_image_zan);
		finddetail_et_conment = (EditText) findViewById(R.id.finddetail_et_conment);
		finddetail_image_zan.setOnClickListener(this);
		finddetail_et_conment.setOnClickListener(this);
		finddetail_et_conment.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// IME_ACTION_UNSPECIFIED has the value 0, the same as IME_NULL, which a hardware
				// Enter key reports. So both Enter and the keyboard's Send action submit the
				// comment.
				if ((actionId == EditorInfo.IME_ACTION_UNSPECIFIED) || (actionId == EditorInfo.IME_ACTION_SEND)) {
					String conentStr = finddetail_et_conment.getText()
							.toString();

					// Text made only of whitespace is rejected, but non-blank text is sent
					// untrimmed.
					if (TextUtils.isEmpty(conentStr.trim())) {
						ToastView toast = new ToastView(
								FindDetailActivity.this, "请输入评论内容");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {
						if (VerifyUtil.getLoginState(FindDetailActivity.this)) {
							CloseKeyBoard();
							// The field is emptied as soon as the request is sent, not when the
							// reply succeeds.
							finddetail_et_conment.setText("");
							findModel.userComment(conentStr, travelDynamicId);
						} else {
							toLogin();
						}
					}
					// Returning true consumes the action so the default editor handling does not
					// run. Other action ids return false and keep that default.
					return true;
				}
				return false;
			}
		});

		finddetail_bgimg = (WebImageView) headView
				.findViewById(R.id.finddetail_bgimg);
		finddetail_bgimg_layout = (FrameLayout) headView
				.findViewById(R.id.finddetail_bgimg_layout);
		// Makes the background image area a square whose side is the screen width.
		LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(
				MyApplication.screenWidth, MyApplication.screenWidth);
		finddetail_bgimg_layout.setLayoutParams(lps);
		finddetail_usimg = (RoundImageView) headView
				.findViewById(R.id.finddetail_usimg);
		finddetail_usimg.setOnClickListener(this);
		finddetail_address = (TextView) headView
				.findViewById(R.id.finddetail_address);
		finddetail_usname = (TextView) headView
				.findViewById(R.id.finddetail_usname);
		finddetail_renzhen = (TextView) headView
				.findViewById(R.id.finddetail_renzhen);
		finddetail_renzhen_gan = headView
				.findViewById(R.id.finddetail_renzhen_gan);

		// The label follows the type passed in the intent, not anything in the detail response.
		if ("L".equals(targetUserType)) {
			finddetail_renzhen
					.setVisibility(android.view.View.VISIBLE);
			finddetail_renzhen_gan
					.setVisibility(android.view.View.VISIBLE);
		} else {
			finddetail_renzhen
					.setVisibility(android.view.View.GONE);
			finddetail_renzhen_gan
					.setVisibility(android.view.View.GONE);
		}

		finddetail_send = (TextView) headView.findViewById(R.id.finddetail_send);

		finddetail_guanzhu = (TextView) headView
				.findViewById(R.id.finddetail_guanzhu);

		finddetail_time = (TextView) headView.findViewById(R.id.finddetail_time);
		finddetail_miaoshu = (TextView) headView
				.findViewById(R.id.finddetail_miaoshu);
		finddetail_layout_img = (LinearLayout) headView
				.findViewById(R.id.finddetail_layout_img);
		finddetail_wantgo = (LinearLayout) headView
				.findViewById(R.id.finddetail_wantgo);
		finddetail_layout_wantgo = (LinearLayout) headView
				.findViewById(R.id.finddetail_layout_wantgo);
		finddetail_wantgo_num = (TextView) headView
				.findViewById(R.id.finddetail_wantgo_num);
		finddetail_pinglun = (TextView) headView
				.findViewById(R.id.finddetail_pinglun);

		finddetail_send.setOnClickListener(this);
		finddetail_guanzhu.setOnClickListener(this);

		mlistView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// 惯性滚动
				case OnScrollListener.SCROLL_STATE_FLING:
					break;
				// 触摸滚动
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
				// 滚动停止
				case OnScrollListener.SCROLL_STATE_IDLE:
					break;

				default:
					break;
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// When the list has no children yet, neither bar is changed.
				View sview = mlistView.getChildAt(0);
				if (sview != null) {

					// The header's top goes negative as it scrolls up. Once more than 200 px of it
					// is hidden, or it is no longer among the visible items, the opaque bar
					// replaces the transparent one.
					if (firstVisibleItem >= mlistView.getHeaderViewsCount() || -headView.getTop() > 200) {
						top_white.setVisibility(View.VISIBLE);
						top_touming.setVisibility(View.GONE);
					} else {
						top_white.setVisibility(View.GONE);
						top_touming.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		// Each model registers this activity as its listener, so all of their replies arrive in
		// OnMessageResponse.
		findModel = new FindModel(this);
		findModel.addResponseListener(this);

		onclickModel = new OnclickModel(this);
		onclickModel.addResponseListener(this);

		rbuModel = new RBUModel(this);
		rbuModel.addResponseListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the return from chat, the profile or login, so the
		// header and comments are reloaded each time. isLoad is false here, so the reply also
		// redraws the header.
		findModel.findDetail(travelDynamicId, targetUserId);
	}

	@Override
	public void onRefresh(int id) {

	}

	/**
	 * Set true only by onLoadMore just before it requests the next comment page. The FINDDETAIL
	 * branch reads it to skip setData, and setAdapter resets it.
	 */
	boolean isLoad = false;

	@Override
	public void onLoadMore(int id) {
		// An empty total means the count is unknown, so loading stops. Otherwise, with 10 comments
		// loaded and a total of "25", the next page is requested; with 25 loaded, loading stops.
		if ("".equals(findModel.finddata.totalResult)) {
			mlistView.stopLoadMore();
			return;
		}
		if (findModel.commentList.size() < Integer
				.parseInt(findModel.finddata.totalResult)) {
			this.isLoad = true;
			findModel.findDetailCommentList(travelDynamicId);
		} else {
			mlistView.stopLoadMore();
		}
	}

	// BusinessResponse
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// 详情和评论
		if (findModel.responsePublic.res_code.equals("1")) {
			// The URL suffix, not which model replied, selects the branch. Both the first load and
			// comment pages end here, so the list's loading indicators are stopped in either case.
			if (url.endsWith(ProtocolConst.FINDDETAIL)) {
				mlistView.stopRefresh();
				mlistView.stopLoadMore();
				mlistView.setRefreshTime();
				// A full load redraws the header and the comments. A page load only rebinds the
				// comment list.
				if (!isLoad) {
					setData();
					setAdapter();
				} else {
					setAdapter();
				}

			}
			if (url.endsWith(ProtocolConst.COMMENT)) {
				// On a successful comment the whole detail is fetched again, which updates the
				// comment count in the header and the list.
				if ("1".equals(findModel.commentStatus)) {
					findModel.findDetail(travelDynamicId, targetUserId);
				} else {
					ToastView toast = new ToastView(FindDetailActivity.this,
							"评论失败");
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		}
		// 赞 ，取消赞，关注和取消关注，
		if (onclickModel.responsePublic.res_code.equals("1")) {
			if (url.endsWith(ProtocolConst.FOCUS)) {// 关注和取消关注
				// The label and icon are switched from the state held before the request, because
				// the reply carries no follow state of its own that is used here.
				if ("0".equals(statu)) {
					statu = "1";
					finddetail_guanzhu.setText("已关注");

					finddetail_guanzhu.setCompoundDrawables(null, null, null,
							null);
				} else if ("1".equals(statu)) {
					statu = "0";
					finddetail_guanzhu.setText("加关注");
					Drawable drawable = resource
							.getDrawable(R.drawable.white_jia);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					finddetail_guanzhu.setCompoundDrawables(drawable, null,
							null, null);
				}
			}

			if (url.endsWith(ProtocolConst.ADMIRE)) {

				// The like state flips the same way, and then the admirer row is rebuilt from the
				// list in onclickModel's reply.
				if ("0".equals(statusDZ)) {
					statusDZ = "1";
					finddetail_image_zan.setImageDrawable(resource
							.getDrawable(R.drawable.find_redxin));
				} else if ("1".equals(statusDZ)) {
					statusDZ = "0";
					finddetail_image_zan.setImageDrawable(resource
							.getDrawable(R.drawable.find_grayxin));
				}
				if (onclickModel.admireList.size() > 0) {
					finddetail_wantgo
							.setVisibility(android.view.View.VISIBLE);
					// The old avatars are cleared first so that the row is replaced rather than
					// appended to.
					finddetail_layout_wantgo.removeAllViews();
					for (int i = 0; i < onclickModel.admireList.size(); i++) {
						finddetail_layout_wantgo.addView(getAdmireDataViews(i,
								onclickModel.admireList.get(i)));
					}

					// The count is shown only from five avatars on. For example, 3 admirers hide
					// it, while 5 show admireCount followed by the suffix.
					if (onclickModel.admireList.size() < 5) {
						finddetail_wantgo_num
								.setVisibility(android.view.View.GONE);
					} else {
						finddetail_wantgo_num
								.setVisibility(android.view.View.VISIBLE);
						finddetail_wantgo_num.setText(onclickModel.admireCount
								+ "人");
					}

				} else {
					finddetail_wantgo.setVisibility(android.view.View.GONE);
				}

			}
		}

		// 不感兴趣
		if (rbuModel.responsePublic.res_code.equals("1")) {
			if (url.endsWith(ProtocolConst.UNINTEREST)) {
				// A successful "not interested" request, sent through the share dialog with
				// rbuModel, closes this page.
				finish();
				overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}
		}
	}

	private void setData() {

		// Fills every header widget from findModel.finddata and sets the follow and like states
		// from the same reply.
		Glide.with(this).load(findModel.finddata.background)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.default_image).into(finddetail_bgimg);

		// The avatar is drawn through GlideCircleTransform with the arguments 2 and the white
		// color resource.
		Glide.with(FindDetailActivity.this)
				.load(findModel.finddata.icon)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.transform(
						new GlideCircleTransform(FindDetailActivity.this, 2,
								getResources().getColor(R.color.white)))
				.into(finddetail_usimg);
		if (TextUtils.isEmpty(findModel.finddata.location)) {
			finddetail_address.setVisibility(View.GONE);
		} else {
			finddetail_address.setVisibility(View.VISIBLE);
			finddetail_address.setText("我在" + findModel.finddata.location);
		}
		finddetail_usname.setText(findModel.finddata.nickname);
		if (!TextUtils.isEmpty(findModel.finddata.sex)) {
			if ("F".equals(findModel.finddata.sex)) {// 女
				Drawable drawable = resource.getDrawable(R.drawable.mine_girl);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				finddetail_usname.setCompoundDrawables(null, null, drawable,
						null);
			} else if ("M".equals(findModel.finddata.sex)) {// 男
				Drawable drawable = resource.getDrawable(R.drawable.mine_boy);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				finddetail_usname.setCompoundDrawables(null, null, drawable,
						null);
			}
		}
		finddetail_time.setText(findModel.finddata.releaseTime + " 发表的动态");
		// Each tag is appended with a leading "#". For example, the content "Nice day" with tags
		// [sea, sun] becomes "Nice day#sea#sun", and the red span covers characters 8 to 16. With
		// no tags the span is empty.
		String bqstr = "";
		for (int i = 0; i < findModel.finddata.travelTags.size(); i++) {
			bqstr += "#" + findModel.finddata.travelTags.get(i);
		}
		String content = findModel.finddata.travelContent + bqstr;
		SpannableString spannableString = new SpannableString(content);
		spannableString.setSpan(
				new ForegroundColorSpan(Color.parseColor("#ff3333")),
				findModel.finddata.travelContent.length(), content.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		finddetail_miaoshu.setText(spannableString);

		// Cleared before refilling because setData runs again on every resume. Without this, the
		// photos would be repeated.
		finddetail_layout_img.removeAllViews();
		for (int i = 0; i < findModel.finddata.imageList.size(); i++) {
			finddetail_layout_img.addView(getIMGViews(i,
					findModel.finddata.imageList.get(i)));
		}
		if (findModel.finddata.admireList.size() > 0) {

			finddetail_wantgo.setVisibility(android.view.View.VISIBLE);
			finddetail_layout_wantgo.removeAllViews();

			for (int i = 0; i < findModel.finddata.admireList.size(); i++) {
				finddetail_layout_wantgo.addView(getAdmireDataViews(i,
						findModel.finddata.admireList.get(i)));
			}

			if (findModel.finddata.admireList.size() < 5) {
				finddetail_wantgo_num.setVisibility(android.view.View.GONE);
			} else {
				finddetail_wantgo_num.setVisibility(android.view.View.VISIBLE);
				finddetail_wantgo_num.setText(findModel.finddata.admireCount
						+ "人");
			}

		} else {
			finddetail_wantgo.setVisibility(android.view.View.GONE);
		}
		// A non-empty total is shown as a count, so "12" becomes 评论(12).
		if (TextUtils.isEmpty(findModel.finddata.totalResult)) {
			finddetail_pinglun.setVisibility(View.GONE);
		} else {
			finddetail_pinglun.setText("评论(" + findModel.finddata.totalResult
					+ ")");
		}

		// The server's follow state replaces the local one only when the reply carries a value. An
		// empty value leaves statu and the button as they were.
		if (!TextUtils.isEmpty(findModel.clickStatusGZ)) {
			statu = findModel.clickStatusGZ;
			if ("0".equals(statu)) {
				finddetail_guanzhu.setText("加关注");
				Drawable drawable = resource
						.getDrawable(R.drawable.add_white_icon);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				finddetail_guanzhu.setCompoundDrawables(drawable, null, null,
						null);
			} else if ("1".equals(statu)) {
				finddetail_guanzhu.setText("已关注");
				finddetail_guanzhu.setCompoundDrawables(null, null, null, null);
			}
		}

		if (!TextUtils.isEmpty(findModel.clickAdmire)) {
			statusDZ = findModel.clickAdmire;
			if ("0".equals(statusDZ)) {
				finddetail_image_zan.setImageDrawable(resource
						.getDrawable(R.drawable.find_grayxin));
			} else if ("1".equals(statusDZ)) {
				finddetail_image_zan.setImageDrawable(resource
						.getDrawable(R.drawable.find_redxin));
			}
		}

	}

	/**
	 * Resets isLoad for the next reply. The first call builds the adapter. Later calls point the
	 * existing adapter at the model's current list and notify it.
	 */
	private void setAdapter() {
		this.isLoad = false;
		if (commentAdapter == null) {
			commentAdapter = new FindDetailCommentAdapter(this,
					findModel.commentList);
			mlistView.setAdapter(commentAdapter);
		} else {
			commentAdapter.commentList = findModel.commentList;
			commentAdapter.notifyDataSetChanged();

		}
	}

	/**
	 * Inflates one admire_item with no parent and loads the admirer's icon into it, cropped to a
	 * circle.
	 */
	private View getAdmireDataViews(int position, ADMIRE admire) {

		final ViewHolderAdmire holder = new ViewHolderAdmire();
		convertAdmireView = LayoutInflater.from(this).inflate(
				R.layout.admire_item, null);

		holder.find_admire = (RoundImageView) convertAdmireView
				.findViewById(R.id.find_admire);

		Glide.with(FindDetailActivity.this)
				.load(admire.admireIcon)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.transform(new GlideCircleTransform(FindDetailActivity.this))
				.placeholder(R.drawable.default_image)
				.into(holder.find_admire);

		return convertAdmireView;

	}

	/**
	 * Inflates one finddetail_img and loads the image URL into it, with a placeholder while it
	 * loads.
	 */
	private View getIMGViews(int position, String imgurl) {
		final ViewHolderIMG holder = new ViewHolderIMG();
		convertIMGView = LayoutInflater.from(this).inflate(
				R.layout.finddetail_img, null);

		holder.find_img = (WebImageView) convertIMGView
				.findViewById(R.id.find_img);

		Glide.with(this).load(imgurl).diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.default_image).into(holder.find_img);

		return convertIMGView;
	}

	/**
	 * The holders are created for each call and are not attached to the views, so they are not
	 * reused.
	 */
	class ViewHolderIMG {
		private WebImageView find_img;
	}

	class ViewHolderAdmire {
		private RoundImageView find_admire;
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		// The top bar and the header overlay each have their own back and share buttons, and each
		// pair does the same thing.
		switch (v.getId()) {
		case R.id.top_view_back:
			CloseKeyBoard();
			finish();
			overridePendingTransition(R.anim.change_in,
					R.anim.change_out);
			break;
		case R.id.finddetail_back:
			CloseKeyBoard();
			finish();
			overridePendingTransition(R.anim.change_in,
					R.anim.change_out);
			break;
		case R.id.finddetail_share:

			CloseKeyBoard();
			// The dialog gets rbuModel, so its "not interested" reply reaches OnMessageResponse
			// and closes the page.
			dialog.shareDialog(rbuModel, "2", travelDynamicId);

			break;
		case R.id.finddetail_image_zan:
			if (VerifyUtil.getLoginState(this)) {
				if ("0".equals(statusDZ)) {
					// Sends the opposite of the current state. statusDZ itself changes only when
					// the reply succeeds.
					onclickModel.clickAdmire("1", travelDynamicId);
				} else if ("1".equals(statusDZ)) {
					onclickModel.clickAdmire("0", travelDynamicId);
				}
			} else {
				toLogin();
			}
			break;
		case R.id.finddetail_usimg:
			CloseKeyBoard();
			Intent intent = new Intent(FindDetailActivity.this,
					AboutMeActivity.class);
			// Opening the author's profile needs no login.
			intent.putExtra("localId", targetUserId);
			startActivity(intent);
			overridePendingTransition(R.anim.change_in,
					R.anim.change_out);
			break;
		case R.id.finddetail_send:
			// 聊天
			CloseKeyBoard();
			if (VerifyUtil.getLoginState(this)) {
				Intent intent_leave = new Intent(this, ChatActivity.class);
				intent_leave.putExtra("userId", targetUserId);
				// Passes the author's icon and nickname from the loaded detail to the chat screen.
				intent_leave.putExtra("headimgurl", findModel.finddata.icon);
				intent_leave.putExtra("nickname", findModel.finddata.nickname);
				startActivity(intent_leave);
				overridePendingTransition(R.anim.change_in,
						R.anim.change_out);

			} else {
				toLogin();
			}

			break;
		case R.id.finddetail_guanzhu:
			if (VerifyUtil.getLoginState(this)) {
				if ("0".equals(statu)) {
					// The two calls differ only in the second argument: "1" when not following
					// yet, and "0" when already following.
					onclickModel.focus("1", "1", "", targetUserId);
				} else if ("1".equals(statu)) {
					onclickModel.focus("1", "0", "", targetUserId);
				}
			} else {
				toLogin();
			}
			break;
		case R.id.top_view_share:
			CloseKeyBoard();
			dialog.shareDialog(rbuModel, "2", travelDynamicId);
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware Back key behaves like the back buttons, hiding the keyboard and using the
		// same exit animation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CloseKeyBoard();
			finish();
			overridePendingTransition(R.anim.change_in,
					R.anim.change_out);
			return true;
		}
		// Back is consumed above; every other key goes to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows a login prompt and opens LoginActivity on top of this page. When the user returns,
	 * onResume reloads the detail.
	 */
	private void toLogin() {
		ToastView toast = new ToastView(FindDetailActivity.this, "请先登录");
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		Intent login = new Intent(FindDetailActivity.this, LoginActivity.class);
		startActivity(login);
		overridePendingTransition(R.anim.push_buttom_in,
				R.anim.push_buttom_out);
	}

	/**
	 * Clears focus from the comment field and hides the soft keyboard through that field's window
	 * token.
	 */
	public void CloseKeyBoard() {
		finddetail_et_conment.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(finddetail_et_conment.getWindowToken(), 0);
	}
}
