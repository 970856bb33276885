/*
 * Drives SearchActivity, which on a search finishes with result 2 and the keyword, and checks the
 * history it keeps in the search preferences across openings. The results part types a word into
 * QuwanCityActivity's top bar and opens each result kind from it; the last test asks
 * SearchResultActivity for more lines once all are shown.
 */
package com.example.qwanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.example.qwanapp.activity.home.QuwanCityActivity;
import com.example.qwanapp.activity.home.SearchResultActivity;
import com.example.qwanapp.activity.scenicspot.SearchActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Job 5: the search screen keeps its history; the search results show locals, lines and specials
 * for a word. A tall screen lays every row out.
 */
@Config(qualifiers = "h6000dp")
public class SearchTest extends AppTestBase {

	@Test
	public void searchKeepsItsHistoryAndFindsLocalsLinesAndSpecials() {
		// With hot words passed in, the screen hands back the typed word itself.
		assertEquals("橘子洲", search("橘子洲", "岳麓山"));
		search("夜宵"); // 没有热门词的城市也接着原来的历史
		SearchActivity again = openSearch();
		String shown = shownText(again);
		// The later search is listed before the earlier one.
		assertTrue(shown, shown.contains("夜宵") && shown.indexOf("夜宵") < shown.indexOf("橘子洲"));
		again.findViewById(R.id.search_clearlishi).performClick();
		// Clearing writes item_size 0; the -1 default tells a missing key apart.
		assertEquals(0, context().getSharedPreferences("search", 0).getInt("item_size", -1));
		waitFor(() -> !shownText(again).contains("橘子洲"));

		QuwanCityActivity city = open(QuwanCityActivity.class);
		((TextView) city.findViewById(R.id.top_view_search)).setText("长沙");
		assertResults(city, R.id.search_local_layout, "长沙阿明", "老张");
		assertResults(city, R.id.search_selection_layout, "长沙一日游经典线路", "张家界两日游");
		assertResults(city, R.id.search_special_layout, "老长沙夜宵地图", "漓江竹筏摄影");
	}

	/** With every line found already shown, asking for more leaves the list as it was, ready again. */
	@Test
	public void loadingMoreAfterTheLastResultEndsTheLoading() {
		Intent intent = new Intent(context(), SearchResultActivity.class).putExtra("type", "selection").putExtra("enter", "长沙一日游");
		Activity found = open(SearchResultActivity.class, intent);
		ListView results = (ListView) found.findViewById(R.id.searchresult_listview);
		// Exactly one line matches the word.
		waitFor(() -> LinesTest.rows(results) == 1);
		LinesTest.loadMore(results);
		settle();
		assertEquals(1, LinesTest.rows(results));
		// The last adapter item is the footer, back to its 查看更多 text once the load has ended.
		assertEquals("查看更多\n", shownText(results.getAdapter().getView(results.getAdapter().getCount() - 1, null, results)));
	}

	private SearchActivity openSearch(String... hotWords) {
		Intent intent = new Intent(context(), SearchActivity.class);
		// navi carries the hot words; with none given it is an empty list.
		intent.putStringArrayListExtra("navi", new ArrayList<>(Arrays.asList(hotWords)));
		intent.putExtra("keyword", "");
		return open(SearchActivity.class, intent);
	}

	/** Types the word and presses search; returns the word the screen hands back. */
	private String search(String word, String... hotWords) {
		SearchActivity screen = openSearch(hotWords);
		TextView box = (TextView) screen.findViewById(R.id.top_view_search);
		box.setText(word);
		// Acts as the keyboard's search key, which makes the screen search and finish.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(2, shadowOf(screen).getResultCode());
		assertTrue(screen.isFinishing());
		return shadowOf(screen).getResultIntent().getStringExtra("keyword");
	}

	private static void assertResults(Activity city, int kind, String found, String notFound) {
		// kind is the id of the tab to open; found must appear and notFound must not.
		city.findViewById(kind).performClick();
		Activity results = next(city);
		waitFor(() -> shownText(results).contains(found));
		assertFalse(shownText(results).contains(notFound));
	}
}
