/*
 * Lets the user pick a start and an end time of day, each as an hour and minute pair, and returns
 * them to the caller. init reads any earlier picks from the launch intent, fills the hour and
 * minute lists, and builds two wheel pickers whose select callbacks update the index fields and
 * the display strings. onClick opens the pickers; on confirm it checks that both times are set and
 * that the end is later, then puts the result. The back button and the back key compare current
 * strings with the opening strings to decide between closing and the unsaved-changes dialog.
 */
package com.example.qwanapp.activity.reserve;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.example.qwanapp.R;
import com.example.qwanapp.pb.ShareDialog;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.view.ToastView;

import java.util.ArrayList;

public class ScheduleDataActivity extends BaseActivity implements OnClickListener{
	private ImageView top_view_back;
	private TextView top_view_title;
	private TextView top_view_true;
	private LinearLayout timestart_layout;
	private TextView timestart_choose;
	private LinearLayout longtime_layout;
	private TextView longtime_choose;
	private ShareDialog dialog;//提示框

	/**
	 * Built in init and shown from onClick; onKeyDown dismisses whichever one is open before any
	 * other back handling.
	 */
	OptionsPickerView pvOptionsOne;
	OptionsPickerView pvOptionsTwo;

	// 初始时间数据
	int startItemTwo;
	/**
	 * Wheel indices of the chosen hour and minute. The lists hold 00 to 23 and 00 to 59 in order,
	 * so each index equals its hour or minute value, which isDataValid relies on.
	 */
	int startItemThree;
	int endItemTwo;
	int endItemThree;
	/**
	 * The _get strings keep the values shown when the screen opened and the _set strings the
	 * current ones; comparing each pair tells whether the user changed anything.
	 */
	String time_one_get;
	String time_one_set;
	String time_two_get;
	String time_two_set;

