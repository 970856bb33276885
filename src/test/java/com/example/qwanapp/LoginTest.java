/*
 * Drives the login screen against the local backend server and checks where a successful login
 * leaves the account: the "oauth_token" preferences, the chat client's current user and the push
 * alias. It also checks that logging off from the settings empties all three. smsCode reads the
 * code the server stored for a phone, so a code login can type the real code instead of guessing
 * it. Each refusal case is recognised by the toast it shows and by nothing being stored
 * afterwards.
 */
package com.example.qwanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.example.qwanapp.activity.MainActivity;
import com.example.qwanapp.activity.edit.SetActivity;
import com.example.qwanapp.activity.login.LoginActivity;
import com.example.qwanapp.activity.login.ServiceAgreementActivity;
import com.example.qwanapp.pb.VerifyUtil;
import com.hyphenate.chat.EMClient;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;
import server.BackendServer;
import server.Store;

/**
 * Job 3: logging in with the password or an SMS code stores the account, sets the push alias and
 * logs in to chat; logging out in the settings undoes all three. Then the refusals the screen shows.
 */
public class LoginTest extends AppTestBase {

	/**
	 * Runs before every test, so a user left in the chat client cannot make the null-user checks
	 * in the refusal test fail or hide a login that should not have happened.
	 */
	@Before
	public void chatLoggedOut() { // 聊天替身是进程里的单例，别的测试可能还登着
		EMClient.getInstance().logout(true);
	}

	/**
	 * The same preferences file the login writes userId and userType to; every check reads it with
	 * "" as the default, so "" means no account is stored.
	 */
	private SharedPreferences prefs() {
		return context().getSharedPreferences("oauth_token", 0);
	}

	/** The SMS code the server last made for the phone (it keeps them in Store.codes). */
	@SuppressWarnings("unchecked")
	static String smsCode(String phone) {
		// The map is private to Store, so it is read by reflection. The lookup holds the store's
		// monitor so it does not interleave with code that changes the store while synchronized on
		// it. It gives null when no code was made for the phone.
		try {
			Field codes = Store.class.getDeclaredField("codes");
			codes.setAccessible(true);
			synchronized (server.store) {
				return ((Map<String, String>) codes.get(server.store)).get(phone);
			}
		} catch (ReflectiveOperationException e) {
			// A missing field means this helper no longer matches Store, so the test fails here
			// instead of typing a null code later.
			throw new AssertionError(e);
		}
	}

	/** Clicks the "get code" view and waits until it counts down, i.e. the server sent the code. */
	static String requestCode(Activity screen, int getCode, String phone) {
		// The countdown text ending in 秒 is the only sign the code request came back, so the map
		// is read after it appears; reading earlier could give null or an older code for the same
		// phone.
		TextView view = (TextView) screen.findViewById(getCode);
		view.performClick();
		waitFor(() -> view.getText().toString().endsWith("秒"));
		return smsCode(phone);
	}

	static void type(Activity screen, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
	}

	/**
	 * Runs the password path and then the logoff path, asserting the same three places are filled
	 * and then emptied.
	 */
	@Test
	public void passwordLoginStoresTheAccountAndLogoutClearsIt() {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.login_username, "13800000001");
		type(login, R.id.login_password, "123456");
		login.findViewById(R.id.login).performClick();
		// The screen finishing is not the only condition awaited: the chat nickname is too, so the
		// chat login started by the screen has completed before the account checks below.
		waitFor(() -> login.isFinishing() && "趣玩旅人".equals(EMClient.getInstance().getCurrentUserNick()));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1", prefs().getString("userId", ""));
		assertEquals("U", prefs().getString("userType", ""));
		assertEquals("1", EMClient.getInstance().getCurrentUser());
		assertEquals("1", JPushInterface.getAlias());

		// Logoff takes effect within the click: the checks follow it with no wait, and the
		// settings screen both starts MainActivity and finishes.
		SetActivity set = open(SetActivity.class);
		set.findViewById(R.id.logoff).performClick();
		assertEquals("", prefs().getString("userId", ""));
		assertFalse(VerifyUtil.getLoginState(set));
		assertNull(EMClient.getInstance().getCurrentUser());
		assertEquals("", JPushInterface.getAlias());
		assertEquals(MainActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
		assertTrue(set.isFinishing());
	}

