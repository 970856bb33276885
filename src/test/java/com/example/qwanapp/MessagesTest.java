/*
 * One long test walks the news area as user 1: system notices, comments and likes, then a chat
 * with user 4. The chat is checked from both sides by logging the chat client in as each user in
 * turn. Finally user 4 is blocked and unblocked, with the chat client's blacklist and the server's
 * blocks list both checked. Shorter tests cover the login prompt with no stored account, a blank
 * chat message, an empty comments list and blocking someone twice. blocked reads the server's
 * stored block rows, and rowWith finds list rows by their shown text.
 */
package com.example.qwanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.example.qwanapp.activity.MainActivity;
import com.example.qwanapp.activity.local.IndigeneDetailActivity;
import com.example.qwanapp.activity.login.LoginActivity;
import com.example.qwanapp.activity.message.ChatActivity;
import com.example.qwanapp.activity.message.SystemMessageActivity;
import com.example.qwanapp.activity.message.SystemMessageDetailActivity;
import com.example.qwanapp.activity.message.UserMessageActivity;
import com.example.qwanapp.activity.other.BlackListActivity;
import com.hyphenate.chat.EMClient;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 17: notices, comments and likes on my dynamics, chatting with a local, and the blacklist.
 */
@Config(qualifiers = "w400dp-h2400dp")
public class MessagesTest extends AppTestBase {

	@Test
	public void noticesCommentsChatAndBlacklist() {
		loginAs("1", "13800000001", "U");
		MainActivity main = open(MainActivity.class);
		// This click brings up the view holding the news entries; settle lets it appear before
		// those entries are clicked.
		main.findViewById(R.id.tv_telephone).performClick();
		settle();
		main.findViewById(R.id.news_sysmessage).performClick();
		Activity notices = next(main);
		assertTrue(notices instanceof SystemMessageActivity);
		waitFor(() -> shownText(notices).contains("欢迎加入趣玩，完善资料可获得新人抵用券。"));
		assertTrue(shownText(notices).contains("五一假期长沙本地服务预订火热进行中。"));
		// A notice addressed to another account must not be listed for user 1.
		assertFalse(shownText(notices).contains("您的当地人资料已审核通过。"));
		rowWith((ListView) notices.findViewById(R.id.sysmessage_listview), "五一假期").performClick();
		Activity notice = next(notices);
		assertTrue(notice instanceof SystemMessageDetailActivity);
		// The title appears twice, heading and body title, followed by the time and content.
		assertTrue(shownText(notice).contains("平台公告\n平台公告\n") && shownText(notice).contains("2018-04-25 09:00:00\n五一假期长沙本地服务预订火热进行中。"));
		// The notice screens stay open; the comments screen is started from main again.
		main.findViewById(R.id.news_usermessage).performClick();
		Activity comments = next(main);
		assertTrue(comments instanceof UserMessageActivity);
		waitFor(() -> shownText(comments).contains("欢迎再来，带你去吃更地道的！"));
		assertTrue(shownText(comments).contains("长沙阿明") && shownText(comments).contains("赞了你的动态"));

		// 咨询当地人：聊天（登录时以 userId 登录聊天）
		EMClient.getInstance().logout(true);
		EMClient.getInstance().login("1", "123456", null);
		IndigeneDetailActivity local = open(IndigeneDetailActivity.class,
				new Intent(context(), IndigeneDetailActivity.class).putExtra("localId", "4"));
		waitFor(() -> shownText(local).contains("老张"));
		local.findViewById(R.id.indigenedetail_text_zixun).performClick();
		Activity chat = next(local);
		// The nanoTime suffix makes the text unique, so a message kept by the chat client from an
		// earlier run cannot satisfy the checks.
		String text = "明天去天门山方便吗" + System.nanoTime();
		((EditText) chat.findViewById(R.id.chat_edit)).setText(text);
		chat.findViewById(R.id.chat_send).performClick();
		waitFor(() -> shownText(chat).contains("我：" + text));
		assertEquals("", ((EditText) chat.findViewById(R.id.chat_edit)).getText().toString());
		// A separate ChatActivity for the same user must show the sent message, so the history is
		// not held by the first chat screen.
		Activity again = open(ChatActivity.class, new Intent(context(), ChatActivity.class).putExtra("userId", "4").putExtra("nickname", "老张"));
		assertTrue(shownText(again).contains("老张") && shownText(again).contains("我：" + text));
		// 对方登录后在与旅人的聊天里收到
		EMClient.getInstance().logout(true);
		EMClient.getInstance().login("4", "123456", null);
		Activity received = open(ChatActivity.class, new Intent(context(), ChatActivity.class).putExtra("userId", "1").putExtra("nickname", "旅人"));
		assertTrue(shownText(received).contains("旅人：" + text));
		// Switching back to user 1 makes the block below user 1's, matching blocked("1", "4") at
		// the end.
		EMClient.getInstance().logout(true);
		EMClient.getInstance().login("1", "123456", null);

		// 拉黑，黑名单里可见，再解除
		local.findViewById(R.id.top_view_share).performClick();
		// The block action sits in the sheet that the share view opens.
		ShadowDialog.getLatestDialog().findViewById(R.id.pullblack).performClick();
		// A successful block finishes the local's screen and adds 4 to the chat client's
		// blacklist.
		waitFor(() -> local.isFinishing() && EMClient.getInstance().contactManager().getBlackListUsernames().contains("4"));
		BlackListActivity blacks = open(BlackListActivity.class);
		ListView list = (ListView) blacks.findViewById(R.id.black_listview);
		waitFor(() -> shownText(blacks).contains("老张"));
		rowWith(list, "老张").findViewById(R.id.blacklist_item_cancel).performClick();
		waitFor(() -> !shownText(blacks).contains("老张") && !EMClient.getInstance().contactManager().getBlackListUsernames().contains("4"));
		// Unblocking must also remove the server's block row, not only the chat blacklist entry.
		assertFalse(blocked("1", "4"));
	}

