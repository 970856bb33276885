/*
 * Shows the detail page for one scenic spot, whose id arrives as the "scenicSpotId" intent extra.
 * init binds views from the main layout and from an inflated header, then asks ScenicSpotModel for
 * the detail. The answer comes back through OnMessageResponse, which first copies tags and photo
 * URLs into local lists and then fills the header from them and from model.scenicspot. A scroll
 * listener switches between a transparent overlay and a white title bar. Clicks open a photo
 * pager, a map, a locals list or a share dialog, or expand and collapse the description.
 */
package com.example.qwanapp.activity.scenicspot;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.MyApplication;
import com.example.qwanapp.activity.local.IndigeneActivity;
import com.example.qwanapp.activity.other.VPActivity;
import com.example.qwanapp.adapter.DdrAdapter;
import com.example.qwanapp.adapter.PublicRedBqAdapter;
import com.example.qwanapp.model.ScenicSpotModel;
import com.example.qwanapp.pb.ConversionUtil;
import com.example.qwanapp.pb.DynamicLoading;
import com.example.qwanapp.pb.MyGridView;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.ShareDialog;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.external.maxwin.view.XListView.IXListViewListener;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;
import com.braneza.BeeFramework.view.WebImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, model response listener and XListView listener; the list
 * listener callbacks do nothing because init turns pulling off.
 */
public class ScenicSpotDetailActivity extends BaseActivity implements OnClickListener,BusinessResponse, IXListViewListener{

