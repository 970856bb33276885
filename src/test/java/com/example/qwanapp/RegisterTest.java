/*
 * Drives the sign-up and password screens through Robolectric against the in-process server,
 * checking both what the screens show and what lands in server.store, whose user records the
 * assertions read directly. Each flow builds the next activity itself from the intent the previous
 * screen started, then hands a result code back so the earlier screen moves on. State shared
 * across tests is reset by hand: the chat client is logged out before each test,
 * TabsFragment.loginToMine is lowered after use, and phones keeps generated numbers distinct
 * within the JVM.
 */
package com.example.qwanapp;

import static com.example.qwanapp.LoginTest.requestCode;
import static com.example.qwanapp.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.example.qwanapp.activity.edit.ChangePwdActivity;
import com.example.qwanapp.activity.edit.FindPasswordActivity;
import com.example.qwanapp.activity.edit.SetActivity;
import com.example.qwanapp.activity.face.FaceRemindActivity;
import com.example.qwanapp.activity.login.InterestLocalsActivity;
import com.example.qwanapp.activity.login.InterestServicesActivity;
import com.example.qwanapp.activity.login.LoginActivity;
import com.example.qwanapp.activity.login.RegisterActivity;
import com.example.qwanapp.activity.login.RegisterInActivity;
import com.example.qwanapp.fragment.TabsFragment;
import com.hyphenate.chat.EMClient;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 4: registering from the login screen, the interest tags and the profile that follow it;
 * finding a lost password with an SMS code and changing it in the settings. Then the refusals.
 */
public class RegisterTest extends AppTestBase {
	/**
	 * Counts the numbers newPhone has made; static, so it keeps rising across every test of the
	 * run.
	 */
	private static int phones;

	/**
	 * Runs before every test, so the getCurrentUser and getCurrentUserNick checks see only what
	 * that test's own registration set.
	 */
	@Before
	public void chatLoggedOut() { // 聊天替身是进程里的单例，别的测试可能还登着
		EMClient.getInstance().logout(true);
	}

	/** A phone number no one has registered yet in this JVM. */
	private static String newPhone() {
		// Builds 137, then the clock's milliseconds modulo 10000, then the counter, each
		// zero-padded to four digits: at 1234567 ms on the third call this gives 13745670003. The
		// counter alone keeps numbers distinct inside one run; past 9999 calls it widens the
		// number beyond eleven digits.
		return String.format("137%04d%04d", System.currentTimeMillis() % 10000, ++phones);
	}

	private String userId() {
		// The userId the app keeps in the oauth_token preferences after a login or registration,
		// or an empty string when none is stored.
		return context().getSharedPreferences("oauth_token", 0).getString("userId", "");
	}

