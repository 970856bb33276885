/*
 * Exercises the mine tab and the screens it and the settings open, against the backend server.
 * Most tests create a fresh traveller with LocalOrdersTest.newTraveller. They seed data through
 * the same endpoints the app calls, or by writing server.store directly while holding its lock,
 * then log in with loginAs. Results are read both from the screens' shown text and back from
 * server.store. Shared seed data a test changes, such as a copied line or the version record, is
 * put back in a finally block so other tests see the original. rows and count go through the list
 * adapter minus header and footer views, so rows off screen are included.
 */
package com.example.qwanapp;

import static com.example.qwanapp.LocalOrdersTest.handBack;
import static com.example.qwanapp.LocalOrdersTest.newTraveller;
import static com.example.qwanapp.LocalOrdersTest.openForResult;
import static com.example.qwanapp.LocalOrdersTest.post;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.qwanapp.activity.MainActivity;
import com.example.qwanapp.activity.edit.SetActivity;
import com.example.qwanapp.activity.mine.AboutMineActivity;
import com.example.qwanapp.activity.mine.MineCollectActivity;
import com.example.qwanapp.activity.mine.MineCouponActivity;
import com.example.qwanapp.activity.mine.MineHomeActivity;
import com.example.qwanapp.activity.mine.MineInsuranceActivity;
import com.example.qwanapp.activity.mine.MineSelectionActivity;
import com.example.qwanapp.activity.mine.ServiceRulesActivity;
import com.example.qwanapp.activity.other.SubmissionActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** Job 13: the mine tab and the screens it and the settings open. */
public class MineTest extends AppTestBase {

	@Test
	public void mineTabShowsTheTravellerAndOpensEachOfHisScreens() throws Exception {
		String uid = newTraveller();
		// These posts give the new traveller a collected local, an insured person and a dynamic
		// for the entries checked below.
		post("appIndex/focus", "userId", uid, "clickType", "0", "localId", "3", "click", "1");
		post("app/insured/createInsured", "userId", uid, "name", "李晓", "idcard", "430104199506120025", "sex", "F", "birthday", "19950612");
		post("appIndex/releaseDynamic", "userId", uid, "travelContent", "第一次来长沙，口味虾真的太香了");
		synchronized (server.store) { // a coupon given to him
			// new JSONObject(...toString()) makes a separate copy, so setting ticketId and userId
			// leaves coupon 401 unchanged.
			server.store.list("coupons").put(new JSONObject(server.store.find("coupons", "ticketId", "401").toString())
					.put("ticketId", server.store.nextId()).put("userId", uid));
		}
		// No phone is stored; the user id is enough for these screens.
		loginAs(uid, "", "U");
		Activity main = open(MainActivity.class);
		// Brings up the mine view; the nickname of a fresh traveller is awaited before the entries
		// are clicked.
		main.findViewById(R.id.tv_contract_machine).performClick();
		waitFor(() -> shownText(main).contains("小周\n"));
		assertTrue(shownText(main).contains("实名认证开启更多功能\n成为趣玩当地人"));
		// Each pair is an entry's view id and a text its screen must show; the home page text uses
		// the userNo the server assigned.
		Object[][] entries = { { R.id.mine_shoucang, "小雅" }, { R.id.mine_coupon, "新人抵用券" }, { R.id.mine_insurance, "李晓" },
				{ R.id.mine_dongtai, "口味虾真的太香了" }, { R.id.mine_selection, "精选线路" }, { R.id.mine_rules, "服务规则" },
				{ R.id.mine_zhuye, "趣玩编号:" + server.store.user(uid).getString("userNo") } };
		for (Object[] entry : entries) {
			main.findViewById((Integer) entry[0]).performClick();
			Activity screen = next(main);
			waitFor(() -> shownText(screen).contains((String) entry[1]));
			// The common-questions row starts a web page whose title and URL are passed as extras,
			// the URL built from server.base.
			if (screen instanceof ServiceRulesActivity) {
				screen.findViewById(R.id.rules_cjwt).performClick();
				Intent page = shadowOf(screen).getNextStartedActivity();
				assertEquals("常见问题 " + server.base + "service/static/html/question.html", page.getStringExtra("webtitle") + " " + page.getStringExtra("weburl"));
			}
		}
	}