	private XListView mlistView;
	private ImageView back,share;
	private ShareDialog dialog;
	private ImageView top_view_share;
	private TextView top_view_title;
	private ImageView top_view_back;
	private View top_white;
	private FrameLayout top_touming;
	private String scenicSpotId;
	private ScenicSpotModel model;
	private View headView;
	/**
	 * Tag names copied from the model by setListData; the same list instance is handed to
	 * PublicRedBqAdapter, so clearing and refilling it changes what the adapter holds.
	 */
	private ArrayList<String> navi = new ArrayList<String>();
	private PublicRedBqAdapter sAdapter;
	private TextView ssdetail_more_ddr;
	private WebImageView ssdetail_two,ssdetail_three,ssdetail_four;
	private TextView ssdetail_imgnum;
	private LinearLayout ssdetail_ditu,layout_star;
	private TextView ssdetail_address,ssdetail_dianping;
	private MyGridView ssdetail_gv_bq,ssdetail_gv_ddr;
	private DdrAdapter ddrAdapter;
	private LinearLayout ssdetail_layout_xuzhi;
	private TextView miaoshu,more_miaoshu,shouqi_miaoshu;
	/**
	 * Set only inside the layout listener in setDetailData, once the description has been
	 * measured.
	 */
	int lineCount;
	/**
	 * Photo URLs, cleared and refilled on each detail response; every thumbnail click passes the
	 * whole list to VPActivity together with its own index.
	 */
	private ArrayList<String> mUrlList = new ArrayList<String>();
	private FrameLayout ssdetail_layout;
	private ImageView ssdetail_one;
	private LinearLayout ssdetail_one_layout;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ssdetail);
        // Inflated with a null parent before init runs, because init looks up most header children
        // through headView and adds it to the list as a header.
        headView = LayoutInflater.from(this).inflate(R.layout.activity_ssdetail_head, null);
        init();
    }
    
	private void init() {
		dialog = new ShareDialog(this);
		scenicSpotId = getIntent().getStringExtra("scenicSpotId");
		mlistView = (XListView) findViewById(R.id.ssdetail_listview);
		// The list only ever holds this header: its adapter is null and pull-to-refresh and
		// load-more are disabled, so onRefresh and onLoadMore never need to act.
		mlistView.addHeaderView(headView);
		mlistView.setPullLoadEnable(false,false);
		mlistView.setPullRefreshEnable(false);
		mlistView.setRefreshTime();
		mlistView.setXListViewListener(this, 1);
		mlistView.setAdapter(null);
		
		top_view_share = (ImageView) findViewById(R.id.top_view_share);
		top_view_share.setVisibility(View.VISIBLE);
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_white =  findViewById(R.id.top_white);
		top_touming =  (FrameLayout) findViewById(R.id.top_touming);
		
		back = (ImageView) findViewById(R.id.ssdetail_back);
		share = (ImageView) findViewById(R.id.ssdetail_share);
		
		top_view_share.setOnClickListener(this);
		top_view_back.setOnClickListener(this);
		back.setOnClickListener(this);
		share.setOnClickListener(this);	
		
		miaoshu = (TextView) headView.findViewById(R.id.ssdetail_miaoshu);
		more_miaoshu = (TextView) headView.findViewById(R.id.ssdetail_more_miaoshu);
		more_miaoshu.setOnClickListener(this);
		shouqi_miaoshu = (TextView) headView.findViewById(R.id.ssdetail_shouqi_miaoshu);
		shouqi_miaoshu.setOnClickListener(this);
		layout_star = (LinearLayout) headView.findViewById(R.id.ssdetail_layout_star);
		
		ssdetail_one = (ImageView) headView.findViewById(R.id.ssdetail_one);
		ssdetail_one_layout = (LinearLayout) headView.findViewById(R.id.ssdetail_one_layout);
		int width = MyApplication.screenWidth;
		// Main photo area at a 42:63 (2:3) height ratio, e.g. a 1080 px screen gives 1080*42/63 =
		// 720 px.
		LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(width, width*42/63);
		ssdetail_one_layout.setLayoutParams(lps);
		
		ssdetail_layout = (FrameLayout) headView.findViewById(R.id.ssdetail_layout);
		// Thumbnail row: the value px2dp returns for 4.0F is taken off the width, the rest is
		// split in three, then the same 42/63 ratio is applied, all in integer steps from left to
		// right; with 1080 px and a subtracted 6, 1074/3 = 358 and 358*42/63 = 238.
		LinearLayout.LayoutParams lpss = new LinearLayout.LayoutParams(width, (width-ConversionUtil.px2dp(this, 4.0F))/3*42/63);
		ssdetail_layout.setLayoutParams(lpss);
		ssdetail_two = (WebImageView) headView.findViewById(R.id.ssdetail_two);
		ssdetail_three = (WebImageView) headView.findViewById(R.id.ssdetail_three);
		ssdetail_four = (WebImageView) headView.findViewById(R.id.ssdetail_four);
		ssdetail_imgnum = (TextView) headView.findViewById(R.id.ssdetail_imgnum);
		ssdetail_ditu = (LinearLayout) headView.findViewById(R.id.ssdetail_ditu);
		ssdetail_address = (TextView) headView.findViewById(R.id.ssdetail_address);
		ssdetail_dianping = (TextView) headView.findViewById(R.id.ssdetail_dianping);
		ssdetail_gv_bq = (MyGridView) headView.findViewById(R.id.ssdetail_gv_bq);
		ssdetail_layout_xuzhi = (LinearLayout) headView.findViewById(R.id.ssdetail_layout_xuzhi);
		ssdetail_gv_ddr = (MyGridView) headView.findViewById(R.id.ssdetail_gv_ddr);
		ssdetail_more_ddr = (TextView) headView.findViewById(R.id.ssdetail_more_ddr);
			
		ssdetail_one.setOnClickListener(this);
		ssdetail_two.setOnClickListener(this);
		ssdetail_three.setOnClickListener(this);
		ssdetail_four.setOnClickListener(this);
		ssdetail_ditu.setOnClickListener(this);
		ssdetail_more_ddr.setOnClickListener(this);
		

		// onScrollStateChanged ignores every state; only onScroll changes the bars.
		mlistView.setOnScrollListener(new OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				switch (scrollState)
				{
					case OnScrollListener.SCROLL_STATE_IDLE:
						break;
					case OnScrollListener.SCROLL_STATE_FLING:
						break;
					case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						break;
					default:
						break;
				}
			}
			@Override
			public void onScroll(AbsListView view,int firstVisibleItem, int visibleItemCount,int totalItemCount)
			{
				// While the header is visible, its -getTop() is how far the page has scrolled;
				// once it is no longer among the visible items, it counts as scrolled past. Past
				// 200 px, the white title bar replaces the transparent overlay. Below that, the
				// overlay shows again.
				View sview = mlistView.getChildAt(0);
				// No first child exists before the list is laid out; in that case neither bar is
				// touched.
				if (sview != null)
				{
					if (firstVisibleItem >= mlistView.getHeaderViewsCount() || -headView.getTop() > 200)
				    {
						top_white.setVisibility(View.VISIBLE);
						top_touming.setVisibility(View.GONE);
				    }
				    else
				    {
				    	top_white.setVisibility(View.GONE);
						top_touming.setVisibility(View.VISIBLE);
				    }
				}
			}
		});
		
		// 添加请求服务器的对象，添加监听，并请求详情
		model = new ScenicSpotModel(ScenicSpotDetailActivity.this);
		model.addResponseListener(this);
		// With an empty id no request is sent, so the header stays unfilled after the toast.
		if (TextUtils.isEmpty(scenicSpotId))
		{
			ToastView toast = new ToastView(ScenicSpotDetailActivity.this, "景点标识不存在");
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}else {
			model.scenicSpotDetailServer(scenicSpotId);
		} 
	}
	
	//标签数据
	private void setBqData() {
		// The first call creates the adapter over navi; later calls assign the list again and
		// refresh the grid.
		if (null == sAdapter)
		{	
			sAdapter = new PublicRedBqAdapter(ScenicSpotDetailActivity.this, navi);
			ssdetail_gv_bq.setAdapter(sAdapter);
		}
		else
		{
			sAdapter.mNameList = navi;
			sAdapter.notifyDataSetChanged();             
		}
	}
	
	//写入注意事项
	class ViewHolderXuzhi
	{
		private TextView xuzhi_context;
	}
	/**
	 * Reused for each inflated notes row; only the view that getLayoutXZViews returns is kept, by
	 * the caller.
	 */
	private View convertByView;
	
	/**
	 * Inflates a fresh row on every call and numbers it from one, e.g. position 0 with text "x"
	 * gives "1、x".
	 */
	private View getLayoutXZViews(int position,String xuzhi)
	{
		ViewHolderXuzhi holder = new ViewHolderXuzhi();
	    convertByView = LayoutInflater.from(this).inflate(R.layout.text, null);
		holder.xuzhi_context = (TextView) convertByView
				.findViewById(R.id.text);
		holder.xuzhi_context.setText((position+1)+"、"+xuzhi);
		return convertByView;
	}
	
	//当地达人
	private void setDdrData() {
		// The adapter gets model.locals itself, not a copy; later calls assign it again so a list
		// the model has replaced still shows.
		if (null == ddrAdapter)
		{	
			ddrAdapter = new DdrAdapter(this, model.locals);
			ssdetail_gv_ddr.setAdapter(ddrAdapter);
		}
		else
		{
			ddrAdapter.itemList=model.locals;
			ddrAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo,AjaxStatus status) throws JSONException
	{
		// Both list indicators are stopped before the result is checked, so they also end when the
		// request fails.
		mlistView.stopRefresh();
		mlistView.stopLoadMore();
		// Only a res_code of "1" for the detail URL fills the page; setListData must run first
		// because setDetailData reads mUrlList and navi.
		if (model.responsePublic.res_code.equals("1"))
		{
			if (url.endsWith(ProtocolConst.SCENICSPOTDETAIL))
			{
				mlistView.setRefreshTime();
				setListData();
				setDetailData();
			}
		}
	}
	private void setDetailData() {
		top_view_title.setText(model.scenicspot.name);
		// Picks a layout by photo count: four or more load the first four; with three or two the
		// unused thumbnails turn INVISIBLE and keep their space; with one, all three thumbnails
		// are GONE; with none, no branch runs and the views keep their layout state.
		if(mUrlList.size() >= 4){
			Glide.with(this).load(mUrlList.get(0)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(ssdetail_one);
			Glide.with(this).load(mUrlList.get(1)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(ssdetail_two);
			Glide.with(this).load(mUrlList.get(2)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(ssdetail_three);
			Glide.with(this).load(mUrlList.get(3)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(ssdetail_four);
		}else if(mUrlList.size() == 3){
			Glide.with(this).load(mUrlList.get(0)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(ssdetail_one);
			Glide.with(this).load(mUrlList.get(1)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(ssdetail_two);
			Glide.with(this).load(mUrlList.get(2)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(ssdetail_three);
			ssdetail_four.setVisibility(View.INVISIBLE);
		}else if(mUrlList.size() == 2){
			Glide.with(this).load(mUrlList.get(0)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(ssdetail_one);
			Glide.with(this).load(mUrlList.get(1)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(ssdetail_two);
			ssdetail_three.setVisibility(View.INVISIBLE);
			ssdetail_four.setVisibility(View.INVISIBLE);
		}else if(mUrlList.size() == 1){
			Glide.with(this).load(mUrlList.get(0)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(ssdetail_one);
			ssdetail_two.setVisibility(View.GONE);
			ssdetail_three.setVisibility(View.GONE);
			ssdetail_four.setVisibility(View.GONE);
		}
				
		//多少张图
		if (mUrlList.size()>4) {
			ssdetail_imgnum.setText("共"+mUrlList.size()+"张");
			ssdetail_imgnum.setVisibility(View.VISIBLE);
		}else {
			ssdetail_imgnum.setVisibility(View.GONE);
		}
		
		//描述
		miaoshu.setText(model.scenicspot.description);
		// The line count is known only after layout, so it is read in a layout listener; more than
		// seven lines clamps the text to seven and offers the "more" link.
		ViewTreeObserver vto2 = miaoshu.getViewTreeObserver();
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			@SuppressLint("NewApi")
			public void onGlobalLayout() {
				lineCount = miaoshu.getLineCount();
				if (lineCount>7) {
					miaoshu.setMaxLines(7);
					more_miaoshu.setVisibility(View.VISIBLE);
					shouqi_miaoshu.setVisibility(View.GONE);
				}else {
					more_miaoshu.setVisibility(View.GONE);
					shouqi_miaoshu.setVisibility(View.GONE);
				}		
				// Removing the listener makes the measurement run once per response; the NewApi
				// suppression covers this call.
				miaoshu.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});
			
		ssdetail_address.setText(model.scenicspot.location);
		// level must hold a decimal integer, which Integer.parseInt turns into the star count; an
		// empty level leaves the stars as they are.
		if (!TextUtils.isEmpty(model.scenicspot.level)) {
			DynamicLoading.setStarData(Integer.parseInt(model.scenicspot.level), layout_star, this);
		}
		ssdetail_dianping.setText(model.scenicspot.comments);
		setBqData();
		// Notes are rebuilt only when there are any; removeAllViews keeps a repeated response from
		// adding the rows twice.
		if (model.scenicspot.detailList.size()>0) {
			ssdetail_layout_xuzhi.removeAllViews();
			for (int i = 0; i < model.scenicspot.detailList.size(); i++) {
				ssdetail_layout_xuzhi.addView(getLayoutXZViews(i, model.scenicspot.detailList.get(i)));
			}
		}
		
		setDdrData();
	}

	private void setListData() {
		// Copies item by item into the existing lists rather than replacing them, keeping the
		// instances the tag adapter and the photo intents use.
		navi.clear();
		for (int i = 0; i < model.scenicspot.scenicSpotTags.size(); i++) {
			navi.add(model.scenicspot.scenicSpotTags.get(i));
		}
		
		mUrlList.clear();
		for (int i = 0; i < model.scenicspot.photoList.size(); i++) {
			mUrlList.add(model.scenicspot.photoList.get(i));
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id; both back buttons finish with the same animation that the Back
		// key uses.
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.ssdetail_back:
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.ssdetail_share:
			// Both share icons make this same call with the same fixed arguments.
			dialog.shareDialog(null, "0", "");
			break;
		case R.id.ssdetail_one:
			// Each thumbnail opens VPActivity at its own index, 0 to 3, with all URLs, so the
			// pager also reaches photos past the fourth.
			Intent firstIntent = new Intent(this, VPActivity.class);
			firstIntent.putExtra("position", 0);
			firstIntent.putStringArrayListExtra("mUrlList", mUrlList);
			startActivity(firstIntent);
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.ssdetail_two:
			Intent secondIntent = new Intent(this, VPActivity.class);
			secondIntent.putExtra("position", 1);
			secondIntent.putStringArrayListExtra("mUrlList", mUrlList);
			startActivity(secondIntent);
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.ssdetail_three:
			Intent thirdIntent = new Intent(this, VPActivity.class);
			thirdIntent.putExtra("position", 2);
			thirdIntent.putStringArrayListExtra("mUrlList", mUrlList);
			startActivity(thirdIntent);
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.ssdetail_four:
			Intent fourthIntent = new Intent(this, VPActivity.class);
			fourthIntent.putExtra("position", 3);
			fourthIntent.putStringArrayListExtra("mUrlList", mUrlList);
			startActivity(fourthIntent);
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.ssdetail_more_miaoshu:
			// Expanding lifts the limit to 100 lines; collapsing goes back to the seven set after
			// layout.
			miaoshu.setMaxLines(100);
			more_miaoshu.setVisibility(View.GONE);
			shouqi_miaoshu.setVisibility(View.VISIBLE);
			break;
		case R.id.ssdetail_shouqi_miaoshu:
			miaoshu.setMaxLines(7);
			more_miaoshu.setVisibility(View.VISIBLE);
			shouqi_miaoshu.setVisibility(View.GONE);
			break;
		case R.id.ssdetail_ditu:
			// The map opens only when both coordinates are non-empty; they are passed on as
			// strings, unchanged, with the name as title.
			if (!TextUtils.isEmpty(model.scenicspot.longitude)&&!TextUtils.isEmpty(model.scenicspot.latitude)) {
				Intent intent = new Intent(ScenicSpotDetailActivity.this, ScenicSpotMapActivity.class);
				intent.putExtra("title", model.scenicspot.name);
				intent.putExtra("latitude", model.scenicspot.latitude);
				intent.putExtra("longitude", model.scenicspot.longitude);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}else {
				ToastView toast = new ToastView(ScenicSpotDetailActivity.this, "获取信息失败!");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			break;
		case R.id.ssdetail_more_ddr:
			// Opens the locals list without any extras.
			Intent intent = new Intent(ScenicSpotDetailActivity.this, IndigeneActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in,	R.anim.push_right_out);
			break;
		case R.id.top_view_share:
			dialog.shareDialog(null, "0", "");
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the same exit animation as the back buttons. Other keys are passed
		// on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Empty, since init disables pull-to-refresh and load-more.
	 */
	@Override
	public void onRefresh(int id) {
	}

	@Override
	public void onLoadMore(int id) {
	}

}
