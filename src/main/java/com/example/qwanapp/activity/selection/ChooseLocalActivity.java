/*
 * Shows the candidates for a line as swipeable pages, for a chosen date and party size, and lets
 * the user pick one. onCreate reads the line id, the adult and child counts and the date from the
 * launching intent. init then wires the views and asks ChooseLocalModel for data, and the model's
 * reply reaches OnMessageResponse, which rebuilds the pager through initVpage. Swiping updates
 * page and the bottom bar through setBottomView, and the chosen entry is sent on with the counts
 * and date. Changing the date through the calendar screen, or the counts through the dialog, runs
 * the same query again.
 */
package com.example.qwanapp.activity.selection;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.MyApplication;
import com.example.qwanapp.activity.reserve.CalendarSelectionActivity;
import com.example.qwanapp.activity.reserve.ReserveSelectionCActivity;
import com.example.qwanapp.component.Utility;
import com.example.qwanapp.core.GlideCircleTransform;
import com.example.qwanapp.fragment.ChooseLocalFragment;
import com.example.qwanapp.model.ChooseLocalModel;
import com.example.qwanapp.pb.DateUtils;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.protocol.CHOOSELOCALDETAIL;
import com.example.qwanapp.view.RoundImageView;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.model.BusinessResponse;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 挑选当地人
 */
public class ChooseLocalActivity extends FragmentActivity implements View.OnClickListener,BusinessResponse {

	private TextView top_view_title;
	private ImageView top_view_back;
	
	private String lineId;
	private int cr;//成人
	private int et;//儿童
	private String bookDate;
	/**
	 * Party-size text sent with each query, built from cr and et: cr=2 and et=1 give "成人2 儿童1". It
	 * is rebuilt whenever the dialog's confirm button finds changed counts.
	 */
	private String serviceTarget;
	
	private TextView chooselocal_date;
	private TextView chooselocal_people;
	private ViewPager chooselocal_vpage;
	private TextView chooselocal_noquote;
	private LinearLayout chooselocal_quote_layout;
	private RoundImageView chooselocal_quote_head;
	private TextView chooselocal_quote_total;
	private TextView chooselocal_quote_price;
	private TextView chooselocal_choose;
	
	private ChooseLocalModel model;
	List<View> views = new ArrayList<View>();
	
	private FragmentAdapter adapter;
	/**
	 * Index of the entry now shown. It indexes model.chooselocaldetails for both the bottom bar
	 * and the choose action, and is reset to 0 on every reload.
	 */
	private int page;
	/**
	 * Holds one fragment per entry of model.chooselocaldetails, in the same order, and is rebuilt
	 * on each reload.
	 */
	private List<Fragment> list = new ArrayList<Fragment>();
	private MyOnPageChangeListener pageChangeListener = new MyOnPageChangeListener();
	
	private RelativeLayout rl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utility.setActionBar(this);
		setContentView(R.layout.activity_chooselocal);
		
