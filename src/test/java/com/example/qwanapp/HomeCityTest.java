/*
 * Checks the home tab and the city chooser under Robolectric. The chosen city lives in the
 * quwanCity preferences: tests seed it before the main screen opens. After a city is picked in
 * QuwanCityActivity, they pause and resume the main screen's controller so it reloads for that
 * city. Other tests follow the screens the home tab starts, recreate the main screen after a tab
 * switch, and count its visible pages.
 */
package com.example.qwanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.example.qwanapp.activity.MainActivity;
import com.example.qwanapp.activity.UrlWebActivity;
import com.example.qwanapp.activity.home.HomeEstimateActivity;
import com.example.qwanapp.activity.home.NoobActivity;
import com.example.qwanapp.activity.home.QuwanCityActivity;
import com.example.qwanapp.activity.local.IndigeneActivity;
import com.example.qwanapp.activity.other.VPActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Job 2: the home tab shows getIndex's data for the chosen city; the city screen lists the open
 * cities, keeps the search history and stores the city chosen; the screens the home tab opens.
 */
public class HomeCityTest extends AppTestBase {

	/**
	 * The chooser stores areaId and areaName here and the tests read them back; mode 0 is private.
	 */
	private SharedPreferences city() {
		return context().getSharedPreferences("quwanCity", 0);
	}

	@Test
	public void homeShowsTheCityAndChoosingAnotherCityReloadsIt() {
		city().edit().putString("areaId", "1828").putString("areaName", "长沙市").commit();
		// A controller is used instead of open() so that the test can later pause, resume and
		// destroy the main screen.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		waitFor(() -> shownText(main).contains("长沙一日游经典线路"));
		String home = shownText(main);
		assertTrue(home, home.contains("长沙市") && home.contains("橘子洲") && home.contains("老长沙夜宵地图")
				&& home.contains("长沙阿明") && !home.contains("张家界两日游"));
		waitFor(() -> ((ViewPager) main.findViewById(R.id.vp)).getAdapter().getCount() == 3); // 先显示缓存，再显示长沙的回答

		main.findViewById(R.id.head_top_white).performClick();
		Activity cities = next(main);
		assertTrue(cities instanceof QuwanCityActivity);
		waitFor(() -> shownText(cities).contains("丽江市"));
		// 搜索一个词：它进入历史，下次打开时在历史中最先显示
		((EditText) cities.findViewById(R.id.top_view_search)).setText("岳麓");
		// Searching starts another activity with the word in the "enter" extra; that activity is
		// never opened, but the word must enter the history.
		cities.findViewById(R.id.search_local_layout).performClick();
		assertEquals("岳麓", shadowOf(cities).getNextStartedActivity().getStringExtra("enter"));
		Activity again = open(QuwanCityActivity.class);
		// The history appears once the search box has focus; "岳麓\n" means exactly one entry.
		again.findViewById(R.id.top_view_search).requestFocus();
		waitFor(() -> shownText(again.findViewById(R.id.city_search_lishi)).equals("岳麓\n"));

		ViewGroup grid = (ViewGroup) cities.findViewById(R.id.city_gridview);
		// Picking a city finishes the chooser and stores that city's areaId.
		clickChildShowing(grid, "张家界市");
		assertTrue(cities.isFinishing());
		assertEquals("1840", city().getString("areaId", ""));
		// Pausing and resuming makes the main screen load the newly chosen city.
		controller.pause().resume();
		waitFor(() -> shownText(main).contains("张家界两日游"));
		assertTrue(shownText(main).contains("张家界市") && shownText(main).contains("老张"));
		// 没有推荐当地人的城市不留上一个城市的当地人
		main.findViewById(R.id.head_top_white).performClick();
		Activity lijiang = next(main);
		waitFor(() -> shownText(lijiang).contains("丽江市"));
		// The next city has no recommended locals, so 老张 from the previous city must disappear.
		clickChildShowing((ViewGroup) lijiang.findViewById(R.id.city_gridview), "丽江市");
		controller.pause().resume();
		waitFor(() -> shownText(main).contains("丽江市") && !shownText(main).contains("张家界两日游"));
		assertFalse(shownText(main).contains("老张"));
		settle(); // the locals list of 丽江 comes back before the screen closes
		controller.pause().stop().destroy();
	}

