/*
 * Shows a paged, filterable list of scenic spots under a grid of filter labels, with a horizontal
 * label strip that floats at the top once the grid has scrolled away. init wires the XListView,
 * creates the model and requests the first page; each successful SCENICSPOT response runs
 * OnMessageResponse, which rebuilds the label grid, the strip and the list adapter. The filter
 * state type, tag, keyword and posi are static fields. Label clicks, search results and load-more
 * all query the model with that state, and onDestroy clears type, tag and keyword.
 */
package com.example.qwanapp.activity.scenicspot;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.adapter.ScenicSpotAdapter;
import com.example.qwanapp.adapter.SearchGvAdapter;
import com.example.qwanapp.model.ScenicSpotModel;
import com.example.qwanapp.pb.MyGridView;
import com.example.qwanapp.pb.ProtocolConst;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/** 景区列表页面 */
public class ScenicSpotActivity extends BaseActivity implements View.OnClickListener,
		BusinessResponse, XListView.IXListViewListener {
	/**
	 * Static and public, but replaced with a new instance on every init, so it always belongs to
	 * the latest created activity.
	 */
	public static ScenicSpotModel model;
	private ScenicSpotAdapter scenicSpotAdapter;
	private XListView xlistView;
	private View headView;
	private View footView;
	private LinearLayout bottom_layout;
	/**
	 * Horizontal offset as tracked by sco itself rather than read from the scroll view; being
	 * static, it is not reset by init or onDestroy.
	 */
	static int offset = 0;   //HorizontalScrollView滚动的偏移量
	String typenavi = "";
	private static LinearLayout search_group;
	/**
	 * Label order is "全部", then every model type, then every model tag; the click handler turns a
	 * label's index back into a type or tag filter using this order.
	 */
	private ArrayList<String> navi = new ArrayList<String>();
	/**
	 * Index into navi of the selected label; sAdapter.posi is kept equal to it so the grid and the
	 * strip highlight the same entry.
	 */
	public static int posi = 0;
	public static String type = "", tag = "", keyword = "";
	private static HorizontalScrollView top_scrollView;
	private MyGridView search_gv;
	private SearchGvAdapter sAdapter;
	/**
	 * Scroll distance past which the strip is shown; measured in setBqData.
	 */
	int gvheight;
	private ImageView top_view_back;
	private TextView top_view_search;
	Resources resource;
	// 当前HorizontalScrollView是否显示
	boolean bl;
	// XListView滑动过程中第一个可视item的位置
	private int mCurrentfirstVisibleItem = 0;
	// SparseArray(稀疏数组)为每个项目缓存其高度和顶点位置
	private SparseArray recordSp = new SparseArray(0);
	private boolean isFirst = true;   //标志是否首次收到数据，仅首次构建标签列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_scenicspot); //调用layout布局
		headView = LayoutInflater.from(this).inflate(R.layout.activity_scenicspot_head, null);
		footView = LayoutInflater.from(this).inflate(R.layout.bottom_view, null);
		init();   //调用初始化控件&属性
	}

	//初始化控件&属性
	private void init() {
		bl = false;
		posi = 0;   //posi为当前选中标签的位置
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		top_view_search = (TextView) findViewById(R.id.top_view_search);
		top_view_search.setOnClickListener(this);
		resource = getBaseContext().getResources();

		xlistView = (XListView) findViewById(R.id.scenicspot_listview);
		// Header and footer are added before any adapter is set, which older Android list views
		// require; setAdapter(null) below only attaches the list once they are in place.
		xlistView.addHeaderView(headView); //添加顶部布局
		xlistView.addFooterView(footView); //添加底部布局
		xlistView.setPullLoadEnable(true, false);
		xlistView.setRefreshTime();
		xlistView.setXListViewListener(this, 1);  //this监听
		xlistView.setAdapter(null);   //初始化适配器
		bottom_layout = (LinearLayout) footView.findViewById(R.id.bottom_layout);
		search_gv = (MyGridView) headView.findViewById(R.id.search_gv);
		top_scrollView = (HorizontalScrollView) findViewById(R.id.top_scrollView);
		search_group = (LinearLayout) findViewById(R.id.search_group);

		// 根据listview实时滚动的y判断标题是否悬浮
		xlistView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 滚动时一直回调，直到停止滚动时才停止回调。单击时回调一次。
				// 保存当前listview的firstvisibleitem的位置
				mCurrentfirstVisibleItem = firstVisibleItem;
				// 记录第一个可视item的height和top位置
				View firstView = view.getChildAt(0);
				if (firstView != null) {
					// ItemRecord是自定义的一个类，封装了item的top跟height
					ItemRecod itemRecord = (ItemRecod) recordSp.get(mCurrentfirstVisibleItem);
					if (null == itemRecord) {
						itemRecord = new ItemRecod();
					}
					itemRecord.height = firstView.getHeight();
					itemRecord.top = firstView.getTop();
					// Records are keyed by adapter position, which includes header rows, so the
					// header's height counts toward the scroll distance.
					recordSp.append(firstVisibleItem, itemRecord);

					// 第一个item,已经滚动出去的高度+top的负值
					int h = getScrollY();
					// Example: record 0 has height 400 and the first visible item 1 has top -20,
					// so h = 400 + 20 = 420; with gvheight 300 the strip is shown.
					if (h > gvheight) { //判断滑动距离是否大于标签控件gv的高度
						if (!bl) { //判断HorizontalScrollView是否显示
							// Rebuilds the strip each time it appears, so its highlighted label
							// follows the current posi.
							addLayout();
							top_scrollView.setVisibility(View.VISIBLE);
							top_scrollView.postInvalidate();
							bl = true;
						}
					} else {
						if (bl) {
							top_scrollView.setVisibility(View.GONE);
							bl = false;
						}
					}
				}
			}

			/**
			 * 说明：计算已经滚过item项的相加的总高度，即第一个可视item(包含top)已经滚出去的item高度相加
			 */
			private int getScrollY() {
				int height = 0;
				ItemRecod itemRecod = null;
				// Positions that were never the first visible item add nothing, so after a fast
				// fling the sum can be smaller than the real distance.
				for (int i = 0; i < mCurrentfirstVisibleItem; i++) {
					itemRecod = (ItemRecod) recordSp.get(i);
					// 快速滑动时可能跳过某些item，未记录的不计入
					if (itemRecod != null) {
						height += itemRecod.height;
					}
				}
				itemRecod = (ItemRecod) recordSp.get(mCurrentfirstVisibleItem);
				if (null == itemRecod) {
					// With no record yet, top counts as 0 and only the earlier heights are
					// returned.
					itemRecod = new ItemRecod();
				}
				return height - itemRecod.top;
			}

			class ItemRecod {
				int height = 0;
				int top = 0;
			}

		});
		model = new ScenicSpotModel(this);
		model.addResponseListener(this);
		// If the newly built model already holds spots, the labels, strip and list are built at
		// once instead of waiting for the first response.
		if (model.scenicspots.size() != 0) {
			navi.clear();
			navi.add("全部");// 名字
			for (int i = 0; i < model.types.size(); i++) {
				navi.add(model.types.get(i));
			}
			for (int i = 0; i < model.tags.size(); i++) {
				navi.add(model.tags.get(i));
			}
			setBqData();
			addLayout();
			this.setAdapter();
		}
		model.scenicSpotListServer(type, tag, keyword);
	}
	
	/**
	 * 根据选中的位置以及顶部横排滚动条的偏移量，控制顶部滚动条的滚动效果
	 */
	public static void sco(){
		// Reads the static views set in init, so it only works after init has run and while posi
		// names an existing child of search_group.
		int scrollViewWidth = top_scrollView.getWidth();  // 得到顶部scrollView的宽       
	    TextView textView = (TextView) search_group.getChildAt(posi);  //获取位置的景点名   
	    // Example: strip width 400, offset 0, label right edge 500: it scrolls by 100 and offset
	    // becomes 100. A label whose left edge is below the offset scrolls back so that the left
	    // edge meets the offset.
	    if (offset+scrollViewWidth < textView.getRight()) {  			//判断景点名称是否在显示区内
	    	top_scrollView.smoothScrollBy(textView.getRight()-(offset+scrollViewWidth), 0); 
	    	offset += (textView.getRight()-(offset+scrollViewWidth));  // 更新偏移量    
	    }  
	    if (offset > textView.getLeft()) {  
	    	top_scrollView.smoothScrollBy(textView.getLeft()-offset, 0);
	    	offset += (textView.getLeft()-offset);  
	    }
	}

	/**
	 * 介绍：滚动标签的布局设置
	 */
	private void addLayout() {
		// Cleared first, so repeated calls replace the labels instead of appending duplicates.
		search_group.removeAllViews();
		WindowManager wm = this.getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		wm.getDefaultDisplay().getHeight();
		for (int i = 0; i < navi.size(); i++) {
			final int j = i;
			final TextView tv = new TextView(this);
			// Each label is a quarter of the screen width minus 20, e.g. 250 px on a 1080 px
			// screen, plus a 15 px right margin.
			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
					width / 4 - 20, LinearLayout.LayoutParams.WRAP_CONTENT);
			linearParams.setMargins(0, 5, 15, 5);
			tv.setLayoutParams(linearParams);
			tv.setPadding(0, 4, 0, 4);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(13);
			tv.setText(navi.get(i));
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					typenavi = tv.getText().toString();
					posi = j;
					// Updates the grid's highlight along with the strip's, so both views show the
					// same selection.
					sAdapter.posi = posi;
					sAdapter.notifyDataSetChanged();
					updateNaviIndicator(arg0);
					// Example with three types: index 0 clears both filters, indices 1 to 3 filter
					// by type, and index 4 and above filter by tag; only the label text is sent.
					if (j == 0) {
						type = "";
						tag = "";
					} else if (j > 0 && j <= model.types.size()) {
						type = typenavi;
						tag = "";
					} else if (j > model.types.size()) {
						type = "";
						tag = typenavi;
					}
					model.scenicSpotListServer(type, tag, keyword);
				}
			});
			// Initial colouring follows posi; later clicks recolour through updateNaviIndicator
			// without a rebuild.
			if (i == posi) {
				tv.setTextColor(resource.getColor(R.color.color_red));
				tv.setBackgroundResource(R.drawable.red_biaoqian_bg);
			} else {
				tv.setTextColor(resource.getColor(R.color.color_gray_6));
				tv.setBackgroundResource(R.drawable.gray_biaoqian_bg);
			}
			search_group.addView(tv);
		}
	}

	/**
	 * 说明：切换滚动标签样式
	 * <p/>
	 * 参数@param v
	 * 返回值：void
	 */
	private void updateNaviIndicator(View v) {
		for (int i = 0; i < search_group.getChildCount(); i++) {
			TextView tv = (TextView) search_group.getChildAt(i);
			// Matches by view identity, so the clicked label is red and every other label is gray.
			if (tv == v) {
				tv.setTextColor(resource.getColor(R.color.color_red));
				tv.setBackgroundResource(R.drawable.red_biaoqian_bg);
			} else {
				tv.setTextColor(resource.getColor(R.color.color_gray_6));
				tv.setBackgroundResource(R.drawable.gray_biaoqian_bg);
			}
		}
	}

	/**
	 * 说明：设置标签数据
	 * <p/>
	 * 返回值：void
	 */
	private void setBqData() {
		// Hides the strip and clears bl, so the next scroll past the new gvheight rebuilds and
		// shows it.
		top_scrollView.setVisibility(View.GONE);
		bl=false;
		if (sAdapter == null) {
			sAdapter = new SearchGvAdapter(this, navi, posi);
			search_gv.setAdapter(sAdapter);
		} else {
			sAdapter.mNameList = navi;
			sAdapter.notifyDataSetChanged();
		}
		//以下是为了计算gv的真实高度
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		search_gv.measure(w, h);
		gvheight = search_gv.getMeasuredHeight();
	}

	/*
	 * 处理景区列表接口返回的数据
	 */
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Both refresh and load-more indicators stop whatever the response holds.
		xlistView.stopRefresh();
		xlistView.stopLoadMore();
		// Only res_code "1" rebuilds anything; any other code leaves labels and list unchanged.
		if (model.responsePublic.res_code.equals("1")) {
			if (url.endsWith(ProtocolConst.SCENICSPOT)) {
				xlistView.setRefreshTime();
				// Labels come only from the first response, so later filtered responses do not
				// change the label set or shift the index mapping.
				if(isFirst){
					isFirst=false;
					navi.clear();
					navi.add("全部");
					for (int i = 0; i < model.types.size(); i++) {
						navi.add(model.types.get(i));
					}
					for (int i = 0; i < model.tags.size(); i++) {
						navi.add(model.tags.get(i));
					}
				}
				// Dropping the adapter makes setBqData create a new one built with the current
				// posi.
				sAdapter=null;
				setBqData();
				addLayout();
				this.setAdapter();
			}
		}
	}

	/**
	 * 介绍：设置景区列表数据
	 * <p/>
	 * 返回值：void
	 */
	public void setAdapter() {
		String nodata = resource.getString(R.string.no_data);
		if (model.scenicspots.size() == 0) {
			ToastView toast = new ToastView(this, nodata);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		// The footer appears only when every result is loaded and there are more than 5, e.g. 12
		// of totalResult "12"; 4 of 4 or 10 of 12 hide it.
		if (model.scenicspots.size() == Integer.valueOf(model.totalResult) && model.scenicspots.size() > 5)
			bottom_layout.setVisibility(View.VISIBLE);
		else 
			bottom_layout.setVisibility(View.GONE);

		// Later calls keep the same adapter and only swap in the model's current list.
		if (scenicSpotAdapter == null) {
			scenicSpotAdapter = new ScenicSpotAdapter(this, model.scenicspots);
			xlistView.setAdapter(scenicSpotAdapter);
		} else {
			scenicSpotAdapter.list = model.scenicspots;
			scenicSpotAdapter.notifyDataSetChanged();
		}
		
	}

	/*
	 * 监听点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.top_view_back: {
				this.finish();
				this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			}
			case R.id.top_view_search: {
				Intent intent = new Intent(this, SearchActivity.class);
				// Request code 400 is the only one onActivityResult acts on.
				intent.putStringArrayListExtra("navi", model.names);
				intent.putExtra("keyword", keyword);
				startActivityForResult(intent, 400);
				this.overridePendingTransition(R.anim.change_in, R.anim.change_out);
				break;
			}
			default:
				break;
		}
	}

	/**
	 * 说明：从SearchActivity接收数据
	 * <p/>
	 * 参数@param requestCode
	 * 参数@param resultCode
	 * 参数@param data
	 * 返回值：void
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 2 applies a new keyword, and the query keeps the current type and tag.
		if (resultCode == 2 && requestCode == 400) { 
			keyword = data.getStringExtra("keyword");   //data为另一活动传过来的数据
			top_view_search.setText(keyword);  
			model.scenicSpotListServer(type, tag, keyword);
		}
	}


	@Override
	public void onRefresh(int id) {}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static filters so the next instance starts unfiltered; posi is reset in init
		// instead, and offset is left as it is.
		type = "";
		tag = "";
		keyword = "";
	}

	/*
	 * 判断是否load more
	 */
	@Override
	public void onLoadMore(int id) {
		// An empty totalResult stops loading; otherwise another page is requested only while fewer
		// spots are loaded than the total.
		if (!"".equals(model.totalResult)
				&& model.scenicspots.size() < Integer.parseInt(model.totalResult)) {
			model.scenicSpotListMoreServer(type, tag, keyword);
		} else {
			xlistView.stopLoadMore();
		}
	}

	/*
	 * 监听按键Back
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key does the same as the back button, including its exit animation, and
		// consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			return true;
		}
		// Other keys go to the default handling.
		return super.onKeyDown(keyCode, event);
	}

}
