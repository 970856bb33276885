/*
 * Drives a login screen with two modes, password and SMS code, and chains three network steps
 * before closing. A valid login tap calls LoginModel.login; a successful LOGIN response in
 * OnMessageResponse starts the chat-client login through login(). That login's success callback
 * asks EaseModel for the user, and a successful GETUSER response sets the chat nickname and
 * finishes the activity. The type field, the password box's filters and masking, and the code
 * button's visibility must change together whenever the mode switches. The mode can switch from a
 * tab click or from a register-screen result.
 */
package com.example.qwanapp.activity.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.MyApplication;
import com.example.qwanapp.activity.edit.FindPasswordActivity;
import com.example.qwanapp.fragment.TabsFragment;
import com.example.qwanapp.model.CodeModel;
import com.example.qwanapp.model.EaseModel;
import com.example.qwanapp.model.LoginModel;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.TimeCount;
import com.example.qwanapp.pb.VerifyUtil;
import com.external.androidquery.callback.AjaxStatus;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {
	private TextView phonelogin,userlogin,forgetpwd,quickregister,login_getcode;
	private ImageView phonelogin_jian,userlogin_jian,top_view_back,login_see;
	private EditText username,password;
	private Button login;
	private Button returnlogin;// 退出
	private TimeCount time;
	private FrameLayout topframe;
	/**
	 * True while the password shows as plain text; login_see flips it, and choosing password mode
	 * resets it to false.
	 */
	private boolean see = false;
	/**
	 * "0" means password login and "1" means code login; it is passed first to loginModel.login
	 * and picks which empty-field message is shown.
	 */
	private String type="0";
	/**
	 * Read from the launching intent; only the value "TabsFragment" matters, setting
	 * TabsFragment.loginStatus when the GETUSER step finishes.
	 */
	private String from;
	private SharedPreferences shared;
	private LoginModel loginModel;
	private CodeModel codeModel;
	private EaseModel easeModel;
	private SharedPreferences.Editor editor;
	/**
	 * Chat-client callbacks start short threads that post a text here, and handleMessage shows
	 * msg.obj as a centered toast.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			String result = (String) msg.obj;
			ToastView toastView = new ToastView(LoginActivity.this, result);
			toastView.setGravity(Gravity.CENTER, 0, 0);
			toastView.show();

		}
	};
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		init();
	}
	private void init(){
		from= getIntent().getStringExtra("from");
		shared = getSharedPreferences("oauth_token", 0);
		editor = shared.edit();
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		userlogin_jian = (ImageView) findViewById(R.id.userlogin_jian);
		phonelogin_jian = (ImageView) findViewById(R.id.phonelogin_jian);
		userlogin = (TextView) findViewById(R.id.userlogin);
		phonelogin = (TextView) findViewById(R.id.phonelogin);
		forgetpwd = (TextView) findViewById(R.id.forgetpwd);
		quickregister = (TextView) findViewById(R.id.quickregister);
		login_getcode = (TextView) findViewById(R.id.login_getcode);
		login_see = (ImageView) findViewById(R.id.login_see);
		topframe = (FrameLayout) findViewById(R.id.topframe);
		// Height is width * 343 / 563 in integer math, so a 1126-pixel screen width gives a
		// 686-pixel-high header.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(MyApplication.screenWidth,
				MyApplication.screenWidth * 343 / 563);
		topframe.setLayoutParams(lp);
		top_view_back.setOnClickListener(this);
		userlogin.setOnClickListener(this);
		phonelogin.setOnClickListener(this);
		forgetpwd.setOnClickListener(this);
		quickregister.setOnClickListener(this);
		login_getcode.setOnClickListener(this);
		login_see.setOnClickListener(this);
		username = (EditText) findViewById(R.id.login_username);
		password = (EditText) findViewById(R.id.login_password);
		login = (Button) findViewById(R.id.login);
		returnlogin = (Button) findViewById(R.id.returnlogin);
		login.setOnClickListener(this);
		returnlogin.setOnClickListener(this);
		// Caps the phone field at 11 characters and the password at 18; code mode later swaps the
		// password cap to 6.
		username.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
		password.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
		// Gets the code button itself, so the countdown can drive that view; it is started only
		// after the server accepts a code request.
		time = new TimeCount(60000, 1000, login_getcode,this);
		// Each model registers this activity, so every model response, whatever its URL, arrives
		// in OnMessageResponse.
		loginModel = new LoginModel(this);
		loginModel.addResponseListener(this);
		easeModel= new EaseModel(this);
		easeModel.addResponseListener(this);
		codeModel= new CodeModel(this);
		codeModel.addResponseListener(this);
	}
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {

		// The three checks are independent: each needs its own model's res_code to be "1" and the
		// URL to end with the matching protocol path.
		if (loginModel.responsePublic.res_code.equals("1")&&url.endsWith(ProtocolConst.LOGIN)) {
			CloseKeyBoard();
			login();
		}
		if (codeModel.responsePublic.res_code.equals("1")&&url.endsWith(ProtocolConst.GETLOGCODE)) {
			// Starting the countdown and disabling clicks happen only on a successful GETLOGCODE
			// reply, so a failed request leaves the button usable.
			time.start();
			login_getcode.setClickable(false);
		}
		if(easeModel.responsePublic.res_code.equals("1")&&url.endsWith(ProtocolConst.GETUSER)){
			// The nickname update runs on its own thread and finish() does not wait for it.
			new Thread() {
				public void run() {
					EMClient.getInstance().updateCurrentUserNick(easeModel.nickName);
				};
			}.start();
			if ("TabsFragment".equals(from)) {
				TabsFragment.loginStatus=true;
			}
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
		}

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.top_view_back:
				CloseKeyBoard();
				finish();
				overridePendingTransition(R.anim.change_in, R.anim.change_out);
				break;
			case R.id.userlogin:
				// Entering password mode re-masks the field, restores the 18-character cap and
				// clears any typed code.
				type="0";
				userlogin_jian.setVisibility(View.VISIBLE);
				phonelogin_jian.setVisibility(View.INVISIBLE);
				password.setHint("请输入密码");
				login_getcode.setVisibility(View.GONE);
				password.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
				login_see.setVisibility(View.VISIBLE);
				password.setTransformationMethod(PasswordTransformationMethod.getInstance());
				login_see.setImageResource(R.drawable.notsee);
				see=false;
				password.setText("");
				forgetpwd.setVisibility(View.VISIBLE);
				break;
			case R.id.phonelogin:
				type="1";
				userlogin_jian.setVisibility(View.INVISIBLE);
				phonelogin_jian.setVisibility(View.VISIBLE);
				password.setHint("请输入手机验证码");
				login_getcode.setVisibility(View.VISIBLE);
				// Code mode limits input to 6 characters and shows it unmasked; setText("") clears
				// whatever was typed in the other mode.
				password.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
				login_see.setVisibility(View.GONE);
				password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				password.setText("");
				forgetpwd.setVisibility(View.GONE);
				break;
			case R.id.login_see:
				if(see==true){
					password.setTransformationMethod(PasswordTransformationMethod.getInstance());
					Editable etable = password.getText();
					// Once the display changes, the cursor is placed after the last character.
					Selection.setSelection(etable, etable.length());
					login_see.setImageResource(R.drawable.notsee);
					see=false;
				}else{
					password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					Editable etable = password.getText();
					Selection.setSelection(etable, etable.length());
					login_see.setImageResource(R.drawable.ysee);
					see=true;
				}
				break;
			case R.id.login_getcode:
				String phone = username.getText().toString().trim();
				// The code is requested only for a number that passes VerifyUtil.isMobileNO;
				// otherwise a toast asks for a valid number.
				if (VerifyUtil.isMobileNO(phone)) {
					codeModel.getLoginCode(phone,"0");
				} else {
					ToastView toast = new ToastView(this, "请输入正确的手机号码");
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				break;
			case R.id.login:
				CloseKeyBoard();
				String mobile = username.getText().toString().trim();
				String pw=password.getText().toString().trim();
				// Checks run in order: empty phone, then empty password or code (message chosen by
				// type), then phone format. For example, "138" with "abc" reaches the format check
				// and is rejected there.
				if (TextUtils.isEmpty(mobile)) {
					ToastView toast = new ToastView(this, "请输入手机号码");
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					if (TextUtils.isEmpty(pw)&&"0".equals(type)) {
						ToastView toast = new ToastView(this, "请输入密码");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}else if(TextUtils.isEmpty(pw)&&"1".equals(type)) {
						ToastView toast = new ToastView(this, "请输入验证码");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}else if (!VerifyUtil.isMobileNO(mobile)) {
						ToastView toast = new ToastView(this, "请输入正确的手机号码");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {
						loginModel.login(type, mobile,pw);
					}
				}
				break;
			case R.id.forgetpwd:
				intent = new Intent(LoginActivity.this, FindPasswordActivity.class);
				intent.putExtra("from","login");
				// Request codes 200 and 1 are the ones onActivityResult looks for.
				startActivityForResult(intent,200);
				overridePendingTransition(R.anim.change_in, R.anim.change_out);
				break;
			case R.id.quickregister:
				intent = new Intent(LoginActivity.this, RegisterActivity.class);
				intent.putExtra("from","login");
				startActivityForResult(intent,1);
				overridePendingTransition(R.anim.change_in, R.anim.change_out);
				break;
			case R.id.returnlogin:
				CloseKeyBoard();
				// Only the chat client is logged out here; the stored preferences are left as they
				// are.
				EMClient.getInstance().logout(true);
				System.out.println("退出成功！");
				break;
			default:
				break;
		}
	}
	/**
	 * 接收注册页（requestCode 1）和找回密码页（requestCode 200）的返回值
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// From registration, result 2 opens InterestServicesActivity and closes this screen.
		// Result 3 switches to code mode like the phonelogin tab, but sets a visible-password
		// input type instead of a transformation method.
		if (requestCode == 1) {
			if (resultCode==2) {
				 Intent intent = new Intent(LoginActivity.this, InterestServicesActivity.class);
				 startActivity(intent);
				 overridePendingTransition(R.anim.change_in, R.anim.change_out);
				 finish();
			}
			if (resultCode==3) {
				type="1";
				userlogin_jian.setVisibility(View.INVISIBLE);
				phonelogin_jian.setVisibility(View.VISIBLE);
				password.setHint("请输入手机验证码");
				login_getcode.setVisibility(View.VISIBLE);
				password.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
				login_see.setVisibility(View.GONE);
				password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);// 显示验证码

				password.setText("");
				forgetpwd.setVisibility(View.GONE);
			}
		}
		// 找回密码页返回
		if (200==requestCode&&2==resultCode) {
			CloseKeyBoard();
			TabsFragment.loginToMine=true;
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
		}

	};
	/**
	 * Reads loginModel.userId, so it is called only after a successful LOGIN response has filled
	 * it in.
	 */
	public void login() {
		EMClient.getInstance().login(loginModel.userId, "123456", new EMCallBack() {// 回调
			@Override
			public void onSuccess() {
				new Thread() {
					public void run() {
						Message msg=new Message();
						msg.obj="登录成功";
						handler.sendMessage(msg);
					};
				}.start();
				// Groups and conversations are loaded before getUser, whose GETUSER response is
				// what finally closes the screen.
				EMClient.getInstance().groupManager().loadAllGroups();
				EMClient.getInstance().chatManager().loadAllConversations();
				easeModel.getUser("");
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String message) {
				// Error code 200 first forces a chat logout. Every error then shows the same toast
				// and wipes the "oauth_token" preferences.
				if(code==200){
					EMClient.getInstance().logout(true);
				}
				new Thread() {
					public void run() {
						Message msg=new Message();
						msg.obj="该账号已在别处登录";
						handler.sendMessage(msg);
					};
				}.start();
				editor.putString("userId","");
				editor.putString("oauth_token","");
				editor.putString("account","");
				editor.putString("userType","");

				// SharedPreferences.Editor applies clear() before the puts when committing,
				// whatever the call order. So the four keys end up stored as empty strings, not
				// removed.
				editor.clear();
				editor.commit();
			}
		});
	}
	@Override                //拦截按键，返回键时关闭键盘并退出
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the keyboard and finishes with the same animation as the back arrow;
		// returning true stops default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			CloseKeyBoard();
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 关闭键盘事件
	 */
	public void CloseKeyBoard(){
		username.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		// The username field's window token stands for the whole window, so the keyboard hides
		// whichever field had focus.
		imm.hideSoftInputFromWindow(username.getWindowToken(), 0);
	}
}
