/*
 * Opens the share sheet from several detail screens and from a feed row, taps its buttons and
 * checks the toast or started activity each gives. The sheet is reached through
 * ShadowDialog.getLatestDialog, so each lookup must follow the click that opened it. The tall
 * configured screen lets the feed rows be laid out so rowWith can find them.
 */
package com.example.qwanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.example.qwanapp.activity.MainActivity;
import com.example.qwanapp.activity.find.FindDetailActivity;
import com.example.qwanapp.activity.local.IndigeneDetailActivity;
import com.example.qwanapp.activity.login.LoginActivity;
import com.example.qwanapp.activity.scenicspot.ScenicSpotDetailActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 19: sharing to WeChat, Moments, QQ and QZone from the share sheet (the ShareSDK stand-in
 * answers onComplete), and the sheet's variants on the screens that open it.
 */
@Config(qualifiers = "w400dp-h2400dp")
public class ShareTest extends AppTestBase {

	@Test
	public void sharingToEachPlatformShowsSuccess() {
		// Opens the scenic spot detail by its id and waits for its name before sharing.
		Activity spot = open(ScenicSpotDetailActivity.class, new Intent(context(), ScenicSpotDetailActivity.class).putExtra("scenicSpotId", "1302"));
		waitFor(() -> shownText(spot).contains("岳麓山"));
		spot.findViewById(R.id.top_view_share).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		// All four platforms answer with the same text, so the toast count taken before each click
		// is what tells a new toast from the previous one.
		for (int id : new int[] { R.id.share_wx, R.id.share_pyq, R.id.share_qq, R.id.share_qqkj }) {
			int shown = ShadowToast.shownToastCount();
			sheet.findViewById(id).performClick();
			waitFor(() -> ShadowToast.shownToastCount() == shown + 1);
			assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		}
		sheet.findViewById(R.id.share_cencel).performClick();
		// Cancel dismisses the sheet.
		assertTrue(!sheet.isShowing());

		// 发现列表每条动态自己的分享菜单
		MainActivity main = open(MainActivity.class);
		// The third tab holds the find feed; settle lets its pending work run before the list is
		// read.
		main.findViewById(R.id.toolbar_tabthree).performClick();
		settle();
		ListView list = (ListView) main.findViewById(R.id.find_listview);
		// rowWith returns null until the row is laid out, so the wait also covers the feed's
		// loading.
		waitFor(() -> rowWith(list, "岳麓山的清晨") != null);
		// On a feed row the feed_delete view is what opens that row's own share sheet.
		rowWith(list, "岳麓山的清晨").findViewById(R.id.feed_delete).performClick();
		int shown = ShadowToast.shownToastCount();
		ShadowDialog.getLatestDialog().findViewById(R.id.share_pyq).performClick();
		waitFor(() -> ShadowToast.shownToastCount() == shown + 1);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareSheetShowsTheScreensOwnActionsAndAsksForLogin() {
		// Clearing oauth_token logs the test out for every check below.
		context().getSharedPreferences("oauth_token", 0).edit().clear().commit();
		Activity spot = open(ScenicSpotDetailActivity.class, new Intent(context(), ScenicSpotDetailActivity.class).putExtra("scenicSpotId", "1302"));
		spot.findViewById(R.id.top_view_share).performClick();
		// The scenic spot's sheet hides newlayout.
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.newlayout).getVisibility());

		Activity local = open(IndigeneDetailActivity.class, new Intent(context(), IndigeneDetailActivity.class).putExtra("localId", "3"));
		local.findViewById(R.id.top_view_share).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		// A local's sheet offers blocking but not the not-interested action; the feed detail below
		// shows the reverse.
		assertEquals(View.VISIBLE, sheet.findViewById(R.id.pullblack_layout).getVisibility());
		assertEquals(View.GONE, sheet.findViewById(R.id.uninterested_layout).getVisibility());
		sheet.findViewById(R.id.pullblack).performClick();
		// Logged out, blocking asks for login and starts LoginActivity, and the sheet stays open.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(local).getNextStartedActivity().getComponent().getClassName());
		assertTrue(sheet.isShowing());

		Activity detail = open(FindDetailActivity.class, new Intent(context(), FindDetailActivity.class).putExtra("travelDynamicId", "1502")
				.putExtra("targetUserId", "3").putExtra("targetUserType", "L"));
		detail.findViewById(R.id.top_view_share).performClick();
		sheet = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, sheet.findViewById(R.id.pullblack_layout).getVisibility());
		assertEquals(View.VISIBLE, sheet.findViewById(R.id.uninterested_layout).getVisibility());
		sheet.findViewById(R.id.accusation).performClick();
		// Reporting also starts LoginActivity while logged out, keeping the sheet.
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		assertTrue(sheet.isShowing());
	}

	/** The list row that shows the text. */
	private static View rowWith(ListView list, String text) {
		// Only children the list has laid out are searched, not every adapter item.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (shownText(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}
}
