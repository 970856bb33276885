/*
 * Tests the screens that list and show locals: the list and its tabs, a local's detail where
 * collecting must still hold when the detail is reopened, the local's evaluations, about page,
 * services and lines, and ChooseLocalActivity for a weekend line with its people count. Another
 * test adds two locals to an area of its own to check smart, distance and grade sorting, turning
 * location providers on and off through Robolectric's ShadowLocationManager. It borrows
 * newTraveller, tapRow and removeAll from LinesTest.
 */
package com.example.qwanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.TextView;

import com.example.qwanapp.activity.local.AboutMeActivity;
import com.example.qwanapp.activity.local.IndigeneActivity;
import com.example.qwanapp.activity.local.IndigeneDetailActivity;
import com.example.qwanapp.activity.local.IndigeneEstimateActivity;
import com.example.qwanapp.activity.local.TeseAndSelectionActivity;
import com.example.qwanapp.activity.selection.ChooseLocalActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;

/**
 * Job 7: the locals' screens open with their data; focusing (collecting) a local sticks; the
 * local's page in ChooseLocalActivity. Then the list's sorting branches. A tall screen lays every
 * row out.
 */
@Config(qualifiers = "h6000dp")
public class LocalsTest extends AppTestBase {

	@Test
	public void localsOpenWithTheirDataAndFocusingALocalSticks() throws Exception {
		// A fresh traveller has collected no local, so the detail starts at "收藏".
		String me = LinesTest.newTraveller();
		loginAs(me, "139" + me, "U");
		context().getSharedPreferences("quwanCity", 0).edit().putString("areaId", "1828").putString("areaName", "长沙市").commit();
		IndigeneActivity list = open(IndigeneActivity.class);
		waitFor(() -> shownText(list).contains("长沙阿明") && shownText(list).contains("小雅"));
		assertFalse(shownText(list).contains("老张"));
		list.findViewById(R.id.indigene_tab_tese).performClick();
		// The services tab shows services and no longer the local's profile text.
		waitFor(() -> shownText(list).contains("岳麓山晨跑与书院讲解") && !shownText(list).contains("湖南大学在读"));
		assertFalse(shownText(list).contains("漓江竹筏摄影"));
		list.findViewById(R.id.indigene_tab_local).performClick();
		waitFor(() -> shownText(list).contains("湖南大学在读"));

		Activity detail = LinesTest.tapRow(list, R.id.indigene_listview, "小雅");
		assertTrue(detail instanceof IndigeneDetailActivity);
		waitFor(() -> shownText(detail).contains("湖南大学在读") && shownText(detail).contains("收藏"));
		detail.findViewById(R.id.indigenedetail_image_collect).performClick();
		waitFor(() -> shownText(detail).contains("已收藏"));
		// A new detail screen for local 3 must still show it collected, so the state comes back
		// from the server.
		Activity again = open(IndigeneDetailActivity.class, new Intent(context(), IndigeneDetailActivity.class).putExtra("localId", "3"));
		waitFor(() -> shownText(again).contains("已收藏"));

		again.findViewById(R.id.indigenedetail_pl_bottom).performClick();
		Activity estimates = next(again);
		assertTrue(estimates instanceof IndigeneEstimateActivity);
		waitFor(() -> shownText(estimates).contains("小雅讲解很专业"));
		String count = ((TextView) again.findViewById(R.id.indigenedetail_pl_num)).getText().toString();
		// The evaluation count on the detail must equal the evaluations screen's title.
		assertEquals(count, ((TextView) estimates.findViewById(R.id.top_view_title)).getText().toString());
		again.findViewById(R.id.indigenedetail_more).performClick();
		Activity about = next(again);
		assertTrue(about instanceof AboutMeActivity);
		waitFor(() -> shownText(about).contains("趣玩编号") && shownText(about).contains("小雅"));

		Activity both = open(TeseAndSelectionActivity.class, new Intent(context(), TeseAndSelectionActivity.class).putExtra("localUserId", "3"));
		waitFor(() -> shownText(both).contains("岳麓山晨跑与书院讲解"));
		both.findViewById(R.id.teseandselection_tab_selection).performClick();
		waitFor(() -> shownText(both).contains("长沙夜宵与湘江夜景") && !shownText(both).contains("岳麓山晨跑与书院讲解"));

		// 小雅's line 902 is served on weekends
		LocalDate saturday = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.SATURDAY));
		Intent choose = new Intent(context(), ChooseLocalActivity.class).putExtra("lineId", "902")
				.putExtra("bookDate", saturday.toString()).putExtra("cr", 2);
		Activity chooser = open(ChooseLocalActivity.class, choose);
		waitFor(() -> shownText(chooser).contains("小雅") && shownText(chooser).contains("湖南大学在读"));
	}

	/** 小雅 takes at most six on line 902: ten adults find nobody to choose, two find her again. */
	@Test
	public void choosingALocalFollowsThePeopleCount() {
		LocalDate saturday = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.SATURDAY));
		Intent choose = new Intent(context(), ChooseLocalActivity.class).putExtra("lineId", "902")
				.putExtra("bookDate", saturday.toString()).putExtra("cr", 2);
		Activity chooser = open(ChooseLocalActivity.class, choose);
		waitFor(() -> shownText(chooser).contains("小雅"));
		// 2 + 8 = 10 adults, over the six the local takes, so she drops out of the choice.
		people(chooser, R.id.chengren_jia, 8);
		waitFor(() -> !shownText(chooser).contains("小雅"));
		assertEquals("成人10 儿童0", ((TextView) chooser.findViewById(R.id.chooselocal_people)).getText().toString());
		chooser.findViewById(R.id.chooselocal_choose).performClick();
		// With nobody to choose, the button starts no screen.
		assertNull(shadowOf(chooser).getNextStartedActivity());

		// 10 - 8 = 2 adults, within the limit again.
		people(chooser, R.id.chengren_jian, 8);
		waitFor(() -> shownText(chooser).contains("小雅"));
		assertEquals("成人2 儿童0", ((TextView) chooser.findViewById(R.id.chooselocal_people)).getText().toString());
	}

	/** Taps the people count, a count button so many times, and confirms. */
	private static void people(Activity chooser, int button, int taps) {
		chooser.findViewById(R.id.chooselocal_people).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		for (int i = 0; i < taps; i++) {
			dialog.findViewById(button).performClick();
		}
		dialog.findViewById(R.id.dialog_people_true).performClick();
	}

	/**
	 * Two locals of an area of this test's own, 远方 (grade 5) first in the store and 近邻 (grade 4)
	 * where the user stands: smart keeps the server's order, distance needs the location service on.
	 */
	@Test
	public void localsSortSmartByDistanceOnlyWithLocationOnAndByGrade() throws Exception {
		synchronized (server.store) {
			JSONObject model = server.store.user("3");
			// Both copies of local 3 share the area "t2sort"; the grade-5 one is stored first, the
			// grade-4 one at the user's coordinates.
			server.store.list("users").put(new JSONObject(model.toString()).put("userId", server.store.nextId()).put("nickName", "远方")
					.put("serviceCity", "t2sort").put("grade", "5").put("lat", "28.1963").put("lng", "112.9768"));
			server.store.list("users").put(new JSONObject(model.toString()).put("userId", server.store.nextId()).put("nickName", "近邻")
					.put("serviceCity", "t2sort").put("grade", "4").put("lat", "28.1800").put("lng", "112.9300"));
		}
		try {
			// The user's coordinates equal the grade-4 local's, so distance sorting must put that
			// local first.
			context().getSharedPreferences("quwanCity", 0).edit().putString("areaId", "t2sort")
					.putString("latitude", "28.1800").putString("longitude", "112.9300").commit();
			IndigeneActivity list = open(IndigeneActivity.class);
			// The first, smart order follows the store, grade 5 first.
			waitFor(() -> before(list, "远方", "近邻"));
			ShadowLocationManager location = shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE));
			// With both providers off, distance sorting only shows a toast and keeps the order.
			location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
			location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
			list.findViewById(R.id.indigene_sort_distance).performClick();
			assertEquals("请先开启定位权限", ShadowToast.getTextOfLatestToast());
			settle();
			assertTrue(before(list, "远方", "近邻"));
			// The network provider alone is enough for distance sorting to run.
			location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
			list.findViewById(R.id.indigene_sort_distance).performClick();
			waitFor(() -> before(list, "近邻", "远方"));
			// The grade-5 local's distance from the user is expected as 4.93km.
			assertTrue(shownText(list).contains("4.93km"));
			list.findViewById(R.id.indigene_sort_grade).performClick();
			waitFor(() -> before(list, "远方", "近邻"));
		} finally {
			LinesTest.removeAll("users", "serviceCity", "t2sort");
		}
	}

	private static boolean before(Activity screen, String first, String second) {
		String shown = shownText(screen);
		// Compares first occurrences, and both names must be shown, otherwise the order counts as
		// false.
		return shown.contains(first) && shown.contains(second) && shown.indexOf(first) < shown.indexOf(second);
	}
}
