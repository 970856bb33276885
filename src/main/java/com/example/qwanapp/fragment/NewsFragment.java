package com.example.qwanapp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.fragment.BaseFragment;
import com.braneza.BeeFramework.model.BusinessResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Messages tab: for now only a titled header with the back button hidden. The click and response
 * callbacks do nothing.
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
		// This is a top-level tab with nothing to go back to, so the back arrow is hidden.
		top_view_back.setVisibility(View.GONE);
	}
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
		
	}
	
}