	/**
	 * Start and end lists are filled identically, one pair per picker.
	 */
	ArrayList<String> startTwo_list = new ArrayList<String>();
	ArrayList<String> startThree_list = new ArrayList<String>();
	ArrayList<String> endTwo_list = new ArrayList<String>();
	ArrayList<String> endThree_list = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scheduledata);
		init();	 
	}
	private void init(){
		Intent temp = getIntent();
		// With no extras the start picker opens at 08:00 and the end picker at 00:00, while the
		// text still shows the placeholder until a choice is made.
		startItemTwo = temp.getIntExtra("startItemTwo", 8);
		startItemThree = temp.getIntExtra("startItemThree", 0);
		endItemTwo = temp.getIntExtra("endItemTwo", 0);
		endItemThree = temp.getIntExtra("endItemThree", 0);
		time_one_get = temp.getStringExtra("time_one_set");
		time_two_get = temp.getStringExtra("time_two_set");
		// A missing or empty time becomes the placeholder "请选择", which onClick later tests to tell
		// that no time was chosen yet.
		if("".equals(time_one_get) || time_one_get==null){
			time_one_get = "请选择";
		}
		if("".equals(time_two_get) || time_two_get==null){
			time_two_get = "请选择";
		}
		// Set equal to the opening values so that leaving without picking counts as unchanged.
		time_one_set = time_one_get;
		time_two_set = time_two_get;
		
		
		dialog = new ShareDialog(this);
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("档期选择");
		top_view_back  = (ImageView) findViewById(R.id.top_view_back); 
		top_view_back.setOnClickListener(this);
		top_view_true  = (TextView) findViewById(R.id.top_view_true);
		top_view_true.setVisibility(View.VISIBLE);
		top_view_true.setOnClickListener(this);
		timestart_layout = (LinearLayout) findViewById(R.id.timestart_layout);
		timestart_choose = (TextView) findViewById(R.id.timestart_choose);
		timestart_choose.setText(time_one_get);
		longtime_layout = (LinearLayout) findViewById(R.id.longtime_layout);
		longtime_choose = (TextView) findViewById(R.id.longtime_choose);
		longtime_choose.setText(time_two_get);
		timestart_layout.setOnClickListener(this);
		longtime_layout.setOnClickListener(this);
		
		// Zero-padded to two digits, so index 7 is "07" and index 15 is "15".
		for (int i = 0; i < 24; i++) {
			if (i < 10) {
				startTwo_list.add("0" + i);
			} else {
				startTwo_list.add("" + i);
			}
		}
		for (int i = 0; i <= 59; i++) {
			if (i < 10) {
				startThree_list.add("0" + i);
			} else {
				startThree_list.add("" + i);
			}
		}
		for (int i = 0; i < 24; i++) {
			if (i < 10) {
				endTwo_list.add("0" + i);
			} else {
				endTwo_list.add("" + i);
			}
		}
		for (int i = 0; i <= 59; i++) {
			if (i < 10) {
				endThree_list.add("0" + i);
			} else {
				endThree_list.add("" + i);
			}
		}
		
		// 条件选择器初始化
		pvOptionsOne = new OptionsPickerBuilder(this,
				new OnOptionsSelectListener() {
					@Override
					public void onOptionsSelect(int options1, int option2,
												int options3, View v) {
						// Runs when the user confirms the wheel. The indices and the "HH:mm" text
						// are set together so validation and display stay in step; for example,
						// indices 9 and 5 give "09:05".
						startItemTwo = options1;
						startItemThree = option2;
						time_one_set = startTwo_list.get(options1) + ":" + startThree_list.get(option2);
						timestart_choose.setText(time_one_set);
					}
				}).setTitleText("选择开始时间")
				.setContentTextSize(18)// 设置滚轮文字大小
				.setDividerColor(getResources().getColor(R.color.color_line))// 设置分割线的颜色
				.setBgColor(Color.WHITE)
				.setTitleBgColor(Color.WHITE)
				.setCancelColor(getResources().getColor(R.color.color_gray_6))
				.setSubmitColor(Color.RED).setCyclic(false, false, false)
				.build();
		// Two wheels only; the third column is null.
		pvOptionsOne.setNPicker(startTwo_list, startThree_list, null);
		// Selects the passed-in or default indices so that reopening shows the previous choice.
		pvOptionsOne.setSelectOptions(startItemTwo, startItemThree);
		
		pvOptionsTwo = new OptionsPickerBuilder(this,
				new OnOptionsSelectListener() {
					@Override
					public void onOptionsSelect(int options1, int option2,
												int options3, View v) {
						endItemTwo = options1;
						endItemThree = option2;
						time_two_set = endTwo_list.get(options1) + ":" + endThree_list.get(option2);
						longtime_choose.setText(time_two_set);
					}
				}).setTitleText("选择结束时间")
				.setContentTextSize(18)// 设置滚轮文字大小
				.setDividerColor(getResources().getColor(R.color.color_line))// 设置分割线的颜色
				.setBgColor(Color.WHITE)
				.setTitleBgColor(Color.WHITE)
				.setCancelColor(getResources().getColor(R.color.color_gray_6))
				.setSubmitColor(Color.RED).setCyclic(false, false, false)
				.build();
		pvOptionsTwo.setNPicker(endTwo_list, endThree_list, null);
		pvOptionsTwo.setSelectOptions(endItemTwo, endItemThree);		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.longtime_layout:
			pvOptionsTwo.show();
			break;
		case R.id.timestart_layout:
			pvOptionsOne.show();
			break;
		case R.id.top_view_back:
			// Unchanged strings let the screen close at once; otherwise the dialog is shown
			// instead of finishing.
			if (time_two_set.equals(time_two_get) && time_one_set.equals(time_one_get)){
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}else {
				dialog.publicDialog("提示", "编辑了信息还未保存，请确认是否返回?", "确定", "取消");
			}
			break;
		case R.id.top_view_true:
			// Checks run in order (start set, end set, end after start), and only the first
			// failing one shows its message.
			if("请选择".equals(time_one_set)){
				ToastView toast = new ToastView(this,"请选择开始时间");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show(); 
			}else if("请选择".equals(time_two_set)){
				ToastView toast = new ToastView(this,"请选择结束时间");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();  
			}else if(!isDataValid()){
				ToastView toast = new ToastView(this,"结束时间需大于开始时间");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}else{
				Intent intent = new Intent();
				intent.putExtra("startItemTwo", startItemTwo);
				intent.putExtra("startItemThree", startItemThree);
				intent.putExtra("endItemTwo", endItemTwo);
				intent.putExtra("endItemThree", endItemThree);
				intent.putExtra("time_one_set", time_one_set);
				intent.putExtra("time_two_set", time_two_set);				
				// Result code 2 carries the indices and strings under the same keys init reads, so
				// feeding this intent back in restores the selection.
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
        	// Back first closes an open picker, then follows the same leave-or-confirm rule as the
        	// back button.
        	if (pvOptionsOne.isShowing()) {
        		pvOptionsOne.dismiss();
        	}else if(pvOptionsTwo.isShowing()){
        		pvOptionsTwo.dismiss();
        	}else if (time_two_set.equals(time_two_get) && time_one_set.equals(time_one_get)){
        		finish();
        		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        	}else {
        		dialog.publicDialog("提示", "编辑了信息还未保存，请确认是否返回?", "确定", "取消");
        	}
			
        	// The back key is always consumed here, so the default back handling never runs for
        	// it.
        	return true;
        }
        // Other keys go to the default handling.
        return super.onKeyDown(keyCode, event);
    }
	
	/**
	 * 日期的比较 (结束日期需大于开始日期)
	 * @return true--有效时间(时间参数正确);false--无效时间(时间参数不正确)
	 */
	public boolean isDataValid() {
		boolean checkFlag = false;
		// Compares hours first and minutes only when the hours are equal. An equal time is
		// invalid, so 08:30 to 08:30 fails, while 08:30 to 08:45 and 08:30 to 09:00 pass.
		if (endItemTwo < startItemTwo) {
			checkFlag = false;
		} else if (endItemTwo == startItemTwo) {
			if (endItemThree < startItemThree) {
				checkFlag = false;
			} else if (endItemThree == startItemThree) {
				checkFlag = false;
			} else {
				checkFlag = true;
			}
		} else {
			checkFlag = true;
		}
		return checkFlag;
	}
	
}
