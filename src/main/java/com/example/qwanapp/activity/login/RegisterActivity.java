/*
 * Runs the phone-number sign-up screen: the user requests an SMS code, enters the code and a
 * password, and submits. Every model reports to the one OnMessageResponse callback, which tells
 * replies apart by URL suffix and moves a chain forward: server registration, then chat account
 * registration, then server login, then EMClient login, then a profile fetch. Only the last reply
 * finishes the screen, with result 2. A number that is already registered instead opens a dialog
 * that can finish with result 3. The fields mName and mPwd carry the submitted values across these
 * asynchronous steps.
 */
package com.example.qwanapp.activity.login;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.UrlWebActivity;
import com.example.qwanapp.model.CodeModel;
import com.example.qwanapp.model.EaseModel;
import com.example.qwanapp.model.LoginModel;
import com.example.qwanapp.model.RegisterModel;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.TimeCount;
import com.example.qwanapp.pb.VerifyUtil;
import com.external.androidquery.callback.AjaxStatus;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements OnClickListener,BusinessResponse{
	private TextView top_view_title;
	private ImageView top_view_back;
	private TextView top_view_true;
	
	private EditText username;
	private EditText code;
	private EditText password;
	private Button reg;
	private TextView getcode;
	private ImageView reg_see;
	/**
	 * True while the password is shown as plain text; the reg_see click flips it together with the
	 * field's transformation and icon.
	 */
	private boolean see = false;
	private TextView reg_fuwu;
	private CheckBox reg_cb;
	
	private RegisterModel registerModel;
	private CodeModel codeModel;
	private EaseModel easeModel;
	private LoginModel loginModel;
	
	/**
	 * Read from the launching intent and used only by the top-right login button to choose between
	 * finishing and opening LoginActivity.
	 */
	private String from;
	 
	/**
	 * A 60-second countdown ticking every second, bound to getcode; it is started only after a
	 * code request succeeds.
	 */
	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		init();
	}
	
	private void init(){
		from = getIntent().getStringExtra("from");
		
		top_view_title = (TextView)findViewById(R.id.top_view_title);
		top_view_title.setText("注册");
		
		top_view_back = (ImageView)findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		
		top_view_true = (TextView)findViewById(R.id.top_view_true);
		top_view_true.setVisibility(View.VISIBLE);
		top_view_true.setOnClickListener(this);
		top_view_true.setText("登录");
		
		username = (EditText)findViewById(R.id.reg_username);
		code = (EditText)findViewById(R.id.reg_code);
		password = (EditText)findViewById(R.id.reg_password);
		
		reg = (Button)findViewById(R.id.reg);
		reg.setOnClickListener(this);
		
		getcode = (TextView)findViewById(R.id.reg_getcode);
		getcode.setOnClickListener(this);
		
		reg_see = (ImageView)findViewById(R.id.reg_see);
		reg_see.setOnClickListener(this);
		
		reg_fuwu = (TextView)findViewById(R.id.reg_fuwu);
		reg_fuwu.setOnClickListener(this);
		
		reg_cb = (CheckBox)findViewById(R.id.reg_cb);
		// The agreement box starts checked, so submission is blocked on it only if the user
		// unticks it.
		reg_cb.setChecked(true);
		
		// With the minimum-length check in onClick, a password must be 6 to 18 characters; the
		// code field accepts at most 6.
		password.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
		code.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
		
		time = new TimeCount(60000, 1000, getcode, RegisterActivity.this); 
		
		// All four models report to this activity, so OnMessageResponse must tell their replies
		// apart by URL.
		registerModel = new RegisterModel(this);
		registerModel.addResponseListener(this);
		codeModel = new CodeModel(this);
		codeModel.addResponseListener(this);
		easeModel = new EaseModel(this);
		easeModel.addResponseListener(this);
		loginModel = new LoginModel(this);
		loginModel.addResponseListener(this);
	}
	
	/**
	 * Held as a field so the dialog's button listeners can dismiss it.
	 */
	AlertDialog pubDialog;

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// 103: the phone number is already registered, offer to log in instead
		if(codeModel.responsePublic.res_code.equals("103") && url.endsWith(ProtocolConst.GETREGCODE)){
			CloseKeyBoard();
			tologinDialog();
		}
		if(registerModel.responsePublic.res_code.equals("1")){
			if(url.endsWith(ProtocolConst.REGISTER)){
				// The server account exists, so the next step registers the chat account for the
				// returned userId.
				registerModel.registerEase(registerModel.userId);
			}
			if(url.endsWith(ProtocolConst.REGISTEREASE)){
				// Logs in with the values captured at submit time, so edits made to the fields
				// since then have no effect.
				loginModel.login("0", mName, mPwd);
			}
		}
		if(codeModel.responsePublic.res_code.equals("1") && url.endsWith(ProtocolConst.GETREGCODE)){
			// Disabling getcode during the countdown stops a second code request while the first
			// is still fresh.
			time.start();
			getcode.setClickable(false);
		}
		
		if(loginModel.responsePublic.res_code.equals("1") && url.endsWith(ProtocolConst.LOGIN)){
			CloseKeyBoard();
			// Server login succeeded, so the chain continues with the chat-service login.
			login();
		}
		
		if(easeModel.responsePublic.res_code.equals("1") && url.endsWith(ProtocolConst.GETUSER)){
			new Thread() {
				@Override
				public void run() {
					// Runs on a background thread so the activity can finish at once without
					// waiting for the nickname update.
					EMClient.getInstance().updateCurrentUserNick(easeModel.nickName);
				}
			}.start();
			
			// Result code 2 tells the caller that registration and both logins completed.
			setResult(2, null);
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
		}
	}
	
	/**
	 * A snapshot of the form taken when reg is clicked and reused later in the chain.
	 */
	String mName,mCode,mPwd;
	
	public void login(){
		
		
			// The chat login uses the server-issued registerModel.userId as the account name.
			// onError and onProgress do nothing, so a failure here ends the chain with no message
			// and the screen stays open.
			EMClient.getInstance().login(registerModel.userId, "123456", new EMCallBack() {

				@Override
				public void onError(int errorCode, String errorMessage) {
				}

				@Override
				public void onProgress(int progress, String progressStatus) {
				}

				@Override
				public void onSuccess() {
					EMClient.getInstance().groupManager().loadAllGroups();
					EMClient.getInstance().chatManager().loadAllConversations();
					// The GETUSER reply to this request is what finally closes the screen in
					// OnMessageResponse.
					easeModel.getUser("");
				}
			});
		
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			CloseKeyBoard();
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.reg_getcode:
			String phone = username.getText().toString().trim();
			// The number is checked before any request; an invalid one only shows a toast.
			if(VerifyUtil.isMobileNO(phone)){
				codeModel.getRegisterCode(phone);
			}else{
				ToastView toast = new ToastView(RegisterActivity.this, "请输入正确的手机号码");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			break;
		case R.id.reg_see:
			if (see) {
				password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                Editable etable = password.getText();
                // Moving the caret to the end after each swap lets typing continue after the last
                // character.
                Selection.setSelection(etable, etable.length());
                
				reg_see.setImageResource(R.drawable.notsee);
				see = false;
			}else{
				 	password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
	                Editable etable = password.getText();
	                Selection.setSelection(etable, etable.length());
					reg_see.setImageResource(R.drawable.ysee);
					see = true;
			}
			break;
		case R.id.reg_fuwu:
			Intent intent = new Intent(RegisterActivity.this, UrlWebActivity.class);
			// The agreement page address is the server_url string resource plus a fixed path.
			intent.putExtra("weburl", getString(R.string.server_url) + "web/static/html/instruction.html");
			intent.putExtra("webtitle","用户协议");
			startActivity(intent);
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.reg:
			mName = username.getText().toString().trim();
			mCode = code.getText().toString().trim();
			mPwd = password.getText().toString().trim();
			// The checks run in order and only the first failure shows a toast. For example, with
			// every field filled, a valid phone and the password "abc12" (5 characters), the
			// length check stops the submit. register is sent only when every check passes.
			if(TextUtils.isEmpty(mName)){
				ToastView toast = new ToastView(RegisterActivity.this, "请输入手机号码");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}else if(TextUtils.isEmpty(mCode)){
				ToastView toast = new ToastView(RegisterActivity.this, "请输入验证码");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}else if(TextUtils.isEmpty(mPwd)){
				ToastView toast = new ToastView(RegisterActivity.this, "请输入密码");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}else if(!VerifyUtil.isMobileNO(mName)){
				ToastView toast = new ToastView(RegisterActivity.this, "请输入正确的手机号码");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}else if(mPwd.length() < 6){
				ToastView toast = new ToastView(RegisterActivity.this, "密码长度最少6位");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}else if(!reg_cb.isChecked()){
				ToastView toast = new ToastView(RegisterActivity.this, "请先同意《用户服务协议》");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}else{
				registerModel.register(mName, mPwd, mCode);
			}
			break;
		case R.id.top_view_true:
			CloseKeyBoard();
			// When opened from the login screen, finishing goes back to it; otherwise
			// LoginActivity is started and tagged with "register".
			if("login".equals(from)){
				finish();
				overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}else{
				Intent intent1 = new Intent(RegisterActivity.this, LoginActivity.class);
				intent1.putExtra("from", "register");
				startActivity(intent1);
				overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}
			break;
		default:
			break;
		}
	}
	
	public void register() {
		new Thread(new Runnable() {
			public void run() {
				try {
					EMClient.getInstance().createAccount(username.getText().toString().trim(), password.getText().toString().trim());
					Log.e("MainActivity", "注册成功");
				} catch (final HyphenateException e) {
					e.printStackTrace();
					Log.e("MainActivity", "注册失败");
				}
			}
		}).start();
	}
	
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
			// The back key acts like the top back button; returning true consumes the event so the
			// default handling does not also run.
			if(keyCode == KeyEvent.KEYCODE_BACK){
				CloseKeyBoard();
				this.finish();
				overridePendingTransition(R.anim.change_in, R.anim.change_out);
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
	 
	 public void CloseKeyBoard()
		{
			username.clearFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// The username field's token works here because any view in the activity window
			// identifies that window.
			imm.hideSoftInputFromWindow(username.getWindowToken(), 0);
		}
	 
	 public void tologinDialog(){
			pubDialog = new AlertDialog.Builder(RegisterActivity.this).create();
			pubDialog.show();
			Window window = pubDialog.getWindow();
			// Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog window interact with the soft
			// keyboard.
			window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.alpha = 1.0f;
			lp.dimAmount = 0.8f;
			window.setAttributes(lp);
			window.setGravity(Gravity.CENTER);
			View view = LayoutInflater.from(RegisterActivity.this).inflate(R.layout.dialog_layout, null);
			// Setting the content after show() replaces the builder's empty dialog body with
			// dialog_layout.
			window.setContentView(view);
			
			TextView dialog_title = (TextView)view.findViewById(R.id.dialog_title);
			TextView dialog_message = (TextView)view.findViewById(R.id.dialog_message);
			TextView yes = (TextView)view.findViewById(R.id.yes);
			TextView no = (TextView) view.findViewById(R.id.no);
			
			dialog_title.setText("提示");
			dialog_message.setText("该手机号码已注册"+"\n" + "验证手机号可直接登录");
			// The view with id yes is labelled as cancel and only dismisses; the view with id no
			// carries the go-to-login action.
			yes.setText("取消");
			no.setText("去登录");
			yes.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pubDialog.dismiss();
				}
			});
			no.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pubDialog.dismiss();
					// Result code 3 tells the caller that the user chose to log in with an
					// already-registered number.
					setResult(3, null);
					RegisterActivity.this.finish();
					overridePendingTransition(R.anim.change_in, R.anim.change_out);
				}
			});
			// Touches outside are ignored, so only the two buttons close the dialog.
			pubDialog.setCanceledOnTouchOutside(false);
		}
}
