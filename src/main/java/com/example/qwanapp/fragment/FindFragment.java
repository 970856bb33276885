/*
 * The Discover tab keeps one list view and swaps its adapter's data among three feeds: recommended
 * and followed dynamics from FindModel, and per-topic dynamics from FindNewModel. select records
 * the current way and theme, recolours the tabs and topic tags, shows whatever the model already
 * holds and requests the first page. Pull to refresh, load more and a successful publish all go
 * through load, which routes by way. Replies arrive in OnMessageResponse, which builds the topic
 * tags or redraws the list and decides whether load-more stays enabled.
 */
package com.example.qwanapp.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.find.PublishActivity;
import com.example.qwanapp.activity.login.LoginActivity;
import com.example.qwanapp.adapter.FindAdapter;
import com.example.qwanapp.model.FindModel;
import com.example.qwanapp.model.FindNewModel;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.protocol.DYNAMIC;
import com.example.qwanapp.protocol.DYNAMICTAG;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.braneza.BeeFramework.fragment.BaseFragment;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现tab：推荐(FindModel "0")、关注(FindModel "1")的旅游动态，以及推荐话题标签和点选话题后的
 * 话题动态(FindNewModel)，都显示在同一个FindAdapter列表里；右上角发布动态。
 */
public class FindFragment extends BaseFragment implements BusinessResponse, View.OnClickListener, XListView.IXListViewListener {