	@Test
	public void messagesTabAsksForLoginFirst() {
		// Clearing the preferences removes any stored account, so the comments entry must prompt
		// and open the login screen.
		context().getSharedPreferences("oauth_token", 0).edit().clear().commit();
		MainActivity main = open(MainActivity.class);
		main.findViewById(R.id.tv_telephone).performClick();
		settle();
		main.findViewById(R.id.news_usermessage).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertTrue(next(main) instanceof LoginActivity);
	}

	@Test
	public void chatSendsNoBlankTextAndNoCommentsShowNoData() {
		loginAs("4", "13800000004", "L");
		EMClient.getInstance().logout(true);
		EMClient.getInstance().login("4", "123456", null);
		Activity chat = open(ChatActivity.class, new Intent(context(), ChatActivity.class).putExtra("userId", "5").putExtra("nickname", "阿桂"));
		// The count before sending; a blank message must change neither the conversation nor the
		// list adapter.
		int held = EMClient.getInstance().chatManager().getConversation("5").getAllMessages().size();
		((EditText) chat.findViewById(R.id.chat_edit)).setText("   ");
		chat.findViewById(R.id.chat_send).performClick();
		settle();
		assertEquals(held, EMClient.getInstance().chatManager().getConversation("5").getAllMessages().size());
		assertEquals(held, ((ListView) chat.findViewById(R.id.chat_list)).getAdapter().getCount());

		open(UserMessageActivity.class);
		// Checked right after opening with no wait, since for user 4 the screen toasts 暂无数据.
		assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void blockingSomeoneAlreadyBlockedIsRefusedOnScreen() {
		loginAs("1", "13800000001", "U");
		// The same intent is opened twice, so the second block targets the person already blocked.
		Intent toLocal = new Intent(context(), IndigeneDetailActivity.class).putExtra("localId", "5");
		IndigeneDetailActivity first = open(IndigeneDetailActivity.class, toLocal);
		first.findViewById(R.id.top_view_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.pullblack).performClick();
		waitFor(() -> first.isFinishing());
		assertEquals("已拉黑", ShadowToast.getTextOfLatestToast());
		IndigeneDetailActivity second = open(IndigeneDetailActivity.class, toLocal);
		second.findViewById(R.id.top_view_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.pullblack).performClick();
		// The repeated block is refused with a toast and the screen stays open.
		waitFor(() -> "已在黑名单中".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(second.isFinishing());

		BlackListActivity blacks = open(BlackListActivity.class);
		waitFor(() -> rowWith((ListView) blacks.findViewById(R.id.black_listview), "阿桂") != null);
		rowWith((ListView) blacks.findViewById(R.id.black_listview), "阿桂").findViewById(R.id.blacklist_item_cancel).performClick();
		// Unblocking at the end leaves user 5 unblocked for other tests.
		waitFor(() -> !blocked("1", "5"));
	}

	/**
	 * Direction matters: it matches a row only when userId is the blocker and other is the blocked
	 * user.
	 */
	private static boolean blocked(String userId, String other) {
		org.json.JSONArray blocks = server.store.list("blocks");
		for (int i = 0; i < blocks.length(); i++) {
			if (userId.equals(blocks.optJSONObject(i).optString("userId")) && other.equals(blocks.optJSONObject(i).optString("blockUserId"))) {
				return true;
			}
		}
		return false;
	}

	/** The list row that shows the text. */
	private static android.view.View rowWith(ListView list, String text) {
		// Only laid-out rows are searched; the first row containing the text is returned, or null.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (shownText(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}
}
