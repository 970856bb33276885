/*
 * Shows the user's profile card and a grid of account entries, all placed in the header of a
 * pull-to-refresh list, and opens the matching screen when one is tapped. On creation it wires
 * every entry to onClick, registers itself with a MineModel and draws from the model's cached user
 * data if both a cached number and a stored userId exist. onResume and pull-to-refresh ask the
 * model for fresh user data, and the model answers through OnMessageResponse, which redraws
 * through setData. Most taps check login state first and send a guest to the login screen.
 * Real-name verification may go through a face check whose result comes back in onActivityResult.
 */
package com.example.qwanapp.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.edit.PersonalDetailsActivity;
import com.example.qwanapp.activity.edit.RealNameBActivity;
import com.example.qwanapp.activity.edit.SetActivity;
import com.example.qwanapp.activity.face.FaceRemindActivity;
import com.example.qwanapp.activity.login.LoginActivity;
import com.example.qwanapp.activity.mine.IntoIndigeneActivity;
import com.example.qwanapp.activity.mine.MineCollectActivity;
import com.example.qwanapp.activity.mine.MineCouponActivity;
import com.example.qwanapp.activity.mine.MineFeedActivity;
import com.example.qwanapp.activity.mine.MineHomeActivity;
import com.example.qwanapp.activity.mine.MineInsuranceActivity;
import com.example.qwanapp.activity.mine.MineSelectionActivity;
import com.example.qwanapp.activity.mine.ServiceRulesActivity;
import com.example.qwanapp.activity.minelocal.MineIndigeneActivity;
import com.example.qwanapp.activity.minewallet.MineWalletActivity;
import com.example.qwanapp.activity.userorder.JourneyOrderActivity;
import com.example.qwanapp.activity.userorder.RefundActivity;
import com.example.qwanapp.core.GlideCircleTransform;
import com.example.qwanapp.model.MineModel;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.ShareDialog;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.view.RoundImageView;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.braneza.BeeFramework.fragment.BaseFragment;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends BaseFragment implements XListView.IXListViewListener, View.OnClickListener, BusinessResponse {

	private View mainView,headView;
	
	/**
	 * Preferences file "oauth_token", read for "userId" to decide whether a user is signed in
	 * enough to load or refresh profile data.
	 */
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	/**
	 * Holds the user record that setData and the click branches read. This fragment is its
	 * response listener, so fetches started here end in OnMessageResponse.
	 */
	private MineModel model;
	/**
	 * Shows the prompt offered when a "U" user taps the mine_ddr entry.
	 */
	private ShareDialog dialog;
	private XListView mlistView;
	private RoundImageView mine_img;
	private LinearLayout to_info,info_layout;
	private TextView nickname,age,number,realname;
	private ImageView sex;
	private Button login;
	private LinearLayout daifukuan,jinxingzhong,daipingjia,shouhou,zhuye,shoucang,qianbao,coupon;
	private LinearLayout insurance,dongtai,selection,rules,ddr,set;
	private TextView dfk_num,jxz_num,dpj_num,tk_num,mine_ddr_text;
	
	Resources resource;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// headView carries every visible widget. mainView only provides the list that hosts it.
		mainView = inflater.inflate(R.layout.fragment_mine,null);
		headView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_mine_head, null);
		init();
		return mainView;
	}

	private void init()
	{
		dialog = new ShareDialog(getActivity());
		
		shared = getActivity().getSharedPreferences("oauth_token", Context.MODE_PRIVATE);
		editor = shared.edit();
	    String userId = shared.getString("userId", "");
	    resource = this.getResources();

		// The list gets a null adapter and pull-to-load is off, so it works only as a scroll and
		// pull-to-refresh container for the header. Listener id 1 is passed back to onRefresh and
		// onLoadMore.
		mlistView = (XListView)mainView.findViewById(R.id.mine_listview);
		mlistView.addHeaderView(headView);
		mlistView.setPullLoadEnable(false, false);
		mlistView.setPullRefreshEnable(true);
        mlistView.setRefreshTime();
		mlistView.setXListViewListener(this , 1);
		mlistView.setAdapter(null);
		
		mine_img = (RoundImageView)headView.findViewById(R.id.mine_img);
		to_info = (LinearLayout)headView.findViewById(R.id.mine_to_info);
		info_layout = (LinearLayout)headView.findViewById(R.id.mine_info_layout);
		nickname = (TextView)headView.findViewById(R.id.mine_nickname);
		
		sex = (ImageView)headView.findViewById(R.id.mine_sex);
		age = (TextView)headView.findViewById(R.id.mine_age);
		number = (TextView)headView.findViewById(R.id.mine_number);
		realname = (TextView)headView.findViewById(R.id.mine_realname);
		login = (Button)headView.findViewById(R.id.mine_login);

		daifukuan = (LinearLayout)headView.findViewById(R.id.mine_daifukuan);
		dfk_num = (TextView)headView.findViewById(R.id.dfk_num);
		jinxingzhong = (LinearLayout)headView.findViewById(R.id.mine_jinxingzhong);
		jxz_num = (TextView)headView.findViewById(R.id.jxz_num);
		daipingjia = (LinearLayout)headView.findViewById(R.id.mine_daipingjia);
		dpj_num = (TextView)headView.findViewById(R.id.dpj_num);
		shouhou = (LinearLayout)headView.findViewById(R.id.mine_shouhou);
		tk_num = (TextView)headView.findViewById(R.id.tk_num);
		zhuye = (LinearLayout)headView.findViewById(R.id.mine_zhuye);
		shoucang = (LinearLayout)headView.findViewById(R.id.mine_shoucang);
		qianbao = (LinearLayout)headView.findViewById(R.id.mine_qianbao);
		coupon = (LinearLayout)headView.findViewById(R.id.mine_coupon);

		insurance = (LinearLayout)headView.findViewById(R.id.mine_insurance);
		dongtai = (LinearLayout)headView.findViewById(R.id.mine_dongtai);
		selection = (LinearLayout)headView.findViewById(R.id.mine_selection);
		rules = (LinearLayout)headView.findViewById(R.id.mine_rules);
		ddr = (LinearLayout)headView.findViewById(R.id.mine_ddr);
		mine_ddr_text = (TextView)headView.findViewById(R.id.mine_ddr_text);
		set = (LinearLayout)headView.findViewById(R.id.mine_set);
		
		to_info.setOnClickListener(this);
		realname.setOnClickListener(this);
		login.setOnClickListener(this);
		daifukuan.setOnClickListener(this);
		jinxingzhong.setOnClickListener(this);
		daipingjia.setOnClickListener(this);
		shouhou.setOnClickListener(this);
		zhuye.setOnClickListener(this);
		shoucang.setOnClickListener(this);
		qianbao.setOnClickListener(this);
		coupon.setOnClickListener(this);
		
		insurance.setOnClickListener(this);
		dongtai.setOnClickListener(this);
		selection.setOnClickListener(this);
		rules.setOnClickListener(this);
		ddr.setOnClickListener(this);
		set.setOnClickListener(this);
		

		// The listener must be registered before any request, or OnMessageResponse would not be
		// called.
		model = new MineModel(getContext());
		model.addResponseListener(this);

		// Cached data lets the card draw at once without waiting for the network. If the cached
		// number or the stored userId is empty, setData is skipped and the header keeps its
		// inflated state until a response arrives.
		model.readMineUserDataCache();
		if(!TextUtils.isEmpty(model.user.number)&&!TextUtils.isEmpty(userId)){
			setData();
		}
		
	}
	
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Both stop calls run before any result check, so the pull indicator clears even when the
		// response code is not "1".
		mlistView.stopRefresh();
        mlistView.stopLoadMore();
		// Only a success code on the user-data endpoint redraws the card and updates the refresh
		// time. Other URLs and failure codes change nothing else.
		if(model.responsePublic.res_code.equals("1")){
			if(url.endsWith(ProtocolConst.USERDATA)){			
		        mlistView.setRefreshTime();
		        setData();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mine_to_info:
			if(VerifyUtil.getLoginState(getActivity())){
				Intent p_d = new Intent(getActivity(),PersonalDetailsActivity.class);
				startActivity(p_d);
				getActivity().overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}else{
				toLogin();
			}
			break;
		case R.id.mine_realname:
			if(VerifyUtil.getLoginState(getActivity())){
				// Types "C" and "L" open RealNameBActivity directly with the stored name and ID
				// number. Every other type, including an empty one, goes through the face check
				// first, with request code 75 so that onActivityResult can carry on.
				if(!TextUtils.isEmpty(model.user.userType)&&("C".equals(model.user.userType)||"L".equals(model.user.userType)))
				{
					Intent rnB = new Intent(getActivity(),RealNameBActivity.class);
					rnB.putExtra("userType", model.user.userType);
					rnB.putExtra("realName", model.user.realName);
					rnB.putExtra("identityNumber", model.user.identityNumber);
					startActivity(rnB);
					getActivity().overridePendingTransition(R.anim.change_in, R.anim.change_out);
				}else{
					Intent realname = new Intent(getActivity(),FaceRemindActivity.class);
				    realname.putExtra("text", "您正在进行实名认证，为了保障您的账户安全，将进行真人验证，请确保是您本人操作");
				    startActivityForResult(realname, 75);
					getActivity().overridePendingTransition(R.anim.change_in, R.anim.change_out);
				}
			}else{
				toLogin();
			}
			break;
		case R.id.mine_login:
			Intent login = new Intent(getActivity(),LoginActivity.class);
			startActivity(login);
			getActivity().overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.mine_daifukuan:
			if(VerifyUtil.getLoginState(getActivity())){
				Intent dfk = new Intent(getActivity(),JourneyOrderActivity.class);
				// The "way" extra tells JourneyOrderActivity which of the four order entries was
				// tapped: 1 here, 2 for mine_jinxingzhong, 3 for mine_daipingjia. mine_shouhou
				// opens RefundActivity instead.
				dfk.putExtra("way", 1);
				startActivity(dfk);
				getActivity().overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}else{
				toLogin();
			}
			break;
		case R.id.mine_jinxingzhong:
			if(VerifyUtil.getLoginState(getActivity())){
				Intent jxz = new Intent(getActivity(),JourneyOrderActivity.class);
				jxz.putExtra("way", 2);
				startActivity(jxz);
				getActivity().overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}else{
				toLogin();
			}
			break;
		case R.id.mine_daipingjia:
			if(VerifyUtil.getLoginState(getActivity())){
				Intent dpj = new Intent(getActivity(),JourneyOrderActivity.class);
				dpj.putExtra("way", 3);
				startActivity(dpj);
				getActivity().overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}else{
				toLogin();
			}
			break;
		case R.id.mine_shouhou:
			if(VerifyUtil.getLoginState(getActivity())){
				Intent refund = new Intent(getActivity(),RefundActivity.class);
				startActivity(refund);
				getActivity().overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}else{
				toLogin();
			}
			break;
		case R.id.mine_zhuye:
			if(VerifyUtil.getLoginState(getActivity())){
				Intent msc = new Intent(getActivity(),MineHomeActivity.class);
				startActivity(msc);
				getActivity().overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}else{
				toLogin();
			}
			break;
		case R.id.mine_shoucang:
			if(VerifyUtil.getLoginState(getActivity())){
				Intent shoucang = new Intent(getActivity(),MineCollectActivity.class);
				startActivity(shoucang);
				getActivity().overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}else{
				toLogin();
			}
			break;
		case R.id.mine_qianbao:
			if(VerifyUtil.getLoginState(getActivity())){
				Intent qianbao = new Intent(getActivity(),MineWalletActivity.class);
				startActivity(qianbao);
				getActivity().overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}else{
				toLogin();
			}
			break;
		case R.id.mine_coupon:
			if(VerifyUtil.getLoginState(getActivity())){
				Intent coupon = new Intent(getActivity(),MineCouponActivity.class);
				startActivity(coupon);
				getActivity().overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}else{
				toLogin();
			}
			break;
		case R.id.mine_insurance:
			if(VerifyUtil.getLoginState(getActivity())){
				Intent insurance = new Intent(getActivity(),MineInsuranceActivity.class);
				startActivity(insurance);
				getActivity().overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}else{
				toLogin();
			}
			break;
		case R.id.mine_dongtai:
			if(VerifyUtil.getLoginState(getActivity())){
				Intent dongtai = new Intent(getActivity(),MineFeedActivity.class);
				startActivity(dongtai);
				getActivity().overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}else{
				toLogin();
			}
			break;
		case R.id.mine_selection:
			if(VerifyUtil.getLoginState(getActivity())){
				Intent selection = new Intent(getActivity(),MineSelectionActivity.class);
				startActivity(selection);
				getActivity().overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}else{
				toLogin();
			}
			break;
		case R.id.mine_rules:
			if(VerifyUtil.getLoginState(getActivity())){
				Intent rules = new Intent(getActivity(),ServiceRulesActivity.class);
				startActivity(rules);
				getActivity().overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}else{
				toLogin();
			}
			break;
		case R.id.mine_ddr:
			if(VerifyUtil.getLoginState(getActivity())){
				// "U" gets the real-name prompt dialog, "C" opens IntoIndigeneActivity, and any
				// other type, including "L" or an empty one, opens MineIndigeneActivity.
				if("U".equals(model.user.userType)){
	                dialog.realnameDialog("提示", "开启该功能需完成实名认证，是否前往完成实名认证。", "取消", "确定");
				}else if("C".equals(model.user.userType)){
					Intent rnB = new Intent(getActivity(),IntoIndigeneActivity.class);
					startActivity(rnB);
					getActivity().overridePendingTransition(R.anim.change_in, R.anim.change_out);
				}else{
					Intent ins = new Intent(getActivity(),MineIndigeneActivity.class);
					startActivity(ins);
					getActivity().overridePendingTransition(R.anim.change_in, R.anim.change_out);
				}
			}else{
				toLogin();
			}
			break;
		case R.id.mine_set:
			if(VerifyUtil.getLoginState(getActivity())){
				Intent set = new Intent(getActivity(),SetActivity.class);
				startActivity(set);
				getActivity().overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}else{
				toLogin();
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Continues the face-check path started from the mine_realname entry. Only request code 75
		// with result code 2 opens RealNameBActivity; any other result leaves the screen as it is.
		if(resultCode == 2&&requestCode == 75){
			Intent rnB = new Intent(getActivity(),RealNameBActivity.class);
			rnB.putExtra("userType", model.user.userType);
			rnB.putExtra("realName", model.user.realName);
			rnB.putExtra("identityNumber", model.user.identityNumber);
			startActivity(rnB);
			getActivity().overridePendingTransition(R.anim.change_in, R.anim.change_out);
		}
	}
	
	/**
	 * Redraws the whole card from model.user. The login button is hidden and the info block and
	 * verification label are shown, so this assumes a signed-in user whose data is loaded.
	 */
	private void setData(){
		
		info_layout.setVisibility(View.VISIBLE);
		login.setVisibility(View.GONE);
		realname.setVisibility(View.VISIBLE);
		// Glide loads the avatar through a circular transform and caches it on disk. default_head2
		// shows while it loads.
		Glide.with(getActivity()).load(model.user.icon).diskCacheStrategy(DiskCacheStrategy.ALL)
				.transform(new GlideCircleTransform(getActivity()))
				.placeholder(R.drawable.default_head2).into(mine_img);
		nickname.setText(model.user.nickname);
		// Sex "M" or "F" picks the matching icon. Any other value, including null, hides the icon.
		if("M".equals(model.user.sex)){
			sex.setVisibility(View.VISIBLE);
			sex.setImageResource(R.drawable.mine_boy);
		}else if("F".equals(model.user.sex)){
			sex.setVisibility(View.VISIBLE);
			sex.setImageResource(R.drawable.mine_girl);
		}else{
			sex.setVisibility(View.GONE);
		}
		
		if(TextUtils.isEmpty(model.user.birthday)){
			age.setVisibility(View.GONE);
		}else{
			age.setVisibility(View.VISIBLE);
			// Birthday is read by position: characters 0 to 4 give the year and 4 to 6 the month.
			// For "19900512" that passes "1990" and "05" to VerifyUtil.getAge, so a non-empty
			// birthday needs at least six characters.
			int userage = VerifyUtil.getAge(model.user.birthday.substring(0, 4),model.user.birthday.substring(4,6));
			age.setText(""+userage);
		}
		number.setText("趣玩编号:"+model.user.number);
		
		// An empty type hides the verification label that was made visible above. "U" shows the
		// unverified text and icon, and every other type shows the verified style.
		if(TextUtils.isEmpty(model.user.userType)){
			realname.setVisibility(View.GONE);
		}else if("U".equals(model.user.userType)){
			realname.setText("实名认证开启更多功能");
			Drawable drawable= getResources().getDrawable(R.drawable.noattestation);
			// setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
			// to its own minimum size first.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
			realname.setCompoundDrawables(drawable,null,null,null);
			realname.setBackgroundResource(R.drawable.gray_angular_publish);
		}else{
			realname.setText("已完成实名认证");
			Drawable drawable= getResources().getDrawable(R.drawable.attestation);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
			realname.setCompoundDrawables(drawable,null,null,null);
			realname.setBackgroundResource(R.drawable.gray_search);
		}
		
		// A badge shows only for a non-empty count that parses above zero. For example, "3" shows
		// 3, while "0" or "" hides the badge. The same rule applies to all four order counts.
		if(!TextUtils.isEmpty(model.user.waitPaymentCount)&&Integer.parseInt(model.user.waitPaymentCount) > 0){
			dfk_num.setVisibility(View.VISIBLE);
			dfk_num.setText(model.user.waitPaymentCount);
		}else{
			dfk_num.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(model.user.underwayCount)&&Integer.parseInt(model.user.underwayCount) > 0){
			jxz_num.setVisibility(View.VISIBLE);
			jxz_num.setText(model.user.underwayCount);
		}else{
			jxz_num.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(model.user.waitEvaluationCount)&&Integer.parseInt(model.user.waitEvaluationCount) > 0){
			dpj_num.setVisibility(View.VISIBLE);
			dpj_num.setText(model.user.waitEvaluationCount);
		}else{
			dpj_num.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(model.user.refundCount)&&Integer.parseInt(model.user.refundCount) > 0){
			tk_num.setVisibility(View.VISIBLE);
			tk_num.setText(model.user.refundCount);
		}else{
			tk_num.setVisibility(View.GONE);
		}
		
		// The entry label depends only on type "L". Every other type, empty included, gets the
		// invitation text.
		if("L".equals(model.user.userType)){
			mine_ddr_text.setText("趣玩当地人");
		}else{
			mine_ddr_text.setText("成为趣玩当地人");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The fetch runs on every resume, so data changed on screens opened from here is drawn
		// again when the user returns. With no stored userId nothing is requested.
		String userId = shared.getString("userId", "");
		if(!TextUtils.isEmpty(userId)){
			model.getUserData("userId");
		}
	}

	@Override
	public void onRefresh(int id) {
		String userId = shared.getString("userId", "");
		if(!TextUtils.isEmpty(userId)){
			model.getUserData("userId");
		}
	}

	@Override
	public void onLoadMore(int id) {
		
	}
	
	/**
	 * Shared guest path for onClick: a centred toast asking the user to log in, then the login
	 * screen sliding up from the bottom, unlike the change_in animation used for the other
	 * screens.
	 */
	private void toLogin(){
		ToastView toast = new ToastView(getActivity(), "请先登录");
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		Intent login = new Intent(getActivity(),LoginActivity.class);
		getActivity().startActivity(login);
		getActivity().overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
	}
	
}
