/*
 * Lets the user apply to serve a line, or edit an existing application, by filling a form of
 * receiving people, fee, charge mode, service days and a local notice. init reads the intent
 * extras, wires the listeners and asks SelectionGosModel for the line. OnMessageResponse then
 * calls setData, which fills the views, prefills them in edit mode and picks the layout for car or
 * no-car lines. Each edit, checkbox tick and date choice runs refreshSubmitButton, which copies
 * the views into fields and enables submit only when the form is complete. Submit sends those
 * fields, and a successful reply closes the screen.
 */
package com.example.qwanapp.activity.selection;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.reserve.CalendarTeseActivity;
import com.example.qwanapp.adapter.SelectionPublishAdapter;
import com.example.qwanapp.model.SelectionGosModel;
import com.example.qwanapp.pb.ContainsEmojiEditText;
import com.example.qwanapp.pb.DateUtils;
import com.example.qwanapp.pb.MyListView;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.VerifyUtil;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks for back, return, date and submit, and receives the model's network
 * replies through BusinessResponse.
 */
public class SelectionPublishActivity extends BaseActivity implements View.OnClickListener,BusinessResponse {
	
	private TextView top_view_title;
	private ImageView top_view_back;
	
	private ScrollView sPublish_sv;//滚动布局
	private ImageView selection_pb_img;//图片
	// 标题
	private TextView selection_pb_title;
	// 所在城市
	private TextView selection_pb_address;
	// 师傅是否有车
	private TextView selection_pb_iscartext,selection_pb_unit;
	// 是否有车布局 
	private LinearLayout selection_pb_iscar,selection_pb_nocar,selection_pb_chargemode;
	
	private TextView selection_pb_return;//返回
	
	/**
	 * Read from the launching intent; when from equals "edit", setData prefills the form from the
	 * existing service record.
	 */
	private String lineId, serviceId, from;
	
	private SelectionGosModel model;//model层
	
	//接车地点listView
	private MyListView listView;
	private SelectionPublishAdapter adapter;
	
	/**
	 * Static, so it outlives this instance and can be reached from outside the class; setData
	 * fills it from service.carId in edit mode, it goes to the adapter and onto the submit call,
	 * and onDestroy empties it.
	 */
	public static String carPositionId = "";//车位id
	private EditText selection_pb_people;//接车人员
	private TextView selection_pb_people_unit;//接车人员文本
	
	private EditText selection_pb_price;//中介费
	
	private TextView selection_pb_reference;//参考价
	
	//发布时间
	private LinearLayout selection_pb_datelayout; 
	private TextView selection_pb_date;//发布时间内容
	
	private ContainsEmojiEditText selection_pb_tixing;//提醒
	
	private TextView selection_pb_submit;//申请提交按钮
	
	/**
	 * This and the fields below are snapshots that refreshSubmitButton copies from the views;
	 * submit sends the snapshot from the last refresh, not a fresh read of the views.
	 */
	private String recievePerson; // 接车人员	
	
	private String price; // 服务，中介费
	
	/**
	 * Codes 1 to 4 come from the fixed dialog options and 5 only from a non-empty calendar result.
	 */
	private String serviceDateType; // 服务时间类型 1每天，2法定工作日，3法定节假日，4周一至周五，5自定义
	private String customDate; // 自定义时间，以逗号分隔
	private String localNotice; // 本地通知
	/**
	 * The default "t" matches the per-count unit; the checkbox listeners switch it, and edit mode
	 * overwrites it with the stored value.
	 */
	private String  chargeLogo = "t"; //收费模式 	t计数 p按人
	private String serviceDateTypeDesc;
	
	private CheckBox selection_pb_cbpeople, selection_pb_cbnumber;//是否可按人计费
	
	//日期dialog
	AlertDialog dtDialog;
	/**
	 * Custom service days, handed to the calendar screen so it can show the current choice and
	 * replaced by whatever list the calendar returns.
	 */
	private ArrayList<Date> date = new ArrayList<Date>();
	
