/*
 * Feedback form in which only the content is required; the contact may be empty. The screen closes
 * itself only when a USEROPINION reply has res_code "1", so a failed submission keeps the text for
 * another try.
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
 * 意见反馈：内容和联系方式提交给 FindPwdModel.userOpinion，成功后关闭
 */
public class IdeaActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {

	private TextView top_view_title, top_view_true;
	private ImageView top_view_back;
	private EditText idea_content, idea_contact;
	private FindPwdModel model;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_idea);
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("意见反馈");
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		top_view_true = (TextView) findViewById(R.id.top_view_true);
		top_view_true.setText("提交");
		top_view_true.setVisibility(View.VISIBLE);
		// The title bar's right-hand text is reused as the submit button.
		top_view_true.setOnClickListener(this);
		idea_content = (EditText) findViewById(R.id.idea_content);
		idea_contact = (EditText) findViewById(R.id.idea_contact);
		model = new FindPwdModel(this);
		// Registered before any submission so the reply reaches OnMessageResponse.
		model.addResponseListener(this);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// 提示由 model 显示，成功时关闭
		if (model.responsePublic.res_code.equals("1") && url.endsWith(ProtocolConst.USEROPINION)) {
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			// The title-bar back button closes the screen without sending anything.
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.top_view_true:
			String content = idea_content.getText().toString().trim();
			// Because of the trim above, whitespace-only content counts as empty.
			if (TextUtils.isEmpty(content)) {
				ToastView toast = new ToastView(this, "请输入您的意见或建议");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				// The contact is trimmed and sent even when it is empty.
				model.userOpinion(content, idea_contact.getText().toString().trim());
			}
			break;
		}
	}
}
