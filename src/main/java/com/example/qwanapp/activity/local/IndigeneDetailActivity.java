/*
 * Shows the detail page of a local host, whose id comes in the "localId" intent extra. Each time
 * the activity resumes, it asks IndigeneModel to fetch that host's detail. OnMessageResponse
 * receives every model reply and fills the header sections in a fixed order; it also handles
 * replies to the favorite toggle (OnclickModel) and the block request (RBUModel). The statu field
 * holds "0" or "1" and is shared by the detail reply, the favorite click and the favorite reply,
 * so the star icon follows the server's answer. onClick routes each tap to another screen, a login
 * prompt or a dialog. A scroll listener swaps between a transparent and an opaque title bar.
 */
package com.example.qwanapp.activity.local;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.MyApplication;
import com.example.qwanapp.activity.login.LoginActivity;
import com.example.qwanapp.activity.message.ChatActivity;
import com.example.qwanapp.activity.selection.SelectionInDetailActivity;
import com.example.qwanapp.activity.selection.SelectionListActivity;
import com.example.qwanapp.activity.special.TeseDetailActivity;
import com.example.qwanapp.activity.special.TeseListActivity;
import com.example.qwanapp.adapter.IndigeneBqAdapter;
import com.example.qwanapp.adapter.IndigeneGywAdapter;
import com.example.qwanapp.adapter.PublicRedBqAdapter;
import com.example.qwanapp.core.GlideCircleTransform;
import com.example.qwanapp.model.IndigeneModel;
import com.example.qwanapp.model.OnclickModel;
import com.example.qwanapp.model.RBUModel;
import com.example.qwanapp.pb.DynamicLoading;
import com.example.qwanapp.pb.MyGridView;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.PublicCon;
import com.example.qwanapp.pb.ShareDialog;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.protocol.SERVICELIST;
import com.example.qwanapp.view.RoundImageView;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;
import com.braneza.BeeFramework.view.WebImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All three models report to this one callback, which filters replies by their url. The XListView
 * listener is required by the interface, but init turns off both pull modes, so it never fires.
 */
public class IndigeneDetailActivity extends BaseActivity implements View.OnClickListener, BusinessResponse,XListView.IXListViewListener{
	
	/**
	 * The list has no adapter and holds only headView, so the scrolling page is the header plus
	 * whatever the activity layout places around it.
	 */
	private XListView mlistView;
	/**
	 * Inflated in onCreate before init runs, because init adds it to the list and looks up its
	 * children.
	 */
	private View headView;
	/**
	 * Exactly one of top_touming and top_white is shown once onScroll has run with a child laid
	 * out.
	 */
	private FrameLayout top_touming;
	private View top_white;
	
	private TextView top_view_title;
	private ImageView top_view_share;
	private ImageView top_view_back;
	
	private WebImageView headimg;
	private TextView username;
	private TextView userdata;
	private LinearLayout layout_xmfw;
	private TextView notxmfw;
	private TextView nottag;
	private TextView notme;
	private MyGridView gv_bq;
	private LinearLayout layout_pl;
	private TextView pl_num;
	private LinearLayout layout_star;
	private TextView pl_text;
	private TextView pl_username;
	private TextView pl_time;
	private RoundImageView pl_img;
	private TextView pl_bottom;
	private MyGridView gv_gyw;
	private TextView gyw_text;
	private TextView more;
	
	/**
	 * The two item slots each show either a special or a selection, depending on list sizes;
	 * onClick repeats the same size tests to pick the screen a tap opens.
	 */
	private LinearLayout layout_ts;
	private LinearLayout ts_item1;
	private FrameLayout ts_pic_layout1;
	private WebImageView ts_pic1;
	private TextView ts_subject1;
	private TextView ts_name1;
	private TextView ts_money1;
	private TextView ts_address1;
	private View ts_line1;
	private LinearLayout ts_star1;
	private TextView ts_number1;
	private TextView ts_chargeLogo1;
	
	private LinearLayout ts_item2;
	private FrameLayout ts_pic_layout2;
	private WebImageView ts_pic2;
	private TextView ts_subject2;
	private TextView ts_name2;
	private TextView ts_money2;
	private TextView ts_address2;
	private View ts_line2;
	private LinearLayout ts_star2;
	private TextView ts_number2;
	private TextView ts_chargeLogo2;
	
	private TextView ts_more;
	private MyGridView ts_biaoqian1;
	private MyGridView ts_biaoqian2;
	
	/**
	 * The collect icon and the text_sc label mirror statu: a gray star with "收藏" for "0", a red
	 * star with "已收藏" for "1".
	 */
	private ImageView collect;
	private TextView text_sc;
	private TextView text_zixun;
	private TextView text_yuding;
	
	private ImageView back;
	private ImageView share;
	
	/**
	 * Preferences read in onClick for the signed-in user's "userType" and "userId".
	 */
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	
	private OnclickModel onclickModel;
	/**
	 * Holds the fetched detail and its lists; every set*Data method reads from it after a
	 * LOCALDETAIL reply.
	 */
	private IndigeneModel indigeneModel;
	/**
	 * The adapters are created on the first reply and reused afterwards by swapping their lists
	 * and notifying them.
	 */
	private IndigeneBqAdapter bqAdapter;
	private IndigeneGywAdapter gywAdapter;
	/**
	 * Passed to the share dialog; a successful BLACK reply through it closes this page.
	 */
	private RBUModel rbuModel;
	
