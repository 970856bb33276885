/*
 * Shows a list of ORDERDETAIL records as rows with the localInfo avatar and nickname, a status
 * label, service details, prices and up to two action buttons. getView inflates or recycles a row,
 * fills it from the order at that position, and attaches click handlers that open other screens
 * with the order's fields as Intent extras. The userOrderStatus code decides which buttons show
 * and what text they carry, and the button handlers later dispatch on that text. Closing or
 * completing an order goes through a confirmation dialog that calls OrderDetailModel. The Context
 * passed in must be an Activity, because the handlers cast it to start screens and set
 * transitions.
 */
package com.example.qwanapp.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.local.IndigeneDetailActivity;
import com.example.qwanapp.activity.localorder.InRefundDetailActivity;
import com.example.qwanapp.activity.reserve.ReserveRentBActivity;
import com.example.qwanapp.activity.reserve.ReserveSelectionCActivity;
import com.example.qwanapp.activity.reserve.ReserveSpecialBActivity;
import com.example.qwanapp.activity.userorder.OrderDetailActivity;
import com.example.qwanapp.activity.userorder.OrderRefundDetailActivity;
import com.example.qwanapp.activity.userorder.PublishEstimateActivity;
import com.example.qwanapp.core.GlideCircleTransform;
import com.example.qwanapp.model.OrderDetailModel;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.protocol.ORDERDETAIL;
import com.example.qwanapp.view.RoundImageView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JourneyOrderAdapter extends BaseAdapter {

	/**
	 * Replaced by the constructor's list, so the empty list made here is only used if no
	 * constructor argument were stored.
	 */
	public ArrayList<ORDERDETAIL> datasource = new ArrayList<ORDERDETAIL>();

	/**
	 * Both dialogs are kept in fields so their button listeners can dismiss them. Each call to the
	 * matching dialog method overwrites the field with a new dialog.
	 */
	AlertDialog closeDialog;
	AlertDialog myDialog;
	
	private LayoutInflater mInflater;
	private Context mContext;
	private OrderDetailModel model;

	/**
	 * Stores the caller's list itself, not a copy, so getCount and getView read whatever the
	 * caller later adds or removes. model2 is the object the dialogs call to close or complete an
	 * order.
	 */
	public JourneyOrderAdapter(Context c, ArrayList<ORDERDETAIL> model, OrderDetailModel model2) {
		mContext = c;
		mInflater = LayoutInflater.from(c);
		this.datasource = model;
		this.model = model2;
		
	}

	public int getCount() {
		return datasource.size();
	}

	public Object getItem(int position) {
		return datasource.get(position);
	}

	/**
	 * The row position serves as the id, so ids are not stable across changes to the list.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Builds or recycles one row and binds it to datasource[position]. Every field that a status
	 * or type branch leaves untouched keeps its value from the order the recycled view last
	 * showed.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewTag viewTag;
		// Inflation and the findViewById lookups happen only for a new row. The found views are
		// cached in an ItemViewTag stored as the view's tag, so recycled rows skip both steps.
		if (convertView == null) {
			viewTag = new ItemViewTag();
			convertView = mInflater.inflate(R.layout.activity_jorder_item, null);

			viewTag.jorder_item_intouser = (LinearLayout) convertView.findViewById(R.id.jorder_item_intouser);
			viewTag.jorder_item_img = (RoundImageView) convertView.findViewById(R.id.jorder_item_img);
			viewTag.jorder_item_username = (TextView) convertView.findViewById(R.id.jorder_item_username);
			viewTag.jorder_item_state = (TextView) convertView.findViewById(R.id.jorder_item_state);
			viewTag.jorder_item_title = (TextView) convertView.findViewById(R.id.jorder_item_title);
			viewTag.jorder_item_num = (TextView) convertView.findViewById(R.id.jorder_item_num);
			viewTag.jorder_item_data = (TextView) convertView.findViewById(R.id.jorder_item_data);
			viewTag.jorder_item_longtime = (TextView) convertView.findViewById(R.id.jorder_item_longtime);
			viewTag.jorder_item_intdetail = (LinearLayout) convertView.findViewById(R.id.jorder_item_intdetail);
			viewTag.jorder_item_money = (TextView) convertView.findViewById(R.id.jorder_item_money);
			viewTag.jorder_item_allmoney = (TextView) convertView.findViewById(R.id.jorder_item_allmoney);
			viewTag.jorder_item_gray = (TextView) convertView.findViewById(R.id.jorder_item_gray);
			viewTag.jorder_item_red = (TextView) convertView.findViewById(R.id.jorder_item_red);

			convertView.setTag(viewTag);
		} else {
			viewTag = (ItemViewTag) convertView.getTag();
		}

		// Final so the anonymous click listeners below can capture this row's order. Each bind
		// installs fresh listeners, replacing the ones from the row's previous order.
		final ORDERDETAIL order = datasource.get(position);

		// Tapping the avatar area opens IndigeneDetailActivity for the order's localInfo.userId.
		// The cast to Activity is needed for the transition animation.
		viewTag.jorder_item_intouser.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(mContext, IndigeneDetailActivity.class);
				intent.putExtra("localId", order.localInfo.userId);
				mContext.startActivity(intent);
				((Activity)mContext).overridePendingTransition(R.anim.change_in, R.anim.change_out);
				
			}
			
		});
		
		// Loads the avatar URL into the round image view, cropped to a circle by
		// GlideCircleTransform. The default head drawable shows until the load finishes, and both
		// original and transformed images are cached on disk.
		Glide.with(this.mContext)
        	.load(order.localInfo.icon)
        	.diskCacheStrategy(DiskCacheStrategy.ALL)
        	.transform(new GlideCircleTransform(mContext))
        	.placeholder(R.drawable.default_head2)
        	.into(viewTag.jorder_item_img);
		
		viewTag.jorder_item_username.setText(order.localInfo.nickName);
		
		// Maps userOrderStatus "0" to "8" to a label and to the two buttons. Only "0" shows the
		// gray button, as the close-order action, and only "0", "3" and "4" show the red one, as
		// pay, confirm-finish or review. In "3" and "4" the gray button is GONE so it takes no
		// room, while elsewhere hidden buttons are INVISIBLE and keep their space. Any other code
		// changes neither the label nor the buttons.
		if("0".equals(order.userOrderStatus)){
			
			viewTag.jorder_item_state.setText("待付款");
			
			viewTag.jorder_item_gray.setVisibility(View.VISIBLE);
			viewTag.jorder_item_gray.setText("关闭订单");
			viewTag.jorder_item_red.setVisibility(View.VISIBLE);
			viewTag.jorder_item_red.setText("付款");
			
		}else if("1".equals(order.userOrderStatus)){
			
			viewTag.jorder_item_state.setText("待接单");

			viewTag.jorder_item_gray.setVisibility(View.INVISIBLE);
			viewTag.jorder_item_red.setVisibility(View.INVISIBLE);
		
		}else if("2".equals(order.userOrderStatus)){
			
			viewTag.jorder_item_state.setText("未接受");
			
			viewTag.jorder_item_gray.setVisibility(View.INVISIBLE);
			viewTag.jorder_item_red.setVisibility(View.INVISIBLE);
			
		}else if("3".equals(order.userOrderStatus)){
			
			viewTag.jorder_item_state.setText("进行中");
			
			viewTag.jorder_item_gray.setVisibility(View.GONE);
			viewTag.jorder_item_red.setVisibility(View.VISIBLE);
			viewTag.jorder_item_red.setText("确认完成");
		
		}else if("4".equals(order.userOrderStatus)){
			
			viewTag.jorder_item_state.setText("待评价");
			
			viewTag.jorder_item_gray.setVisibility(View.GONE);
			viewTag.jorder_item_red.setVisibility(View.VISIBLE);
			viewTag.jorder_item_red.setText("评价");
			
		}else if("5".equals(order.userOrderStatus)){
			
			viewTag.jorder_item_state.setText("已完成");
			
			viewTag.jorder_item_gray.setVisibility(View.INVISIBLE);
			viewTag.jorder_item_red.setVisibility(View.INVISIBLE);
		
		}else if("6".equals(order.userOrderStatus)){
			
			viewTag.jorder_item_state.setText("已关闭");
			
			viewTag.jorder_item_gray.setVisibility(View.INVISIBLE);
			viewTag.jorder_item_red.setVisibility(View.INVISIBLE);
			
		}else if("7".equals(order.userOrderStatus)){
			
			viewTag.jorder_item_state.setText("退款中");
			
			viewTag.jorder_item_gray.setVisibility(View.INVISIBLE);
			viewTag.jorder_item_red.setVisibility(View.INVISIBLE);
		
		}else if("8".equals(order.userOrderStatus)){
			
			viewTag.jorder_item_state.setText("退款成功");
			
			viewTag.jorder_item_gray.setVisibility(View.INVISIBLE);
			viewTag.jorder_item_red.setVisibility(View.INVISIBLE);
			
		}
		
		
		viewTag.jorder_item_title.setText(order.serviceContent);
		// The visitor-count line is removed from the layout when serviceTarget is null or empty,
		// and otherwise shown with a prefix.
		if(TextUtils.isEmpty(order.serviceTarget)){
			
			viewTag.jorder_item_num.setVisibility(View.GONE);
			
		}else{
			
			viewTag.jorder_item_num.setVisibility(View.VISIBLE);
			viewTag.jorder_item_num.setText("游客人数："+order.serviceTarget);
			
		}
		// Dates longer than 21 characters are cut to their first 21 plus "...". For example, a
		// 30-character bookingDate shows characters 0 to 20 and then the ellipsis.
		if(TextUtils.isEmpty(order.bookingDate)){
			viewTag.jorder_item_data.setVisibility(View.GONE);
		}else{
			viewTag.jorder_item_data.setVisibility(View.VISIBLE);
			
			if(order.bookingDate.length() > 21){
				viewTag.jorder_item_data.setText("服务时间："+order.bookingDate.substring(0, 21)+"...");
			}else{
				viewTag.jorder_item_data.setText("服务时间："+order.bookingDate);
			}
			
		}
		
		// The duration text depends on serviceType. For "1", duration is shown with an hour
		// suffix. For "2", the days are counted from bookingDate. For "4", duration is converted
		// by VerifyUtil.durationToDay. When the source is empty a single space is shown, and other
		// types leave the text unchanged.
		if("1".equals(order.serviceType)){
			if(!TextUtils.isEmpty(order.duration)){
				viewTag.jorder_item_longtime.setText(order.duration+"小时");
			}else{
				viewTag.jorder_item_longtime.setText(" ");
			}
		}else if("2".equals(order.serviceType)){
			if(!TextUtils.isEmpty(order.bookingDate)){
				// one day per comma-separated booking date
				int count = 1;
				// count starts at 1 and adds one per comma. So "a,b,c" has two commas and gives 3,
				// and a date with no comma gives 1.
				Pattern p = Pattern.compile(",");
				Matcher m = p.matcher(order.bookingDate);
				while(m.find()){
			        count++;
			        
		    	}
				viewTag.jorder_item_longtime.setText(count+"天");
			}else{
				viewTag.jorder_item_longtime.setText(" ");
			}
		}else if("4".equals(order.serviceType)){
			if(!TextUtils.isEmpty(order.duration)){
				viewTag.jorder_item_longtime.setText(VerifyUtil.durationToDay(order.duration)+"天");
			}else{
				viewTag.jorder_item_longtime.setText(" ");
			}
		}
		
		// Tapping the details area opens a screen chosen by status. "7" opens
		// OrderRefundDetailActivity for a result with request code 100. "8" opens
		// InRefundDetailActivity with from set to "user". "0" to "6" open OrderDetailActivity. Any
		// other status does nothing.
		viewTag.jorder_item_intdetail.setOnClickListener(
				new OnClickListener(){

					@Override
					public void onClick(View v) {
						
						if("7".equals(order.userOrderStatus)){
							
							Intent intent = new Intent(mContext, OrderRefundDetailActivity.class);
							intent.putExtra("orderStatus", order.userOrderStatus);
							intent.putExtra("orderId", order.orderId);
							((Activity)mContext).startActivityForResult(intent, 100);
							((Activity)mContext).overridePendingTransition(R.anim.change_in, R.anim.change_out);
							
						}else if("8".equals(order.userOrderStatus)){
							
							Intent intent = new Intent(mContext, InRefundDetailActivity.class);
							intent.putExtra("orderStatus", order.userOrderStatus);
							intent.putExtra("from", "user");
							intent.putExtra("orderId", order.orderId);
							mContext.startActivity(intent);
							((Activity)mContext).overridePendingTransition(R.anim.change_in, R.anim.change_out);
							
						}else if("0".equals(order.userOrderStatus)||
								"1".equals(order.userOrderStatus)||
								"2".equals(order.userOrderStatus)||
								"3".equals(order.userOrderStatus)||
								"4".equals(order.userOrderStatus)||
								"5".equals(order.userOrderStatus)||
								"6".equals(order.userOrderStatus)
								){
							
							Intent intent = new Intent(mContext, OrderDetailActivity.class);
							intent.putExtra("orderId", order.orderId);
							mContext.startActivity(intent);
							((Activity)mContext).overridePendingTransition(R.anim.change_in, R.anim.change_out);
							
						}
						
					}
					
				});
		
		// Unit price text by serviceType. "1" adds a fixed per-hour suffix, "2" and "4" append the
		// order's own unit string, and other types leave the recycled text.
		if("1".equals(order.serviceType)){
			
			viewTag.jorder_item_money.setText("¥"+order.currentUnitPrice+"元/小时");
			
		}else if("2".equals(order.serviceType)){
			
			viewTag.jorder_item_money.setText("¥"+order.currentUnitPrice+order.unit);
			
		}else if("4".equals(order.serviceType)){
			
			viewTag.jorder_item_money.setText("¥"+order.currentUnitPrice+order.unit);
			
		}
		
		viewTag.jorder_item_allmoney.setText("合计：¥"+order.totalPrice+"元");
		
		
		// The button texts are read after the status branch set them, and the listeners below
		// compare against these captured strings rather than the status code. The text set above
		// therefore decides what a tap does.
		final String gray = viewTag.jorder_item_gray.getText().toString();
		final String red = viewTag.jorder_item_red.getText().toString();
		
		viewTag.jorder_item_gray.setOnClickListener(
				new OnClickListener(){

					@Override
					public void onClick(View v) {
						// Only the close-order label reacts. Any other text makes the gray button
						// a no-op.
						if("关闭订单".equals(gray)){
							orderCloseDialog(order.orderId);
						}
						
					}
					
				});
		
		viewTag.jorder_item_red.setOnClickListener(
				new OnClickListener(){

					@Override
					public void onClick(View v) {
						 // The pay path rebuilds the reservation screen for this unpaid order,
						 // chosen by serviceType "1", "2" or "4". Other types start nothing.
						 if("付款".equals(red)){
							 
							 int crNum = 0;
							 int etNum = 0;
							 
							 // Parses two integers from serviceTarget. crNum is the trimmed text
							 // from index 2 up to the first occurrence of one marker character.
							 // etNum is the trimmed text after another marker character to the end
							 // of the string. Both stay 0 when serviceTarget is empty. A string
							 // without the markers, or with non-numeric text between them, throws
							 // from substring or parseInt.
							 if(!TextUtils.isEmpty(order.serviceTarget)){
								 crNum = Integer.parseInt(order.serviceTarget.substring(2, order.serviceTarget.indexOf("儿")).trim());
								 etNum = Integer.parseInt(order.serviceTarget.substring(order.serviceTarget.indexOf("童")+1, order.serviceTarget.length()).trim());
							 }
							 
							 if("1".equals(order.serviceType)){
									
									Intent intent = new Intent(mContext, ReserveRentBActivity.class);
									
									intent.putExtra("from", "orderdetail");
									intent.putExtra("orderId", order.orderId);
									intent.putExtra("serviceId", order.serviceId);
									intent.putExtra("serviceName", order.serviceContent);
									intent.putExtra("localId", order.localInfo.userId);
									intent.putExtra("localName", order.localInfo.nickName);
									intent.putExtra("localIcon", order.localInfo.icon);
									intent.putExtra("servicePrice", order.currentUnitPrice);
									intent.putExtra("ruleContent", order.unSubRuleContent);
									intent.putExtra("serviceCity", order.serviceCity);
									intent.putExtra("serviceCityDesc", order.serviceCityDesc);
									intent.putExtra("cr", crNum);
									intent.putExtra("et", etNum);
									intent.putExtra("bookDate", order.bookingDate);
									intent.putExtra("mData", order.startTime);
									
									// hour is the parsed duration, or 0 when duration is empty.
									if(!TextUtils.isEmpty(order.duration)){
										intent.putExtra("hour", Double.parseDouble(order.duration));
									}else{
										intent.putExtra("hour", 0);
									}
									
									intent.putExtra("sayContent", order.sayContent);
									intent.putExtra("linkMan", order.linkMan);
									intent.putExtra("mobile", order.mobile);
									intent.putExtra("address", order.address);
									intent.putExtra("bookingAreaId", order.districtId);
									intent.putExtra("bookingAreaName", order.districtName);
									intent.putExtra("ticketId", order.ticketId);
									intent.putExtra("allowancePrice", order.allowancePrice);
									
									((Activity)mContext).startActivity(intent);
									((Activity)mContext).overridePendingTransition(R.anim.change_in, R.anim.change_out);
								
								}else if("2".equals(order.serviceType)){
									
									Intent intent = new Intent(mContext, ReserveSpecialBActivity.class);
									
									intent.putExtra("from", "orderdetail");
									intent.putExtra("orderId", order.orderId);
									intent.putExtra("serviceId", order.serviceId);
									intent.putExtra("serviceName", order.serviceContent);
									intent.putExtra("cover", order.cover);
									intent.putExtra("localId", order.localInfo.userId);
									intent.putExtra("localName", order.localInfo.nickName);
									intent.putExtra("localIcon", order.localInfo.icon);
									intent.putExtra("servicePrice", order.currentUnitPrice);
									intent.putExtra("ruleContent", order.unSubRuleContent);
									intent.putExtra("serviceCity", order.serviceCity);
									intent.putExtra("serviceCityDesc", order.serviceCityDesc);
									intent.putExtra("serviceDuration", order.duration);
									intent.putExtra("chargeLogo", order.chargeLogo);
									intent.putExtra("startTime", order.startTime);
									intent.putExtra("cr", crNum);
									intent.putExtra("et", etNum);
									intent.putExtra("bookDate", order.bookingDate);
									intent.putExtra("sayContent", order.sayContent);
									intent.putExtra("linkMan", order.linkMan);
									intent.putExtra("mobile", order.mobile);
									intent.putExtra("address", order.address);
									intent.putExtra("bookingAreaId", order.districtId);
									intent.putExtra("bookingAreaName", order.districtName);
									intent.putExtra("ticketId", order.ticketId);
									intent.putExtra("allowancePrice", order.allowancePrice);
									
									((Activity)mContext).startActivity(intent);
									((Activity)mContext).overridePendingTransition(R.anim.change_in, R.anim.change_out);
								
								}else if("4".equals(order.serviceType)){
									
									// Type "4" passes the whole ORDERDETAIL as one extra instead
									// of separate fields, with from set to "OrderDetailActivity".
									Intent intent = new Intent(mContext, ReserveSelectionCActivity.class);
									intent.putExtra("orderId", order.orderId);
									intent.putExtra("from", "OrderDetailActivity");
									intent.putExtra("cr", crNum);
									intent.putExtra("et", etNum);
									intent.putExtra("orderdetail", order);
									((Activity)mContext).startActivity(intent);
									((Activity)mContext).overridePendingTransition(R.anim.change_in, R.anim.change_out);
								
								}
							
						 }else if("评价".equals(red)){
							 
							 // Review opens PublishEstimateActivity for a result with request code
							 // 200, which the hosting Activity receives in its onActivityResult.
							 Intent intent = new Intent(mContext, PublishEstimateActivity.class);
							 intent.putExtra("orderId", order.orderId);
								
							 ((Activity)mContext).startActivityForResult(intent, 200);
								
							 ((Activity)mContext).overridePendingTransition(R.anim.change_in, R.anim.change_out);
							
						}else if("确认完成".equals(red)){
							
							orderFinishDialog(order.orderId);
							
						}
						
					}
					
				});

		return convertView;
	}
	
	/**
	 * Shows a confirmation dialog and calls model.completeOrder(orderId) only when the confirm
	 * button is tapped. The button with id yes is labelled cancel and the one with id no is
	 * labelled confirm, so the ids do not match their roles.
	 */
	public void orderFinishDialog(final String orderId){
		
		myDialog = new AlertDialog.Builder(mContext).create();
	    // show() runs before the window is customised, so the dialog's own content is already
	    // installed when setContentView replaces it with the custom layout.
	    myDialog.show();
	    Window window = myDialog.getWindow();
	    // Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog's window interact with the soft keyboard.
	    window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	    WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.alpha = 1.0f;
		// Full width, height fitted to content, centred, with the activity behind dimmed to 0.8.
		lp.dimAmount = 0.8f;
		window.setAttributes(lp);
		window.setGravity(Gravity.CENTER);
	
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_layout, null);
	    window.setContentView(view);
	    TextView dialog_title = (TextView) view.findViewById(R.id.dialog_title);
	    TextView dialog_message = (TextView) view.findViewById(R.id.dialog_message);
	    TextView left = (TextView) view.findViewById(R.id.yes);
	    TextView right = (TextView) view.findViewById(R.id.no);
	    
	    dialog_title.setText("确认提醒");
	    dialog_message.setText("请确认是否已完成服务，确认后订单状态将更变，预付款也将进入对方账户中。");
	    left.setText("取消");
	    right.setText("确认");
	    left.setOnClickListener(new View.OnClickListener() { 
	       
	    	@Override 
	        public void onClick(View v) { 
	         
	    		myDialog.dismiss(); 
	       } 
	    }); 
	    
	    right.setOnClickListener(new View.OnClickListener() { 
		       
	    	@Override 
	        public void onClick(View v) { 
	         
	     		myDialog.dismiss(); 
	     		// The dialog is dismissed before the model call, so it is gone whatever the call
	     		// does.
	     		model.completeOrder(orderId);
	       } 
	    });
	    
	    // Touching outside does not dismiss the dialog, so one of its two buttons must be tapped.
	    // The back key is not blocked here.
	    myDialog.setCanceledOnTouchOutside(false);
		
	}
	
	/**
	 * Same layout and window setup as orderFinishDialog. Here the button with id yes confirms and
	 * calls model.closeOrder(orderId), and the one with id no only dismisses.
	 */
	public void orderCloseDialog(final String orderId){
		
		closeDialog = new AlertDialog.Builder(mContext).create();
	    closeDialog.show();
	    Window window = closeDialog.getWindow();
	    window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	    WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.alpha = 1.0f;
		lp.dimAmount = 0.8f;
		window.setAttributes(lp);
		window.setGravity(Gravity.CENTER);
	
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_layout, null);
	    window.setContentView(view);
	    TextView dialog_title = (TextView) view.findViewById(R.id.dialog_title);
	    TextView dialog_message = (TextView) view.findViewById(R.id.dialog_message);
	    TextView left = (TextView) view.findViewById(R.id.yes);
	    TextView right = (TextView) view.findViewById(R.id.no);
	    
	    dialog_title.setText("提示");
	    dialog_message.setText("是否关闭订单");
	    left.setText("确认");
	    right.setText("取消");
	    left.setOnClickListener(new View.OnClickListener() { 
	       
	    	@Override 
	        public void onClick(View v) { 
	         
	    		closeDialog.dismiss(); 
	       
	    		model.closeOrder(orderId);
	       } 
	    }); 
	    
	    right.setOnClickListener(new View.OnClickListener() { 
		       
	    	@Override 
	        public void onClick(View v) { 
	         
	     		closeDialog.dismiss(); 
	     		
	       } 
	    });
	    
	    closeDialog.setCanceledOnTouchOutside(false);
		
	}

	/**
	 * Holds the views found once per inflated row so rebinding a recycled row needs no lookups.
	 * The gray and red views are the two action buttons whose text drives their click handling.
	 */
	class ItemViewTag {
		private LinearLayout jorder_item_intouser;
		private RoundImageView jorder_item_img;
		private TextView jorder_item_username;
		private TextView jorder_item_state;
		private TextView jorder_item_title;
		private TextView jorder_item_num;
		private TextView jorder_item_data;
		private TextView jorder_item_longtime;
		private LinearLayout jorder_item_intdetail;
		private TextView jorder_item_money;
		private TextView jorder_item_allmoney;
		private TextView jorder_item_gray;
		private TextView jorder_item_red;
	}
}
