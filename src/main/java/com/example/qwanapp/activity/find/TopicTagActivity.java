/*
 * Builds a list of topic tags for a post in the static chooseTags list. Server tags come from
 * FindNewModel and are listed by TopicTagAdapter. Custom tags are typed into the edit box.
 * TagChooseAdapter shows the current selection in a grid. chooseTags is reassigned in every
 * onCreate, so it only reflects the current visit. The 完成 button returns it to the caller, while
 * the title-bar arrow finishes without setting any result.
 */
package com.example.qwanapp.activity.find;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.adapter.TagChooseAdapter;
import com.example.qwanapp.adapter.TopicTagAdapter;
import com.example.qwanapp.model.FindNewModel;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.protocol.DYNAMICTAG;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择话题：全部话题(TopicTagAdapter点选加入chooseTags)，也可输入新话题(id为"-1")；
 * 完成时把chooseTags以"chooseTags"返回给发布页(RESULT_OK)。
 */
public class TopicTagActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {

	/** 已选话题，TopicTagAdapter 直接往里加，最多5个 **/
	public static ArrayList<DYNAMICTAG> chooseTags = new ArrayList<DYNAMICTAG>();

	private TextView top_view_title, top_view_true, topictag_add;
	private ImageView top_view_back;
	private EditText topictag_edit;
	private ListView topictag_list;
	private TagChooseAdapter tagChooseAdapter;
	private TopicTagAdapter topicTagAdapter;
	private FindNewModel model;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_tag);
		// 从发布页带来的已选话题（复制一份，取消返回时发布页的列表不变）
		ArrayList<DYNAMICTAG> tags = (ArrayList<DYNAMICTAG>) getIntent().getSerializableExtra("chooseTags");
		// With no extra, the screen starts with an empty list. A new list is assigned every time,
		// so tags picked on an earlier visit never carry over.
		chooseTags = tags == null ? new ArrayList<DYNAMICTAG>() : new ArrayList<DYNAMICTAG>(tags);

		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("选择话题");
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		top_view_true = (TextView) findViewById(R.id.top_view_true);
		top_view_true.setText("完成");
		top_view_true.setVisibility(View.VISIBLE);
		top_view_true.setOnClickListener(this);
		topictag_edit = (EditText) findViewById(R.id.topictag_edit);
		topictag_add = (TextView) findViewById(R.id.topictag_add);
		topictag_add.setOnClickListener(this);

		// Both adapters are built after chooseTags is reassigned above, so they are constructed
		// with this visit's list rather than the previous one.
		tagChooseAdapter = new TagChooseAdapter(this, chooseTags);
		((GridView) findViewById(R.id.topictag_choose)).setAdapter(tagChooseAdapter);
		model = new FindNewModel(this);
		model.addResponseListener(this);
		topicTagAdapter = new TopicTagAdapter(this, model.tagAllList, tagChooseAdapter);
		topictag_list = (ListView) findViewById(R.id.topictag_list);
		topictag_list.setAdapter(topicTagAdapter);
		// The full tag list is only redrawn when this request answers in OnMessageResponse.
		model.getAllThemeTagList();
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Only a successful TAGALLLIST reply redraws the list. Failed replies and other URLs leave
		// it as it was, and no message is shown.
		if (model.responsePublic.res_code.equals("1") && url.endsWith(ProtocolConst.TAGALLLIST)) {
			topicTagAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.topictag_add:
			// 自定义新话题：id 为 "-1"，发布时按名称提交
			DYNAMICTAG tag = new DYNAMICTAG();
			tag.id = "-1";
			// The text is trimmed, so input made only of spaces counts as empty and gets the first
			// toast.
			tag.tagName = topictag_edit.getText().toString().trim();
			tag.usage = "";
			if (TextUtils.isEmpty(tag.tagName)) {
				toast("请输入话题");
			} else if (chooseTags.size() >= 5) {
				toast("最多可选5个话题");
			} else if (chooseTags.contains(tag)) {
				toast("该话题标签已存在，请换一个");
			} else {
				chooseTags.add(tag);
				tagChooseAdapter.notifyDataSetChanged();
				// The field is cleared only after a successful add, so rejected input stays in the
				// box for editing.
				topictag_edit.setText("");
			}
			break;
		case R.id.top_view_true:
			Intent intent = new Intent();
			// The whole list goes back under the same key the caller used to send it, including
			// custom tags with id "-1".
			intent.putExtra("chooseTags", chooseTags);
			setResult(RESULT_OK, intent);
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		}
	}

	private void toast(String text) {
		ToastView toast = new ToastView(this, text);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