	private View mainView;
	private TextView find_tj, find_gz, find_publish;
	private LinearLayout find_tags;
	private XListView mlistView;
	private FindAdapter adapter;
	private FindModel findModel;
	private FindNewModel findNewModel;
	/** "0" 推荐, "1" 关注, "2" 话题(themeId) **/
	private String way = "0";
	/**
	 * Used only when way is "2", where it holds the id of the selected topic tag.
	 */
	private String themeId = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.fragment_find, null);
		find_tj = (TextView) mainView.findViewById(R.id.find_tj);
		find_gz = (TextView) mainView.findViewById(R.id.find_gz);
		find_publish = (TextView) mainView.findViewById(R.id.find_publish);
		find_tags = (LinearLayout) mainView.findViewById(R.id.find_tags);
		find_tj.setOnClickListener(this);
		find_gz.setOnClickListener(this);
		find_publish.setOnClickListener(this);
		mlistView = (XListView) mainView.findViewById(R.id.find_listview);
		mlistView.setPullRefreshEnable(true);
		// Load-more starts off and is turned on only once a reply shows more items than are
		// loaded.
		mlistView.setPullLoadEnable(false, false);
		// The id 1 passed here is ignored by onRefresh and onLoadMore.
		mlistView.setXListViewListener(this, 1);

		findModel = new FindModel(getActivity());
		findModel.addResponseListener(this);
		findNewModel = new FindNewModel(getActivity());
		findNewModel.addResponseListener(this);
		// FindModel 构造时已读出推荐列表的缓存，先显示缓存
		adapter = new FindAdapter(getActivity(), findModel.travelDynamicListTJ);
		mlistView.setAdapter(adapter);
		// The tags arrive asynchronously and are added in OnMessageResponse; until then select has
		// no tags to colour.
		findNewModel.getRecommendThemeTagList();
		select(way, themeId);
		return mainView;
	}

	/** 切换推荐/关注/话题，先显示已有数据再请求第一页 **/
	private void select(String w, String id) {
		way = w;
		themeId = id;
		find_tj.setTextColor(Color.parseColor("0".equals(way) ? "#F0453A" : "#333333"));
		find_gz.setTextColor(Color.parseColor("1".equals(way) ? "#F0453A" : "#333333"));
		// Each tag view carries its topic id as its tag, which is how the selected topic is found.
		for (int i = 0; i < find_tags.getChildCount(); i++) {
			View tag = find_tags.getChildAt(i);
			((TextView) tag).setTextColor(Color.parseColor("2".equals(way) && tag.getTag().equals(themeId) ? "#F0453A" : "#666666"));
		}
		// Shows the model's current data at once, before the request made in load replies.
		adapter.dynamics = currentList();
		adapter.notifyDataSetChanged();
		load(false);
	}

	private void load(boolean more) {
		if ("2".equals(way)) {
			if (more) {
				findNewModel.getDynamicListByThemeIdMore(themeId);
			} else {
				findNewModel.getDynamicListByThemeId(themeId);
			}
		} else if (more) {
			findModel.findListMore(way);
		} else {
			findModel.findList(way);
		}
	}

	private ArrayList<DYNAMIC> currentList() {
		if ("0".equals(way)) {
			return findModel.travelDynamicListTJ;
		}
		// Any way other than "0" or "1" maps to the topic list.
		return "1".equals(way) ? findModel.travelDynamicListGZ : findNewModel.dynamics;
	}

	private String currentTotal() {
		if ("0".equals(way)) {
			return findModel.totalResult_TJ;
		}
		return "1".equals(way) ? findModel.totalResult_GZ : findNewModel.totalResult_themeid;
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// A tag reply rebuilds every tag view and returns here. On failure the tag row is left as
		// it was.
		if (url.endsWith(ProtocolConst.TAGLIST) && findNewModel.responsePublic.res_code.equals("1")) {
			find_tags.removeAllViews();
			for (final DYNAMICTAG tag : findNewModel.tagList) {
				TextView tv = new TextView(getActivity());
				tv.setText("#" + tag.tagName);
				tv.setTag(tag.id);
				tv.setGravity(Gravity.CENTER);
				tv.setPadding(20, 16, 20, 16);
				tv.setTextColor(Color.parseColor("#666666"));
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						select("2", tag.id);
					}
				});
				find_tags.addView(tv);
			}
			return;
		}
		// Both main feeds report through findModel.responsePublic, and the topic feed reports
		// through findNewModel's.
		boolean find = url.endsWith(ProtocolConst.FINDLISTTJ) || url.endsWith(ProtocolConst.FINDLISTGZ);
		if (find || url.endsWith(ProtocolConst.THEMELIST)) {
			// Both indicators stop whatever the outcome, so a failed request does not leave a
			// spinner running.
			mlistView.stopRefresh();
			mlistView.stopLoadMore();
			if ((find ? findModel.responsePublic : findNewModel.responsePublic).res_code.equals("1")) {
				mlistView.setRefreshTime();
				// The list and the total are taken for the current way, whichever feed answered.
				adapter.dynamics = currentList();
				adapter.notifyDataSetChanged();
				// For example, a total of "25" with 20 items loaded keeps load-more on, and an
				// empty total turns it off.
				String total = currentTotal();
				// 还有未加载的动态时才允许加载更多
				mlistView.setPullLoadEnable(!TextUtils.isEmpty(total) && adapter.dynamics.size() < Integer.parseInt(total), false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.find_tj:
			select("0", "");
			break;
		case R.id.find_gz:
			// The followed feed needs a login. Without one, the user is sent to the login screen
			// and the way does not change.
			if (VerifyUtil.getLoginState(getActivity())) {
				select("1", "");
			} else {
				toLogin();
			}
			break;
		case R.id.find_publish:
			// Publishing also needs a login; request code 1 is matched in onActivityResult.
			if (VerifyUtil.getLoginState(getActivity())) {
				// PublishActivity 发布成功返回2，刷新列表
				startActivityForResult(new Intent(getActivity(), PublishActivity.class), 1);
				getActivity().overridePendingTransition(R.anim.change_in, R.anim.change_out);
			} else {
				toLogin();
			}
			break;
		}
	}

	private void toLogin() {
		// Shows a centred toast and opens the login screen, sliding up from the bottom.
		ToastView toast = new ToastView(getActivity(), "请先登录");
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		startActivity(new Intent(getActivity(), LoginActivity.class));
		getActivity().overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 1 answered with result 2 reloads the first page of the current way.
		if (requestCode == 1 && resultCode == 2) {
			load(false);
		}
	}

	@Override
	public void onRefresh(int id) {
		load(false);
	}

	@Override
	public void onLoadMore(int id) {
		// Asks the model for the current way to load more; the fragment keeps no page number
		// itself.
		load(true);
	}
}