	@Test
	public void registerThenPickTagsThenCompleteTheProfile() throws JSONException {
		String phone = newPhone();
		LoginActivity login = open(LoginActivity.class);
		login.findViewById(R.id.quickregister).performClick();
		// Robolectric records started activities but does not launch them, so the test takes the
		// intent, builds RegisterActivity from it, and keeps the intent to pass back with the
		// result later.
		IntentForResult toRegister = shadowOf(login).getNextStartedActivityForResult();
		RegisterActivity register = open(RegisterActivity.class, toRegister.intent);
		type(register, R.id.reg_username, phone);
		// Types the code that requestCode returns for this phone through the get-code button.
		type(register, R.id.reg_code, requestCode(register, R.id.reg_getcode, phone));
		type(register, R.id.reg_password, "abc123");
		register.findViewById(R.id.reg).performClick();
		waitFor(register::isFinishing);
		// Result code 2 is the one handed back to the login screen below to continue into the tag
		// screens.
		assertEquals(2, shadowOf(register).getResultCode());
		// This same object is read again after the profile step, so the nickname, sex and tag
		// assertions at the end pass only if the store changes this record in place.
		JSONObject user = server.store.find("users", "account", phone);
		assertEquals("abc123", user.getString("password"));
		assertEquals(user.getString("userId"), userId());
		// Registering also signs the chat client in under the new userId.
		assertEquals(user.getString("userId"), EMClient.getInstance().getCurrentUser());

		// Delivers result 2 to the login screen as if RegisterActivity had returned; that is what
		// makes login start the service-tag screen.
		shadowOf(login).receiveResult(toRegister.intent, 2, null);
		Activity services = next(login);
		assertTrue(services instanceof InterestServicesActivity);
		// pickTags waits for the tags to load, taps each, presses next and waits for the screen to
		// finish.
		pickTags(services, "美食探店", "城市漫步");
		Activity locals = next(services);
		assertTrue(locals instanceof InterestLocalsActivity);
		pickTags(locals, "吃货");
		Activity profile = next(locals);
		assertTrue(profile instanceof RegisterInActivity);
		type(profile, R.id.reg_nickname, "新来的旅人");
		profile.findViewById(R.id.reg_sex).performClick();
		// The sex button opens a picker dialog; the option is tapped in its first wheel and
		// confirmed with submit before finish is pressed.
		Dialog picker = ShadowDialog.getLatestDialog();
		clickShowing((ViewGroup) picker.findViewById(R.id.pickerview_options1), "女");
		picker.findViewById(R.id.pickerview_submit).performClick();
		profile.findViewById(R.id.finish).performClick();
		// Waits for the screen to finish and for the chat client to carry the new nickname, so the
		// store assertions below run after both have happened.
		waitFor(() -> profile.isFinishing() && "新来的旅人".equals(EMClient.getInstance().getCurrentUserNick()));
		assertEquals("新来的旅人", user.getString("nickName"));
		// Choosing 女 in the picker is stored as F.
		assertEquals("F", user.getString("sex"));
		// hobbyTags keeps each screen's picks as an array in tap order: key 3 holds the service
		// tags, key 1 the local tags.
		assertEquals("[\"美食探店\",\"城市漫步\"]", user.getJSONObject("hobbyTags").get("3").toString());
		assertEquals("[\"吃货\"]", user.getJSONObject("hobbyTags").get("1").toString());
	}