	/**
	 * Only recomputed for lines where isNeedCar is "0"; on car lines it keeps its last value, true
	 * by default.
	 */
	private boolean isCheckd = true; // 中介费栏是否已选择收费模式
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectionpublish);
		
		init();
	}
	
	/**
	 * Copies every input into its field, then enables submit when all are filled, for example a
	 * label of "3人" gives recievePerson "3". Submit is enabled by attaching the click listener and
	 * disabled by removing it, so a gray button ignores taps.
	 */
	private void refreshSubmitButton() {
		// No-car lines show the charge mode row, so one of its two boxes must be ticked; car lines
		// hide that row and skip the check.
		if("0".equals(model.applyline.lineTemplate.isNeedCar)){
			if(selection_pb_cbpeople.isChecked() || selection_pb_cbnumber.isChecked()){
				isCheckd = true;
			}else{
				isCheckd = false;
			}
		}
		if("1".equals(model.applyline.lineTemplate.isNeedCar)){
			// "--" is the placeholder setData puts on the label when no count has been chosen yet,
			// so it counts as empty.
			if("--".equals(selection_pb_people_unit.getText().toString())){
				recievePerson = "";
			}else{
				recievePerson = selection_pb_people_unit.getText().toString().replace("人", "");
			}
		}else{
			recievePerson = selection_pb_people.getText().toString().trim();
		}
		price = selection_pb_price.getText().toString().trim();
		localNotice = selection_pb_tixing.getText().toString().trim();
		serviceDateTypeDesc = selection_pb_date.getText().toString();
		System.out.println("--TextUtils.isEmpty(recievePerson):"+TextUtils.isEmpty(recievePerson));
		System.out.println("--TextUtils.isEmpty(price):"+TextUtils.isEmpty(price));
		System.out.println("--TextUtils.isEmpty(serviceDateType):"+TextUtils.isEmpty(serviceDateType));
		System.out.println("--TextUtils.isEmpty(localNotice):"+TextUtils.isEmpty(localNotice));
		System.out.println("--TextUtils.isEmpty(serviceDateTypeDesc):"+TextUtils.isEmpty(serviceDateTypeDesc));
			
		System.out.println("--isCheckd:"+isCheckd);
		// "请选择" is the date label's unchosen placeholder, so a non-empty serviceDateType alone is
		// not enough; the label must also show a real choice.
		if(!TextUtils.isEmpty(recievePerson) && !TextUtils.isEmpty(price)
				&& !TextUtils.isEmpty(serviceDateType) && !TextUtils.isEmpty(localNotice)
				&& !"请选择".equals(serviceDateTypeDesc) && isCheckd){
			selection_pb_submit.setOnClickListener(this);
			selection_pb_submit.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_angular_all));
		}else{
			selection_pb_submit.setOnClickListener(null);
			selection_pb_submit.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_tese_publish));
		}
	}
	
	/**
	 * Everything is looked up and wired before the fetch at the end, so the reply always finds the
	 * views and listeners in place.
	 */
	private void init() {
		Intent intent = getIntent();
		lineId = intent.getStringExtra("lineId");
		serviceId = intent.getStringExtra("serviceId");
		from = intent.getStringExtra("from");
				
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("趣玩精选");
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		
		sPublish_sv = (ScrollView) findViewById(R.id.sPublish_sv);
		selection_pb_img = (ImageView) findViewById(R.id.selection_pb_img);
		selection_pb_title = (TextView) findViewById(R.id.selection_pb_title);
		selection_pb_address = (TextView) findViewById(R.id.selection_pb_address);
		selection_pb_iscartext = (TextView) findViewById(R.id.selection_pb_iscartext);
		selection_pb_iscar = (LinearLayout) findViewById(R.id.selection_pb_iscar);
		selection_pb_nocar = (LinearLayout) findViewById(R.id.selection_pb_nocar);
		selection_pb_chargemode = (LinearLayout) findViewById(R.id.selection_pb_chargemode);
		
		selection_pb_return = (TextView) findViewById(R.id.selection_pb_return);	
		
		listView=(MyListView) findViewById(R.id.selection_pb_carlist);
		
		selection_pb_people = (EditText) findViewById(R.id.selection_pb_people);
		selection_pb_people_unit = (TextView) findViewById(R.id.selection_pb_people_unit);
		selection_pb_cbpeople = (CheckBox) findViewById(R.id.selection_pb_cbpeople);
		selection_pb_cbnumber = (CheckBox) findViewById(R.id.selection_pb_cbnumber);
		selection_pb_unit = (TextView) findViewById(R.id.selection_pb_unit);
		
		selection_pb_price = (EditText) findViewById(R.id.selection_pb_price);
		selection_pb_reference = (TextView) findViewById(R.id.selection_pb_reference);
		
		selection_pb_datelayout =  (LinearLayout) findViewById(R.id.selection_pb_datelayout);
		selection_pb_date = (TextView) findViewById(R.id.selection_pb_date);
		selection_pb_tixing = (ContainsEmojiEditText) findViewById(R.id.selection_pb_tixing);
		
		selection_pb_submit = (TextView) findViewById(R.id.selection_pb_submit);
		
		
		selection_pb_return.setOnClickListener(this);
		selection_pb_datelayout.setOnClickListener(this);
		// Each of the three editable fields re-runs refreshSubmitButton after every change,
		// keeping the button state in step with typing.
		selection_pb_people.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				refreshSubmitButton();
			}
		});
		selection_pb_price.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				refreshSubmitButton();
			}
		});
		selection_pb_tixing.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				refreshSubmitButton();
			}
		});
		
		// The two boxes act as an exclusive pair: only the checking event does work, setting the
		// unit text and chargeLogo and unticking the partner, whose own listener then gets false
		// and does nothing.
		selection_pb_cbpeople.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				if(isChecked){
					selection_pb_cbnumber.setChecked(false);
					selection_pb_unit.setText("元/人");
					chargeLogo="p";
					refreshSubmitButton();
				}
			}
		});
		selection_pb_cbnumber.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				if(isChecked){
					selection_pb_cbpeople.setChecked(false);
					selection_pb_unit.setText("元/次");
					chargeLogo = "t";
					refreshSubmitButton();
				}
			}
		});
		
		// The listener is registered before the request so the reply reaches OnMessageResponse.
		model = new SelectionGosModel(this);
		model.addResponseListener(this);
		model.getApplyLine(lineId, serviceId);
	}
	
	/**
	 * Acts only when the shared response code is "1", and tells the two requests apart by the
	 * ending of the url.
	 */
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		if (model.responsePublic.res_code.equals("1")) {
			if(url.endsWith(ProtocolConst.APPLYLINE)){//申请线路师傅详情	
				setData();
			}
			if(url.endsWith(ProtocolConst.APPLYLINESERVIE)){//申请提交师傅详情
				finish();
				overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}
		}
	}

	/**
	 * Runs after a successful fetch and is the point where the scroll area first becomes visible.
	 */
	@SuppressWarnings("unchecked")
	private void setData() {
		sPublish_sv.setVisibility(View.VISIBLE);
		// covers is turned into a list and its first entry is loaded as the header image, cached
		// on disk with a default shown while loading.
		List<String > imageUrl = VerifyUtil.stringToList(model.applyline.lineTemplate.covers);
		Glide.with(this).load(imageUrl.get(0)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image_c).into(selection_pb_img);

		//线路标题
		selection_pb_title.setText(model.applyline.lineTemplate.name);
		//线路所在城市
		selection_pb_address.setText(model.applyline.lineTemplate.areaCity);
		
		
		// For example a reference price of 200 for up to 4 people shows "参考价:200(最多4人)".
		selection_pb_reference.setText("参考价:"+model.applyline.lineTemplate.referencePrice+"(最多"+model.applyline.lineTemplate.referencePerson+"人)");
		
		if("edit".equals(from)){
			carPositionId = model.applyline.service.carId;
			if(!TextUtils.isEmpty(model.applyline.service.recievePerson)){
				// Car lines keep the count on the label with a "人" suffix, such as "3" becoming
				// "3人", which refreshSubmitButton strips off again.
				if("1".equals(model.applyline.lineTemplate.isNeedCar)){
					selection_pb_people_unit.setText(model.applyline.service.recievePerson+"人");
				}else{
					selection_pb_people.setText(model.applyline.service.recievePerson);
				}	
			}
			// setChecked fires the checkbox listeners, which also set the unit text; a value other
			// than "p" or "t" leaves both boxes unticked.
			chargeLogo = model.applyline.service.chargeLogo;
			if("p".equals(chargeLogo)){
				selection_pb_cbpeople.setChecked(true);
				selection_pb_cbnumber.setChecked(false);
			}else  if("t".equals(chargeLogo)){
				selection_pb_cbpeople.setChecked(false);
				selection_pb_cbnumber.setChecked(true);
			}
			selection_pb_price.setText(model.applyline.service.price);
			serviceDateType  = model.applyline.service.serviceDateType;
			serviceDateTypeDesc = model.applyline.service.serviceDateTypeDesc;
			// For the custom type, only stored days from today onward are kept in date; if today
			// is the 10th of a month, the 9th of that month is dropped while the 10th and any
			// later month or year are kept.
			if("5".equals(serviceDateType)){
				customDate = model.applyline.service.customDate;
				if(!TextUtils.isEmpty(customDate)){
					try {
						List<String> serviceDate =  Arrays.asList(customDate.split("\\,"));
						Calendar calendar = Calendar.getInstance();
						int  year = calendar.get(Calendar.YEAR);
						// Calendar.MONTH counts from zero, so one is added here and to cmonth
						// below before comparing.
						int  month = calendar.get(Calendar.MONTH) + 1;
						int  day = calendar.get(Calendar.DATE);
						for (int i = 0; i < serviceDate.size(); i++) {
							Calendar cdate = Calendar.getInstance(); //获得一个日历实例
							cdate.setTime((DateUtils.ConverToDate(serviceDate.get(i))));
							int  cyear = cdate.get(Calendar.YEAR);
							int  cmonth = cdate.get(Calendar.MONTH);
							int  cday = cdate.get(Calendar.DATE);
							if(cyear > year){
								date.add(DateUtils.ConverToDate(serviceDate.get(i)));
							}else if(cyear == year){
								if(cmonth+1 > month){
									date.add(DateUtils.ConverToDate(serviceDate.get(i)));
								}else if((cmonth+1) == month){
									if(cday >= day){
										date.add(DateUtils.ConverToDate(serviceDate.get(i)));
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// With no remaining day the label returns to the placeholder, which blocks
					// submit until a new choice; otherwise the label shows the full stored string,
					// including any past days.
					if(date.size()==0){
						selection_pb_date.setText("请选择");
					}else{
						selection_pb_date.setText(model.applyline.service.customDate);
					}
				}
			}else{
				selection_pb_date.setText(model.applyline.service.serviceDateTypeDesc);	
			}
			selection_pb_tixing.setText(model.applyline.service.localNotice);		
			// Run once after prefilling so the button matches the loaded values without waiting
			// for an edit.
			refreshSubmitButton();
		}
		
		// Car lines with no cars show only the no-car notice; car lines with cars show the car
		// list, hide the typed count and the charge mode; no-car lines show the typed count and
		// charge mode.
		if("1".equals(model.applyline.lineTemplate.isNeedCar)){
			selection_pb_iscartext.setVisibility(View.VISIBLE);
			if(model.applyline.carList.size()==0){
				selection_pb_nocar.setVisibility(View.VISIBLE);
				selection_pb_iscar.setVisibility(View.GONE);
			}else{		
				selection_pb_nocar.setVisibility(View.GONE);
				selection_pb_iscar.setVisibility(View.VISIBLE);
				selection_pb_people.setVisibility(View.GONE);
				// Set again here because this branch runs for new applications too, where the
				// label starts as "--".
				if("edit".equals(from)&&!TextUtils.isEmpty(model.applyline.service.recievePerson)){
					selection_pb_people_unit.setText(model.applyline.service.recievePerson+"人");
				}else{
					selection_pb_people_unit.setText("--");
				}
				
				selection_pb_chargemode.setVisibility(View.GONE);
				if(adapter == null){
					// The adapter gets the label itself, and refreshSubmitButton reads the person
					// count back from that label on car lines.
					adapter = new SelectionPublishAdapter(this, model.applyline.carList,carPositionId,selection_pb_people_unit); 
					listView.setAdapter(adapter);
				}else{
					// Later replies swap the list in place instead of building a new adapter.
					adapter.carList = model.applyline.carList;
					adapter.notifyDataSetChanged();
				}
				
			}
			
		}else{
			selection_pb_iscartext.setVisibility(View.GONE);
			selection_pb_nocar.setVisibility(View.GONE);
			selection_pb_iscar.setVisibility(View.VISIBLE);
			selection_pb_chargemode.setVisibility(View.VISIBLE);
		}
		
	}
	
	@Override
	public void onClick(View v) {
		// Both back views close the keyboard first and leave with the same transition as the
		// hardware back key.
		switch (v.getId()) {
		case R.id.top_view_back:
		case R.id.selection_pb_return://返回按钮
			CloseKeyBoard();
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.selection_pb_datelayout://发布时间选择
			CloseKeyBoard();
			dataDialog();
			break;
		case R.id.selection_pb_submit://提交申请
			CloseKeyBoard();
			// Sends the snapshot fields from the last refresh plus the static carPositionId; the
			// screen closes only when the APPLYLINESERVIE reply reports success.
			model.applyLine(lineId, serviceId, carPositionId, recievePerson, price, serviceDateType, customDate, localNotice, chargeLogo);
			break;	
		default:
			break;
		}

	}

	/**
	 * 发布时间弹框
	 */
	 public void dataDialog(){
			// The dialog is shown before its window is adjusted and given the custom layout;
			// clearing FLAG_ALT_FOCUSABLE_IM lets the window take keyboard input.
			dtDialog = new AlertDialog.Builder(this).create();
			dtDialog.show();
			Window window = dtDialog.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.alpha = 1.0f;
			lp.dimAmount = 0.8f;
			window.setAttributes(lp);
			window.setGravity(Gravity.BOTTOM);
			View view  = LayoutInflater.from(this).inflate(R.layout.dialog_choosedate, null);//加载自定义布局
			window.setContentView(view);
			//每天营业
			TextView everyday = (TextView) view.findViewById(R.id.everyday);
			// Each of the four fixed options works the same way: set its type code and label,
			// clear customDate so no stale custom days are sent, refresh the button and close the
			// dialog.
			everyday.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					serviceDateType = "1";
					selection_pb_date.setText("每天");
					customDate = "";
					refreshSubmitButton();
					dtDialog.dismiss();
				}
			});
	       //法定工作日(跳过节假日)
			TextView workday = (TextView) view.findViewById(R.id.workday);
			
			workday.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					serviceDateType = "2";
					selection_pb_date.setText("法定工作日(跳过节假日)");
					customDate = "";
					refreshSubmitButton();
					dtDialog.dismiss();
				}
			});
			//法定节假日(跳过工作日)
			TextView holiday = (TextView) view.findViewById(R.id.holiday);
			holiday.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					serviceDateType = "3";
					selection_pb_date.setText("法定节假日(跳过工作日)");
					customDate = "";
					refreshSubmitButton();
					dtDialog.dismiss();
				}
			});
			//周一至周五营业
			TextView monday_to_friday = (TextView) view.findViewById(R.id.monday_to_friday);
			monday_to_friday.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					serviceDateType = "4";
					selection_pb_date.setText("周一至周五");
					customDate = "";
					refreshSubmitButton();
					dtDialog.dismiss();
				}
			});
			//自定义日期
			TextView defined = (TextView) view.findViewById(R.id.defined);
			// Opens the calendar with request code 200, which onActivityResult checks before
			// reading the chosen days.
			defined.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The type is set to custom only once dates are confirmed; if the calendar
					// returns without a result, the type and customDate keep their old values.
					
					Intent intent = new Intent(SelectionPublishActivity.this,CalendarTeseActivity.class);
					// date can be null after a calendar result without a list, so the extra is
					// added only when a list exists.
					if(date != null ){
						intent.putExtra("date", date);
					}
					startActivityForResult(intent,200);
					overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
					dtDialog.dismiss();
				}
			});
			// Touching outside does not close it, so the sheet stays until an option is picked or
			// it is cancelled another way.
			dtDialog.setCanceledOnTouchOutside(false);
	    }
	 
	 @SuppressWarnings("unchecked")
	 @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Only result code 2 for request 200 is handled.
			if(resultCode==2 && requestCode==200){
				date = (ArrayList<Date>) data.getSerializableExtra("date");
				customDate = "";
				
				// Joins the days with commas, for example three days give "d1,d2,d3" in
				// DateUtils.dateToString form; an empty or missing list leaves customDate empty
				// but keeps the type and label.
				if(date != null && date.size() !=0){
					for (int i = 0; i < date.size(); i++) {
						if(i==0){
							customDate += DateUtils.dateToString(date.get(i));
						}else{
							customDate += ","+DateUtils.dateToString(date.get(i));
						}
					}
					// The text watcher is not on this field, so the submit button is refreshed
					// here after picking custom dates.
					serviceDateType = "5";
					selection_pb_date.setText(customDate);
					refreshSubmitButton();
				}
			}
		}
	 
   /**
    * 关闭键盘
    */
	public void CloseKeyBoard(){
		selection_pb_people.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(selection_pb_people.getWindowToken(), 0);
	}
	 
	/**
     * 返回键触发
     */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
		// Back closes the screen with the custom transition. Other keys go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Unlike the on-screen back views, this path leaves without calling CloseKeyBoard.
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Emptied so the next instance of this screen does not start with this one's car choice.
		carPositionId = "";
	}
}
