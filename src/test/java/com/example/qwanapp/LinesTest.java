/*
 * Drives the line screens against the test server's store: the line list of an area, a line's
 * detail, collecting it and finding it in the collected list, how line services show their price,
 * and paging through "查看更多" in the line and search lists. Tests add their own rows to server.store
 * under its lock and take them out again in finally blocks through removeAll, so the seeded data
 * other tests read stays as it was. The static helpers newTraveller, removeAll, tapRow and rows
 * are shared with LocalsTest.
 */
package com.example.qwanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.qwanapp.activity.home.SearchResultActivity;
import com.example.qwanapp.activity.mine.MineSelectionActivity;
import com.example.qwanapp.activity.selection.AboutSelectionActivity;
import com.example.qwanapp.activity.selection.SelectionActivity;
import com.example.qwanapp.activity.selection.SelectionDetailActivity;
import com.example.qwanapp.activity.selection.SelectionInDetailActivity;
import com.example.qwanapp.activity.selection.SelectionListActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 6: the line screens open with their data; collecting a line changes what the collected list
 * returns. Then the paging that the line and search lists rest on.
 * A tall screen lays every row of the lists out.
 */
@Config(qualifiers = "h6000dp")
public class LinesTest extends AppTestBase {

	@Test
	public void linesOpenWithTheirDataAndCollectingALineChangesTheCollectedList() throws Exception {
		// A fresh traveller has collected nothing, so the collected list starts without this line
		// even if other tests collected it as another user.
		String me = newTraveller();
		loginAs(me, "139" + me, "U");
		// The area is written to the "quwanCity" preferences before the list opens, so the first
		// load already asks for it; a line of another area must then be missing.
		context().getSharedPreferences("quwanCity", 0).edit().putString("areaId", "1828").commit();
		SelectionActivity lines = open(SelectionActivity.class);
		waitFor(() -> shownText(lines).contains("长沙一日游经典线路"));
		assertFalse(shownText(lines).contains("张家界两日游"));
		Activity detail = tapRow(lines, R.id.selection_listview, "长沙一日游经典线路");
		assertTrue(detail instanceof SelectionDetailActivity);
		waitFor(() -> shownText(detail).contains("位当地人为您服务") && shownText(detail).contains("橘子洲"));
		// Checked before the click, so the later check proves the click changed the collected list
		// rather than finding an older collection.
		assertFalse(shownText(open(MineSelectionActivity.class)).contains("长沙一日游经典线路"));
		detail.findViewById(R.id.selection_collect).performClick();
		// Lets the collect request finish before the collected list is opened anew.
		settle();
		Activity collected = open(MineSelectionActivity.class);
		waitFor(() -> shownText(collected).contains("长沙一日游经典线路"));
		assertTrue(shownText(open(AboutSelectionActivity.class)).contains("趣玩精选"));
	}

