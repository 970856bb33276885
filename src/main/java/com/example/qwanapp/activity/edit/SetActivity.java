/*
 * Settings screen that sends each tapped row to another screen, starts an update check, and signs
 * the user out. Password change is gated: the tap opens FaceRemindActivity with request code 75,
 * and onActivityResult opens ChangePwdActivity only when that screen returns result 2. Sign-out
 * wipes the oauth_token preferences file, deletes a fixed list of cached .dat files under the
 * package folder, logs out of the Hyphenate chat client, resets the JPush alias and tags, and
 * starts MainActivity. The preferences handle and editor are created once in init and used only by
 * sign-out.
 */
package com.example.qwanapp.activity.edit;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.MainActivity;
import com.example.qwanapp.activity.face.FaceRemindActivity;
import com.example.qwanapp.activity.other.BlackListActivity;
import com.example.qwanapp.core.DeleteCache;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.UpdateManager;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.braneza.BeeFramework.activity.BaseActivity;

import java.util.HashSet;
import java.util.Set;

/**
 * 设置页面
 *
 */
public class SetActivity extends BaseActivity implements View.OnClickListener {

	private TextView top_view_title;
	private ImageView top_view_back;
	private TextView set_versionname;
	private LinearLayout set_update;
	private TextView set_changepwd;
	private TextView set_feedback;
	private TextView set_aboutqw;
	private TextView set_black;
	private Button logoff;
	
