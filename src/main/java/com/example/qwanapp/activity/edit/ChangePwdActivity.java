/*
 * Validation happens here before any request is sent. The server reply then decides whether the
 * screen closes, and a failed reply leaves the fields in place for another try.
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
import com.example.qwanapp.model.FindPwdModel;
import com.example.qwanapp.pb.ProtocolConst;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码：原密码、新密码、确认密码提交给 FindPwdModel.ChangePwd，成功后关闭
 */
public class ChangePwdActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {

	private TextView top_view_title;
	private ImageView top_view_back;
	private EditText oldPwd, newPwd, confirmPwd;
	private FindPwdModel model;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("修改密码");
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		oldPwd = (EditText) findViewById(R.id.changepwd_old);
		newPwd = (EditText) findViewById(R.id.changepwd_new);
		confirmPwd = (EditText) findViewById(R.id.changepwd_confirm);
		findViewById(R.id.changepwd_submit).setOnClickListener(this);
		model = new FindPwdModel(this);
		// The listener is registered before ChangePwd can be called, so the reply is never missed.
		model.addResponseListener(this);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// 提示由 model 显示，成功时关闭
		if (model.responsePublic.res_code.equals("1") && url.endsWith(ProtocolConst.MODIFYPWD)) {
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
		case R.id.changepwd_submit:
			String o = oldPwd.getText().toString().trim();
			String n = newPwd.getText().toString().trim();
			String c = confirmPwd.getText().toString().trim();
			// The checks run in order and stop at the first failure: empty old password, then a
			// new password shorter than 6, then a confirmation mismatch.
			if (TextUtils.isEmpty(o)) {
				toast("请输入原密码");
			} else if (n.length() < 6) {
				toast("密码长度最少6位");
			} else if (!n.equals(c)) {
				toast("两次输入的密码不一致");
			} else {
				// The confirmation is sent as well, although it already equals n.
				model.ChangePwd(o, n, c);
			}
			break;
		}
	}

	/**
	 * Centered short toast used for every local validation message.
	 */
	private void toast(String text) {
		ToastView toast = new ToastView(this, text);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