	@Test
	public void codeLoginUsesTheSmsCodeTheServerSent() {
		LoginActivity login = open(LoginActivity.class);
		// phonelogin switches the screen to code mode, where the username field takes the phone
		// and the password field takes the code.
		login.findViewById(R.id.phonelogin).performClick();
		type(login, R.id.login_username, "13800000002");
		String code = requestCode(login, R.id.login_getcode, "13800000002");
		type(login, R.id.login_password, code);
		login.findViewById(R.id.login).performClick();
		waitFor(login::isFinishing);
		assertEquals("2", prefs().getString("userId", ""));
		// userType is whatever the server holds for the account: user 2 comes back as "L", while
		// user 1 in the password test comes back as "U".
		assertEquals("L", prefs().getString("userType", ""));
		assertEquals("2", EMClient.getInstance().getCurrentUser());
		assertEquals("2", JPushInterface.getAlias());
	}

	@Test
	public void loginRefusalsAreShownAndStoreNothing() {
		LoginActivity login = open(LoginActivity.class);
		// The cases are an empty password, a ten-digit number, a number with no account and a
		// wrong password, each paired with the toast it must produce.
		String[][] cases = { // 手机号, 密码, 提示
				{ "13800000001", "", "请输入密码" }, { "1380000000", "123456", "请输入正确的手机号码" },
				{ "13900000009", "123456", "该手机号尚未注册" },
				{ "13800000001", "654321", "密码错误" } };
		for (String[] c : cases) {
			type(login, R.id.login_username, c[0]);
			type(login, R.id.login_password, c[1]);
			login.findViewById(R.id.login).performClick();
			waitFor(() -> c[2].equals(ShadowToast.getTextOfLatestToast()));
			// Clearing the toasts means each wait can match only a toast raised by its own click,
			// not one left from the previous case.
			ShadowToast.reset();
		}
		login.findViewById(R.id.phonelogin).performClick();
		type(login, R.id.login_username, "13800000001");
		String code = requestCode(login, R.id.login_getcode, "13800000001");
		// Guarantees a wrong six-digit code: 111111, unless that happens to be the real code, in
		// which case 222222 is typed.
		type(login, R.id.login_password, code.equals("111111") ? "222222" : "111111");
		login.findViewById(R.id.login).performClick();
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertEquals("", prefs().getString("userId", ""));
		assertNull(EMClient.getInstance().getCurrentUser());

		// 聊天服务已登着另一个账号：登录被撤回，账号不留
		EMClient.getInstance().login("3", "123456", null);
		// Back in password mode, the phone typed for the code attempt is still in the username
		// field, so the correct password for account 1 is typed with it.
		login.findViewById(R.id.userlogin).performClick();
		type(login, R.id.login_password, "123456");
		login.findViewById(R.id.login).performClick();
		waitFor(() -> "该账号已在别处登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", prefs().getString("userId", ""));
		assertFalse(login.isFinishing());
	}

	@Test
	public void loginWhileTheServerIsDownShowsTheNetworkError() {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.login_username, "13800000001");
		type(login, R.id.login_password, "123456");
		// With the server stopped the request cannot connect. The finally restarts it on port
		// 18080 and reassigns the shared field, so later tests have a backend even if the wait
		// fails.
		server.stop();
		try {
			login.findViewById(R.id.login).performClick();
			waitFor(() -> login.getString(R.string.Network_error).equals(ShadowToast.getTextOfLatestToast()));
			// Lets any work still queued after the toast run before checking that nothing was
			// stored.
			settle();
		} finally {
			server = BackendServer.start(18080);
		}
		assertFalse(login.isFinishing());
		assertEquals("", prefs().getString("userId", ""));
	}

	@Test
	public void phoneNumbersTheScreensAccept() {
		// Accepted are eleven digits starting 13 or 19; refused are a 12 prefix, twelve digits, a
		// letter, an empty string and null, where null gives false instead of throwing.
		assertTrue(VerifyUtil.isMobileNO("13800000001"));
		assertTrue(VerifyUtil.isMobileNO("19912345678"));
		assertFalse(VerifyUtil.isMobileNO("12800000001"));
		assertFalse(VerifyUtil.isMobileNO("138000000012"));
		assertFalse(VerifyUtil.isMobileNO("1380000000a"));
		assertFalse(VerifyUtil.isMobileNO(""));
		assertFalse(VerifyUtil.isMobileNO(null));
	}

	@Test
	public void serviceAgreementOpensAndCloses() {
		Activity agreement = open(ServiceAgreementActivity.class);
		assertTrue(shownText(agreement).contains("服务协议"));
		// The back view finishes the agreement screen.
		agreement.findViewById(R.id.top_view_back).performClick();
		assertTrue(agreement.isFinishing());
	}
}
