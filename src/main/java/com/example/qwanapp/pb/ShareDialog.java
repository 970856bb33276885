/*
 * Builds and shows the app's custom pop-up dialogs: a photo source sheet, a multi-select travel
 * tag picker, a refund rules notice, two confirm dialogs, a service picker, a share and report
 * sheet, and a progress box. Each public method inflates its own layout into a full-width
 * AlertDialog window, wires the buttons, and keeps the dialog in a field so listeners can dismiss
 * it. The tag picker runs through biaoqianDialog, getLayoutHDataViews and setTextBg, which share
 * the selection list listSize. The static share methods and their toasts use the static context,
 * so some instance must have been built first, and the last one built sets the context for every
 * instance.
 */
package com.example.qwanapp.pb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.MyApplication;
import com.example.qwanapp.activity.edit.RealNameBActivity;
import com.example.qwanapp.activity.login.LoginActivity;
import com.example.qwanapp.activity.other.AccusationActivity;
import com.example.qwanapp.activity.reserve.ReserveRentAActivity;
import com.example.qwanapp.model.RBUModel;
import com.example.qwanapp.protocol.SERVICELIST;
import com.braneza.BeeFramework.view.ToastView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ShareDialog {
	/**
	 * Static, so every instance shares it; each constructor call replaces it, and the static share
	 * methods show their toasts in whichever context was set last.
	 */
	private static Context context;
	public double  danjia=0;
	/**
	 * Each field holds the latest dialog of its kind, so a listener can dismiss it; calling the
	 * same method again replaces the reference.
	 */
	AlertDialog upDialog,bqDialog,tdDialog,pubDialog,realnameDialog,fwDialog; 
	int bqNum=0;
	/**
	 * Holds the tags split from the field's current text before they are copied into listSize.
	 */
	List<String> result=new ArrayList<String>();
	/**
	 * The tags picked in the tag dialog, in the order they were chosen. setTextBg keeps it at
	 * three or fewer and joins it into the label text. biaoqianDialog clears and reloads it only
	 * when the field has text.
	 */
	ArrayList<String> listSize = new ArrayList<String>();
	/**
	 * Holds the row view built most recently; each call to getLayoutHDataViews overwrites it.
	 */
	View convertViewH;
	View convertViewV;
	/**
	 * The comma-joined selection that setTextBg rebuilds from listSize on every tap.
	 */
	String tagText="";
    /**
     * Holds the service row built most recently; each call to getLayoutXmfwDataViews overwrites
     * it.
     */
    private View convertXmfwView;

	public ShareDialog(Context context){
		// The assignment goes to the shared static field, so it changes the context for every
		// other instance as well.
		this.context=context;
	}
	
	public void uploadingDialog() {
		// Shows a full-width sheet fixed to the bottom of the screen with album, camera and cancel
		// options.
		upDialog = new AlertDialog.Builder(context).create();
		// The dialog is shown before its window is sized and given content, so the custom view set
		// below replaces the built-in layout that showing installs.
		upDialog.show();  
		Window window = upDialog.getWindow();  
		// Clearing this flag lets the views in the dialog take input from the soft keyboard.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		WindowManager.LayoutParams lp = window.getAttributes();  
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;  
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;  
		lp.alpha = 1.0f;  
		// Dims the screen behind the dialog to 80 percent.
		lp.dimAmount = 0.8f;
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_uploading,  null);  
		window.setContentView(view); 
		TextView photoalbum=(TextView) view.findViewById(R.id.uploading_photoalbum);
		TextView photograph=(TextView) view.findViewById(R.id.uploading_photograph);
		TextView cancel=(TextView) view.findViewById(R.id.uploading_cancel);
		photoalbum.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		photograph.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only this button closes the sheet, because touching outside is turned off below.
				upDialog.dismiss();
			}
		});
		upDialog.setCanceledOnTouchOutside(false);
	}
	
	
	
	
	
	/**
	 * 发布标签选择
	 * bqdialog_text1.setTag(1) //可选
	 * bqdialog_text1.setTag(2) //已选
	 */
	public void biaoqianDialog(final ArrayList<String> list, final TextView publish_bq,final int tag) {
		 // list holds every tag that can be picked. publish_bq is the field that holds the chosen
		 // tags as comma-separated text and receives the result. tag chooses which placeholder
		 // goes back into the field when nothing is picked.
		 bqDialog = new AlertDialog.Builder(context).create();
		bqDialog.show();  
		Window window = bqDialog.getWindow();     
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		WindowManager.LayoutParams lp = window.getAttributes();  
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;  
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;  
		lp.alpha = 1.0f;  
		lp.dimAmount = 0.8f;
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);
		View view = LayoutInflater.from(context).inflate(R.layout.publish_biaoqian_dialog,  null);  
		window.setContentView(view);
		final 	TextView bqdialog_context=(TextView) view.findViewById(R.id.bqdialog_context);//显示标签内容
		LinearLayout bqdialog_layout_v=(LinearLayout) view.findViewById(R.id.bqdialog_layout_v);//垂直layout
		TextView bqdialog_true=(TextView) view.findViewById(R.id.bqdialog_true);
		int rowCount;
		// Rows hold four tags each. A list with 9 entries gives 9/4 = 2, plus 1 = 3 rows; 8 give 2.
		if(list.size()%4==0){
			rowCount = list.size()/4;
		}else{
			rowCount = list.size()/4 +1;
		}
		// Placeholder text is cleared first, so it never shows in the label or gets split into a
		// selected tag.
		if ("旅行标签".equals(publish_bq.getText().toString())||"请选择".equals(publish_bq.getText().toString())) {
			publish_bq.setText("");
		}
		bqdialog_context.setText(publish_bq.getText().toString());

        if (!TextUtils.isEmpty(publish_bq.getText().toString())){
			listSize.clear();
			// The text is split on commas, so "A,B" gives the entries A and B. They go into
			// listSize so that the rows built next draw those tags as selected.
			result= Arrays.asList(publish_bq.getText().toString().split("\\,"));
			listSize.addAll(result);

		}
		// Rows are numbered from 1 because getLayoutHDataViews works out its list indexes from
		// position*4-4.
		for (int i = 1; i <= rowCount; i++) {
			bqdialog_layout_v.addView(getLayoutHDataViews(i,list,bqdialog_context));
		}
		bqdialog_true.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty label puts a placeholder back: 2 gives "请选择" and 1 gives "旅行标签". Any
				// other tag value leaves the field as it is.
				if(TextUtils.isEmpty(bqdialog_context.getText().toString())){
					if(tag==2){
						publish_bq.setText("请选择");
					}else if (tag==1) {
						publish_bq.setText("旅行标签");
					}
				}else{
					// The label holds the comma list that setTextBg last built, for example
					// "A,B,C".
					publish_bq.setText(bqdialog_context.getText().toString());
				}
				bqDialog.dismiss();
			}
		}); 
		bqDialog.setCanceledOnTouchOutside(false);
	} 
	
	/**
	 * Builds one row of up to four tag cells. Row n reads list indexes 4n-4 to 4n-1, so row 2 reads
	 * indexes 4, 5, 6 and 7. A cell whose index is past the end of the list is hidden. Tag 1 marks
	 * a cell as unselected and tag 2 as selected, matching the doc comment above.
	 */
	private View getLayoutHDataViews(final int position,final ArrayList<String> list,final TextView bqdialog_context) {
		// The holder is final so that the four click listeners below can reach this row's cells.
		final ViewHolderH holder = new ViewHolderH();
		convertViewH = LayoutInflater.from(context).inflate(R.layout.publish_biaoqian_dialog_layout,null);
		holder.bqdialog_text1=(TextView) convertViewH.findViewById(R.id.bqdialog_text1);
		holder.bqdialog_text2=(TextView) convertViewH.findViewById(R.id.bqdialog_text2);
		holder.bqdialog_text3=(TextView) convertViewH.findViewById(R.id.bqdialog_text3);
		holder.bqdialog_text4=(TextView) convertViewH.findViewById(R.id.bqdialog_text4);
		if(position*4-4<list.size()){
			holder.bqdialog_text1.setText(list.get(position*4-4));
			holder.bqdialog_text1.setTag(1);
			// A cell starts as selected when its text equals any entry in listSize, which
			// biaoqianDialog filled from the field's text.
			for (int i = 0; i < listSize.size(); i++) {
				if(list.get(position*4-4).equals(listSize.get(i))){
					holder.bqdialog_text1.setTextColor(context.getResources().getColor(R.color.color_red));
					holder.bqdialog_text1.setBackgroundResource(R.drawable.red_angular_publish);
					holder.bqdialog_text1.setTag(2);
				}
			}
		}else{
			holder.bqdialog_text1.setVisibility(View.GONE);
		}
		if(position*4-3<list.size()){
			holder.bqdialog_text2.setText(list.get(position*4-3));
			holder.bqdialog_text2.setTag(1);
			for (int i = 0; i < listSize.size(); i++) {
				if(list.get(position*4-3).equals(listSize.get(i))){
					holder.bqdialog_text2.setTextColor(context.getResources().getColor(R.color.color_red));
					holder.bqdialog_text2.setBackgroundResource(R.drawable.red_angular_publish);
					holder.bqdialog_text2.setTag(2);
				}
			}
		}else{
			holder.bqdialog_text2.setVisibility(View.GONE);
		}
		
		if(position*4-2<list.size()){
			holder.bqdialog_text3.setText(list.get(position*4-2));
			holder.bqdialog_text3.setTag(1);
			for (int i = 0; i < listSize.size(); i++) {
				if(list.get(position*4-2).equals(listSize.get(i))){
					holder.bqdialog_text3.setTextColor(context.getResources().getColor(R.color.color_red));
					holder.bqdialog_text3.setBackgroundResource(R.drawable.red_angular_publish);
					holder.bqdialog_text3.setTag(2);
				}
			}
		}else{
			holder.bqdialog_text3.setVisibility(View.GONE);
		}
		if(position*4-1<list.size()){
			holder.bqdialog_text4.setText(list.get(position*4-1));
			holder.bqdialog_text4.setTag(1);
			for (int i = 0; i < listSize.size(); i++) {
				if(list.get(position*4-1).equals(listSize.get(i))){
					holder.bqdialog_text4.setTextColor(context.getResources().getColor(R.color.color_red));
					holder.bqdialog_text4.setBackgroundResource(R.drawable.red_angular_publish);
					holder.bqdialog_text4.setTag(2);
				}
			}
		}else{
			holder.bqdialog_text4.setVisibility(View.GONE);
		}
		
		// Hidden cells also get listeners, but a view set to GONE receives no clicks, so only
		// visible cells, which all carry a tag, reach setTextBg.
		holder.bqdialog_text1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setTextBg(holder.bqdialog_text1,bqdialog_context);
			}
		});
		
		holder.bqdialog_text2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setTextBg(holder.bqdialog_text2,bqdialog_context);
			}
		});
		holder.bqdialog_text3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setTextBg(holder.bqdialog_text3,bqdialog_context);
			}
		});
		holder.bqdialog_text4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setTextBg(holder.bqdialog_text4,bqdialog_context);
			}
		});
		
		
		
		return convertViewH;
	}
	/**
	 *
	 * @param textView 被点击的view
	 * @param bqdialog_context 需要展示的label
	 */
	private void setTextBg(TextView textView, TextView bqdialog_context) {
		// Unboxing the tag needs it to be set. getLayoutHDataViews sets 1 or 2 on every visible
		// cell, and 2 means the cell is selected.
		if ((int)textView.getTag()==2) {
				if(listSize.size()>0){
					textView.setTextColor(context.getResources().getColor(R.color.color_gray_9));
					textView.setBackgroundResource(R.drawable.gray_angular_publish);
					textView.setTag(1);
					// remove(Object) takes out the first entry equal to the cell text, so the
					// order of the remaining picks is kept.
					listSize.remove(textView.getText().toString());
                 }
		} else {
			// Three picks is the limit. With A, B and C picked, tapping a fourth cell only shows
			// the toast, and the cell and the list stay as they were.
			if (listSize.size()<3) {
				textView.setTextColor(context.getResources().getColor(R.color.color_red));
				textView.setBackgroundResource(R.drawable.red_angular_publish);
				textView.setTag(2);
				listSize.add(textView.getText().toString());
			}else {
				ToastView toast = new ToastView(context,"最多选择3个标签");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
		// The label is rebuilt from listSize after every tap: [A, B] gives "A,B" and an empty list
		// gives "".
		bqdialog_context.setText("");
		tagText="";
		for (int i = 0; i < listSize.size(); i++) {
			if (i==0) {
				tagText+=listSize.get(i);				
			}else {
				tagText+=","+listSize.get(i);				
			}
		}
		bqdialog_context.setText(tagText);
	}
	

	
	/**
	 * 退订说明
	 */
	public void tuidingDialog(String ruleName,String ruleContent) {
		// Shows a centered rules dialog with the given title. Its body is split into up to three
		// lines plus a notice.
		tdDialog = new AlertDialog.Builder(context).create();
		tdDialog.show();  
		Window window = tdDialog.getWindow();     
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		WindowManager.LayoutParams lp = window.getAttributes();  
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;  
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;  
		lp.alpha = 1.0f;  
		lp.dimAmount = 0.8f;
		window.setAttributes(lp);
		window.setGravity(Gravity.CENTER);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_tuiding,  null);  
		window.setContentView(view);
		TextView tuiding_title=(TextView) view.findViewById(R.id.tuiding_title);
		TextView tuiding_text1=(TextView) view.findViewById(R.id.tuiding_text1);
		TextView tuiding_text2=(TextView) view.findViewById(R.id.tuiding_text2);
		TextView tuiding_text3=(TextView) view.findViewById(R.id.tuiding_text3);
		TextView tuiding_notice=(TextView) view.findViewById(R.id.tuiding_notice);
		TextView dialog_bt=(TextView) view.findViewById(R.id.tuiding_bt);
		LinearLayout layout=(LinearLayout) view.findViewById(R.id.tuiding_layout1);
		LinearLayout tuiding_layout2=(LinearLayout) view.findViewById(R.id.tuiding_layout2);
		LinearLayout tuiding_layout3=(LinearLayout) view.findViewById(R.id.tuiding_layout3);
		
		tuiding_title.setText(ruleName);
		
		// With null or empty content the text views and rows keep the values set in the layout.
		if (!TextUtils.isEmpty(ruleContent)) {	
			// Splits on the full-width full stop. "a。b。c。d" gives four parts that fill three lines
			// and the notice. "a。b。c。" gives three parts, because split drops the trailing empty
			// part, so the whole text goes on the first line. Parts after the fourth are not
			// shown.
			String [] strarray=ruleContent.split("[。]");
			if (strarray.length>3) {
				tuiding_text1.setText(strarray[0]);
				tuiding_text2.setText(strarray[1]);
				tuiding_text3.setText(strarray[2]);
				tuiding_notice.setText(strarray[3]);
				tuiding_layout2.setVisibility(View.VISIBLE);
				tuiding_layout3.setVisibility(View.VISIBLE);
				tuiding_notice.setVisibility(View.VISIBLE);
			}else {
				tuiding_text1.setText(ruleContent);
				tuiding_layout2.setVisibility(View.GONE);
				tuiding_layout3.setVisibility(View.GONE);
				tuiding_notice.setVisibility(View.GONE);
			}
			
		}
		dialog_bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		          tdDialog.dismiss();
			}
		});
		tdDialog.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * 通用对话框
	 */
	public void publicDialog(String title,String message,String left,String right) {
		// left labels the yes button and right the no button. Yes closes the dialog and then
		// finishes the host, so context must be an Activity for the cast to work; no only closes
		// the dialog.
		pubDialog = new AlertDialog.Builder(context).create();
		pubDialog.show();  
		Window window = pubDialog.getWindow();  
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		WindowManager.LayoutParams lp = window.getAttributes();  
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;  
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;  
		lp.alpha = 1.0f;  
		lp.dimAmount = 0.8f;
		window.setAttributes(lp);
		window.setGravity(Gravity.CENTER);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_layout,  null);  
		window.setContentView(view);
		TextView dialog_title=(TextView) view.findViewById(R.id.dialog_title);
		TextView dialog_message=(TextView) view.findViewById(R.id.dialog_message);
		TextView yes=(TextView) view.findViewById(R.id.yes);
		TextView no=(TextView) view.findViewById(R.id.no);
		
		dialog_title.setText(title);
		dialog_message.setText(message);
		yes.setText(left);
		no.setText(right);
		
		yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pubDialog.dismiss();
				((Activity)context).finish();
				((Activity)context).overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}
		});
		no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pubDialog.dismiss();
			}
		});
		pubDialog.setCanceledOnTouchOutside(false);
	}
	
	
	
	/**
	 * 实名认证提示对话框
	 */
	public void realnameDialog(String title,String message,String left,String right) {
		// Uses the same layout as publicDialog with the roles swapped: the left button only closes
		// the dialog, and the right one opens RealNameBActivity with userType "U".
		realnameDialog = new AlertDialog.Builder(context).create();
		realnameDialog.show();  
		Window window = realnameDialog.getWindow();  
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		WindowManager.LayoutParams lp = window.getAttributes();  
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;  
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;  
		lp.alpha = 1.0f;  
		lp.dimAmount = 0.8f;
		window.setAttributes(lp);
		window.setGravity(Gravity.CENTER);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_layout,  null);  
		window.setContentView(view);
		TextView dialog_title=(TextView) view.findViewById(R.id.dialog_title);
		TextView dialog_message=(TextView) view.findViewById(R.id.dialog_message);
		TextView yes=(TextView) view.findViewById(R.id.yes);
		TextView no=(TextView) view.findViewById(R.id.no);
		
		dialog_title.setText(title);
		dialog_message.setText(message);
		yes.setText(left);
		no.setText(right);
		
		yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				realnameDialog.dismiss();
			}
		});
		no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				realnameDialog.dismiss();

            	Intent intent=new Intent(context, RealNameBActivity.class);
                intent.putExtra("userType", "U");
                // The animation override casts context, so this also needs the dialog to have been
                // built from an Activity.
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}
		});
		realnameDialog.setCanceledOnTouchOutside(false);
	}
	
	
	
	/**
	 * 预定时间选择器弹出框目的地服务
	 */
	public void fuwuDialog(final ArrayList<SERVICELIST> xmfws, final boolean canReserve,
						   TextView firstView ,TextView secondView , double hour,
						   TextView thirdView , TextView ask, final String localId, final String localName, final String localIcon,
						   final String serviceCity, final String serviceCityDesc) {
		// Shows a bottom sheet with one row per entry in xmfws; each row leads to booking that
		// service. Touching outside the sheet closes it.
		fwDialog = new AlertDialog.Builder(context).create();
		fwDialog.show();
		Window window = fwDialog.getWindow();     
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		WindowManager.LayoutParams lp = window.getAttributes();  
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;  
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;  
		lp.alpha = 1.0f;  
		lp.dimAmount = 0.8f;
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);
		
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_yuding,  null);  
		window.setContentView(view);
		LinearLayout dialog_layout_xmfw =(LinearLayout) view.findViewById(R.id.dialog_layout_xmfw);
        dialog_layout_xmfw.removeAllViews();
		// An empty list shows an empty sheet. Every row gets the same extra arguments, and only
		// its own service item differs.
		for(int t=0;t<xmfws.size();t++) {
			dialog_layout_xmfw.addView(getLayoutXmfwDataViews(xmfws.get(t),xmfws,canReserve,firstView,secondView,hour,
					thirdView,ask,localId,localName,localIcon,serviceCity,serviceCityDesc));//服务
		}
		
		fwDialog.setCanceledOnTouchOutside(true);
	}

	private View getLayoutXmfwDataViews(final SERVICELIST xm_item, final ArrayList<SERVICELIST> xmfws, final boolean canReserve,
                                         final TextView firstView , final TextView secondView , final double hour,
                                         final TextView thirdView , final TextView ask,final String localId, final String localName, final String localIcon,
                                         final String serviceCity, final String serviceCityDesc) {
		ViewHolderXmfw holderXm = new ViewHolderXmfw();
		convertXmfwView = LayoutInflater.from(context).inflate(R.layout.dialog_indigenedetail_xmfw,null);
		holderXm.xmfw_name=(TextView) convertXmfwView.findViewById(R.id.dialog_xmfw_name);
		holderXm.xmfw_money=(TextView) convertXmfwView.findViewById(R.id.dialog_xmfw_money);
		holderXm.xmfw_name.setText(xm_item.serviceContent);		
		// For a price of 200 this gives "(¥200元/小时)". The bounds passed on are 1 and indexOf("元"),
		// which is 5 here, so they cover the currency sign and the digits.
		String mm="(¥"+xm_item.price+"元/小时)";
		holderXm.xmfw_money.setText(PublicCon.getTextStyleRrd(mm,1,mm.indexOf("元")));
		
		convertXmfwView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				DecimalFormat decimalFormat=new DecimalFormat("###0.00");
				// When canReserve is false a tap does nothing and the sheet stays open.
				if (canReserve) {
					fwDialog.dismiss();
					// The reservation screen gets the tapped service's schedule, id, name, price
					// and rules, together with the local and city values passed into fuwuDialog.
					Intent intent=new Intent(context,ReserveRentAActivity.class);
					intent.putExtra("serviceSchedule", xm_item.serviceSchedule);
					intent.putExtra("serviceId", xm_item.serviceId);
					intent.putExtra("serviceName", xm_item.serviceContent);
					intent.putExtra("localId", localId);
					intent.putExtra("localName", localName);
					intent.putExtra("localIcon", localIcon);
					intent.putExtra("servicePrice", xm_item.price);
					intent.putExtra("ruleContent", xm_item.ruleContent);
					intent.putExtra("serviceCity", serviceCity);
					intent.putExtra("serviceCityDesc", serviceCityDesc);
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(R.anim.change_in, R.anim.change_out);
				}
			}
		});
		return convertXmfwView;
	}

	
	/**
	 * 分享弹出框
	 */
	public void shareDialog(final RBUModel model,String number,final String id) {
		// A local final is used so that each listener closes this instance rather than a shared
		// field.
		final AlertDialog shareDialog = new AlertDialog.Builder(context).create();
		shareDialog.show();  
		Window window = shareDialog.getWindow();  
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		WindowManager.LayoutParams lp = window.getAttributes();  
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;  
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;  
		lp.alpha = 1.0f;  
		lp.dimAmount = 0.8f;
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_share,  null);  
		window.setContentView(view);


		LinearLayout newlayout=(LinearLayout) view.findViewById(R.id.newlayout);
		LinearLayout pullblack_layout=(LinearLayout) view.findViewById(R.id.pullblack_layout);
		LinearLayout uninterested_layout=(LinearLayout) view.findViewById(R.id.uninterested_layout);


		// number decides which rows show. "0" hides newlayout and any other value shows it. "1"
		// shows the block row and hides the not-interested row, "2" does the opposite, and other
		// values leave both as the layout sets them.
		if ("0".equals(number)) {
			newlayout.setVisibility(View.GONE);
		}else {
			newlayout.setVisibility(View.VISIBLE);
		}
		if ("1".equals(number)) {
			pullblack_layout.setVisibility(View.VISIBLE);
			uninterested_layout.setVisibility(View.GONE);
		}else if ("2".equals(number)) {
			pullblack_layout.setVisibility(View.GONE);
			uninterested_layout.setVisibility(View.VISIBLE);
		}
		
		ImageView share_qq=(ImageView) view.findViewById(R.id.share_qq);
		//分享qq
		share_qq.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// None of the four share buttons closes the sheet; each only starts a share
				// through ShareSDK.
				showQQShare();
			}
		});
		//分享qq空间
		ImageView share_qqkj=(ImageView) view.findViewById(R.id.share_qqkj);
		share_qqkj.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showQzoneShare();
			}
		});
		//分享微信
		ImageView share_wx=(ImageView) view.findViewById(R.id.share_wx);
		share_wx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showWxShare();
			}
		});
		//分享朋友圈
		ImageView share_pyq=(ImageView) view.findViewById(R.id.share_pyq);
		share_pyq.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPyqShare();
			}
		});
		
		
		//举报
		ImageView accusation=(ImageView) view.findViewById(R.id.accusation);
		accusation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reporting, blocking and marking as not interested all need a signed-in user;
				// otherwise toLogin runs and the sheet stays open.
				if (VerifyUtil.getLoginState(context)) {
					shareDialog.dismiss();
					Intent intent=new Intent(context,AccusationActivity.class);
					intent.putExtra("targetId", id);
					// The report type is swapped from number: "1" sends "2" and "2" sends "1". Any
					// other number sends no type.
					if ("1".equals(number)) {
						intent.putExtra("accusationType", "2");
					}else if ("2".equals(number)) {
						intent.putExtra("accusationType", "1");
					}
					
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(R.anim.change_in, R.anim.change_out);
				}else {
					toLogin();
				}
			}
		});
		//拉黑
		ImageView pullblack=(ImageView) view.findViewById(R.id.pullblack);
		pullblack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (VerifyUtil.getLoginState(context)) {
					shareDialog.dismiss();
					// The sheet closes before the model call, so its result has to be shown by
					// whatever listens to the model.
					model.black(id, "1");
				}else {
					toLogin();
				}
			}
		});
		//不感兴趣
		ImageView uninterested=(ImageView) view.findViewById(R.id.uninterested);
		uninterested.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (VerifyUtil.getLoginState(context)) {
					shareDialog.dismiss();
					model.uninterested(id);
				}else {
					toLogin();
				}
			}
		});
				
		
		TextView share_cencel=(TextView) view.findViewById(R.id.share_cencel);
		share_cencel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareDialog.dismiss();
			}
		});
	 
		shareDialog.setCanceledOnTouchOutside(true);
	}
	
	private void toLogin() {
		// Shows a sign-in prompt, opens LoginActivity and slides it up from the bottom. The
		// animation call needs context to be an Activity.
		ToastView toast = new ToastView(context,"请先登录");
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		Intent intent=new Intent(context, LoginActivity.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
	}
	
	
	//qq分享
	public static void  showQQShare(){
		// Static, so the toasts in the listener below use the shared static context. QQ and Qzone
		// link the title with setTitleUrl, while the WeChat versions use a webpage share with
		// setUrl.
		Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle("乐游");  
        sp.setTitleUrl("http://www.leyou.example/appDown"); // 标题的超链接
        sp.setText("“乐游”一个致力于帮助用户发现并预订国内当地人旅行服务的平台。");
        sp.setImageUrl("http://www.leyou.example/res/images/app_icon.png");
        Platform qq = ShareSDK.getPlatform (QQ.NAME);

       // Each call sets a new listener on the platform object returned by ShareSDK, so it reports
       // the result of the share started just below.
       qq.setPlatformActionListener(new PlatformActionListener() {
           @Override
           public void onError(Platform platform, int i, Throwable throwable) {
               ToastView toast = new ToastView(context,"分享失败");
               toast.setGravity(Gravity.CENTER, 0, 0);
               toast.show();
           }

           @Override
           public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
               ToastView toast = new ToastView(context,"分享成功");
               toast.setGravity(Gravity.CENTER, 0, 0);
               toast.show();
           }

           @Override
           public void onCancel(Platform platform, int i) {
               ToastView toast = new ToastView(context,"分享取消");
               toast.setGravity(Gravity.CENTER, 0, 0);
               toast.show();
           }
       });
      // share starts the request and returns; the outcome arrives later through one of the three
      // listener callbacks.
      qq.share(sp);
	}
	
	
	
	//QQ空间分享
	public static void  showQzoneShare(){
		Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle("乐游");  
        sp.setTitleUrl("http://www.leyou.example/appDown"); // 标题的超链接
        sp.setText("“乐游”一个致力于帮助用户发现并预订国内当地人旅行服务的平台。");
        sp.setImageUrl("http://www.leyou.example/res/images/app_icon.png");
        // Same title, text, link and image as the QQ share, sent to the Qzone platform.
        Platform qzone = ShareSDK.getPlatform (QZone.NAME);
        qzone.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                ToastView toast = new ToastView(context,"分享失败");
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                ToastView toast = new ToastView(context,"分享成功");
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

            @Override
            public void onCancel(Platform platform, int i) {
                ToastView toast = new ToastView(context,"分享取消");
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
       qzone.share(sp);
	}
	
	
	
	//微信分享
	public static void  showWxShare(){
		Platform.ShareParams sp = new Platform.ShareParams();
		// Marked as a webpage share so that the link set with setUrl is sent as the target of the
		// card.
		sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitle("乐游");
        sp.setImageUrl("http://www.leyou.example/res/images/app_icon.png");
        sp.setUrl("http://www.leyou.example/appDown");
        sp.setText("“乐游”一个致力于帮助用户发现并预订国内当地人旅行服务的平台。");

        // Sends to a WeChat chat. showPyqShare sends the same parameters to Moments instead.
        Platform wx = ShareSDK.getPlatform (Wechat.NAME);
        wx.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                ToastView toast = new ToastView(context,"分享失败");
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                ToastView toast = new ToastView(context,"分享成功");
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

            @Override
            public void onCancel(Platform platform, int i) {
                ToastView toast = new ToastView(context,"分享取消");
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
       wx.share(sp);
	}
	
	
	
	//朋友圈分享
	public static void  showPyqShare(){
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitle("乐游");  
        sp.setImageUrl("http://www.leyou.example/res/images/app_icon.png");
        sp.setUrl("http://www.leyou.example/appDown");
        sp.setText("“乐游”一个致力于帮助用户发现并预订国内当地人旅行服务的平台。");

        // Same parameters as showWxShare, sent to WeChat Moments.
        Platform wx = ShareSDK.getPlatform (WechatMoments.NAME);
        wx.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                ToastView toast = new ToastView(context,"分享失败");
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                ToastView toast = new ToastView(context,"分享成功");
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

            @Override
            public void onCancel(Platform platform, int i) {
                ToastView toast = new ToastView(context,"分享取消");
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
       wx.share(sp);
	}

	
	/**
	 * Holds the four cells of one tag row so the click listeners for that row can reach them.
	 */
	class ViewHolderH {
		private TextView bqdialog_text1, bqdialog_text2, bqdialog_text3,bqdialog_text4;
	}  
	
	
	/**
	 * Static and independent of the instance context. It returns a dialog that is already showing,
	 * so the caller must keep it and dismiss it.
	 */
	public static Dialog dialogProgress(Context context,String text) {
		Dialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();  
		Window window = dialog.getWindow();  
		WindowManager.LayoutParams lp = window.getAttributes();  
		window.setGravity(Gravity.CLIP_VERTICAL | Gravity.CENTER_HORIZONTAL);
		// Sized from the screen size stored in MyApplication: a 1080 by 1920 screen gives
		// 1080*0.65 = 702 wide and 1920*0.13 = 249.6, cut to 249 high.
		lp.width = (int) (MyApplication.screenWidth * 0.65);
		lp.height = (int) (MyApplication.screenHeight * 0.13);
		lp.alpha = 1.0f;  
		lp.dimAmount = 0.8f;
		window.setAttributes(lp);
		View view = LayoutInflater.from(context).inflate(R.layout.dialogprogress,  null);  
		window.setContentView(view); 
		TextView dialogText=(TextView) view.findViewById(R.id.dialogText);
		dialogText.setText(text);		
		return dialog;
	}
	


   	/**
   	 * Holds the name and price views of one service row while getLayoutXmfwDataViews fills them.
   	 */
   	class ViewHolderXmfw {
        private TextView xmfw_name,xmfw_money;
    }
}
