/*
 * Binds each order in the local's list to a row with three tap targets: the customer area, the
 * order body and the review button. Text comes straight from the ORDERDETAIL fields. Taps either
 * start another activity or call the shared OrderDetailModel. Views are reused through an
 * ItemViewTag holder, so the traveller count, the date and the review button are each set to
 * visible or gone on every bind.
 */
package com.example.qwanapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.local.AboutMeActivity;
import com.example.qwanapp.activity.localorder.InOrderDetailActivity;
import com.example.qwanapp.activity.localorder.InRefundDetailActivity;
import com.example.qwanapp.core.GlideCircleTransform;
import com.example.qwanapp.model.OrderDetailModel;
import com.example.qwanapp.protocol.ORDERDETAIL;

import java.util.ArrayList;

/**
 * List adapter for the local's orders. Each row shows the customer's avatar and name, the status
 * (localOrderStatus: 0 待付款, 1 待接单, 2 已拒绝, 3 已接单, 4 待评价, 5 已完成, 6 已关闭, 7 退款中,
 * 8 退款成功), the service and the total. A tap on the customer opens their page; a tap on the
 * order opens the refund detail for 7 and 8, otherwise the order detail, where accepting and
 * refusing happen. Status 4 shows an "评价" button: with a model it asks for the review data
 * (model.getEstimateDetail, whose EVALUATIONDETAIL reply the hosting screen handles, as
 * InOrderDetailActivity does); without one (null) it opens the order detail.
 */
public class IndigeneOrderAdapter extends BaseAdapter {

	/**
	 * Public so the hosting screen can replace the list and then call notifyDataSetChanged.
	 */
	public ArrayList<ORDERDETAIL> datasource = new ArrayList<ORDERDETAIL>();

	private LayoutInflater mInflater;
	private Context mContext;
	private OrderDetailModel model;

	/**
	 * The list is kept by reference; the context must be an Activity.
	 */
	public IndigeneOrderAdapter(Context c, ArrayList<ORDERDETAIL> datasource, OrderDetailModel model) {
		mContext = c;
		mInflater = LayoutInflater.from(c);
		this.datasource = datasource;
		this.model = model;
	}

	public int getCount() {
		return datasource.size();
	}