	/**
	 * Both are set in init before any click can arrive, and the sign-out branch reuses this one
	 * editor, so init must run before onClick.
	 */
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		// init must follow setContentView, because findViewById returns null until the layout has
		// been inflated.
		init();
	}

	private void init() {

		// The same file name holds the login keys that the sign-out branch wipes.
		shared = getSharedPreferences("oauth_token", Context.MODE_PRIVATE);
		editor = shared.edit();

		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("设置");
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		set_versionname = (TextView) findViewById(R.id.set_versionname);
		set_update = (LinearLayout) findViewById(R.id.set_update);
		set_changepwd = (TextView) findViewById(R.id.set_changepwd);
		set_feedback = (TextView) findViewById(R.id.set_feedback);
		set_aboutqw = (TextView) findViewById(R.id.set_aboutqw);
		set_black = (TextView) findViewById(R.id.set_black);
		logoff = (Button) findViewById(R.id.logoff);
		
		set_update.setOnClickListener(this);
		set_changepwd.setOnClickListener(this);
		set_feedback.setOnClickListener(this);
		set_aboutqw.setOnClickListener(this);
		set_black.setOnClickListener(this);
		logoff.setOnClickListener(this);
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both checks are needed: 75 is the request code of the change-password tap, and 2 is the
		// result FaceRemindActivity relays after recognition; backing out or any other result
		// leaves this screen unchanged.
		if (resultCode == 2 && requestCode == 75) {
			Intent intent = new Intent(SetActivity.this,
					ChangePwdActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			overridePendingTransition(R.anim.change_in,R.anim.change_out);
			break;
		case R.id.set_update:
			new UpdateManager(
					SetActivity.this, false);
			break;
		case R.id.set_changepwd:
			Intent intent = new Intent(SetActivity.this,FaceRemindActivity.class);
			intent.putExtra("text", "您正在重置密码，为了保障您的账户资金安全，将进行真人验证，请确保是您本人操作");
			// Started for a result, so the password screen opens only from onActivityResult once
			// verification reports back.
			startActivityForResult(intent, 75);
			overridePendingTransition(R.anim.change_in,R.anim.change_out);
			break;
		case R.id.set_feedback:
			Intent ideaintent = new Intent(SetActivity.this,IdeaActivity.class);
			startActivity(ideaintent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.set_aboutqw:
			Intent aboutintent = new Intent(SetActivity.this,AboutQWActivity.class);
			startActivity(aboutintent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.set_black:
			Intent blackintent = new Intent(SetActivity.this, BlackListActivity.class);
			startActivity(blackintent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.logoff:
			editor.putString("userId", "");
			editor.putString("oauth_token", "");
			editor.putString("account", "");
			editor.putString("userType", "");
			// At commit, Editor.clear() is applied before the puts whatever the call order, so
			// every other key in the file is removed and the four keys above remain with empty
			// strings.
			editor.clear();
			// commit writes synchronously on the click thread, so the keys are cleared before the
			// cache deletion and restart below.
			editor.commit();
			// 清除个人、订单页面的本地缓存文件
			String pkName = getPackageName();
			String rootpath = ProtocolConst.FILEPATH;
			// Each path joins ProtocolConst.FILEPATH, the package name and a file name, for
			// example FILEPATH/com.example.qwanapp/mineUserData.dat when the package name is
			// com.example.qwanapp.
			DeleteCache.deleteFile(rootpath + "/" + pkName + "/mineUserData.dat");
			DeleteCache.deleteFile(rootpath + "/" + pkName + "/mineLocalData.dat");
			DeleteCache.deleteFile(rootpath + "/" + pkName + "/userOrder1Data.dat");
			DeleteCache.deleteFile(rootpath + "/" + pkName + "/userOrder2Data.dat");
			DeleteCache.deleteFile(rootpath + "/" + pkName + "/userOrder3Data.dat");
			DeleteCache.deleteFile(rootpath + "/" + pkName + "/userOrder4Data.dat");
			DeleteCache.deleteFile(rootpath + "/" + pkName + "/userOrder5Data.dat");
			DeleteCache.deleteFile(rootpath + "/" + pkName + "/localOrder1Data.dat");
			DeleteCache.deleteFile(rootpath + "/" + pkName + "/localOrder2Data.dat");
			DeleteCache.deleteFile(rootpath + "/" + pkName + "/localOrder3Data.dat");
			DeleteCache.deleteFile(rootpath + "/" + pkName + "/localOrder4Data.dat");
			DeleteCache.deleteFile(rootpath + "/" + pkName + "/localOrder5Data.dat");
			DeleteCache.deleteFile(rootpath + "/" + pkName + "/photoData.dat");
			DeleteCache.deleteFile(rootpath + "/" + pkName + "/mineCollectData.dat");
			DeleteCache.deleteFile(rootpath + "/" + pkName + "/mineFeedData.dat");
			DeleteCache.deleteFile(rootpath + "/" + pkName + "/mineHomeData.dat");
			DeleteCache.deleteFile(rootpath + "/" + pkName + "/mineData.dat");
			DeleteCache.deleteFile(rootpath + "/" + pkName + "/userMessageData.dat");
			DeleteCache.deleteFile(rootpath + "/" + pkName + "/notifyData.dat");
			// 注销环信聊天
			EMClient.getInstance().logout(true);
			
			//注销JPush推送别名
			Set<String> tags = new HashSet<>();
			// An empty alias and an empty tag set are sent to JPush, and the outcome is reported
			// to mAliasCallback.
			JPushInterface.setAliasAndTags(SetActivity.this,"", tags, mAliasCallback);
			
			
			Intent intent1 = new Intent(SetActivity.this, MainActivity.class);
			intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent1);
			finish();
			break;
		default:
			break;
		}

	}
	
	private void logout() {
		EMClient.getInstance().logout(false, new EMCallBack() {
			@Override
			public void onSuccess() {
			}
			
			@Override
			public void onProgress(int progress, String status) {
				
			}
			
			@Override
			public void onError(int code, String message) {
				
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed so it plays the same change_in/change_out animation as the title-bar
		// back arrow; returning true skips the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.change_in,R.anim.change_out);
			return true;
		}
		// Other keys go to the default handling.
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Receives the JPush result of the sign-out alias reset; codes 0 and 6002 take no action, and
	 * any other code only builds a local message string.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs ;
			switch (code) {
				case 0:
					break;
				case 6002:
					break;
				default:
					logs = "极光推送设置失败，Failed with errorCode = " + code;
			}
		}
	};

}
