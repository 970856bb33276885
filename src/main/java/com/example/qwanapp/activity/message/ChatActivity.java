/*
 * Shows the Hyphenate (EMClient) conversation with the user whose id comes in the intent, and
 * sends typed text to that user. refresh re-reads the whole conversation and scrolls to the end.
 * It runs once on create and again after every send. ChatAdapter builds a plain text row for each
 * message, labelled "我" for sent messages and with the peer's nickname for received ones. Messages
 * whose "records" attribute is true are drawn by EaseChatRowRecords instead.
 */
package com.example.qwanapp.activity.message;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowRecords;
import com.braneza.BeeFramework.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天：显示与 userId 的环信会话，发送输入的文字。订单记录消息（"records"）用 EaseChatRowRecords 显示。
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {

	private TextView top_view_title;
	private ImageView top_view_back;
	private ListView chat_list;
	private EditText chat_edit;
	private String userId, nickname;
	private SharedPreferences shared;
	/**
	 * refresh replaces this list as a whole, and the adapter reads the field on every call, so it
	 * always sees the latest list.
	 */
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	private ChatAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		userId = getIntent().getStringExtra("userId");
		nickname = getIntent().getStringExtra("nickname");
		// Your own icon and nickname for outgoing messages are read from this file.
		shared = getSharedPreferences("oauth_token", 0);
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText(nickname);
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		chat_edit = (EditText) findViewById(R.id.chat_edit);
		findViewById(R.id.chat_send).setOnClickListener(this);
		chat_list = (ListView) findViewById(R.id.chat_list);
		adapter = new ChatAdapter();
		chat_list.setAdapter(adapter);
		refresh();
	}

	private void refresh() {
		EMConversation conversation = EMClient.getInstance().chatManager().getConversation(userId);
		// With no conversation yet the list becomes empty, so the adapter still has a list to
		// count.
		messages = conversation != null ? conversation.getAllMessages() : new ArrayList<EMMessage>();
		adapter.notifyDataSetChanged();
		chat_list.setSelection(messages.size() - 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.chat_send:
			String text = chat_edit.getText().toString().trim();
			// Blank or whitespace-only input sends nothing.
			if (TextUtils.isEmpty(text)) {
				break;
			}
			EMMessage message = EMMessage.createTxtSendMessage(text, userId);
			// 带上自己的头像和昵称，对方据此显示
			message.setAttribute("headimgurl", shared.getString("icon", ""));
			message.setAttribute("nickname", shared.getString("nickName", ""));
			EMClient.getInstance().chatManager().sendMessage(message);
			chat_edit.setText("");
			// refresh runs right after sending so that the new message shows and the list scrolls
			// to it.
			refresh();
			break;
		}
	}

	private class ChatAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EMMessage message = messages.get(position);
			// Order-record messages are marked by a boolean "records" attribute. Every row, record
			// or text, is created fresh, so convertView is never reused.
			if (message.getBooleanAttribute("records", false)) {
				return new EaseChatRowRecords(ChatActivity.this, message, position, this);
			}
			boolean send = message.direct() == EMMessage.Direct.SEND;
			TextView tv = new TextView(ChatActivity.this);
			tv.setPadding(30, 20, 30, 20);
			tv.setGravity(send ? Gravity.RIGHT : Gravity.LEFT);
			// A message whose body is not text shows only the sender label with empty text.
			tv.setText((send ? "我" : nickname) + "：" + (message.getBody() instanceof EMTextMessageBody ? ((EMTextMessageBody) message.getBody()).getMessage() : ""));
			return tv;
		}
	}
}
