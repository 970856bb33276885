/*
 * Coupon picker that lists coupons passed in through the Intent and marks the one whose id matches
 * the current ticketId. A header row offers "no coupon". Choosing it returns an empty ticketId
 * with result code 2, while Back or the title-bar arrow closes without setting a result. The
 * header view must be inflated before init, which attaches it to the list and looks up its child
 * views.
 */
package com.example.qwanapp.activity.coupon;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.adapter.CouponReserveAdapter;
import com.example.qwanapp.protocol.COUPON;
import com.external.maxwin.view.XListView;
import com.braneza.BeeFramework.activity.BaseActivity;

import java.util.ArrayList;

public class CouponReserveActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener
{
	Resources resource;
    /**
     * Public static, so it is reachable without an instance reference; each onCreate overwrites it
     * with the newest header's image.
     */
    public static ImageView couponreserve_nonuseimg;
    private XListView xlistView;
	private ImageView top_view_back;
	private TextView top_view_title;
	private LinearLayout couponreserve_nonuselayout;
	
	private View headView;
	
	private CouponReserveAdapter couponReserveAdapter;
	
	public ArrayList<COUPON> couponList = new ArrayList<COUPON>();
	
	public String ticketId;
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_couponreserve);
		
		headView = LayoutInflater.from(this).inflate(R.layout.activity_couponreserve_head, null);
		
		init();
	}
	
	private void init()
	{
		Intent intent = getIntent();
		ticketId = intent.getStringExtra("ticketId");
		// The caller must supply a "couponList" extra, because setAdapter calls size() on it
		// without a null check.
		couponList = (ArrayList<COUPON>) intent.getSerializableExtra("couponList");
		
		resource = getBaseContext().getResources();
		xlistView = (XListView) findViewById(R.id.coupon_listview);

		// The header is attached before any adapter is set, so it sits above the coupon rows.
		xlistView.addHeaderView(headView);
		// Paging and pull-to-refresh are switched off, which is why onRefresh and onLoadMore stay
		// empty.
		xlistView.setPullLoadEnable(false,false);
		xlistView.setPullRefreshEnable(false);
		xlistView.setRefreshTime();
		xlistView.setXListViewListener(this, 1);
		xlistView.setAdapter(null);
		
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setVisibility(View.VISIBLE);
		top_view_back.setOnClickListener(this);
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("选择优惠券");
		couponreserve_nonuselayout = (LinearLayout) headView.findViewById(R.id.couponreserve_nonuselayout);
		couponreserve_nonuselayout.setOnClickListener(this);
		
		couponreserve_nonuseimg = (ImageView) headView.findViewById(R.id.couponreserve_nonuseimg);
		// A missing or empty ticketId means no coupon is selected, so the "none" mark is shown.
		if (TextUtils.isEmpty(ticketId))
		{
			couponreserve_nonuseimg.setVisibility(View.VISIBLE);
		}

		setAdapter();
	}
	
	@Override
	public void onRefresh(int id) {
		
	}

	@Override
	public void onLoadMore(int id) {

	}
	
	private void setAdapter()
	{
		// With no coupons, "none" is the only choice and is marked as selected.
		if (couponList.size() == 0)
		{
			couponreserve_nonuseimg.setVisibility(View.VISIBLE);
		}

		// The first call creates the adapter. Later calls reuse it, swap in the current list and
		// redraw.
		if (couponReserveAdapter == null)
		{
			couponReserveAdapter = new CouponReserveAdapter(this, couponList, ticketId);
			xlistView.setAdapter(couponReserveAdapter);
		} else
		{
			couponReserveAdapter.couponList = couponList;
			couponReserveAdapter.notifyDataSetChanged();
		} 

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.couponreserve_nonuselayout:
				couponreserve_nonuseimg.setVisibility(View.VISIBLE);
				// Clearing the adapter's ticketId removes the mark from every coupon row before
				// the result is returned.
				couponReserveAdapter.ticketId="";
				couponReserveAdapter.notifyDataSetChanged();
				
				ticketId = "";
				Intent intent = new Intent();
				intent.putExtra("ticketId", ticketId);
				setResult(2,intent);
				
				finish();
				// Called after finish so the closing transition uses the slide animation.
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.top_view_back:
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				
				break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Returning true consumes Back. No result is set, so the caller receives the default
		// canceled result.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{

			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		
			return true;
		}
		// Other keys go to the default handling.
		return super.onKeyDown(keyCode, event);
	}
}
