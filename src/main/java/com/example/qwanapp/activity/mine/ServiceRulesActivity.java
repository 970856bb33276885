/*
 * Lists the service rules. Each row opens one static page from the server in UrlWebActivity, and
 * the header's customer-service icon places a phone call. onCreate builds the base address from
 * the server_url string resource, so every row's click only appends its page path. onClick routes
 * by view id. Rule rows pass a page address and a title as extras, the back arrow finishes the
 * screen, and the service icon checks the CALL_PHONE runtime permission before CallPhone starts
 * the call.
 */
package com.example.qwanapp.activity.mine;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.UrlWebActivity;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.view.ToastView;

/**
 *服务规则
 * 
 */
public class ServiceRulesActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView top_view_title;

	/**
	 * top_view_kefu is the customer-service icon; it is the only path in this screen to CallPhone.
	 */
	private ImageView top_view_back, top_view_kefu;// 客服

	private LinearLayout rules_cjwt;// 常见问题
	private LinearLayout rules_yhfwxy;// 用户服务协议
	private LinearLayout rules_mzsm;// 免责声明
	private LinearLayout rules_yszc;// 隐私政策
	private LinearLayout rules_sxsygz;// 私信使用规则
	private LinearLayout rules_ddrtbgz;// 当地人特别规则
	private LinearLayout rules_xxshgz;// 信息审核规则
	private LinearLayout rules_pfbzgz;// 赔付保障规则
	private LinearLayout rules_ssgz;// 违规处罚与申诉规则

	/**
	 * This is the base address for every rule page: the server_url resource followed by
	 * "service/". It is set in onCreate, before any row can be clicked.
	 */
	private String URI;
	/**
	 * The request code is passed to requestPermissions, and Android returns it in the permission
	 * result callback so the request can be matched.
	 */
	private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rules);
		URI = getString(R.string.server_url) + "service/";
		init();
	}

	private void init() {
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		top_view_kefu = (ImageView) findViewById(R.id.top_view_kefu);
		// The icon is made visible and given this listener here, which makes the call action
		// reachable from the header.
		top_view_kefu.setVisibility(View.VISIBLE);
		top_view_kefu.setOnClickListener(this);
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("服务规则");
		rules_cjwt = (LinearLayout) findViewById(R.id.rules_cjwt);
		rules_yhfwxy = (LinearLayout) findViewById(R.id.rules_yhfwxy);
		rules_mzsm = (LinearLayout) findViewById(R.id.rules_mzsm);
		rules_yszc = (LinearLayout) findViewById(R.id.rules_yszc);
		rules_sxsygz = (LinearLayout) findViewById(R.id.rules_sxsygz);
		rules_ddrtbgz = (LinearLayout) findViewById(R.id.rules_ddrtbgz);
		rules_xxshgz = (LinearLayout) findViewById(R.id.rules_xxshgz);
		rules_pfbzgz = (LinearLayout) findViewById(R.id.rules_pfbzgz);
		rules_ssgz = (LinearLayout) findViewById(R.id.rules_ssgz);
		rules_cjwt.setOnClickListener(this);
		rules_yhfwxy.setOnClickListener(this);
		rules_mzsm.setOnClickListener(this);
		rules_yszc.setOnClickListener(this);
		rules_sxsygz.setOnClickListener(this);
		rules_ddrtbgz.setOnClickListener(this);
		rules_xxshgz.setOnClickListener(this);
		rules_pfbzgz.setOnClickListener(this);
		rules_ssgz.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// intent is declared once and shared; each page branch builds its own before starting it.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.top_view_back:
			this.finish();
			this.overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.rules_cjwt:
			// Every rule branch has this shape: the full page address goes under "weburl" and the
			// header text under "webtitle". For example, the common-questions row sends URI +
			// "static/html/question.html".
			intent = new Intent(this, UrlWebActivity.class);
			intent.putExtra("weburl", URI + "static/html/question.html");
			intent.putExtra("webtitle", "常见问题");
			startActivity(intent);
			this.overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.rules_yhfwxy:
			intent = new Intent(this, UrlWebActivity.class);
			intent.putExtra("weburl", URI + "static/html/serviceAgreement.html");
			intent.putExtra("webtitle", "用户服务协议");
			startActivity(intent);
			this.overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.rules_mzsm:
			intent = new Intent(this, UrlWebActivity.class);
			intent.putExtra("weburl", URI + "static/html/disclaimer.html");
			intent.putExtra("webtitle", "免责声明");
			startActivity(intent);
			this.overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.rules_yszc:
			intent = new Intent(this, UrlWebActivity.class);
			intent.putExtra("weburl", URI + "static/html/privacyPolicy.html");
			intent.putExtra("webtitle", "隐私政策");
			startActivity(intent);
			this.overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.rules_sxsygz:
			intent = new Intent(this, UrlWebActivity.class);
			intent.putExtra("weburl", URI + "static/html/privateRule.html");
			intent.putExtra("webtitle", "私信使用规则");
			startActivity(intent);
			this.overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.rules_ddrtbgz:
			intent = new Intent(this, UrlWebActivity.class);
			intent.putExtra("weburl",URI + "static/html/serviceProtocol.html");
			intent.putExtra("webtitle", "当地人特别规则");
			startActivity(intent);
			this.overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.rules_xxshgz:
			intent = new Intent(this, UrlWebActivity.class);
			intent.putExtra("weburl", URI + "static/html/infoRule.html");
			intent.putExtra("webtitle", "信息审核规则");
			startActivity(intent);
			this.overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.rules_pfbzgz:
			intent = new Intent(this, UrlWebActivity.class);
			intent.putExtra("weburl", URI + "static/html/CPRule.html");
			intent.putExtra("webtitle", "赔付保障规则");
			startActivity(intent);
			this.overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.rules_ssgz:
			intent = new Intent(this, UrlWebActivity.class);
			intent.putExtra("weburl", URI + "static/html/appearRule.html");
			intent.putExtra("webtitle", "用户违规处罚与申诉规则");
			startActivity(intent);
			this.overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.top_view_kefu:
			// There are three outcomes. If the permission is already granted, the call is placed
			// at once. If Android says a rationale should be shown, a toast appears and the app
			// settings open. Otherwise the system permission dialog is requested.
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
				// 没有授权
				if (ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.CALL_PHONE)) {
					ToastView toast = new ToastView(this, "请授权");
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					// The app's own details page in system settings is targeted with a "package"
					// URI, so the user can grant the permission there by hand.
					Intent i = new Intent(
							Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					Uri uri = Uri.fromParts("package", getPackageName(), null);
					i.setData(uri);
					startActivity(i);
				} else {
					// 申请拨打电话权限
					ActivityCompat.requestPermissions(this,
							new String[] { Manifest.permission.CALL_PHONE },
							MY_PERMISSIONS_REQUEST_CALL_PHONE);
				}
			} else {// 已经授权，直接拨打
				CallPhone("400-555-0100");
			}
			break;
		}
	}

	private void CallPhone(String number) {
		// A null or empty number only produces a toast, and no activity is started.
		if (TextUtils.isEmpty(number)) {
			ToastView toast = new ToastView(this, "号码不能为空");
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			Intent intent = new Intent();
			// ACTION_CALL places the call directly instead of opening the dialer, which is why
			// onClick checks the CALL_PHONE permission before reaching here.
			intent.setAction(Intent.ACTION_CALL);
			Uri data = Uri.parse("tel:" + number);
			intent.setData(data);
			startActivity(intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key leaves with the same finish and slide transition as the header's back
		// arrow, and reports the key as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			this.overridePendingTransition(R.anim.change_in, R.anim.change_out);
			return true;
		}
		// Acts on back; other keys go to the default handling.
		return super.onKeyDown(keyCode, event);
	}
}