	/**
	 * Used as the request key, as an extra for other screens, as the chat blacklist id, and in the
	 * comparison with the current user's id before booking.
	 */
	private String localId;
	private ShareDialog dialog;
	/**
	 * Starts as "0" in init; the detail reply overwrites it only when clickStatus is non-empty,
	 * and the favorite reply flips it.
	 */
	private String statu;
	
	/**
	 * Reassigned on every service row built, so it only ever refers to the last inflated row.
	 */
	private View convertXmfwView;
	
	/**
	 * Cached in init for the drawable lookups in init, the favorite branches and the reply
	 * handler.
	 */
	Resources resource;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must run before init, because init finds views in this layout.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_indigenedetail_list);
		// Inflated with a null parent, so the list supplies the header's layout params when it is
		// added.
		headView = LayoutInflater.from(this).inflate(R.layout.activity_indigenedetail_head, null);
		// Everything in init depends on headView already being inflated.
		init();
	}
	
	private void init() {
		// Before any reply arrives, statu is "0", so an early favorite tap sends the add request.
		statu = "0";
		resource =getResources();
		
		// One dialog instance serves the share, real-name and service dialogs.
		dialog = new ShareDialog(this);

		localId = getIntent().getStringExtra("localId");
		
		// Mode 0 is Context.MODE_PRIVATE.
		shared = getSharedPreferences("oauth_token", 0);
		editor = shared.edit();
		
		mlistView = (XListView) findViewById(R.id.indigenedetail_listview);
		// The header is added before setAdapter; older Android versions throw if a header is added
		// after an adapter is set.
		mlistView.addHeaderView(headView);
		// With pull-to-load and pull-to-refresh both off, onRefresh and onLoadMore stay unused.
		mlistView.setPullLoadEnable(false, false);
		mlistView.setPullRefreshEnable(false);
		mlistView.setRefreshTime();
		mlistView.setXListViewListener(this,1);
		// A null adapter leaves the header as the only item in the list.
		mlistView.setAdapter(null);
		
		top_view_share = (ImageView) findViewById(R.id.top_view_share);
		top_view_share.setVisibility(View.VISIBLE);
		top_view_share.setImageDrawable(resource.getDrawable(R.drawable.black_ddd));
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_white = findViewById(R.id.top_white);
		top_touming = (FrameLayout) findViewById(R.id.top_touming);
		
		collect = (ImageView) findViewById(R.id.indigenedetail_image_collect);
		text_sc = (TextView) findViewById(R.id.indigenedetail_text_sc);
		text_zixun = (TextView) findViewById(R.id.indigenedetail_text_zixun);
		text_yuding = (TextView) findViewById(R.id.indigenedetail_text_yuding);
		back = (ImageView) findViewById(R.id.indigenedetail_back);
		share = (ImageView) findViewById(R.id.indigenedetail_share);
		
		// Every listener registered here is dispatched by id in onClick.
		top_view_share.setOnClickListener(this);
		top_view_back.setOnClickListener(this);
		back.setOnClickListener(this);
		share.setOnClickListener(this);
		collect.setOnClickListener(this);
		text_zixun.setOnClickListener(this);
		text_yuding.setOnClickListener(this);

		// These views are looked up in headView, because it is not yet attached to the window.
		headimg = (WebImageView)headView.findViewById(R.id.indigenedetail_headimg);
		username = (TextView) headView.findViewById(R.id.indigenedetail_username);
		userdata = (TextView) headView.findViewById(R.id.indigenedetail_userdata);
		layout_xmfw = (LinearLayout) headView.findViewById(R.id.indigenedetail_layout_xmfw);
		nottag = (TextView) headView.findViewById(R.id.indigenedetail_nottag);
		notxmfw = (TextView) headView.findViewById(R.id.indigenedetail_notxmfw);
		notme = (TextView) headView.findViewById(R.id.indigenedetail_notme);
		gv_bq = (MyGridView) headView.findViewById(R.id.indigenedetail_gv_bq);
		
		layout_pl = (LinearLayout) headView.findViewById(R.id.indigenedetail_layout_pl);
		pl_num = (TextView) headView.findViewById(R.id.indigenedetail_pl_num);
		layout_star = (LinearLayout) headView.findViewById(R.id.indigenedetail_layout_star);
		pl_text = (TextView) headView.findViewById(R.id.indigenedetail_pl_text);
		pl_img = (RoundImageView) headView.findViewById(R.id.indigenedetail_pl_img);
		pl_username = (TextView) headView.findViewById(R.id.indigenedetail_pl_username);
		pl_time = (TextView) headView.findViewById(R.id.indigenedetail_pl_time);
		pl_bottom = (TextView) headView.findViewById(R.id.indigenedetail_pl_bottom);
		
		gv_gyw = (MyGridView) headView.findViewById(R.id.indigenedetail_gv_gyw);
		gyw_text = (TextView) headView.findViewById(R.id.indigenedetail_gyw_text);
		more = (TextView) headView.findViewById(R.id.indigenedetail_more);
		
		// The local-feature views are looked up through the activity rather than through headView.
		layout_ts = (LinearLayout) findViewById(R.id.indigenedetail_layout_ts);
		ts_item1 = (LinearLayout) findViewById(R.id.indigenedetail_ts_item1);
		ts_pic_layout1 = (FrameLayout) findViewById(R.id.indigenedetail_ts_pic_layout1);
		ts_pic1 = (WebImageView) findViewById(R.id.indigenedetail_ts_pic1);
		ts_subject1 = (TextView) findViewById(R.id.indigenedetail_ts_subject1);
		ts_name1 = (TextView) findViewById(R.id.indigenedetail_ts_name1);
		ts_money1 = (TextView) findViewById(R.id.indigenedetail_ts_money1);
		ts_address1 = (TextView) findViewById(R.id.indigenedetail_ts_address1);
		ts_line1 = findViewById(R.id.indigenedetail_ts_line1);
		ts_star1 = (LinearLayout) findViewById(R.id.indigenedetail_ts_star1);
		ts_number1 = (TextView) findViewById(R.id.indigenedetail_ts_number1);
		ts_chargeLogo1 = (TextView) findViewById(R.id.indigenedetail_ts_chargeLogo1);
		ts_biaoqian1 = (MyGridView) findViewById(R.id.indigenedetail_ts_biaoqian1);
		
		ts_item2 = (LinearLayout) findViewById(R.id.indigenedetail_ts_item2);
		ts_pic_layout2 = (FrameLayout) findViewById(R.id.indigenedetail_ts_pic_layout2);
		ts_pic2 = (WebImageView) findViewById(R.id.indigenedetail_ts_pic2);
		ts_subject2 = (TextView) findViewById(R.id.indigenedetail_ts_subject2);
		ts_name2 = (TextView) findViewById(R.id.indigenedetail_ts_name2);
		ts_money2 = (TextView) findViewById(R.id.indigenedetail_ts_money2);
		ts_address2 = (TextView) findViewById(R.id.indigenedetail_ts_address2);
		ts_line2 = findViewById(R.id.indigenedetail_ts_line2);
		ts_star2 = (LinearLayout) findViewById(R.id.indigenedetail_ts_star2);
		ts_number2 = (TextView) findViewById(R.id.indigenedetail_ts_number2);
		ts_chargeLogo2 = (TextView) findViewById(R.id.indigenedetail_ts_chargeLogo2);
		ts_biaoqian2 = (MyGridView) findViewById(R.id.indigenedetail_ts_biaoqian2);
		
		ts_more = (TextView) findViewById(R.id.indigenedetail_ts_more);
		
		// Taps on the two items and on "more" go through onClick, which repeats the list-size
		// rules setTsData used to fill them.
		ts_item1.setOnClickListener(this);
		ts_item2.setOnClickListener(this);
		ts_more.setOnClickListener(this);
		
		// The "view all evaluations" text and the "more about me" text both sit inside headView.
		pl_bottom.setOnClickListener(this);
		more.setOnClickListener(this);
		
		// Only onScroll does anything; onScrollStateChanged ignores the state.
		mlistView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case SCROLL_STATE_FLING:

					break;
				case SCROLL_STATE_TOUCH_SCROLL:

					break;
				case SCROLL_STATE_IDLE:

					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// switch between the white and the transparent title bar once the header scrolls away
				View sview = mlistView.getChildAt(0);
				// getChildAt(0) is null until the list has laid out a child, so the title bars
				// keep their initial visibility until then.
				if (sview != null) {
					// headView.getTop() goes negative as the header scrolls up; negating it gives
					// the scrolled distance. For example, a top of -250 gives 250, which passes
					// the 200 threshold.
					int top = -headView.getTop();
					// Pixels the header has scrolled above the list top, or the header is no longer
					// among the visible items. Past 200 the opaque title bar replaces the
					// transparent one.
					if (firstVisibleItem >= mlistView.getHeaderViewsCount() || top > 200) {
						top_white.setVisibility(View.VISIBLE);
						top_touming.setVisibility(View.GONE);
					} else
					{
						top_white.setVisibility(View.GONE);
						top_touming.setVisibility(View.VISIBLE);
					}
				}
				
			}
		});

		// Each model registers this activity, so OnMessageResponse sees the replies of all three.
		onclickModel = new OnclickModel(this);
		onclickModel.addResponseListener(this);
		indigeneModel = new IndigeneModel(this);
		indigeneModel.addResponseListener(this);
		rbuModel =new RBUModel(this);
		rbuModel.addResponseListener(this);
	}

	/**
	 * Never triggered, because init disables pull refresh.
	 */
	@Override
	public void onRefresh(int id) {
		
	}


	/**
	 * Never triggered, because init disables pull-to-load.
	 */
	@Override
	public void onLoadMore(int id) {
		
	}


	@Override
	protected void onResume() {
		super.onResume();
		// The detail is re-fetched on every resume, so coming back from login, chat or the
		// favorite-related screens refreshes statu and all sections.
		indigeneModel.dataServer(localId);
	}
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Each of the three blocks checks its own model's result code and the url's endpoint
		// suffix, so a reply runs the block whose endpoint it came from.
		if (indigeneModel.responsePublic.res_code.equals("1") && url.endsWith(ProtocolConst.LOCALDETAIL)) {
			// setUserData runs before setGywData because it fills gyw_text, which setGywData may
			// then hide when there are no images and no description.
			setUserData();
			
			setXmfwData();
			
			setBqData();
			
			setTsData();
			
			setEvaluationData();
			
			setGywData();
			// An empty clickStatus leaves statu, and the icon, as they were.
			if (!TextUtils.isEmpty(indigeneModel.clickStatus)) {
				statu = indigeneModel.clickStatus;
				if ("0".equals(statu)) {
					collect.setImageDrawable(resource.getDrawable(R.drawable.star_gray));
					text_sc.setText("收藏");
				} else if ("1".equals(statu)) {
					collect.setImageDrawable(resource.getDrawable(R.drawable.star_red));
					text_sc.setText("已收藏");
				}
			}
		}
		
		if (onclickModel.responsePublic.res_code.equals("1") && url.endsWith(ProtocolConst.FOCUS)) {// 收藏或取消收藏
			// The icon changes only after the server confirms. A tap sent while statu was "0" ends
			// here with statu "1" and the red star.
			if ("0".equals(statu)) {
				statu = "1";
				collect.setImageDrawable(resource.getDrawable(R.drawable.star_red));
				text_sc.setText("已收藏");
			} else if ("1".equals(statu)) {
				statu = "0";
				collect.setImageDrawable(resource.getDrawable(R.drawable.star_gray));
				text_sc.setText("收藏");
			}
		}
		
		if (rbuModel.responsePublic.res_code.equals("1") && url.endsWith(ProtocolConst.BLACK)) {
			// addUserToBlackList is a blocking call in the Hyphenate SDK, so it runs on its own
			// thread. The activity finishes at once without waiting, and a failure is only
			// printed.
			new Thread() {

				public void run() {

					try {
						EMClient.getInstance().contactManager().addUserToBlackList(localId, true);

					} catch (HyphenateException e) {
						e.printStackTrace();
					}
				}
			}.start();
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
		}

		
	}
	
	private void setUserData() {
		// The nickname fills both the title bar and the username text.
		top_view_title.setText(indigeneModel.indigenedetail.nickname);

		// Glide caches every version on disk and shows default_image until the icon loads.
		Glide.with(this).load(indigeneModel.indigenedetail.icon)
				.diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(headimg);
		username.setText(indigeneModel.indigenedetail.nickname);
		
		// When there is no birthday, the whole age and hometown line is hidden.
		if (TextUtils.isEmpty(indigeneModel.indigenedetail.birthday)) {
			userdata.setVisibility(View.GONE);
		} else {
			userdata.setVisibility(View.VISIBLE);
			// The birthday must hold at least six characters: four for the year, then two for the
			// month. For example, "19900512" gives "1990" and "05"; a shorter non-empty value
			// throws StringIndexOutOfBoundsException.
			int userage = VerifyUtil.getAge(indigeneModel.indigenedetail.birthday.substring(0, 4),
					indigeneModel.indigenedetail.birthday.substring(4, 6));
			// The line reads as the age, then "岁，", then the hometown.
			userdata.setText(userage + "岁，" + indigeneModel.indigenedetail.hometown);
		}
		// setCompoundDrawables draws using the bounds it is given, so setBounds must run first. A
		// sex other than "F" or "M" leaves the icon as it was.
		if ("F".equals(indigeneModel.indigenedetail.sex)) {
			Drawable drawable = getResources().getDrawable(R.drawable.mine_girl);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			userdata.setCompoundDrawables(drawable, null, null, null);
		}else if ("M".equals(indigeneModel.indigenedetail.sex)) {
			Drawable drawable = getResources().getDrawable(R.drawable.mine_boy);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			userdata.setCompoundDrawables(drawable, null, null, null);
		}
		gyw_text.setText(indigeneModel.indigenedetail.description);
	}
	
	private void setXmfwData() {
		// The rows are rebuilt from scratch because onResume fetches again on each return;
		// removeAllViews keeps the rows from piling up.
		if (indigeneModel.serviceList.size() > 0) {
			notxmfw.setVisibility(View.GONE);
			layout_xmfw.removeAllViews();
			for (int j = 0; j < indigeneModel.serviceList.size(); j++) {
				layout_xmfw.addView(getLayoutXmfwDataViews(j, indigeneModel.serviceList.get(j)));
			}
		} else {
			notxmfw.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * Builds one service row. The price reads "¥" + price + "元/小时", and the span from 0 to the
	 * index of "元" gets PublicCon's style. For example, price 80 gives "¥80元/小时" with "元" at index
	 * 3, so "¥80" is styled.
	 */
	private View getLayoutXmfwDataViews(int i, final SERVICELIST xm_item) {
		ViewHolderXmfw holder = new ViewHolderXmfw();
		convertXmfwView = LayoutInflater.from(this).inflate(R.layout.activity_indigenedetail_xmfw, null);
		
		holder.xmfw_name = (TextView) convertXmfwView.findViewById(R.id.xmfw_name);
		holder.xmfw_money = (TextView) convertXmfwView.findViewById(R.id.xmfw_money);
		
		holder.xmfw_name.setText(xm_item.serviceContent);
		String mm="¥" + xm_item.price + "元/小时";
		holder.xmfw_money.setText(PublicCon.getTextStyleRrd(mm, 0, mm.indexOf("元")));
				
		return convertXmfwView;
		
	}
	
	/**
	 * A holder is made per call and never stored; it only groups the two lookups.
	 */
	class ViewHolderXmfw {
		private TextView xmfw_name;
		private TextView xmfw_money;
	}
	
	private void setBqData() {
		// The first reply creates the adapter; later replies point it at the new tag list and
		// notify it, so the grid keeps its adapter.
		if (indigeneModel.indigenedetail.tags.size()>0) {
			if (bqAdapter==null) {
				bqAdapter = new IndigeneBqAdapter(this, indigeneModel.indigenedetail.tags);
				gv_bq.setAdapter(bqAdapter);
			}else {
				bqAdapter.mNameList = indigeneModel.indigenedetail.tags;
				bqAdapter.notifyDataSetChanged();
			}
			// The grid and the "no tags" text are toggled so that only one of them shows.
			nottag.setVisibility(View.GONE);
			gv_bq.setVisibility(View.VISIBLE);
		}else {
			nottag.setVisibility(View.VISIBLE);
			gv_bq.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Fills two slots. When specials exist, slot 1 shows special 0 and slot 2 shows selection 0 if
	 * there is one, otherwise special 1. When there are no specials, slot 1 shows selection 0 and
	 * slot 2 shows selection 1. "more" appears when the items exceed two.
	 */
	private void setTsData() {
		// Both counts empty hides the section. An empty count reads as zero, and a non-empty one
		// must parse as an integer, or parseInt throws.
		if (TextUtils.isEmpty(indigeneModel.indigenedetail.specialCount) && TextUtils.isEmpty(indigeneModel.indigenedetail.lineServiceCount) ) {
			layout_ts.setVisibility(View.GONE);
		}else {
			if ((TextUtils.isEmpty(indigeneModel.indigenedetail.specialCount) || Integer.parseInt(indigeneModel.indigenedetail.specialCount) == 0)
					&& (TextUtils.isEmpty(indigeneModel.indigenedetail.lineServiceCount) || Integer.parseInt(indigeneModel.indigenedetail.lineServiceCount) == 0)) {
				layout_ts.setVisibility(View.GONE);
			}else {
				layout_ts.setVisibility(View.VISIBLE);
				
				// The picture takes the full screen width, with height width*382/750. For example,
				// a 1080-pixel screen gives 412560/750, which integer division truncates to 550.
				LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(MyApplication.screenWidth, MyApplication.screenWidth * 382 / 750);
				if (indigeneModel.specialList.size() > 0) {
					
					ts_pic_layout1.setLayoutParams(lps);
					// default_image_c stays in place until the cover loads.
					Glide.with(this).load(indigeneModel.specialList.get(0).cover).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image_c).into(ts_pic1);
					ts_address1.setText(indigeneModel.specialList.get(0).serviceAreaDesc);
					ts_subject1.setText("当地体验");
					ts_name1.setText(indigeneModel.specialList.get(0).serviceContent);
					ts_money1.setText("¥"+indigeneModel.specialList.get(0).price);
					if (!TextUtils.isEmpty(indigeneModel.specialList.get(0).evaluationLevel)) {
						// evaluationLevel must parse as an integer, or parseInt throws; an empty
						// value leaves the stars untouched.
						DynamicLoading.setStarData(Integer.parseInt(indigeneModel.specialList.get(0).evaluationLevel), ts_star1, this);
					}
					if (!TextUtils.isEmpty(indigeneModel.specialList.get(0).recievePerson)) {
						String mm = "可接待" + indigeneModel.specialList.get(0).recievePerson + "人";
						// The text reads "可接待" + n + "人", and styling runs from index 3 to the
						// index of "人". For example, n of 5 gives "可接待5人", so only "5" at index 3
						// is styled.
						ts_number1.setText(PublicCon.getTextStyleRrd(mm, 3, mm.indexOf("人")));
					}
					ts_chargeLogo1.setText(indigeneModel.specialList.get(0).unit);
					// Special tags are objects whose names are collected here, while selection
					// tags arrive as one string that VerifyUtil.stringToList splits.
					ArrayList<String> navi1 = new ArrayList<>();
					for (int i = 0; i < indigeneModel.specialList.get(0).topicTags.size(); i++) {
						navi1.add(indigeneModel.specialList.get(0).topicTags.get(i).name);
					}
					setBqData(ts_biaoqian1, navi1);
					
					// 精选
					if (indigeneModel.localselections.size() > 0 ) {
						// Special 0 and selection 0 use the two slots, so any third item shows
						// "more". For example, 2 specials and 1 selection total 3.
						if (indigeneModel.specialList.size()+indigeneModel.localselections.size() > 2) {
							ts_more.setVisibility(View.VISIBLE);
						}
						ts_item2.setVisibility(View.VISIBLE);
						
						ts_pic_layout2.setLayoutParams(lps);
						// covers is split into a list and only its first entry is loaded; get(0)
						// throws if the split is empty.
						Glide.with(this).load(VerifyUtil.stringToList(indigeneModel.localselections.get(0).covers).get(0)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image_c).into(ts_pic2);
						ts_subject2.setText("趣玩精选");
						// Selections have no area, so the address and the divider before it are
						// hidden.
						ts_address2.setVisibility(View.GONE);
						ts_line2.setVisibility(View.GONE);
						ts_name2.setText(indigeneModel.localselections.get(0).name);
						ts_money2.setText("¥"+indigeneModel.localselections.get(0).price);
						if (!TextUtils.isEmpty(indigeneModel.localselections.get(0).evaluationLevel)) {
							DynamicLoading.setStarData(Integer.parseInt(indigeneModel.localselections.get(0).evaluationLevel), ts_star2, this);
						}
						if (!TextUtils.isEmpty(indigeneModel.localselections.get(0).recievePerson)) {
							String mm = "可接待" + indigeneModel.localselections.get(0).recievePerson + "人";
							ts_number2.setText(PublicCon.getTextStyleRrd(mm, 3, mm.indexOf("人")));
						}
						ts_chargeLogo2.setText(indigeneModel.localselections.get(0).unit);
						ArrayList<String> navi2 = VerifyUtil.stringToList(indigeneModel.localselections.get(0).topicTags);
						setBqData(ts_biaoqian2, navi2);
					}else {
						// Without selections, slot 2 needs a second special, and "more" appears
						// only when there are three or more specials.
						if (indigeneModel.specialList.size() > 1) {
							if (indigeneModel.specialList.size() > 2) {
								ts_more.setVisibility(View.VISIBLE);
							}
							ts_item2.setVisibility(View.VISIBLE);

							ts_pic_layout2.setLayoutParams(lps);
							Glide.with(this).load(indigeneModel.specialList.get(1).cover).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image_c).into(ts_pic2);
							ts_subject2.setText("当地体验");
							ts_address2.setText(indigeneModel.specialList.get(1).serviceAreaDesc);
							ts_name2.setText(indigeneModel.specialList.get(1).serviceContent);
							ts_money2.setText("¥"+indigeneModel.specialList.get(1).price);
							if (!TextUtils.isEmpty(indigeneModel.specialList.get(1).evaluationLevel)) {
								DynamicLoading.setStarData(Integer.parseInt(indigeneModel.specialList.get(1).evaluationLevel), ts_star2, this);
							}
							if (!TextUtils.isEmpty(indigeneModel.specialList.get(1).recievePerson)) {
								String mm = "可接待" + indigeneModel.specialList.get(1).recievePerson + "人";
								ts_number2.setText(PublicCon.getTextStyleRrd(mm, 3, mm.indexOf("人")));
							}
							ts_chargeLogo2.setText(indigeneModel.specialList.get(1).unit);
							ArrayList<String> navi2 = new ArrayList<>();
							for (int i = 0; i < indigeneModel.specialList.get(1).topicTags.size(); i++) {
								navi2.add(indigeneModel.specialList.get(1).topicTags.get(i).name);
							}
							setBqData(ts_biaoqian2, navi2);
						}
					}
				}else {
					// With no specials, slot 1 falls back to selection 0 and slot 2 to selection
					// 1; when both lists are empty, nothing is filled here.
					if (indigeneModel.localselections.size() > 0) {
						ts_pic_layout1.setLayoutParams(lps);
						Glide.with(this).load(VerifyUtil.stringToList(indigeneModel.localselections.get(0).covers).get(0)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image_c).into(ts_pic1);
						ts_subject1.setText("趣玩精选");
						ts_address1.setVisibility(View.GONE);
						ts_line1.setVisibility(View.GONE);
						ts_name1.setText(indigeneModel.localselections.get(0).name);
						ts_money1.setText("¥"+indigeneModel.localselections.get(0).price);
						if (!TextUtils.isEmpty(indigeneModel.localselections.get(0).evaluationLevel)) {
							DynamicLoading.setStarData(Integer.parseInt(indigeneModel.localselections.get(0).evaluationLevel), ts_star1, this);
						}
						if (!TextUtils.isEmpty(indigeneModel.localselections.get(0).recievePerson)) {
							String mm = "可接待" + indigeneModel.localselections.get(0).recievePerson + "人";
							ts_number1.setText(PublicCon.getTextStyleRrd(mm, 3, mm.indexOf("人")));
						}
						ts_chargeLogo1.setText(indigeneModel.localselections.get(0).unit);
						ArrayList<String> navi1 = VerifyUtil.stringToList(indigeneModel.localselections.get(0).topicTags);
						setBqData(ts_biaoqian1, navi1);
						ts_biaoqian1 = (MyGridView) findViewById(R.id.indigenedetail_ts_biaoqian1);
						
						// "more" appears only when there are three or more selections, because two
						// fit in the slots.
						if (indigeneModel.localselections.size() > 1) {
							if (indigeneModel.localselections.size() > 2) {
								ts_more.setVisibility(View.VISIBLE);
							}
							ts_item2.setVisibility(View.VISIBLE);
							
							ts_pic_layout2.setLayoutParams(lps);
							Glide.with(this).load(VerifyUtil.stringToList(indigeneModel.localselections.get(1).covers).get(0)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image_c).into(ts_pic2);
							ts_subject2.setText("趣玩精选");
							ts_address2.setVisibility(View.GONE);
							ts_line2.setVisibility(View.GONE);
							ts_name2.setText(indigeneModel.localselections.get(1).name);
							ts_money2.setText("¥"+indigeneModel.localselections.get(1).price);
							if (!TextUtils.isEmpty(indigeneModel.localselections.get(1).evaluationLevel)) {
								DynamicLoading.setStarData(Integer.parseInt(indigeneModel.localselections.get(1).evaluationLevel), ts_star2, this);
							}
							if (!TextUtils.isEmpty(indigeneModel.localselections.get(1).recievePerson)) {
								String mm = "可接待" + indigeneModel.localselections.get(1).recievePerson + "人";
								ts_number2.setText(PublicCon.getTextStyleRrd(mm, 3, mm.indexOf("人")));
							}
							ts_chargeLogo2.setText(indigeneModel.localselections.get(1).unit);
							ArrayList<String> navi2 = VerifyUtil.stringToList(indigeneModel.localselections.get(1).topicTags);
							setBqData(ts_biaoqian2, navi2);
						}
						
					}
				}

			}
		}
	}
	
	/**
	 * Builds a new PublicRedBqAdapter on each call instead of reusing one, so each grid shows
	 * exactly the list passed in.
	 */
	private void setBqData(MyGridView gv,ArrayList<String> navi) {
		PublicRedBqAdapter sAdapter = new PublicRedBqAdapter(this, navi);
		gv.setAdapter(sAdapter);
	}
	
	private void setEvaluationData() {
		// Only the first evaluation is shown, while the count comes from the detail. For example,
		// with evaluationCount 12 the texts read "12条评论" and "查看12条评论".
		if (indigeneModel.evaluations.size() > 0) {
			layout_pl.setVisibility(View.VISIBLE);
			pl_num.setText(indigeneModel.indigenedetail.evaluationCount+"条评论");
			if (!TextUtils.isEmpty(indigeneModel.evaluations.get(0).tourist_level)) {
				// tourist_level must parse as an integer when it is non-empty.
				int evaluation = Integer.parseInt(indigeneModel.evaluations.get(0).tourist_level);
				DynamicLoading.setStarData(evaluation, layout_star, this);
			}
			pl_text.setText(indigeneModel.evaluations.get(0).content);
			// GlideCircleTransform crops the avatar to a circle.
			Glide.with(this).load(indigeneModel.evaluations.get(0).icon).diskCacheStrategy(DiskCacheStrategy.ALL).transform(new GlideCircleTransform(this)).into(pl_img);
			pl_username.setText(indigeneModel.evaluations.get(0).nickname);
			pl_time.setText(indigeneModel.evaluations.get(0).userEvaluationTime);
			pl_bottom.setText("查看"+indigeneModel.indigenedetail.evaluationCount+"条评论");
		}else {
			layout_pl.setVisibility(View.GONE);
		}
	}
	
	private void setGywData() {
		// Like the tag grid, the adapter is created once and later fed the new url list.
		if (indigeneModel.imgList.size() > 0) {
			if (gywAdapter == null) {
				gywAdapter = new IndigeneGywAdapter(this, indigeneModel.imgList);
				gv_gyw.setAdapter(gywAdapter);
			}else {
				gywAdapter.mUrlList = indigeneModel.imgList;
				gywAdapter.notifyDataSetChanged();
			}
			
		} else {
			// Without images, the grid is always hidden, and the "about me" texts are hidden only
			// when the description is also empty.
			if (TextUtils.isEmpty(indigeneModel.indigenedetail.description)) {
				notme.setVisibility(View.GONE);
				gyw_text.setVisibility(View.GONE);
			}
			gv_gyw.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Each case matches one view that init registered with this listener.
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.indigenedetail_ts_item1: // 本地风情精选1
			// This choice mirrors how setTsData filled slot 1: special 0 if any specials exist,
			// otherwise selection 0.
			if (indigeneModel.specialList.size() > 0) {
				Intent intent = new Intent(this, TeseDetailActivity.class);
				intent.putExtra("serviceId", indigeneModel.specialList.get(0).serviceId);
				intent.putExtra("localUserId", localId);
				startActivity(intent);
				overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}else {
				if (indigeneModel.localselections.size() > 0) {
					Intent intent = new Intent(this, SelectionInDetailActivity.class);
					intent.putExtra("serviceId", indigeneModel.localselections.get(0).serviceId);
					startActivity(intent);
					overridePendingTransition(R.anim.change_in, R.anim.change_out);
				}
			}
			
			break;
		case R.id.indigenedetail_ts_item2: // 本地风情精选2
			// These three tests mirror setTsData's slot 2: special 1 when there are no selections,
			// selection 0 when both lists are non-empty, and selection 1 when there are only
			// selections.
			if (indigeneModel.specialList.size() > 1 && indigeneModel.localselections.size() == 0) {
				Intent intent = new Intent(this, TeseDetailActivity.class);
				intent.putExtra("serviceId", indigeneModel.specialList.get(1).serviceId);
				intent.putExtra("localUserId", localId);
				startActivity(intent);
				overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}else if (indigeneModel.specialList.size() > 0 && indigeneModel.localselections.size() > 0){
				Intent intent = new Intent(this, SelectionInDetailActivity.class);
				intent.putExtra("serviceId", indigeneModel.localselections.get(0).serviceId);
				startActivity(intent);
				overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}else if (indigeneModel.specialList.size() == 0 && indigeneModel.localselections.size() > 1) {
				Intent intent = new Intent(this, SelectionInDetailActivity.class);
				intent.putExtra("serviceId", indigeneModel.localselections.get(1).serviceId);
				startActivity(intent);
				overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}
			break;
		case R.id.indigenedetail_ts_more: // 本地风情更多
			// The list screen depends on which lists are non-empty: both open the combined screen,
			// specials only open TeseListActivity, selections only open SelectionListActivity.
			if (indigeneModel.specialList.size() > 0 && indigeneModel.localselections.size() > 0) {
				Intent intent = new Intent(this, TeseAndSelectionActivity.class);
				intent.putExtra("localUserId", localId);
				startActivity(intent);
				overridePendingTransition(R.anim.change_in, R.anim.change_out);
			} else if (indigeneModel.specialList.size() > 0 && indigeneModel.localselections.size() == 0) {
				Intent intent = new Intent(this, TeseListActivity.class);
				intent.putExtra("localUserId", localId);
				startActivity(intent);
				overridePendingTransition(R.anim.change_in, R.anim.change_out);	
			} else if (indigeneModel.specialList.size() == 0 && indigeneModel.localselections.size() > 0) {
				Intent intent = new Intent(this, SelectionListActivity.class);
				intent.putExtra("localUserId", localId);
				startActivity(intent);
				overridePendingTransition(R.anim.change_in, R.anim.change_out);	
			}
			break;
		case R.id.indigenedetail_pl_bottom: // 本地风情评论
			Intent intent = new Intent(this, IndigeneEstimateActivity.class);
			// The evaluation count is passed along under "num" together with the host id.
			intent.putExtra("num", indigeneModel.indigenedetail.evaluationCount);
			intent.putExtra("localId", localId);
			startActivity(intent);
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.indigenedetail_more: // 更多
			Intent intent1 = new Intent(this,AboutMeActivity.class);
			intent1.putExtra("localId", localId);
			// Request code 100 is matched in onActivityResult, where a result of 2 closes this
			// page as well.
			startActivityForResult(intent1, 100);
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.indigenedetail_back: // 返回
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.indigenedetail_share: // 分享
			// rbuModel is handed over so that requests made through it report back to
			// OnMessageResponse.
			dialog.shareDialog(rbuModel, "1", localId);
			break;
		case R.id.indigenedetail_image_collect: // 收藏或取消收藏
			if (VerifyUtil.getLoginState(this)) {
				// The request asks for the opposite of the current state: "1" when statu is "0",
				// and "0" when it is "1". statu itself changes only in the FOCUS reply.
				if ("0".equals(statu)) {
					onclickModel.focus("0", "1", localId,"");
				}else if ("1".equals(statu)) {
					onclickModel.focus("0", "0", localId,"");
				}
			}else {
				toLogin();
			}
			break;
		case R.id.indigenedetail_text_zixun: // 咨询
			// Chat needs a login, and receives the host's id, avatar and nickname from the fetched
			// detail.
			if (VerifyUtil.getLoginState(this)) {
				Intent intent2 = new Intent(this,ChatActivity.class);
				intent2.putExtra("userId", indigeneModel.indigenedetail.localId);
				intent2.putExtra("headimgurl", indigeneModel.indigenedetail.icon);
				intent2.putExtra("nickname", indigeneModel.indigenedetail.nickname);
				startActivity(intent2);
				overridePendingTransition(R.anim.change_in, R.anim.change_out);
			} else {
				toLogin();
			}
			break;
		case R.id.indigenedetail_text_yuding: // 预定
			// The user type is read before the login check. A logged-in user of type "U" gets the
			// real-name prompt instead of booking.
			String userType = shared.getString("userType", "");
			if (VerifyUtil.getLoginState(this)) {
				if ("U".equals(userType)) {
					dialog.realnameDialog("提示", "开启该功能需完成实名认证，是否前往完成实名认证。", "取消", "确定");
				}else {
					String userId = shared.getString("userId", "");
					// The stored userId is compared with localId, so users cannot book themselves;
					// a missing userId defaults to "".
					if (userId.equals(localId)) {
						ToastView toast = new ToastView(this, "预定失败，无法预定自己");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}else {
						// The service dialog receives the host's service list and profile fields
						// so it can book from here.
						dialog.fuwuDialog(indigeneModel.serviceList, true,null, null,0,null,null,localId,indigeneModel.indigenedetail.nickname,indigeneModel.indigenedetail.icon,indigeneModel.indigenedetail.serviceCity,indigeneModel.indigenedetail.serviceCityDesc);
					}
				}
			} else {
				toLogin();
			}
			break;
		case R.id.top_view_share: // 分享
			dialog.shareDialog(rbuModel, "1", localId);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result 2 for request 100 closes this page; other results leave it open, and
		// onResume re-fetches.
		if (resultCode==2) {
			if (requestCode==100) {
				finish();
				overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}
		}
	}

	/**
	 * Shows a toast and then opens the login screen with a bottom push animation. This activity
	 * stays underneath, and onResume reloads it on return.
	 */
	private void toLogin() {
		ToastView toast = new ToastView(IndigeneDetailActivity.this, "请先登录");
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles back here so that the change_in/change_out transition also plays on the back
		// key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			return true;
		}
		// Back closes with the same transition as the other exits; other keys go to
		// the default handling.
		return super.onKeyDown(keyCode, event);
	}



}
