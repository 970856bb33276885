/*
 * Walks the app's start: the splash screen, the guide gallery and MainActivity, printing each
 * screen's shown text to standard output as it appears.
 */
package com.example.qwanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.example.qwanapp.activity.MainActivity;
import com.example.qwanapp.activity.StartActivity;
import com.example.qwanapp.activity.home.GalleryImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Job 1, and the README's start: the splash, the guide pages and the main screen's home tab, each
 * screen printed as it shows.
 */
public class StartTest extends AppTestBase {

	@Test
	public void splashLeadsThroughTheGuideIntoTheHomeTab() {
		// Grants the permissions up front so no permission request stands between the splash and
		// what follows.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
		print(splash);
		// Advances the main looper's clock three seconds so the splash's delayed work runs; after
		// it an areaId is stored.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("1828", context().getSharedPreferences("quwanCity", 0).getString("areaId", ""));

		Activity gallery = next(splash);
		assertTrue(gallery instanceof GalleryImageActivity);
		print(gallery);
		ViewPager pages = (ViewPager) gallery.findViewById(R.id.gallery_vp);
		// Jumps to the last guide page, where the start button is tapped.
		pages.setCurrentItem(pages.getAdapter().getCount() - 1);
		gallery.findViewById(R.id.gallery_start).performClick();

		Activity main = next(gallery);
		assertTrue(main instanceof MainActivity);
		waitFor(() -> shownText(main).contains("长沙"));
		print(main);
	}

	private static void print(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName() + " ==\n" + shownText(screen));
	}
}
