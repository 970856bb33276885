/*
 * Walks the map screen's tabs of nearby scenic spots, locals and businesses against backend data,
 * then opens a business and a scenic spot with their maps, checking distances and addresses as
 * shown text. Further tests cover the scenic spot type filter and the location screen with granted
 * and with denied permissions. The last test adds businesses with chosen coordinates under a fresh
 * area to pin the distance floor, the cap and the case with no coordinates. rowWith, withText and
 * click find views by the text they show, so row order does not matter. The tall-screen qualifier
 * lets more rows be laid out as list children, which is all that rowWith searches.
 */
package com.example.qwanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;
import android.widget.ListView;

import com.example.qwanapp.activity.MainActivity;
import com.example.qwanapp.activity.map.FoodDetailActivity;
import com.example.qwanapp.activity.map.MapActivity;
import com.example.qwanapp.activity.other.LocationActivity;
import com.example.qwanapp.activity.scenicspot.ScenicSpotActivity;
import com.example.qwanapp.activity.scenicspot.ScenicSpotDetailActivity;
import com.example.qwanapp.activity.scenicspot.ScenicSpotMapActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 18: the map's nearby scenic spots, businesses and locals, a business and a scenic spot with
 * their map, the scenic spot list and the located city.
 */
@Config(qualifiers = "w400dp-h2400dp")
public class MapPlacesTest extends AppTestBase {

	@Test
	public void mapListsNearbyPlacesAndLeadsToTheirDetailsAndMap() {
		loginAs("1", "13800000001", "U");
		MainActivity main = open(MainActivity.class);
		main.findViewById(R.id.home_intomap).performClick();
		Activity map = next(main);
		assertTrue(map instanceof MapActivity);
		ListView list = (ListView) map.findViewById(R.id.map_listview);
		// The located address and the first list row are awaited together, since each must be
		// present before the text checks that follow.
		waitFor(() -> shownText(map).contains("当前位置：中国湖南省长沙市") && rowWith(list, "橘子洲") != null);
		assertTrue(shownText(map).contains("橘子洲\n位于岳麓区 / 3.79km"));
		// Every tab fills the same ListView, so rowWith on list sees the new tab's rows once they
		// load.
		map.findViewById(R.id.map_tab_local).performClick();
		waitFor(() -> rowWith(list, "长沙阿明") != null);
		assertTrue(shownText(map).contains("长沙阿明\n5.11km"));
		map.findViewById(R.id.map_tab_business).performClick();
		waitFor(() -> rowWith(list, "文和友老长沙") != null);
		assertTrue(shownText(map).contains("文和友老长沙\n位于天心区 / 5.08km"));

		rowWith(list, "文和友老长沙").performClick();
		Activity food = next(map);
		assertTrue(food instanceof FoodDetailActivity);
		waitFor(() -> shownText(food).contains("长沙市天心区湘江中路二段36号") && shownText(food).contains("火宫殿（坡子街店）"));
		assertTrue(shownText(food).contains("耗时\n1-2小时\n人均费用\n120元/人"));
		food.findViewById(R.id.fooddetail_share).performClick();
		// Share opens a sheet as a dialog; it must hold the WeChat target, and it is closed with
		// its cancel view before the map button is used.
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertTrue(sheet != null && sheet.isShowing() && sheet.findViewById(R.id.share_wx) != null);
		sheet.findViewById(R.id.share_cencel).performClick();
		food.findViewById(R.id.fooddetail_map).performClick();
		Activity foodMap = next(food);
		assertTrue(foodMap instanceof ScenicSpotMapActivity);
		waitFor(() -> shownText(foodMap).contains("距您约 5.08km"));
		assertTrue(shownText(foodMap).contains("文和友老长沙") && shownText(foodMap).contains("当前位置：中国湖南省长沙市"));
		// Finishing the food detail leaves the map activity, whose scenic tab is used next.
		food.findViewById(R.id.fooddetail_back).performClick();
		assertTrue(food.isFinishing());

		map.findViewById(R.id.map_tab_scenic).performClick();
		waitFor(() -> rowWith(list, "岳麓山") != null);
		rowWith(list, "岳麓山").performClick();
		Activity spot = next(map);
		assertTrue(spot instanceof ScenicSpotDetailActivity);
		waitFor(() -> shownText(spot).contains("长沙市岳麓区登高路58号") && shownText(spot).contains("长沙阿明"));
		spot.findViewById(R.id.ssdetail_ditu).performClick();
		Activity spotMap = next(spot);
		// Each place has its own distance from the located position: 4.93km here against 5.08km
		// for the business.
		waitFor(() -> shownText(spotMap).contains("距您约 4.93km"));
	}