	/** 小雅's lines: one of this test's own priced for the whole trip, and her seeded one priced per person. */
	@Test
	public void lineServicesShowTheirPriceForTheWholeTripOrPerPerson() throws Exception {
		// A fresh id keeps this service apart from seeded ones and lets the finally block remove
		// exactly it.
		String id = server.store.nextId();
		synchronized (server.store) {
			// 500 for the whole trip with up to 3 people received, so the detail is expected to
			// show 500 a time and 500 / 3 = 166.67 a person.
			server.store.list("lineServices").put(new JSONObject().put("serviceId", id).put("lineId", "901").put("localUserId", "3")
					.put("carId", "").put("recievePerson", "3").put("price", "500").put("chargeLogo", "t").put("serviceDateType", "1").put("checkStatus", "3"));
		}
		try {
			Intent intent = new Intent(context(), SelectionListActivity.class).putExtra("localUserId", "3");
			SelectionListActivity ofLocal = open(SelectionListActivity.class, intent);
			waitFor(() -> shownText(ofLocal).contains("长沙一日游经典线路") && shownText(ofLocal).contains("长沙夜宵与湘江夜景"));
			Activity whole = tapRow(ofLocal, R.id.tese_listview, "长沙一日游经典线路");
			assertTrue(whole instanceof SelectionInDetailActivity);
			waitFor(() -> shownText(whole).contains("全程总价 ¥500/次"));
			assertTrue(shownText(whole).contains("最多3人,人均166.67元"));
			// 从线路服务拉黑，拉黑的是提供服务的当地人
			String uid = newTraveller();
			// The block is made as a new user, so the block record is found by that user's id
			// below.
			loginAs(uid, "", "U");
			whole.findViewById(R.id.selection_share).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.pullblack).performClick();
			waitFor(() -> "已拉黑".equals(ShadowToast.getTextOfLatestToast()));
			// What gets blocked is the service's localUserId "3", not the line itself.
			assertEquals("3", server.store.find("blocks", "userId", uid).getString("blockUserId"));
			// ofLocal is still open, so its list can be tapped again; this line's seeded service
			// is priced per person.
			Activity each = tapRow(ofLocal, R.id.tese_listview, "长沙夜宵与湘江夜景");
			waitFor(() -> shownText(each).contains("人均单价 ¥120/人"));
			assertTrue(shownText(each).contains("最多6人") && shownText(each).contains("小雅"));
		} finally {
			removeAll("lineServices", "serviceId", id);
		}
	}

	/** Twelve lines of an area of their own: the first page holds ten, loading more the rest. */
	@Test
	public void listsLoadTheNextPageUntilTheyHoldTheTotal() throws Exception {
		synchronized (server.store) {
			JSONArray all = server.store.list("lines");
			// Each copy clones the first stored line's JSON so it has every field a line carries,
			// then changes id, area and name; twelve in an area of their own give a known total of
			// one full page of ten plus two.
			for (int i = 1; i <= 12; i++) {
				all.put(new JSONObject(all.getJSONObject(0).toString()).put("id", "t2line" + i)
						.put("areaId", "t2paging").put("name", "翻页线路" + i));
			}
		}
		try {
			context().getSharedPreferences("quwanCity", 0).edit().putString("areaId", "t2paging").commit();
			SelectionActivity lines = open(SelectionActivity.class);
			ListView list = (ListView) lines.findViewById(R.id.selection_listview);
			waitFor(() -> rows(list) == 10);
			View end = lines.findViewById(R.id.bottom_layout);
			// The end bar stays hidden while more pages remain and shows once all twelve are
			// loaded.
			assertEquals(View.GONE, end.getVisibility());
			loadMore(list);
			waitFor(() -> rows(list) == 12);
			assertEquals(View.VISIBLE, end.getVisibility());
			// A further load after the total is reached must leave twelve rows, not append a
			// repeated page.
			loadMore(list);
			settle();
			assertEquals(12, rows(list));

			// Searching the shared name prefix matches all twelve, so the search list pages the
			// same way.
			Intent intent = new Intent(context(), SearchResultActivity.class).putExtra("type", "selection").putExtra("enter", "翻页线路");
			Activity found = open(SearchResultActivity.class, intent);
			ListView results = (ListView) found.findViewById(R.id.searchresult_listview);
			waitFor(() -> rows(results) == 10);
			loadMore(results);
			waitFor(() -> rows(results) == 12);
		} finally {
			removeAll("lines", "areaId", "t2paging");
		}
	}

	/** A line whose first station has no pictures yet still opens its detail. */
	@Test
	public void lineWithAStationWithoutPicturesOpensItsDetail() throws Exception {
		synchronized (server.store) {
			JSONObject line = new JSONObject(server.store.find("lines", "id", "901").toString()).put("id", "t2nopic").put("name", "无图站点线路");
			line.getJSONArray("stationList").getJSONObject(0).put("images", "");
			server.store.list("lines").put(line);
		}
		try {
			Activity detail = open(SelectionDetailActivity.class, new Intent(context(), SelectionDetailActivity.class).putExtra("id", "t2nopic"));
			waitFor(() -> shownText(detail).contains("无图站点线路") && shownText(detail).contains("第1站"));
		} finally {
			removeAll("lines", "id", "t2nopic");
		}
	}

	/** A traveller of this test's own, so what it collects is its alone. */
	static String newTraveller() throws Exception {
		synchronized (server.store) {
			String id = server.store.nextId();
			// Copies user "1" with the new id and account "139" + id, the phone the tests log in
			// with.
			server.store.list("users").put(new JSONObject(server.store.user("1").toString()).put("userId", id).put("account", "139" + id));
			return id;
		}
	}

	/** Takes this test's own rows out of the store again. */
	static void removeAll(String key, String field, String value) {
		synchronized (server.store) {
			JSONArray all = server.store.list(key);
			// Walks backwards so removing index i does not shift entries still to be checked.
			for (int i = all.length() - 1; i >= 0; i--) {
				if (value.equals(all.optJSONObject(i).optString(field))) {
					all.remove(i);
				}
			}
		}
	}

	/** Taps the list row that shows the text and opens the screen it starts. */
	static Activity tapRow(Activity screen, int listId, String text) {
		ListView list = (ListView) screen.findViewById(listId);
		// Only laid-out children are searched, which is why the class asks for a tall screen: a
		// row off screen would not be a child.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (shownText(list.getChildAt(i)).contains(text)) {
				list.getChildAt(i).performClick();
				return next(screen);
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	static int rows(ListView list) {
		// The adapter count includes header and footer views; twelve lines with one footer count
		// 13, giving 12 rows. Before the first load there is no adapter and the count is 0.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Taps the "查看更多" at the end of the list (its last footer). */
	static void loadMore(ListView list) {
		// The last adapter position is the last footer; getView builds it anew with no convertView
		// instead of taking the on-screen child.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		find(footer, "查看更多").performClick();
	}

	private static View find(View view, String text) {
		// Depth-first search for the first visible TextView whose whole text equals the given
		// text; null when none matches.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.getVisibility() == View.VISIBLE) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View v = find(((ViewGroup) view).getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}
}
