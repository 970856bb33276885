/*
 * Binds COUPON items to minecoupon_item rows and shows a usage-rule dialog on request. getView
 * fills in the amount as a yuan value for type "1" or a discount for type "2", then the name,
 * condition and expiry lines. It styles the row by couponStatus: red with a use button for "1",
 * grey with a status image for "2", "3" and "9". The use button routes by serviceLimit to a tab of
 * IndigeneActivity or to SelectionActivity. The instructions area calls exDialog, which builds a
 * centered AlertDialog with the dialog_explain layout and keeps it in explainDialog so the close
 * button can dismiss it.
 */
package com.example.qwanapp.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.MyApplication;
import com.example.qwanapp.activity.local.IndigeneActivity;
import com.example.qwanapp.activity.selection.SelectionActivity;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.protocol.COUPON;

import java.util.ArrayList;

/*
 * 优惠券
 */

public class MineCouponAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private Context mContext;

	/**
	 * The constructor stores the caller's list reference directly, not a copy.
	 */
	public ArrayList<COUPON> couponList = new ArrayList<COUPON>();
	
	/**
	 * Each exDialog call overwrites this field. The close button dismisses whichever dialog the
	 * field holds when it is tapped.
	 */
	AlertDialog explainDialog;//说明弹出框
	
	private Resources resource;

	public MineCouponAdapter(Context context, ArrayList<COUPON> couponLists) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.couponList = couponLists;
		resource = mContext.getResources();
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

	/**
	 * Caches one row's child views so findViewById runs only when a row is first inflated.
	 */
	class ItemViewTag {// 一个组件的ViewHolder
		private LinearLayout coupon_limit_bg;
		private TextView coupon_rmbicom,coupon_limit;//满减金额、折扣标示
		private TextView coupon_name,coupon_condition,coupon_time;//优惠券名、使用条件、有效期
		private ImageView coupon_state;//使用状态
		private TextView coupon_touse;//去使用
		private LinearLayout coupon_instructions;//使用说明
		
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemViewTag viewTag;
		if (convertView == null) {
			viewTag = new ItemViewTag();
			// The view is inflated with no parent, so the root's XML layout params are not
			// applied.
			convertView = mInflater.inflate(R.layout.minecoupon_item, null);
			viewTag.coupon_limit_bg = (LinearLayout)convertView.findViewById(R.id.coupon_limit_bg);
			viewTag.coupon_rmbicom = (TextView) convertView.findViewById(R.id.coupon_rmbicom);//人民币符号(满减)
			viewTag.coupon_limit = (TextView) convertView.findViewById(R.id.coupon_limit);
			viewTag.coupon_name = (TextView) convertView.findViewById(R.id.coupon_name);
			viewTag.coupon_condition = (TextView) convertView.findViewById(R.id.coupon_condition);
			viewTag.coupon_time = (TextView) convertView.findViewById(R.id.coupon_time);
			viewTag.coupon_state = (ImageView) convertView.findViewById(R.id.coupon_state);
			viewTag.coupon_touse = (TextView) convertView.findViewById(R.id.coupon_touse);
			viewTag.coupon_instructions = (LinearLayout) convertView.findViewById(R.id.coupon_instructions);
			convertView.setTag(viewTag);
		} else {
			viewTag = (ItemViewTag) convertView.getTag();
		}
		final COUPON coupon = (COUPON) getItem(position);
		
		/**
		 * 优惠券金额、限价
		 * 1满减
		 * 2折扣
		 */
		if("1".equals(coupon.couponType)){
			viewTag.coupon_rmbicom.setVisibility(View.VISIBLE);
			viewTag.coupon_limit.setText(coupon.couponPrice);//优惠券价格
		}else if("2".equals(coupon.couponType)){
			viewTag.coupon_rmbicom.setVisibility(View.GONE);//隐藏人民币符号
			// couponDiscount is a fraction scaled to tenths: "0.5" parses to 0.5, times 10 is 5.0,
			// shown as "5.0折". A non-numeric string throws NumberFormatException.
			viewTag.coupon_limit.setText(Double.valueOf(coupon.couponDiscount)*10+"折");//优惠券折扣
		}
		
		viewTag.coupon_name.setText(coupon.couponTitle);//优惠券名称
		// Example: orderLimit "100" and serviceLimitDesc "D" read "满100可用/D".
		viewTag.coupon_condition.setText("满"+coupon.orderLimit+"可用/"+coupon.serviceLimitDesc);//优惠券使用条件
		viewTag.coupon_time.setText("有效期至"+coupon.invalidTime);//拼装优惠券有效期
		
		/**
		 * 优惠券使用状态
		 * 1没使用（展示红色背景底，去使用按钮）
		 * 2已使用（展示灰色背景底，使用图示）
		 * 3已领取（展示灰色背景底，领取图示）
		 * 9已过期（展示灰色背景底，过期图示）
		 */
		if("1".equals(coupon.couponStatus)){
			viewTag.coupon_limit_bg.setBackgroundDrawable(resource.getDrawable(R.drawable.coupon_bg_red));//背景底
			viewTag.coupon_touse.setVisibility(View.VISIBLE);//去使用按钮
			viewTag.coupon_state.setVisibility(View.GONE);//使用状态
		
			viewTag.coupon_name.setTextColor(resource.getColor(R.color.color_black));//优惠券名
			viewTag.coupon_condition.setTextColor(resource.getColor(R.color.color_gray_6));//使用条件
			viewTag.coupon_time.setTextColor(resource.getColor(R.color.color_gray_9));//有效期至
			
		}else if("2".equals(coupon.couponStatus)){
			viewTag.coupon_limit_bg.setBackgroundDrawable(resource.getDrawable(R.drawable.coupon_bg_gray));
			viewTag.coupon_touse.setVisibility(View.GONE);//去使用按钮
			viewTag.coupon_state.setVisibility(View.VISIBLE);//使用状态
			viewTag.coupon_state.setImageResource(R.drawable.coupon_use);//使用状态
			
			viewTag.coupon_name.setTextColor(resource.getColor(R.color.color_gray_9));
			viewTag.coupon_condition.setTextColor(resource.getColor(R.color.color_gray_9));//使用条件
			viewTag.coupon_time.setTextColor(resource.getColor(R.color.color_gray_9));//有效期至
			
		}else if("3".equals(coupon.couponStatus)){
			viewTag.coupon_limit_bg.setBackgroundDrawable(resource.getDrawable(R.drawable.coupon_bg_gray));
			viewTag.coupon_touse.setVisibility(View.GONE);//去使用按钮
			viewTag.coupon_state.setVisibility(View.VISIBLE);//使用状态
			viewTag.coupon_state.setImageResource(R.drawable.coupon_take);//使用状态
			
			viewTag.coupon_name.setTextColor(resource.getColor(R.color.color_gray_9));
			viewTag.coupon_condition.setTextColor(resource.getColor(R.color.color_gray_9));//使用条件
			viewTag.coupon_time.setTextColor(resource.getColor(R.color.color_gray_9));//有效期至
			
		}else if("9".equals(coupon.couponStatus)){
			viewTag.coupon_limit_bg.setBackgroundDrawable(resource.getDrawable(R.drawable.coupon_bg_gray));
			viewTag.coupon_touse.setVisibility(View.GONE);//去使用按钮
			viewTag.coupon_state.setVisibility(View.VISIBLE);//使用状态
			viewTag.coupon_state.setImageResource(R.drawable.coupon_past);//使用状态
			
			viewTag.coupon_name.setTextColor(resource.getColor(R.color.color_gray_9));
			viewTag.coupon_condition.setTextColor(resource.getColor(R.color.color_gray_9));//使用条件
			viewTag.coupon_time.setTextColor(resource.getColor(R.color.color_gray_9));//有效期至
			
		}
		
		/**
		 * 使用按钮
		 */
		viewTag.coupon_touse.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				/**
				 * 0、1：土著页面第一个；2：土著页面第二个；4：超市
				 */
				Intent intent;
				// way is 0 for serviceLimit "0" or "1" and 1 for "2". A value of "4" opens
				// SelectionActivity with no extra, and other values start no activity. The
				// Activity cast after these branches requires mContext to be an Activity.
				if("0".equals(coupon.serviceLimit) || "1".equals(coupon.serviceLimit)){
					intent = new Intent(mContext, IndigeneActivity.class);//跳转到土著页面
					intent.putExtra("way", 0);//第一个
					mContext.startActivity(intent);
				}else if("2".equals(coupon.serviceLimit)){
					intent = new Intent(mContext, IndigeneActivity.class);//跳转到土著页面
					intent.putExtra("way", 1);//第二个
					mContext.startActivity(intent);
				}else if("4".equals(coupon.serviceLimit)){//超市
					intent = new Intent(mContext,SelectionActivity.class);//超市
					mContext.startActivity(intent);
				}
				
				((Activity)mContext).overridePendingTransition(R.anim.change_in, //切换动画
						R.anim.change_out); 
				
			}
		});
		
		/**
		 * 使用说明
		 */
		viewTag.coupon_instructions.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// usageRule may be null or empty; exDialog then leaves the body text at its layout
				// default.
				exDialog(coupon.usageRule);
			}
		});

		return convertView;

	}
	
	/**
	 * 使用说明弹出框
	 */
	
	public void exDialog(String explainText) {
		// show() runs before the window is configured because AlertDialog builds its own content
		// when first shown. The setContentView below then replaces that content with
		// dialog_explain.
		explainDialog = new AlertDialog.Builder(mContext).create();
		explainDialog.show();
		Window window = explainDialog.getWindow();
		// AlertDialog sets FLAG_ALT_FOCUSABLE_IM on show when its content has no text input view.
		// Clearing it here lets the custom content work with the soft keyboard.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		WindowManager.LayoutParams lp = window.getAttributes();
		// The width is 80% of MyApplication.screenWidth, truncated to int: 1080 px gives 864 px.
		// The height wraps the content.
		lp.width = (int) (MyApplication.screenWidth * 0.8); // 设置宽度
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.alpha = 1.0f; // 透明度
		lp.dimAmount = 0.8f; // 黑暗度
		window.setAttributes(lp);
		window.setGravity(Gravity.CENTER);

		LayoutInflater mInflater = LayoutInflater.from(mContext);
		View view = mInflater.inflate(R.layout.dialog_explain, null); // 获取自定义布局文件的视图
		window.setContentView(view);
		
		TextView explain_title = (TextView) view.findViewById(R.id.explain_title);
		explain_title.setText("使用说明");
		
		TextView explain_text = (TextView) view.findViewById(R.id.explain_text);
		if (!TextUtils.isEmpty(explainText)) {
			explain_text.setText(VerifyUtil.stringToListToString(explainText));
		}
		
		TextView explain_close = (TextView) view.findViewById(R.id.explain_close);
		explain_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismisses the dialog held in the field at click time.
				explainDialog.dismiss();
			}
		});
		
		// 点击空白处不能关闭弹出框
		explainDialog.setCanceledOnTouchOutside(false);

	}
}