	@Test
	public void scenicSpotListFiltersByType() {
		MainActivity main = open(MainActivity.class);
		main.findViewById(R.id.home_byall).performClick();
		Activity spots = next(main);
		assertTrue(spots instanceof ScenicSpotActivity);
		waitFor(() -> shownText(spots).contains("湖南省博物馆"));
		// The filter tab is reached by its visible label; the filter works when 岳麓山 drops out
		// while the museum stays.
		click(spots, "场馆");
		waitFor(() -> !shownText(spots).contains("岳麓山"));
		assertTrue(shownText(spots).contains("湖南省博物馆"));
	}

	@Test
	public void locationShowsTheLocatedCity() {
		// Granting these before opening lets the screen locate without asking, so it can show and
		// store the city.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
		LocationActivity location = open(LocationActivity.class);
		waitFor(() -> "长沙市".equals(((android.widget.TextView) location.findViewById(R.id.location_city)).getText().toString()));
		assertEquals("长沙市", context().getSharedPreferences("city", 0).getString("location_city", ""));
	}

	@Test
	public void locationDeniedShowsUnknown() {
		LocationActivity location = open(LocationActivity.class);
		// Without grants the screen asks; the test answers that request with every permission
		// denied and the same request code, so the activity's handler treats it as its own reply.
		String[] asked = shadowOf(location).getLastRequestedPermission().requestedPermissions;
		location.onRequestPermissionsResult(shadowOf(location).getLastRequestedPermission().requestCode, asked, denied(asked.length));
		settle();
		// Denial shows 未知 and stores no city.
		assertEquals("未知", ((TextView) location.findViewById(R.id.location_city)).getText().toString());
		assertEquals("", context().getSharedPreferences("city", 0).getString("location_city", ""));
	}

	@Test
	public void mapDistancesHaveAFloorAndACapAndAPlaceWithoutCoordinatesHasNoMap() throws Exception {
		// A fresh id from nextId keeps these businesses apart from the seeded ones, and the areaId
		// preference makes the map load that area.
		String area = "t6-" + server.store.nextId();
		context().getSharedPreferences("quwanCity", 0).edit().putString("areaId", area).commit();
		// Coordinates next to the located position fall to the 0.01km floor, 0,0 is far enough to
		// show the >999km cap, and empty coordinates show no distance.
		business(area, "门口小卖部", "28.228", "112.939");
		business(area, "几内亚湾渔船", "0", "0");
		business(area, "无名面馆", "", "");
		MapActivity map = open(MapActivity.class);
		map.findViewById(R.id.map_tab_business).performClick();
		ListView list = (ListView) map.findViewById(R.id.map_listview);
		// The last business added is awaited, so the other two rows are on screen as well.
		waitFor(() -> rowWith(list, "无名面馆") != null);
		assertTrue(shownText(rowWith(list, "门口小卖部")).contains("/ 0.01km"));
		assertTrue(shownText(rowWith(list, "几内亚湾渔船")).contains("/ >999km"));
		assertFalse(shownText(rowWith(list, "无名面馆")).contains("km"));

		rowWith(list, "无名面馆").performClick();
		Activity food = next(map);
		waitFor(() -> shownText(food).contains("无名面馆"));
		food.findViewById(R.id.fooddetail_map).performClick();
		// With no coordinates the map button toasts and starts nothing.
		assertEquals("获取信息失败!", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(food).getNextStartedActivity());
	}

	/**
	 * lat and lng are stored as strings, which allows the empty-string case; the image and tag
	 * make the row look like the seeded businesses.
	 */
	private static void business(String area, String name, String lat, String lng) throws Exception {
		server.store.list("businesses").put(new JSONObject().put("id", server.store.nextId()).put("areaId", area).put("name", name)
				.put("images", new JSONArray().put(server.store.base + "files/biz_1401a.png")).put("tags", new JSONArray().put("小吃"))
				.put("lat", lat).put("lng", lng));
	}

	/**
	 * One PERMISSION_DENIED per asked permission, matching the one-result-per-permission shape
	 * onRequestPermissionsResult takes.
	 */
	private static int[] denied(int n) {
		int[] r = new int[n];
		java.util.Arrays.fill(r, PackageManager.PERMISSION_DENIED);
		return r;
	}

	private static void click(Activity activity, String text) {
		View view = withText(activity.getWindow().getDecorView(), text);
		assertTrue(text, view != null);
		view.performClick();
	}

	/**
	 * Depth-first search that returns the first TextView whose whole text equals the label.
	 * contentEquals also compares non-String text such as spans. It returns null when no view
	 * matches.
	 */
	private static View withText(View view, String text) {
		if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
			return view;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				View v = withText(((android.view.ViewGroup) view).getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/** The list row that shows the text. */
	private static View rowWith(ListView list, String text) {
		// Only the rows currently laid out as children are searched, so a row off screen gives
		// null; the first row containing the text wins.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (shownText(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}
}