	@Test
	public void lostPasswordIsResetWithACodeThenChangedInTheSettings() throws JSONException {
		String phone = newPhone();
		// ownUser puts the account straight into the store, so this test needs no registration.
		JSONObject user = ownUser(phone, "old123");
		LoginActivity login = open(LoginActivity.class);
		login.findViewById(R.id.forgetpwd).performClick();
		IntentForResult toFind = shadowOf(login).getNextStartedActivityForResult();
		// The forget-password link starts the recovery screen with request code 200.
		assertEquals(200, toFind.requestCode);
		Activity find = open(FindPasswordActivity.class, toFind.intent);
		type(find, R.id.findpwd_phone, phone);
		type(find, R.id.findpwd_code, requestCode(find, R.id.findpwd_getcode, phone));
		type(find, R.id.findpwd_password, "new456");
		find.findViewById(R.id.findpwd_submit).performClick();
		waitFor(find::isFinishing);
		assertEquals(2, shadowOf(find).getResultCode());
		assertEquals("new456", user.getString("password"));
		assertEquals(user.getString("userId"), userId());
		// Result 2 from recovery makes login finish and raise TabsFragment.loginToMine.
		shadowOf(login).receiveResult(toFind.intent, 2, null);
		assertTrue(login.isFinishing() && TabsFragment.loginToMine);
		// loginToMine is static and outlives this test, so it is lowered again before anything
		// else reads it.
		TabsFragment.loginToMine = false;

		SetActivity set = open(SetActivity.class);
		set.findViewById(R.id.set_changepwd).performClick();
		// Changing the password first starts FaceRemindActivity for a result; handing back 2 lets
		// SetActivity go on to ChangePwdActivity.
		IntentForResult toFace = shadowOf(set).getNextStartedActivityForResult();
		assertEquals(FaceRemindActivity.class.getName(), toFace.intent.getComponent().getClassName());
		shadowOf(set).receiveResult(toFace.intent, 2, null);
		Activity change = next(set);
		assertTrue(change instanceof ChangePwdActivity);
		type(change, R.id.changepwd_old, "new456");
		type(change, R.id.changepwd_new, "new789");
		type(change, R.id.changepwd_confirm, "new789");
		change.findViewById(R.id.changepwd_submit).performClick();
		waitFor(change::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

		// Logging in again with new789 and seeing login finish shows the server holds the changed
		// password, not only that the change screen closed.
		LoginActivity again = open(LoginActivity.class);
		type(again, R.id.login_username, phone);
		type(again, R.id.login_password, "new789");
		again.findViewById(R.id.login).performClick();
		waitFor(again::isFinishing);
	}

	@Test
	public void registerRefusalsAreShown() {
		RegisterActivity register = open(RegisterActivity.class);
		String phone = newPhone();
		type(register, R.id.reg_username, phone);
		// Each step below fixes what the previous toast named, so the next check is reached: a
		// five-character password, then the unticked agreement, then a wrong code.
		String code = requestCode(register, R.id.reg_getcode, phone);
		type(register, R.id.reg_password, "abc12");
		type(register, R.id.reg_code, code);
		assertToastAfterClick(register, R.id.reg, "密码长度最少6位");
		type(register, R.id.reg_password, "abc123");
		((CheckBox) register.findViewById(R.id.reg_cb)).setChecked(false);
		assertToastAfterClick(register, R.id.reg, "请先同意《用户服务协议》");
		((CheckBox) register.findViewById(R.id.reg_cb)).setChecked(true);
		// Types a code sure to differ from the real one: 222222 if the real code is 111111,
		// otherwise 111111.
		type(register, R.id.reg_code, code.equals("111111") ? "222222" : "111111");
		assertToastAfterClick(register, R.id.reg, "验证码错误");
		// No refusal may have left an account for this phone behind.
		assertEquals(null, server.store.find("users", "account", phone));

		// 已注册的号码：提示去登录，登录页改为验证码登录
		LoginActivity login = open(LoginActivity.class);
		login.findViewById(R.id.quickregister).performClick();
		IntentForResult toRegister = shadowOf(login).getNextStartedActivityForResult();
		RegisterActivity taken = open(RegisterActivity.class, toRegister.intent);
		// A number the store already holds, so asking for a code opens the already-registered
		// dialog.
		type(taken, R.id.reg_username, "13800000001");
		taken.findViewById(R.id.reg_getcode).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& shownText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("该手机号码已注册"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The no button finishes the register screen; the test forwards whatever result code it
		// set, and login answers by switching its password field to SMS-code login with a visible
		// get-code button.
		dialog.findViewById(R.id.no).performClick();
		assertTrue(taken.isFinishing());
		shadowOf(login).receiveResult(toRegister.intent, shadowOf(taken).getResultCode(), null);
		assertEquals("请输入手机验证码", ((EditText) login.findViewById(R.id.login_password)).getHint().toString());
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_getcode).getVisibility());
	}

	@Test
	public void passwordRefusalsAreShownAndChangeNothing() throws JSONException {
		String phone = newPhone();
		JSONObject user = ownUser(phone, "old123");
		Activity find = open(FindPasswordActivity.class);
		type(find, R.id.findpwd_phone, phone);
		String code = requestCode(find, R.id.findpwd_getcode, phone);
		type(find, R.id.findpwd_code, code);
		// new45 has five characters, one short of the minimum the toast names.
		type(find, R.id.findpwd_password, "new45");
		assertToastAfterClick(find, R.id.findpwd_submit, "密码长度最少6位");
		type(find, R.id.findpwd_password, "new456");
		type(find, R.id.findpwd_code, code.equals("111111") ? "222222" : "111111");
		assertToastAfterClick(find, R.id.findpwd_submit, "验证码错误");
		// Neither refusal closes the screen.
		assertFalse(find.isFinishing());

		loginAs(user.getString("userId"), phone, "U");
		Activity change = open(ChangePwdActivity.class);
		type(change, R.id.changepwd_old, "wrong1");
		type(change, R.id.changepwd_new, "new789");
		// The confirm field differs while the old password is also wrong; the mismatch is reported
		// first, and only once confirm matches does the wrong old password show.
		type(change, R.id.changepwd_confirm, "new788");
		assertToastAfterClick(change, R.id.changepwd_submit, "两次输入的密码不一致");
		type(change, R.id.changepwd_confirm, "new789");
		assertToastAfterClick(change, R.id.changepwd_submit, "原密码错误");
		assertFalse(change.isFinishing());
		// The stored password is still the one ownUser set.
		assertEquals("old123", user.getString("password"));
	}

