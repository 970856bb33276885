/*
 * Shows the signed-in local's profile and order-count badges, and sends each tapped row to its own
 * screen. init builds MineModel, loads the cached user into mineModel.user and wires the views. It
 * renders through setData only when both a cached number and a stored userId exist. Each onResume
 * with a stored userId asks the model for fresh user data. The model calls back OnMessageResponse,
 * which re-runs setData on a USERDATA success, so the cached view gives way to server data.
 */
package com.example.qwanapp.activity.minelocal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.edit.PersonalDetailsBActivity;
import com.example.qwanapp.activity.local.GOSActivity;
import com.example.qwanapp.activity.localorder.InRefundActivity;
import com.example.qwanapp.activity.localorder.IndigeneOrderActivity;
import com.example.qwanapp.activity.selection.CarGOSActivity;
import com.example.qwanapp.activity.selection.SelectionGOSActivity;
import com.example.qwanapp.activity.special.TSGOSActivity;
import com.example.qwanapp.core.GlideCircleTransform;
import com.example.qwanapp.model.MineModel;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.view.RoundImageView;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class MineIndigeneActivity extends BaseActivity implements
        OnClickListener, BusinessResponse {

	private ImageView top_view_back;
	private TextView top_view_title;
	private RoundImageView ddr_img;

	private TextView ddr_nickname;

	private ImageView ddr_sex;

	private TextView ddr_age;

	private TextView ddr_number;

	private LinearLayout ddr_daiqueren, ddr_jinxingzhong, ddr_daipingjia,
			ddr_shouhou, ddr_ziliao, ddr_fwfw, ddr_tsty, ddr_jxxl, ddr_clxx;

	private TextView dqr_num, jxz_num, dpj_num, tksh_num;

	/**
	 * Shared by init, setData and OnMessageResponse; setData reads every value it shows from this
	 * model's user field.
	 */
	private MineModel mineModel;

	/**
	 * Preferences file named oauth_token; only its userId entry is read, once in init and again on
	 * each onResume.
	 */
	private SharedPreferences shared;

	private Editor editor;

	Resources resource;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mineindigene);

		init();
	}

	private void init() {
		mineModel = new MineModel(MineIndigeneActivity.this);
		// Registered before any request is made, so the USERDATA reply reaches OnMessageResponse.
		mineModel.addResponseListener(this);
		// Loads the cached user into mineModel.user, which the check at the end of init depends
		// on.
		mineModel.readMineLocalDataCache();

		shared = getSharedPreferences("oauth_token", Context.MODE_PRIVATE);
		editor = shared.edit();
		String userId = shared.getString("userId", "");

		resource = this.getResources();

		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);

		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("趣玩当地人");

		ddr_img = (RoundImageView) findViewById(R.id.mine_ddr_img);
		ddr_nickname = (TextView) findViewById(R.id.mine_ddr_nickname);
		ddr_sex = (ImageView) findViewById(R.id.mine_ddr_sex);
		ddr_age = (TextView) findViewById(R.id.mine_ddr_age);
		ddr_number = (TextView) findViewById(R.id.mine_ddr_number);

		ddr_daiqueren = (LinearLayout) findViewById(R.id.mine_ddr_daiqueren);
		dqr_num = (TextView) findViewById(R.id.dqr_num);
		ddr_jinxingzhong = (LinearLayout) findViewById(R.id.mine_ddr_jinxingzhong);
		jxz_num = (TextView) findViewById(R.id.jxz_num);
		ddr_daipingjia = (LinearLayout) findViewById(R.id.mine_ddr_daipingjia);
		dpj_num = (TextView) findViewById(R.id.dpj_num);
		ddr_shouhou = (LinearLayout) findViewById(R.id.mine_ddr_shouhou);
		tksh_num = (TextView) findViewById(R.id.tksh_num);
		ddr_ziliao = (LinearLayout) findViewById(R.id.mine_ddr_ziliao);
		ddr_fwfw = (LinearLayout) findViewById(R.id.mine_ddr_fwfw);
		ddr_tsty = (LinearLayout) findViewById(R.id.mine_ddr_tsty);
		ddr_jxxl = (LinearLayout) findViewById(R.id.mine_ddr_jxxl);
		ddr_clxx = (LinearLayout) findViewById(R.id.mine_ddr_clxx);

		ddr_daiqueren.setOnClickListener(this);
		ddr_jinxingzhong.setOnClickListener(this);
		ddr_daipingjia.setOnClickListener(this);
		ddr_shouhou.setOnClickListener(this);
		ddr_ziliao.setOnClickListener(this);
		ddr_fwfw.setOnClickListener(this);
		ddr_tsty.setOnClickListener(this);
		ddr_jxxl.setOnClickListener(this);
		ddr_clxx.setOnClickListener(this);

		// Cached data is shown only when a number is cached and a userId is stored; otherwise the
		// views keep their layout defaults until the request from onResume returns.
		if (!TextUtils.isEmpty(mineModel.user.number)
				&& !TextUtils.isEmpty(userId)) {
			setData();
		}
	}

	private void setData() {
		// Circular avatar; DiskCacheStrategy.ALL keeps both the source and the transformed image
		// on disk, and default_image shows while loading.
		Glide.with(this).load(mineModel.user.icon)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.transform(new GlideCircleTransform(this))
				.placeholder(R.drawable.default_image).into(ddr_img);

		ddr_nickname.setText(mineModel.user.nickname);

		// Sex code M picks the boy icon and F the girl icon; any other value, null included, hides
		// the icon.
		if ("M".equals(mineModel.user.sex)) {
			ddr_sex.setVisibility(View.VISIBLE);
			ddr_sex.setImageDrawable(resource
					.getDrawable(R.drawable.mine_boy));
		} else if ("F".equals(mineModel.user.sex)) {
			ddr_sex.setVisibility(View.VISIBLE);
			ddr_sex.setImageDrawable(resource.getDrawable(R.drawable.mine_girl));
		} else {
			ddr_sex.setVisibility(View.GONE);
		}

		if (TextUtils.isEmpty(mineModel.user.birthday)) {
			ddr_age.setVisibility(View.GONE);
		} else {
			ddr_age.setVisibility(View.VISIBLE);
			// birthday is expected as yyyyMM...
			int userage = VerifyUtil.getAge(
					mineModel.user.birthday.substring(0, 4),
					mineModel.user.birthday.substring(4, 6));
			// Adding an empty string turns the int into text, because setText(int) would treat the
			// number as a resource id.
			ddr_age.setText(userage + "");
		}

		ddr_number.setText("趣玩编号:" + mineModel.user.number);

		// Each badge appears only for a non-empty count above zero: "3" shows 3, while "0" or an
		// empty count hides it. The three badges below follow the same rule.
		if (!TextUtils.isEmpty(mineModel.user.waitAcceptionCount)
				&& Integer.parseInt(mineModel.user.waitAcceptionCount) > 0) {
			dqr_num.setVisibility(View.VISIBLE);
			dqr_num.setText(mineModel.user.waitAcceptionCount);
		} else {
			dqr_num.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(mineModel.user.underwayCount)
				&& Integer.parseInt(mineModel.user.underwayCount) > 0) {
			jxz_num.setVisibility(View.VISIBLE);
			jxz_num.setText(mineModel.user.underwayCount);
		} else {
			jxz_num.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(mineModel.user.waitEvaluationCount)
				&& Integer.parseInt(mineModel.user.waitEvaluationCount) > 0) {
			dpj_num.setVisibility(View.VISIBLE);
			dpj_num.setText(mineModel.user.waitEvaluationCount);
		} else {
			dpj_num.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(mineModel.user.refundCount)
				&& Integer.parseInt(mineModel.user.refundCount) > 0) {
			tksh_num.setVisibility(View.VISIBLE);
			tksh_num.setText(mineModel.user.refundCount);
		} else {
			tksh_num.setVisibility(View.GONE);
		}
	}

	/**
	 * Also runs right after onCreate, so a signed-in user gets a refresh on opening and again each
	 * time the screen returns to the front.
	 */
	@Override
	public void onResume() {
		super.onResume();
		String userId = shared.getString("userId", "");
		if (!TextUtils.isEmpty(userId)) {
			// Asynchronous; the reply arrives later in OnMessageResponse.
			mineModel.getUserData("localId");
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Only successful replies are handled; a USERDATA success re-renders from the refreshed
		// user, while failures and other URLs leave the screen as it is.
		if (mineModel.responsePublic.res_code.equals("1")) {
			if (url.endsWith(ProtocolConst.USERDATA)) {
				setData();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			// Called after finish so that closing uses the change_in/change_out animation instead
			// of the default one.
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		// The three order rows open the same list screen and differ only in the way extra: 1, 2 or
		// 3.
		case R.id.mine_ddr_daiqueren:
			Intent intent = new Intent(MineIndigeneActivity.this,
					IndigeneOrderActivity.class);
			intent.putExtra("way", 1);
			startActivity(intent);
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.mine_ddr_jinxingzhong:
			Intent intent2 = new Intent(MineIndigeneActivity.this,
					IndigeneOrderActivity.class);
			intent2.putExtra("way", 2);
			startActivity(intent2);
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.mine_ddr_daipingjia:
			Intent intent3 = new Intent(MineIndigeneActivity.this,
					IndigeneOrderActivity.class);
			intent3.putExtra("way", 3);
			startActivity(intent3);
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		// The after-sale row opens the refund screen and passes no extras.
		case R.id.mine_ddr_shouhou:
			Intent intent40 = new Intent(MineIndigeneActivity.this,
					InRefundActivity.class);
			startActivity(intent40);
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.mine_ddr_ziliao:
			Intent intent4 = new Intent(MineIndigeneActivity.this,
					PersonalDetailsBActivity.class);
			startActivity(intent4);
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.mine_ddr_clxx:
			Intent intent5 = new Intent(MineIndigeneActivity.this,
					CarGOSActivity.class);
			startActivity(intent5);
			overridePendingTransition(R.anim.change_in, R.anim.change_out);

			break;
		case R.id.mine_ddr_fwfw:
			Intent intent6 = new Intent(MineIndigeneActivity.this,
					GOSActivity.class);
			startActivity(intent6);
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.mine_ddr_tsty:
			Intent intent7 = new Intent(MineIndigeneActivity.this,
					TSGOSActivity.class);
			startActivity(intent7);
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.mine_ddr_jxxl:
			Intent intent8 = new Intent(MineIndigeneActivity.this,
					SelectionGOSActivity.class);
			startActivity(intent8);
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here so that it closes with the same animation as the top back button;
		// other keys fall through.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			return true;
		}
		// Other keys go to the default handling.
		return super.onKeyDown(keyCode, event);
	}
}