	public Object getItem(int position) {
		return datasource.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewTag viewTag;
		if (convertView == null) {
			viewTag = new ItemViewTag();
			convertView = mInflater.inflate(R.layout.item_indigene_order, null);
			viewTag.intouser = (LinearLayout) convertView.findViewById(R.id.item_iorder_intouser);
			viewTag.img = (ImageView) convertView.findViewById(R.id.item_iorder_img);
			viewTag.username = (TextView) convertView.findViewById(R.id.item_iorder_username);
			viewTag.state = (TextView) convertView.findViewById(R.id.item_iorder_state);
			viewTag.intdetail = (LinearLayout) convertView.findViewById(R.id.item_iorder_intdetail);
			viewTag.title = (TextView) convertView.findViewById(R.id.item_iorder_title);
			viewTag.num = (TextView) convertView.findViewById(R.id.item_iorder_num);
			viewTag.data = (TextView) convertView.findViewById(R.id.item_iorder_data);
			viewTag.allmoney = (TextView) convertView.findViewById(R.id.item_iorder_allmoney);
			viewTag.red = (TextView) convertView.findViewById(R.id.item_iorder_red);
			convertView.setTag(viewTag);
		} else {
			viewTag = (ItemViewTag) convertView.getTag();
		}

		final ORDERDETAIL order = datasource.get(position);

		// The avatar and name are bound only when the order carries customer info; the avatar is
		// cropped to a circle, with a default head as placeholder.
		if (order.userInfo != null) {
			Glide.with(mContext).load(order.userInfo.icon).diskCacheStrategy(DiskCacheStrategy.ALL)
					.transform(new GlideCircleTransform(mContext)).placeholder(R.drawable.default_head2)
					.into(viewTag.img);
			viewTag.username.setText(order.userInfo.nickName);
		}
		// Listeners are set on every bind because each one captures this row's order. The null
		// check makes a tap on a row without customer info do nothing.
		viewTag.intouser.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (order.userInfo == null) {
					return;
				}
				Intent intent = new Intent(mContext, AboutMeActivity.class);
				intent.putExtra("localId", order.userInfo.userId);
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}
		});

		// stateText maps the status code to its label and returns an empty string for null or
		// unknown codes.
		viewTag.state.setText(stateText(order.localOrderStatus));
		viewTag.title.setText(order.serviceContent);
		// Both rows are switched on or off on every bind, because a reused view may come from an
		// order where they were hidden.
		if (TextUtils.isEmpty(order.serviceTarget)) {
			viewTag.num.setVisibility(View.GONE);
		} else {
			viewTag.num.setVisibility(View.VISIBLE);
			viewTag.num.setText("游客人数：" + order.serviceTarget);
		}
		if (TextUtils.isEmpty(order.bookingDate)) {
			viewTag.data.setVisibility(View.GONE);
		} else {
			viewTag.data.setVisibility(View.VISIBLE);
			// Long date lists are cut to 21 characters, as in the traveller's order list.
			if (order.bookingDate.length() > 21) {
				// For example, a 30-character bookingDate shows its first 21 characters followed
				// by "..."; a 21-character one is shown whole.
				viewTag.data.setText("服务时间：" + order.bookingDate.substring(0, 21) + "...");
			} else {
				viewTag.data.setText("服务时间：" + order.bookingDate);
			}
		}
		// The price is inserted as the server sent it, with no formatting.
		viewTag.allmoney.setText("合计：¥" + order.totalPrice + "元");

		viewTag.intdetail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openDetail(order);
			}
		});

		// The literal comes first, so a null status gives false instead of an exception. Only
		// status 4 shows the button.
		if ("4".equals(order.localOrderStatus)) {
			viewTag.red.setVisibility(View.VISIBLE);
			viewTag.red.setText("评价");
		} else {
			viewTag.red.setVisibility(View.GONE);
		}
		// The listener is set even when the button is gone; a gone view gets no taps, so it only
		// acts on status 4 rows.
		viewTag.red.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The review request needs both the model and the customer's userId. If either is
				// missing, the tap opens the detail, as the row body does.
				if (model != null && order.userInfo != null) {
					model.getEstimateDetail(order.userInfo.userId, order.orderId);
				} else {
					openDetail(order);
				}
			}
		});

		return convertView;
	}

	private String stateText(String status) {
		if ("0".equals(status)) {
			return "待付款";
		} else if ("1".equals(status)) {
			return "待接单";
		} else if ("2".equals(status)) {
			return "已拒绝";
		} else if ("3".equals(status)) {
			return "已接单";
		} else if ("4".equals(status)) {
			return "待评价";
		} else if ("5".equals(status)) {
			return "已完成";
		} else if ("6".equals(status)) {
			return "已关闭";
		} else if ("7".equals(status)) {
			return "退款中";
		} else if ("8".equals(status)) {
			return "退款成功";
		}
		return "";
	}

	/**
	 * Only the refund detail receives orderStatus and from=local; both screens receive orderId.
	 */
	private void openDetail(ORDERDETAIL order) {
		Intent intent;
		if ("7".equals(order.localOrderStatus) || "8".equals(order.localOrderStatus)) {
			intent = new Intent(mContext, InRefundDetailActivity.class);
			intent.putExtra("orderStatus", order.localOrderStatus);
			intent.putExtra("from", "local");
		} else {
			intent = new Intent(mContext, InOrderDetailActivity.class);
		}
		intent.putExtra("orderId", order.orderId);
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(R.anim.change_in, R.anim.change_out);
	}

	/**
	 * Stored in the row's tag, so findViewById runs only when a row is first inflated.
	 */
	class ItemViewTag {
		private LinearLayout intouser;
		private ImageView img;
		private TextView username;
		private TextView state;
		private LinearLayout intdetail;
		private TextView title;
		private TextView num;
		private TextView data;
		private TextView allmoney;
		private TextView red;
	}
}