	@Test
	public void collectTabsEachListTheirOwnKind() throws Exception {
		String uid = newTraveller();
		loginAs(uid, "", "U");
		// Each pair is a target type and id; sign 1 collects it, giving one item per tab and none
		// for locals.
		String[][] collected = { { "lineTemplate", "901" }, { "lineService", "1002" }, { "special", "1203" } };
		for (String[] c : collected) {
			post("app/focus/focus", "userId", uid, "targetType", c[0], "targetId", c[1], "sign", "1");
		}
		Activity collect = open(MineCollectActivity.class);
		waitFor(() -> collect.findViewById(R.id.collect_nodata).getVisibility() == View.VISIBLE); // no local collected
		Object[][] tabs = { { R.id.collect_tab_line, "长沙一日游经典线路" }, { R.id.collect_tab_service, "长沙夜宵与湘江夜景" },
				{ R.id.collect_tab_tese, "漓江竹筏摄影" }, { R.id.collect_tab_local, null } };
		for (Object[] tab : tabs) {
			collect.findViewById((Integer) tab[0]).performClick();
			// A null text marks the local tab, which must show the no-data view; every other tab
			// must list exactly one row.
			if (tab[1] == null) {
				waitFor(() -> collect.findViewById(R.id.collect_nodata).getVisibility() == View.VISIBLE);
			} else {
				waitFor(() -> rows(collect, R.id.collect_listview).contains((String) tab[1]));
				assertEquals(1, count((ListView) collect.findViewById(R.id.collect_listview)));
			}
		}
		// The collected line must also appear in the selection screen.
		Activity lines = open(MineSelectionActivity.class);
		waitFor(() -> rows(lines, R.id.selection_listview).contains("长沙一日游经典线路"));
	}

	/** A collected line service whose line has a single cover is listed all the same. */
	@Test
	public void collectedServiceOfALineWithOneCoverIsListed() throws Exception {
		String uid = newTraveller();
		String serviceId = server.store.nextId();
		synchronized (server.store) {
			JSONObject line = server.store.find("lines", "id", "901");
			server.store.list("lines").put(new JSONObject(line.toString()).put("id", "t13onecover").put("name", "单图线路")
					.put("covers", line.getString("covers").split(",")[0]));
			server.store.list("lineServices").put(new JSONObject(server.store.find("lineServices", "serviceId", "1001").toString())
					.put("serviceId", serviceId).put("lineId", "t13onecover"));
		}
		// The finally removes the copied line and service even when a wait fails, since both were
		// added to shared lists.
		try {
			loginAs(uid, "", "U");
			post("app/focus/focus", "userId", uid, "targetType", "lineService", "targetId", serviceId, "sign", "1");
			Activity collect = open(MineCollectActivity.class);
			collect.findViewById(R.id.collect_tab_service).performClick();
			waitFor(() -> rows(collect, R.id.collect_listview).contains("单图线路"));
		} finally {
			LinesTest.removeAll("lineServices", "serviceId", serviceId);
			LinesTest.removeAll("lines", "id", "t13onecover");
		}
	}

	@Test
	public void insuredPersonIsCheckedAddedAndEditedWithSexAndBirthdayFromTheIdCard() throws Exception {
		String uid = newTraveller();
		loginAs(uid, "", "U");
		Activity list = open(MineInsuranceActivity.class);
		// A fresh traveller has no insured person, so the empty layout shows first.
		waitFor(() -> list.findViewById(R.id.mineinsurance_not_layout).getVisibility() == View.VISIBLE);
		list.findViewById(R.id.top_view_true).performClick();
		Activity add = openForResult(list, 200);
		// First an empty name is refused, then an id number whose date part 19491331 has month 13.
		String[][] inputs = { { "", "", "请输入姓名" }, { "王芳", "11010519491331002X", "请输入正确的身份证号" } };
		for (String[] in : inputs) {
			setText(add, R.id.addinsurance_name, in[0]);
			setText(add, R.id.addinsurance_idcard, in[1]);
			add.findViewById(R.id.top_view_true).performClick();
			assertEquals(in[2], ShadowToast.getTextOfLatestToast());
		}
		// A lower-case check letter is accepted and shown upper-case. The sex F and birthday
		// 19491231 stored below follow from the id number.
		setText(add, R.id.addinsurance_idcard, "11010519491231002x");
		add.findViewById(R.id.top_view_true).performClick();
		waitFor(add::isFinishing);
		// handBack passes the add screen's result to the list, which then reloads.
		handBack(add, list);
		ListView rows = (ListView) list.findViewById(R.id.mineinsurance_listview);
		waitFor(() -> count(rows) == 1);
		// The row is built through the adapter at the first position after the headers, so it
		// exists even if not laid out.
		View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
		assertEquals("王芳\n11010519491231002X\n", shownText(row));
		JSONObject insured = server.store.find("insureds", "userId", uid);
		assertEquals("F", insured.getString("sex"));
		assertEquals("19491231", insured.getString("birthday"));

		row.performClick(); // editing keeps the same person
		Activity edit = openForResult(list, 200);
		assertTrue(shownText(edit).contains("编辑投保人"));
		setText(edit, R.id.addinsurance_name, "王芳芳");
		edit.findViewById(R.id.top_view_true).performClick();
		waitFor(edit::isFinishing);
		assertEquals("王芳芳", server.store.find("insureds", "userId", uid).getString("name"));
		// The edited record keeps the id of the one first added, so editing updated it and did not
		// add a second.
		assertEquals(insured.getString("id"), server.store.find("insureds", "name", "王芳芳").getString("id"));
	}