	@Test
	public void homeOpensTheGuideTheEvaluationsThePicturesAndTheBannerLink() {
		city().edit().putString("areaId", "1828").putString("areaName", "长沙市").commit();
		MainActivity main = open(MainActivity.class);
		waitFor(() -> shownText(main).contains("长沙一日游经典线路"));

		main.findViewById(R.id.home_noob).performClick();
		Activity noob = next(main);
		assertTrue(noob instanceof NoobActivity);
		noob.findViewById(R.id.noob_choose).performClick();
		Intent locals = shadowOf(noob).getNextStartedActivity();
		assertEquals(IndigeneActivity.class.getName(), locals.getComponent().getClassName());
		// The guide starts IndigeneActivity with the int extra "way" set to 0; -1 is returned only
		// when the extra is missing.
		assertEquals(0, locals.getIntExtra("way", -1));

		main.findViewById(R.id.hemo_pj_layout).performClick();
		Activity estimates = next(main);
		assertTrue(estimates instanceof HomeEstimateActivity);
		waitFor(() -> shownText(estimates).contains("阿明很贴心，一天玩得很充实，推荐！"));

		ViewPager banners = (ViewPager) main.findViewById(R.id.vp);
		((View) banners.getAdapter().instantiateItem(banners, 0)).performClick(); // 第一张轮播图带链接
		Activity web = next(main);
		assertTrue(web instanceof UrlWebActivity);
		assertTrue(shownText(web).contains("详情"));
		// The banner's link is loaded in the WebView of UrlWebActivity.
		assertEquals(server.base + "files/banner_1701.png",
				shadowOf((WebView) web.findViewById(R.id.urlweb_webview)).getLastLoadedUrl());

		// Position 1 opens the second of three pictures, shown as "2/3"; moving to item 2 shows
		// "3/3", so the counter is the index plus one over the list size.
		Intent pictures = new Intent(context(), VPActivity.class).putExtra("position", 1)
				.putStringArrayListExtra("mUrlList", new ArrayList<String>(Arrays.asList(server.base + "files/a.png",
						server.base + "files/b.png", server.base + "files/c.png")));
		Activity vp = open(VPActivity.class, pictures);
		assertTrue(shownText(vp).contains("2/3"));
		ViewPager pager = (ViewPager) vp.findViewById(R.id.item_vp_image);
		pager.setCurrentItem(2);
		assertTrue(shownText(vp).contains("3/3"));
	}

	/**
	 * After a tab switch and a recreate, exactly one page must be visible, and it must stay that
	 * way after the same tab is clicked again.
	 */
	@Test
	public void turningTheScreenAfterSwitchingTabsKeepsOnePageShown() {
		city().edit().putString("areaId", "1828").putString("areaName", "长沙市").commit();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		controller.get().findViewById(R.id.toolbar_tabthree).performClick();
		settle();
		controller.recreate();
		settle();
		assertEquals(1, shownPages(controller.get()));
		controller.get().findViewById(R.id.toolbar_tabthree).performClick();
		settle();
		assertEquals(1, shownPages(controller.get()));
	}

	/** How many tab pages the fragment container shows at once. */
	private static int shownPages(Activity main) {
		// Counts only the direct children of fragment_container that are VISIBLE; the visibility
		// of their parents is not considered.
		ViewGroup pages = (ViewGroup) main.findViewById(R.id.fragment_container);
		int shown = 0;
		for (int i = 0; i < pages.getChildCount(); i++) {
			if (pages.getChildAt(i).getVisibility() == View.VISIBLE) {
				shown++;
			}
		}
		return shown;
	}

	/**
	 * Clicks the first direct child whose text contains the given text. It throws an
	 * AssertionError when none does, so a missing city fails the test right there.
	 */
	private static void clickChildShowing(ViewGroup group, String text) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (shownText(child).contains(text)) {
				child.performClick();
				return;
			}
		}
		throw new AssertionError("nothing shows " + text);
	}
}
