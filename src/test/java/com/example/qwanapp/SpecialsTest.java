/*
 * Opens a local's specials list, a special's detail, its evaluations and the blacklist, and checks
 * the text shown and the toasts given. block reaches 拉黑 through the top bar's share sheet; special
 * builds the detail screen from a service id and a local id. One test adds its own special and
 * refund rule to server.store and removes them afterwards.
 */
package com.example.qwanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.example.qwanapp.activity.local.IndigeneDetailActivity;
import com.example.qwanapp.activity.login.LoginActivity;
import com.example.qwanapp.activity.other.BlackListActivity;
import com.example.qwanapp.activity.selection.SelectionDetailActivity;
import com.example.qwanapp.activity.special.TeseDetailActivity;
import com.example.qwanapp.activity.special.TeseEstimateActivity;
import com.example.qwanapp.activity.special.TeseListActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 8: a local's specials, a special's detail and its evaluations; collecting a special and
 * blocking its local. Then the refusals as the screens show them. A tall screen lays every row out.
 */
@Config(qualifiers = "h6000dp")
public class SpecialsTest extends AppTestBase {

	@Test
	public void specialsOpenWithTheirDataAndCanBeCollectedAndTheirLocalBlocked() throws Exception {
		// A new traveller starts with nothing collected and nobody blocked, so the later checks
		// see only this test's actions.
		String me = LinesTest.newTraveller();
		loginAs(me, "139" + me, "U");
		Activity list = open(TeseListActivity.class, new Intent(context(), TeseListActivity.class).putExtra("localUserId", "2"));
		waitFor(() -> shownText(list).contains("老长沙夜宵地图"));
		// The list of local 2 leaves this special out.
		assertFalse(shownText(list).contains("湘菜家常菜体验课"));
		Activity detail = LinesTest.tapRow(list, R.id.localtese_listview, "老长沙夜宵地图");
		assertTrue(detail instanceof TeseDetailActivity);
		// Waits for both the description and the collect button's text to show.
		waitFor(() -> shownText(detail).contains("跟着本地人走进老街巷，尝遍口味虾") && shownText(detail).contains("收藏"));
		detail.findViewById(R.id.tesedetail_image_collect).performClick();
		waitFor(() -> shownText(detail).contains("已收藏"));
		// A second detail screen for the same special reads the collected state back from the
		// server.
		Activity again = special("1201", "2");
		waitFor(() -> shownText(again).contains("已收藏"));

		again.findViewById(R.id.tesedetail_pl_bottom).performClick();
		Activity estimates = next(again);
		assertTrue(estimates instanceof TeseEstimateActivity);
		waitFor(() -> shownText(estimates).contains("夜宵太好吃了"));
		String count = ((TextView) again.findViewById(R.id.tesedetail_pl_num)).getText().toString();
		// The evaluation screen's title repeats the count shown on the detail screen.
		assertEquals(count, ((TextView) estimates.findViewById(R.id.top_view_title)).getText().toString());

		assertFalse(shownText(open(BlackListActivity.class)).contains("长沙阿明"));
		block(again);
		// Blocking closes the detail screen with the 已拉黑 toast and puts the local on the
		// blacklist.
		waitFor(again::isFinishing);
		assertEquals("已拉黑", ShadowToast.getTextOfLatestToast());
		Activity blocked = open(BlackListActivity.class);
		waitFor(() -> shownText(blocked).contains("长沙阿明"));
	}

	@Test
	public void refusalsAreShownAndLeaveTheScreenAsItWas() throws Exception {
		// Nobody is logged in yet in this test, so collecting asks for login and starts
		// LoginActivity.
		Activity open = special("1201", "2");
		waitFor(() -> shownText(open).contains("收藏"));
		open.findViewById(R.id.tesedetail_image_collect).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(open).getNextStartedActivity().getComponent().getClassName());
		assertFalse(shownText(open).contains("已收藏"));

		// Service 1204 is refused as taken down and its name never shows.
		Activity unchecked = special("1204", "2");
		waitFor(() -> "该服务已下架".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(shownText(unchecked).contains("湘菜家常菜体验课"));
		Activity noLine = open(SelectionDetailActivity.class, new Intent(context(), SelectionDetailActivity.class).putExtra("id", "999"));
		waitFor(() -> "线路不存在".equals(ShadowToast.getTextOfLatestToast()));
		// A missing line hides the line list; a missing local only toasts.
		assertEquals(View.GONE, noLine.findViewById(R.id.selection_detail_listview).getVisibility());
		open(IndigeneDetailActivity.class, new Intent(context(), IndigeneDetailActivity.class).putExtra("localId", "1"));
		waitFor(() -> "当地人不存在".equals(ShadowToast.getTextOfLatestToast()));

		String me = LinesTest.newTraveller();
		loginAs(me, "139" + me, "U");
		Activity first = special("1202", "3");
		block(first);
		waitFor(first::isFinishing);
		Activity second = special("1202", "3");
		block(second);
		// The second block of the same local is refused and leaves the screen open.
		waitFor(() -> "已在黑名单中".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(second.isFinishing());
	}

	/** A special of this test's own whose refund rule has three sentences. */
	@Test
	public void aRefundRuleOfSeveralSentencesOpensItsDialog() throws Exception {
		// Three sentences split by 。, which the dialog must show in full.
		String rule = "服务开始前24小时取消可全额退款。24小时内取消退款50%。服务开始后不予退款";
		String ruleId = server.store.nextId();
		String serviceId = server.store.nextId();
		// Holding the store's monitor keeps the server from answering while the two records go in.
		// The special is copied from 1201 through its JSON text, so put changes only the copy,
		// which then takes the new ids.
		synchronized (server.store) {
			server.store.list("rules").put(new JSONObject().put("id", ruleId).put("name", "分段规则").put("content", rule));
			server.store.list("specials").put(new JSONObject(server.store.find("specials", "serviceId", "1201").toString())
					.put("serviceId", serviceId).put("unSubRuleId", ruleId));
		}
		// The finally removes both records even when an assertion fails, so other tests never see
		// them.
		try {
			Activity detail = special(serviceId, "2");
			waitFor(() -> shownText(detail).contains("老长沙夜宵地图"));
			detail.findViewById(R.id.tesedetail_tdgz).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			String shown = shownText(dialog.getWindow().getDecorView());
			// The dialog must show the rule's name and its whole text.
			assertTrue(shown, shown.contains("分段规则") && shown.contains(rule));
		} finally {
			LinesTest.removeAll("specials", "serviceId", serviceId);
			LinesTest.removeAll("rules", "id", ruleId);
		}
	}

	private Activity special(String serviceId, String localUserId) {
		return open(TeseDetailActivity.class, new Intent(context(), TeseDetailActivity.class)
				.putExtra("serviceId", serviceId).putExtra("localUserId", localUserId));
	}

	/** The top bar's share, then 拉黑 in the share dialog. */
	private static void block(Activity detail) {
		detail.findViewById(R.id.top_view_share).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		share.findViewById(R.id.pullblack).performClick();
		// Tapping 拉黑 must close the share sheet.
		assertFalse(share.isShowing());
	}
}