	@Test
	public void inviteFromTheCouponsSharesTheServersPictureOrSaysItHasNone() throws Exception {
		loginAs(newTraveller(), "", "U");
		Activity coupons = open(MineCouponActivity.class);
		coupons.findViewById(R.id.coupon_invite).performClick();
		Activity invite = next(coupons);
		// A fresh traveller has invited nobody yet.
		waitFor(() -> text(invite, R.id.invite_number).equals("0"));
		assertTrue(shownText(invite).contains("您可获得20元抵用券"));
		for (int target : new int[] { R.id.invite_wx, R.id.invite_friends }) {
			// Both targets show the same toast text, so the wait compares toast counts to see a
			// new one.
			int shown = ShadowToast.shownToastCount();
			invite.findViewById(target).performClick();
			waitFor(() -> ShadowToast.shownToastCount() > shown);
			assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		}

		// For an unknown user the server sends no picture; the screen reports the error and
		// sharing is refused.
		loginAs("no-such-user", "", "U"); // the server gives no picture
		coupons.findViewById(R.id.coupon_invite).performClick();
		Activity none = next(coupons);
		assertEquals("用户不存在，请重新登录", ShadowToast.getTextOfLatestToast());
		none.findViewById(R.id.invite_wx).performClick();
		assertEquals("分享图片获取失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void homeBackgroundIsReplacedByACroppedAlbumPicture() throws Exception {
		String uid = newTraveller();
		loginAs(uid, "", "U");
		// Write-storage permission lets the screen prepare the crop output file.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Activity home = open(MineHomeActivity.class);
		home.findViewById(R.id.minehome_headimg).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.uploading_photoalbum).performClick();
		IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The album is faked by returning a media content URI as the pick result, which must lead
		// to a crop request with code 608.
		shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(608, crop.requestCode);
		byte[] picture = "cropped picture".getBytes("UTF-8");
		// Plays the crop app: it writes bytes to the file named in the crop intent's output extra
		// before reporting success.
		Files.write(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), picture);
		shadowOf(home).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		// The upload is done once the stored background points under the server's files/up path.
		waitFor(() -> server.store.user(uid).optString("background").startsWith(server.base + "files/up"));
		// The uploaded file is downloaded back from the server and must equal the bytes written as
		// the crop.
		try (InputStream in = new URL(server.store.user(uid).getString("background")).openStream()) {
			assertArrayEquals(picture, in.readAllBytes());
		}
	}

	@Test
	public void feedbackReportAndAboutMeRefuseTooLittleAndSendWhatIsTyped() throws Exception {
		loginAs("1", "13800000001", "U");
		Activity set = open(SetActivity.class);
		set.findViewById(R.id.set_aboutqw).performClick();
		assertTrue(shownText(next(set)).contains("版本 1.0"));
		set.findViewById(R.id.set_feedback).performClick();
		Activity idea = next(set);
		// An empty feedback is refused with a toast before anything is sent.
		idea.findViewById(R.id.top_view_true).performClick();
		assertEquals("请输入您的意见或建议", ShadowToast.getTextOfLatestToast());
		setText(idea, R.id.idea_content, "希望开通更多城市");
		idea.findViewById(R.id.top_view_true).performClick();
		waitFor(idea::isFinishing);
		JSONArray opinions = server.store.list("opinions");
		// The newest opinion row must hold the typed text.
		assertEquals("希望开通更多城市", opinions.getJSONObject(opinions.length() - 1).getString("content"));

		Activity report = open(SubmissionActivity.class, new Intent(context(), SubmissionActivity.class).putExtra("str", "虚假信息")
				.putExtra("targetId", "2").putExtra("accusationType", "1"));
		assertTrue(shownText(report).contains("举报原因: 虚假信息"));
		setText(report, R.id.submission_context, "照片不是本人");
		report.findViewById(R.id.top_view_true).performClick();
		waitFor(report::isFinishing);
		// A sent report finishes the screen with result code 2.
		assertEquals(2, shadowOf(report).getResultCode());
		JSONArray accusations = server.store.list("accusations");
		JSONObject a = accusations.getJSONObject(accusations.length() - 1);
		assertEquals("虚假信息/2/照片不是本人", a.getString("accusationReason") + "/" + a.getString("targetId") + "/" + a.getString("accusationDesc"));

		// The short passed-in description is refused as too little until a longer text is typed;
		// the result then carries it back.
		Activity about = open(AboutMineActivity.class, new Intent(context(), AboutMineActivity.class).putExtra("description", "长沙人"));
		about.findViewById(R.id.top_view_true).performClick();
		assertEquals("请在多写一些吧", ShadowToast.getTextOfLatestToast());
		setText(about, R.id.aboutmine_context, "土生土长的长沙人，喜欢带朋友吃遍坡子街。");
		about.findViewById(R.id.top_view_true).performClick();
		assertEquals(2, shadowOf(about).getResultCode());
		assertEquals("土生土长的长沙人，喜欢带朋友吃遍坡子街。", shadowOf(about).getResultIntent().getStringExtra("description"));
	}

	@Test
	public void updateCheckSaysUpToDateOrOffersTheNewVersionAndDownloadsIt() throws Exception {
		loginAs("1", "13800000001", "U");
		Activity set = open(SetActivity.class);
		set.findViewById(R.id.set_update).performClick();
		waitFor(() -> "您的软件已是最新版本，不需要更新！".equals(ShadowToast.getTextOfLatestToast()));

		// The version record and its notes are kept so the finally can restore them; the edits
		// hold the store's lock.
		JSONObject version = server.store.data.getJSONObject("version");
		Object notes = version.get("updateDescription");
		synchronized (server.store) {
			// A higher versionCode makes the server report an update with these notes.
			version.put("versionCode", "2").put("updateDescription", new JSONArray().put("修复了已知问题"));
		}
		try {
			// The download needs mounted external storage.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			set.findViewById(R.id.set_update).performClick();
			waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_gengxin) != null);
			Dialog offer = ShadowDialog.getLatestDialog();
			// The dialog lists each note on its own line ending with a newline.
			assertEquals("修复了已知问题\n", text(offer.findViewById(R.id.dialog_content)));
			offer.findViewById(R.id.dialog_gengxin).performClick();
			// The install activity is started only after the download, so its appearance marks the
			// end.
			waitFor(() -> shadowOf(set).peekNextStartedActivity() != null);
			Intent install = shadowOf(set).getNextStartedActivity();
			assertEquals("application/vnd.android.package-archive", install.getType());
			try (InputStream in = new URL(server.base + "files/qwanapp.apk").openStream()) {
				// The downloaded file must equal the server's apk byte for byte.
				assertArrayEquals(in.readAllBytes(), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
			}
		} finally {
			synchronized (server.store) {
				version.put("versionCode", "1").put("updateDescription", notes);
			}
		}
	}

	/** The shown text of every row of the list. */
	private static String rows(Activity screen, int listId) {
		ListView list = (ListView) screen.findViewById(listId);
		StringBuilder sb = new StringBuilder();
		// An invisible list gives ""; each row is built through the adapter at header count plus i
		// with no recycled view.
		for (int i = 0; list.getVisibility() == View.VISIBLE && i < count(list); i++) {
			sb.append(shownText(list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list)));
		}
		return sb.toString();
	}

	private static int count(ListView list) {
		// An absent adapter counts as 0; header and footer views are subtracted so only data rows
		// are counted.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/**
	 * The cast to TextView also covers EditText fields, which are TextViews.
	 */
	private static void setText(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	private static String text(Activity screen, int id) {
		return text(screen.findViewById(id));
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