		Intent intent=getIntent();
		lineId = intent.getStringExtra("lineId");
		cr = intent.getIntExtra("cr", 0);
		this_cr = cr;
		et = intent.getIntExtra("et", 0);
		this_et = et;
		bookDate = intent.getStringExtra("bookDate");
		// The date is parsed only when one was passed. A parse failure is printed and leaves date
		// null, so the calendar opens without a preset.
		if (!TextUtils.isEmpty(bookDate)) {
			try {
				date = DateUtils.ConverToDate(bookDate);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		serviceTarget = "成人" + cr + " 儿童" + et;
		init();
	}
	
	/**
	 * 初始化
	 */
	private void init() {
		top_view_title = (TextView)findViewById(R.id.top_view_title);
		top_view_title.setText("挑选当地人");
		top_view_back = (ImageView)findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		chooselocal_date = (TextView)findViewById(R.id.chooselocal_date);
		chooselocal_date.setText(bookDate);
		chooselocal_people = (TextView)findViewById(R.id.chooselocal_people);
		chooselocal_people.setText(serviceTarget);
		chooselocal_vpage = (ViewPager)findViewById(R.id.chooselocal_vpage);
		chooselocal_noquote = (TextView)findViewById(R.id.chooselocal_noquote);
		chooselocal_quote_layout = (LinearLayout)findViewById(R.id.chooselocal_quote_layout);
		chooselocal_quote_head = (RoundImageView)findViewById(R.id.chooselocal_quote_head);
		chooselocal_quote_total = (TextView)findViewById(R.id.chooselocal_quote_total);
		chooselocal_quote_price = (TextView)findViewById(R.id.chooselocal_quote_price);
		chooselocal_choose = (TextView)findViewById(R.id.chooselocal_choose);
		
		chooselocal_date.setOnClickListener(this);
		chooselocal_people.setOnClickListener(this);
		
		
		rl = (RelativeLayout)findViewById(R.id.relative);
		// The pager is the screen width minus 40dp and is centred. On a 1080px-wide screen at
		// 480dpi that is 1080 - 120 = 960px.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(MyApplication.screenWidth-getPixelsFromDp(40),MyApplication.screenHeight);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		chooselocal_vpage.setLayoutParams(layoutParams);
		chooselocal_vpage.setOnPageChangeListener(pageChangeListener);
		
		// The listener is registered before the first request so that its reply reaches
		// OnMessageResponse.
		model = new ChooseLocalModel(this);
		model.addResponseListener(this);
		model.chooseLocalData(lineId,bookDate,serviceTarget);
	}
	
	private void initVpage(){
		// Fragments are rebuilt from scratch for each reply rather than compared with the old
		// ones.
		list.clear();
		for (int i = 0; i < model.chooselocaldetails.size(); i++) {
			list.add(newInstance(model.chooselocaldetails.get(i)));
		}
		// The adapter is created once. Later replies swap its list and rely on getItemPosition
		// returning POSITION_NONE to drop the old pages.
		if (adapter == null) {
			adapter = new FragmentAdapter(getSupportFragmentManager(),list);
			chooselocal_vpage.setAdapter(adapter);
		}else {
			adapter.mFragments = list;
			adapter.notifyDataSetChanged();
		}
		// Each reload returns to the first entry. page is set directly so that the bottom bar and
		// the choose action point at entry 0.
		chooselocal_vpage.setCurrentItem(0);
		page = 0;
		// Skipped on an empty result, because setBottomView would fail on get(0); the bottom bar
		// then keeps the last result's views but the choose button is made inert.
		if (model.chooselocaldetails.size() > 0) {
			setBottomView(page);
		} else {
			chooselocal_choose.setOnClickListener(null);
		}
		
		// Touches on the surrounding layout, outside the narrower pager, are passed to the pager,
		// so swipes there also turn pages.
		rl.setOnTouchListener(new View.OnTouchListener() {  
        
            @Override  
            public boolean onTouch(View v, MotionEvent event) {  
                return chooselocal_vpage.dispatchTouchEvent(event);  
            }  
        });
	}
	
	/**
	 * Wraps one entry in a ChooseLocalFragment, passing it in serialized form under the
	 * "chooselocaldetail" argument key.
	 */
	public static ChooseLocalFragment newInstance(CHOOSELOCALDETAIL chooselocaldetail) {
		ChooseLocalFragment frag = new ChooseLocalFragment();
	    Bundle args = new Bundle();
	    args.putSerializable("chooselocaldetail",chooselocaldetail);
	    frag.setArguments(args);
		return frag;
	}
	
	/**
	 * this_cr and this_et hold the counts of the last query, set in onCreate and after each
	 * confirmed change. The dialog's confirm button compares them with cr and et.
	 */
	private int this_cr;
	private int this_et;
	/**
	 * Fills the bottom bar for the entry at the given index. isOptional "0" hides the quote, shows
	 * the no-quote text, greys the button and removes its click. "1" shows the quote with a
	 * circular avatar and enables the button. Any other value leaves the bar as it was.
	 */
	private void setBottomView(int page){
		CHOOSELOCALDETAIL chooselocaldetail = model.chooselocaldetails.get(page);
		if ("0".equals(chooselocaldetail.isOptional)) {
			chooselocal_quote_layout.setVisibility(View.GONE);
			chooselocal_noquote.setVisibility(View.VISIBLE);
			chooselocal_choose.setOnClickListener(null);
			chooselocal_choose.setBackgroundDrawable(getResources().getDrawable(R.drawable.cccccc_angular));
		} else if("1".equals(chooselocaldetail.isOptional)){
			chooselocal_quote_layout.setVisibility(View.VISIBLE);
			chooselocal_noquote.setVisibility(View.GONE);
			chooselocal_choose.setOnClickListener(this);
			chooselocal_choose.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_angular_all));
			Glide.with(this).load(chooselocaldetail.icon).diskCacheStrategy(DiskCacheStrategy.ALL).transform(new GlideCircleTransform(this)).into(chooselocal_quote_head);
			// chargeLogo "p" shows the unit price and the person limit. "t" shows the total and a
			// derived per-person price. Any other value leaves both texts unchanged.
			if ("p".equals(chooselocaldetail.chargeLogo)) {
				chooselocal_quote_total.setText("人均单价 ¥" + chooselocaldetail.price + "/人");
				chooselocal_quote_price.setText("最多" + chooselocaldetail.recievePerson + "人");
			} else if ("t".equals(chooselocaldetail.chargeLogo)) {
				chooselocal_quote_total.setText("全程总价 ¥" + chooselocaldetail.totalPrice + "/次");
				
				// The per-person price is the total divided by the person limit, formatted to two
				// decimals: totalPrice "300" with recievePerson "4" gives "75.00".
				DecimalFormat decimalFormat = new DecimalFormat("###0.00");
				String danjia = decimalFormat.format(Double.valueOf(chooselocaldetail.totalPrice)/Double.valueOf(chooselocaldetail.recievePerson));
				
				chooselocal_quote_price.setText("最多" + chooselocaldetail.recievePerson + "人、人均" + danjia + "元");
			}
		}
	}
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Only a successful reply (res_code "1") to the CHOOSELOCAL request rebuilds the pager.
		// Other replies leave the current pages in place.
		if (model.responsePublic.res_code.equals("1") && url.endsWith(ProtocolConst.CHOOSELOCAL)) {
			initVpage();
		} 
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chooselocal_date:
			
			Intent intent = new Intent(this,CalendarSelectionActivity.class);
			// date is the last parsed or returned date, passed so that the calendar opens on it.
			// Request code 200 is matched again in onActivityResult.
			if (date != null) {
				intent.putExtra("date", date);
			}
			startActivityForResult(intent, 200);
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			
			break;
		case R.id.chooselocal_people:
			
			dataDialog();
			
			break;
		case R.id.chooselocal_choose:
			
			// Reachable only while setBottomView has enabled the button, so the entry at page has
			// isOptional "1". It is sent with the current counts and date.
			Intent intent1 = new Intent(this,ReserveSelectionCActivity.class);
			intent1.putExtra("chooselocaldetail", model.chooselocaldetails.get(page));
			intent1.putExtra("from", "localchoose");
			intent1.putExtra("cr", cr);
			intent1.putExtra("et", et);
			intent1.putExtra("bookDate", bookDate);
			startActivity(intent1);
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			
			break;
		case R.id.top_view_back:
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		default:
			break;
		}
	}
	
	AlertDialog ppDialog;
	/**
	 * Builds a full-width dialog anchored at the bottom for editing the adult and child counts.
	 * The plus and minus buttons change cr and et directly, and the change takes effect at once.
	 * Minus stops at 0; plus is not capped here. The dialog is not cancelable, so the confirm
	 * button is its only exit.
	 */
	public void dataDialog()
	{
		// The dialog is shown first, and its window's attributes, gravity and content view are
		// then applied to the shown window.
		ppDialog = new AlertDialog.Builder(this).create();
		ppDialog.show();
		Window window = ppDialog.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.alpha = 1.0f;
		lp.dimAmount = 0.8f;
		
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_people, null);
		window.setContentView(view);
		
		final TextView chengren_number = (TextView) view.findViewById(R.id.chengren_number);
		chengren_number.setText(""+cr);
		final TextView ertong_number = (TextView) view.findViewById(R.id.ertong_number);
		ertong_number.setText(""+et);
		ImageView chengren_jian = (ImageView) view.findViewById(R.id.chengren_jian);
		chengren_jian.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (cr != 0) {
					cr--;
				} 
				chengren_number.setText(""+cr);
			}
		});
		ImageView chengren_jia = (ImageView) view.findViewById(R.id.chengren_jia);
		chengren_jia.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cr++;
				chengren_number.setText(""+cr);
			}
		});
		ImageView ertong_jian = (ImageView) view.findViewById(R.id.ertong_jian);
		ertong_jian.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (et != 0) {
					et--;
				}
				ertong_number.setText(""+et);
			}
		});
		ImageView ertong_jia = (ImageView) view.findViewById(R.id.ertong_jia);
		ertong_jia.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				et++;
				ertong_number.setText(""+et);
			}
		});
		TextView dialog_people_true = (TextView) view.findViewById(R.id.dialog_people_true);
		dialog_people_true.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ppDialog.dismiss();
				// Only re-queries when a count differs from the values of the current query; this_cr
				// and this_et are updated on each reload.
				if (this_et != et || this_cr != cr) {
					this_cr = cr;
					this_et = et;
					serviceTarget = "成人" + cr + " 儿童" + et;
					chooselocal_people.setText(serviceTarget);
					model.chooseLocalData(lineId,bookDate,serviceTarget);
				}
			}
		});
		ppDialog.setCancelable(false);
	}
	
	Date date;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reacts only to request code 200 with result code 2. Any other result keeps the current
		// date.
		if (resultCode == 2 && requestCode == 200) {
			date = (Date)data.getSerializableExtra("date");
			if (date != null) {
				String getDate = DateUtils.dateToString(date);
				// Dates are compared in their formatted string form, so picking the same day again
				// does not query again. A new day updates the label and reloads with the current
				// serviceTarget.
				if (!getDate.equals(bookDate)) {
					bookDate = getDate;
					chooselocal_date.setText(bookDate);
					model.chooseLocalData(lineId,bookDate,serviceTarget);
				}
			}
		} 
	}
	
	/**
	 * 监听ViewPager滑动事件
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Keeps page in step with the pager and redraws the bottom bar for the entry now shown.
		 */
		@Override
		public void onPageSelected(int position) {
			page = position;
			setBottomView(page);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}
		@Override
		public void onPageScrollStateChanged(int position) {}
	}
	
	/**
	 * Serves fragments from mFragments, which initVpage replaces on each reload.
	 */
	public class FragmentAdapter extends FragmentStatePagerAdapter{
		private int mChildCount = 0;
		
		private List<Fragment> mFragments;
		
		public FragmentAdapter(FragmentManager fm,List<Fragment> mFragments) {
			super(fm);
			this.mFragments = mFragments;
		}
		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}
		@Override
		public int getCount() {
			return mFragments.size();
		}
		/**
		 * Returning POSITION_NONE for every page makes notifyDataSetChanged rebuild all pages, so
		 * a new list replaces fragments that are still on screen.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}
	
	/**
	 * 监听返回键
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back ends the screen with the same transition as the back arrow.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			return true;
		}
		// Other keys go to the default handling.
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Converts dp to pixels in integer arithmetic as size × densityDpi / 160, so 40dp at 480dpi is
	 * 120px. Any fraction is truncated.
	 */
	private int getPixelsFromDp(int size){
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return size * metrics.densityDpi/160;
	}
	
}
