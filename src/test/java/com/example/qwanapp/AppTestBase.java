/*
 * Supports tests that drive the real activities under Robolectric against a local backend server.
 * Tests log in by writing the preferences the app reads and open screens through
 * ActivityController. They follow started Intents with next, and wait on the main looper with
 * waitFor or settle while the server answers on its own thread. shownText reads a screen back as
 * plain text, and returnFromWeChat replays a pay answer through WXPayEntryActivity so pay flows
 * can complete.
 */
package com.example.qwanapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.example.qwanapp.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.function.BooleanSupplier;

import server.BackendServer;

/**
 * Base of the tests: starts the backend stand-in once on the port that res/values/server.xml
 * names, and drives screens as the app joins them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Static, so one server serves every test in the JVM. Nothing here ever stops it.
	 */
	protected static BackendServer server;

	@Before
	public void startServer() {
		// Started in the first @Before that finds it missing, so later tests reuse the running
		// server.
		if (server == null) {
			server = BackendServer.start(18080);
		}
	}

	protected Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Stores the account as LoginModel does after a successful login. */
	protected void loginAs(String userId, String account, String userType) {
		context().getSharedPreferences("oauth_token", 0).edit().putString("userId", userId)
				.putString("account", account).putString("userType", userType).commit();
	}

	/** WeChat hands its pay answer to the app's result page, as the WeChat app sends it. */
	protected static void returnFromWeChat(int errCode) {
		PayResp resp = new PayResp();
		resp.errCode = errCode;
		Bundle answer = new Bundle();
		resp.toBundle(answer);
		String content = "weixin://sendresp";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class).putExtras(answer)
				.putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
				.putExtra(ConstantsAPI.CONTENT, content).putExtra(ConstantsAPI.SDK_VERSION, Build.SDK_INT)
				.putExtra(ConstantsAPI.APP_PACKAGE, "com.tencent.mm")
				.putExtra(ConstantsAPI.CHECK_SUM, com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, "com.tencent.mm"));
		// The entry screen finishes only from onResp, so a screen still open means the SDK did not
		// accept the Intent's extras.
		if (!Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get().isFinishing()) {
			throw new AssertionError("the pay result page did not take the answer");
		}
	}

	/** Runs the main looper until the condition holds (replies come back from the server thread). */
	protected static void waitFor(BooleanSupplier condition) {
		// Polls every 20ms for at most 30 seconds, draining queued main-thread work before each
		// check so posted replies can change the screen.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the screen");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets pending requests finish: waits until nothing new arrives on the main looper for a while. */
	protected static void settle() {
		long quietSince = System.currentTimeMillis();
		long end = quietSince + 30000;
		// Stops once the looper has stayed idle for 300ms, or after 30 seconds overall. Each burst
		// of new work restarts the quiet window.
		while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 300) {
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).idle();
				quietSince = System.currentTimeMillis();
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup runs the lifecycle through resume, then settle lets the screen's first requests
		// answer before the test reads it.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		settle();
		return controller.get();
	}

	protected <T extends Activity> T open(Class<T> type) {
		return open(type, new Intent(context(), type));
	}

	/** The screen that the activity started last, opened as the system would. */
	protected static Activity next(Activity from) {
		// getNextStartedActivity removes the Intent it returns, so each started screen can be
		// followed only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " started no screen");
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return open(type, intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Every shown text of the view tree, one line each, as a person would read the screen. */
	protected static String shownText(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// GONE and INVISIBLE views are skipped together with their children, so hidden text never
		// shows up even if a child is itself visible.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty TextViews add no blank lines.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}

	protected static String shownText(Activity activity) {
		return shownText(activity.getWindow().getDecorView());
	}
}
