/*
 * Lets the user set two head counts with minus and plus buttons and returns them to the caller.
 * init reads the starting counts from the intent and keeps copies in cr_l and et_l. onClick steps
 * the counts; on confirm it returns them if either is above zero. Back compares the counts against
 * the copies to decide between closing and the unsaved-changes dialog. When launched with from
 * equal to "ReserveTeseActivity", it also shows a line containing the maxNum value.
 */
package com.example.qwanapp.activity.reserve;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.pb.PublicCon;
import com.example.qwanapp.pb.ShareDialog;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.view.ToastView;

public class ServeNumberActivity extends BaseActivity implements OnClickListener{
	private ImageView top_view_back;
	private TextView top_view_title;
	private TextView top_view_true;
	private ImageView chengren_jian;
	private ImageView chengren_jia;
	private TextView chengren_number;
	private ImageView ertong_jian;
	private ImageView ertong_jia;
	private TextView ertong_number;
	private TextView server_number;
	
	/**
	 * Current counts, shown in chengren_number and ertong_number; cr_l and et_l hold the opening
	 * values for the change check.
	 */
	int cr = 0;
	int et = 0;
	int cr_l = 0;
	int et_l = 0;
	String maxNum = "";
	private String from;
	private ShareDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_servenumber);
		init();	 
	}
	private void init(){
		Intent intent = getIntent();
		cr = intent.getIntExtra("crNum", 0);
		et = intent.getIntExtra("etNum", 0);
		maxNum = intent.getStringExtra("maxNum");
		from = intent.getStringExtra("from");
		// Copies are taken before any click, so equal counts later mean nothing was edited, even
		// after going from 2 to 3 and back to 2.
		cr_l = cr;
		et_l = et;
		dialog = new ShareDialog(this);
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("服务人数");
		top_view_back  = (ImageView) findViewById(R.id.top_view_back); 
		top_view_back.setOnClickListener(this);
		top_view_true  = (TextView) findViewById(R.id.top_view_true);
		top_view_true.setVisibility(View.VISIBLE);
		top_view_true.setOnClickListener(this);
		
		chengren_jian = (ImageView) findViewById(R.id.chengren_jian);
		chengren_jia = (ImageView) findViewById(R.id.chengren_jia);
		chengren_number = (TextView) findViewById(R.id.chengren_number);
		chengren_number.setText(cr+"");
		ertong_jian = (ImageView) findViewById(R.id.ertong_jian);
		ertong_jia = (ImageView) findViewById(R.id.ertong_jia);
		ertong_number = (TextView) findViewById(R.id.ertong_number);
		ertong_number.setText(et+"");
		
		server_number = (TextView) findViewById(R.id.server_number);
		// TextUtils.isEmpty covers both null and empty, so the label's visibility is left
		// unchanged when from is absent.
		if(!TextUtils.isEmpty(from)){
			if("ReserveTeseActivity".equals(from)){
				String mm = "当前服务最多可接待"+maxNum+"人";
				// The fixed prefix is 9 characters long, so 9 and the index of the first "人"
				// bracket the maxNum text; a maxNum of "6" gives 9 and 10.
				server_number.setText(PublicCon.getTextStyleRrd(mm, 9, mm.indexOf("人")));
				server_number.setVisibility(View.VISIBLE);
			}
		}
		chengren_jian.setOnClickListener(this);
		chengren_jia.setOnClickListener(this);
		ertong_jian.setOnClickListener(this);
		ertong_jia.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chengren_jian:
			// Each decrement stops at zero, so neither count goes negative.
			if(cr!=0)
				cr--;
			chengren_number.setText(cr+"");
			break;
		case R.id.chengren_jia:
			cr++;
			chengren_number.setText(cr+"");
			break;
		case R.id.ertong_jian:
			if(et!=0)
				et--;
			ertong_number.setText(et+"");
			break;
		case R.id.ertong_jia:
			et++;
			ertong_number.setText(et+"");
			break;
		case R.id.top_view_back:
			// Same test as the back key in onKeyDown, so both ways out behave alike.
			if (cr == cr_l && et == et_l){
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}else {
				dialog.publicDialog("提示", "编辑了信息还未保存，请确认是否返回?", "确定", "取消");
			}
			break;
		case R.id.top_view_true:
			// At least one count must be nonzero; otherwise a toast asks for a number and the
			// screen stays open.
			if (cr==0 && et==0) {//没设置人数
				ToastView toast = new ToastView(this,"请选择服务人数");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}else {
				Intent intent = new Intent();
				intent.putExtra("crNum", cr);
				intent.putExtra("etNum", et);				
				// Result code 2 carries the counts under the same keys init reads, so passing them
				// back in reopens the screen with the same values.
				setResult(2, intent);
				finish();
				overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}
			break;
		default:
			break;
		}
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
        	if (cr == cr_l && et == et_l){
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}else {
				dialog.publicDialog("提示", "编辑了信息还未保存，请确认是否返回?", "确定", "取消");
			}
			return true;
        }
        // Back either leaves or asks to confirm if the counts differ from the opening
        // values; other keys go to the default handling.
        return super.onKeyDown(keyCode, event);
    }

	
}
