/*
 * Builds the messages screen once in onCreateView and sends both rows to onClick. The only login
 * check happens there when a row is tapped.
 */
package com.example.qwanapp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.login.LoginActivity;
import com.example.qwanapp.activity.message.SystemMessageActivity;
import com.example.qwanapp.activity.message.UserMessageActivity;
import com.example.qwanapp.pb.VerifyUtil;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.fragment.BaseFragment;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Messages tab: a titled header with the back button hidden, and two rows that open the system
 * notices and the users' comments, each after login.
 */
public class NewsFragment extends BaseFragment implements View.OnClickListener, BusinessResponse {
	
	private View mainView;
	private TextView top_view_title;
	private ImageView top_view_back;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.fragment_news,null);
		init();
		return mainView;
	}

	private void init()
	{
		top_view_title = (TextView)mainView.findViewById(R.id.top_view_title);
		top_view_title.setText("消息");
		top_view_back = (ImageView)mainView.findViewById(R.id.top_view_back);
		// Hidden because this screen is a top-level tab with nothing to go back to.
		top_view_back.setVisibility(View.GONE);
		mainView.findViewById(R.id.news_sysmessage).setOnClickListener(this);
		mainView.findViewById(R.id.news_usermessage).setOnClickListener(this);
	}
	
	/**
	 * No requests are made from this fragment, so this callback has nothing to handle.
	 */
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		
	}

	@Override
	public void onClick(View v) {
		// The login check runs before the id switch and returns early. A guest therefore gets the
		// toast and the login screen whichever row was tapped, and neither message screen opens.
		if (!VerifyUtil.getLoginState(getActivity())) {
			ToastView toast = new ToastView(getActivity(), "请先登录");
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			startActivity(new Intent(getActivity(), LoginActivity.class));
			// The login screen slides up from the bottom, while the message screens below use the
			// change_in and change_out transition.
			getActivity().overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
			return;
		}
		switch (v.getId()) {
		case R.id.news_sysmessage:
			startActivity(new Intent(getActivity(), SystemMessageActivity.class));
			getActivity().overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.news_usermessage:
			startActivity(new Intent(getActivity(), UserMessageActivity.class));
			getActivity().overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		default:
			break;
		}
		
	}
	
}