	@Test
	public void interestTagsMustBeChosenAndAtMostThree() {
		loginAs("1", "13800000001", "U");
		Activity services = Robolectric.buildActivity(InterestServicesActivity.class).setup().get();
		// Waits until the service tags have arrived before pressing next with none chosen.
		waitFor(() -> shownText(services).contains("博物馆讲解"));
		assertToastAfterClick(services, R.id.interest_next, "请选择服务标签后提交");
		ViewGroup grid = (ViewGroup) services.findViewById(R.id.interest_gridview);
		// Four taps in a row: the first three are taken and the fourth is refused with the
		// at-most-three toast.
		for (String tag : new String[] { "美食探店", "城市漫步", "自驾出游", "摄影跟拍" }) {
			clickShowing(grid, tag);
		}
		assertEquals("最多选择3个标签", ShadowToast.getTextOfLatestToast());
		assertFalse(services.isFinishing());
	}

	@Test
	public void nextBeforeTheTagsHaveArrivedAsksForTags() {
		loginAs("1", "13800000001", "U");
		Activity services;
		// While the store's monitor is held the tag list cannot arrive, so next is pressed on an
		// empty grid and must give the same toast as choosing nothing.
		synchronized (server.store) { // the server answers no request while the test holds its store
			services = Robolectric.buildActivity(InterestServicesActivity.class).setup().get();
			assertToastAfterClick(services, R.id.interest_next, "请选择服务标签后提交");
		}
		// Once the monitor is released the tags arrive and the screen is still open.
		waitFor(() -> shownText(services).contains("博物馆讲解"));
		assertFalse(services.isFinishing());
	}

	/** A traveller of this test's own, put in the server's store as register leaves one. */
	private static JSONObject ownUser(String phone, String password) throws JSONException {
		// nextId gives a fresh userId. The record is added to the users list and returned, so
		// later assertions can read password changes the screens make to it.
		JSONObject user = new JSONObject().put("userId", server.store.nextId()).put("account", phone)
				.put("password", password).put("userType", "U").put("nickName", "找回密码的人").put("icon", "");
		server.store.list("users").put(user);
		return user;
	}

	private static void pickTags(Activity screen, String... tags) {
		// Waits for the first tag only, as the sign that the grid has loaded; at least one tag
		// must be given.
		waitFor(() -> shownText(screen).contains(tags[0]));
		for (String tag : tags) {
			clickShowing((ViewGroup) screen.findViewById(R.id.interest_gridview), tag);
		}
		screen.findViewById(R.id.interest_next).performClick();
		// Waits until next has been accepted and the screen closes.
		waitFor(screen::isFinishing);
	}

	private static void assertToastAfterClick(Activity screen, int button, String toast) {
		// Clearing the recorded toasts first means an identical toast from an earlier click cannot
		// satisfy the wait; only one shown after this click can.
		ShadowToast.reset();
		screen.findViewById(button).performClick();
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Clicks the innermost view that shows the text. */
	private static void clickShowing(ViewGroup group, String text) {
		// Searches the children in order. A child group whose text contains the target is
		// descended into, and the search ends in that branch; otherwise a child whose shown text
		// is exactly the target plus the newline shownText ends each text with is clicked. In a
		// grid whose cell is a layout holding a TextView showing 吃货, the cell is entered and the
		// TextView clicked.
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof ViewGroup && shownText(child).contains(text)) {
				clickShowing((ViewGroup) child, text);
				return;
			}
			if (shownText(child).equals(text + "\n")) {
				child.performClick();
				return;
			}
		}
		// Reached when no child shows the text, including inside a branch entered above.
		throw new AssertionError("nothing shows " + text);
	}
}
