/*
 * Lists the coupons a user can apply and marks the one whose ticketId matches the current
 * selection with a check image. Tapping a coupon makes it the selection and hides the activity's
 * static "no coupon" image. It then returns the choice to the calling activity as result code 2
 * and finishes that activity. The context must be that Activity.
 */
package com.example.qwanapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.coupon.CouponReserveActivity;
import com.example.qwanapp.protocol.COUPON;

import java.util.ArrayList;

public class CouponReserveAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	public ArrayList<COUPON> couponList = new ArrayList<COUPON>();
	/**
	 * Id of the selected coupon. It is compared with equals in getView, so it must not be null,
	 * and a click replaces it.
	 */
	public String ticketId;

	public CouponReserveAdapter(Context context, ArrayList<COUPON> couponlist,
			String ticketid) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.ticketId = ticketid;
		this.couponList = couponlist;
	}

	@Override
	public int getCount() {
		return couponList.size();
	}

	@Override
	public Object getItem(int position) {
		return couponList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewTag viewTag;
		if (convertView == null) {
			viewTag = new ItemViewTag();
			convertView = mInflater.inflate(R.layout.couponreserve_item, null);
			viewTag.coupon_rmbicom = (TextView) convertView
					.findViewById(R.id.coupon_rmbicom);
			viewTag.coupon_limit = (TextView) convertView
					.findViewById(R.id.coupon_limit);
			viewTag.coupon_name = (TextView) convertView
					.findViewById(R.id.coupon_name);
			viewTag.coupon_condition = (TextView) convertView
					.findViewById(R.id.coupon_condition);
			viewTag.coupon_time = (TextView) convertView
					.findViewById(R.id.coupon_time);
			viewTag.coupon_choose = (ImageView) convertView
					.findViewById(R.id.coupon_choose);
			convertView.setTag(viewTag);
		} else {
			viewTag = (ItemViewTag) convertView.getTag();
		}
		final COUPON coupon = couponList.get(position);
		// Type "1" shows a fixed amount after the currency icon. Type "2" hides the icon and shows
		// the discount times ten with a 折 suffix, so couponDiscount "0.85" becomes "8.5折". A
		// non-numeric discount makes Double.valueOf throw.
		if ("1".equals(coupon.couponType)) {
			viewTag.coupon_rmbicom.setVisibility(View.VISIBLE);
			viewTag.coupon_limit.setText(coupon.couponPrice);
		} else if ("2".equals(coupon.couponType)) {
			viewTag.coupon_rmbicom.setVisibility(View.GONE);
			viewTag.coupon_limit
					.setText((Double.valueOf(coupon.couponDiscount) * 10) + "折");
		}
		viewTag.coupon_name.setText(coupon.couponTitle);
		viewTag.coupon_condition.setText("满" + coupon.orderLimit + "可用/"
				+ coupon.serviceLimitDesc);
		viewTag.coupon_time.setText("有效期至" + coupon.invalidTime);
		// Only the row whose ticketId equals the selection shows the check mark; every other row
		// hides it, so recycled rows lose a stale mark.
		if (ticketId.equals(coupon.ticketId)) {
			viewTag.coupon_choose.setVisibility(View.VISIBLE);
		} else {
			viewTag.coupon_choose.setVisibility(View.GONE);
		}
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The selection is updated before notifyDataSetChanged so the check moves at once.
				// The static view reached through CouponReserveActivity must already be set, or
				// this line fails.
				ticketId = coupon.ticketId;
				CouponReserveActivity.couponreserve_nonuseimg.setVisibility(View.GONE);
				notifyDataSetChanged();
				// An intent with no target only carries the result. The caller reads ticketId,
				// couponType, couponPrice and couponDiscount from it after result code 2.
				Intent intent = new Intent();
				intent.putExtra("ticketId", ticketId);
				intent.putExtra("couponType", coupon.couponType);
				intent.putExtra("couponPrice", coupon.couponPrice);
				intent.putExtra("couponDiscount", coupon.couponDiscount);
				((Activity) mContext).setResult(2, intent);
				((Activity) mContext).finish();
				((Activity) mContext).overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		return convertView;
	}

	class ItemViewTag {
		private TextView coupon_rmbicom;
		private TextView coupon_limit;
		private TextView coupon_name;
		private TextView coupon_condition;
		private TextView coupon_time;
		private ImageView coupon_choose;
	}
}
