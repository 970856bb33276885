/*
 * Drives a chain of requests through four models that all report to this one listener. A code
 * request starts the countdown. The password reset then triggers a normal login with the same
 * phone and new password, that login triggers the chat login, and chat success triggers the user
 * fetch, whose reply sets the nickname and closes the screen. Each step is recognised by url
 * suffix plus that model's res_code.
 */
package com.example.qwanapp.activity.edit;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.model.CodeModel;
import com.example.qwanapp.model.EaseModel;
import com.example.qwanapp.model.FindPwdModel;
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

/**
 * 找回密码：手机号、短信验证码、新密码重置密码，成功后用新密码登录（含环信），
 * 以结果码2返回登录页（登录页 requestCode 200）。
 */
public class FindPasswordActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {

	private TextView top_view_title, findpwd_getcode;
	private ImageView top_view_back;
	private EditText phone, code, password;
	private TimeCount time;
	private CodeModel codeModel;
	private FindPwdModel findPwdModel;
	private LoginModel loginModel;
	private EaseModel easeModel;
	/**
	 * Set on submit and read when the FUNDPWD reply arrives, so the later login uses exactly what
	 * was submitted.
	 */
	private String mName, mPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("找回密码");
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		phone = (EditText) findViewById(R.id.findpwd_phone);
		code = (EditText) findViewById(R.id.findpwd_code);
		password = (EditText) findViewById(R.id.findpwd_password);
		findpwd_getcode = (TextView) findViewById(R.id.findpwd_getcode);
		findpwd_getcode.setOnClickListener(this);
		findViewById(R.id.findpwd_submit).setOnClickListener(this);
		// Counts down on findpwd_getcode from 60000 ms in 1000 ms ticks; it starts only after the
		// server confirms the code was sent.
		time = new TimeCount(60000, 1000, findpwd_getcode, this);
		codeModel = new CodeModel(this);
		codeModel.addResponseListener(this);
		findPwdModel = new FindPwdModel(this);
		findPwdModel.addResponseListener(this);
		loginModel = new LoginModel(this);
		loginModel.addResponseListener(this);
		easeModel = new EaseModel(this);
		easeModel.addResponseListener(this);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		if (codeModel.responsePublic.res_code.equals("1") && url.endsWith(ProtocolConst.GETLOGCODE)) {
			time.start();
			// The button is disabled right away, so a second code cannot be requested while the
			// countdown runs.
			findpwd_getcode.setClickable(false);
		}
		// FUNDPWD is matched by url alone, so both the success and the failure of the reset are
		// handled.
		if (url.endsWith(ProtocolConst.FUNDPWD)) {
			if (findPwdModel.responsePublic.res_code.equals("1")) {
				// Logs in with the values saved at submit, not with the fields' current text.
				loginModel.login("0", mName, mPwd);
			} else {
				// FindPwdModel 只在成功时提示，失败的原因由本页显示
				toast(findPwdModel.responsePublic.res_msg);
			}
		}
		if (loginModel.responsePublic.res_code.equals("1") && url.endsWith(ProtocolConst.LOGIN)) {
			// The chat account id is the userId taken from the login reply.
			EMClient.getInstance().login(loginModel.userId, "123456", new EMCallBack() {
				@Override
				public void onSuccess() {
					// Groups and conversations are loaded before the user fetch that ends the
					// chain.
					EMClient.getInstance().groupManager().loadAllGroups();
					EMClient.getInstance().chatManager().loadAllConversations();
					easeModel.getUser("");
				}

				@Override
				public void onError(int code, String message) {
					// The toast is posted through runOnUiThread, so it shows even if the chat
					// callback arrives on another thread.
					runOnUiThread(new Runnable() {
						public void run() {
							toast("聊天登录失败，请重新登录");
						}
					});
				}

				@Override
				public void onProgress(int progress, String status) {
				}
			});
		}
		if (easeModel.responsePublic.res_code.equals("1") && url.endsWith(ProtocolConst.GETUSER)) {
			EMClient.getInstance().updateCurrentUserNick(easeModel.nickName);
			// Result code 2 is returned with no intent data.
			setResult(2, null);
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.findpwd_getcode:
			if (VerifyUtil.isMobileNO(phone.getText().toString().trim())) {
				// A code is requested only for a number that VerifyUtil.isMobileNO accepts;
				// otherwise nothing is sent.
				codeModel.getLoginCode(phone.getText().toString().trim(), "0");
			} else {
				toast("请输入正确的手机号码");
			}
			break;
		case R.id.findpwd_submit:
			mName = phone.getText().toString().trim();
			mPwd = password.getText().toString().trim();
			String mCode = code.getText().toString().trim();
			// Validation order is phone format, then a non-empty code, then a new password of at
			// least 6 characters. The first failure shows its toast and nothing is sent.
			if (!VerifyUtil.isMobileNO(mName)) {
				toast("请输入正确的手机号码");
			} else if (TextUtils.isEmpty(mCode)) {
				toast("请输入验证码");
			} else if (mPwd.length() < 6) {
				toast("密码长度最少6位");
			} else {
				findPwdModel.findPwd(mName, mCode, mPwd);
			}
			break;
		}
	}

	private void toast(String text) {
		ToastView toast = new ToastView(this, text);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
