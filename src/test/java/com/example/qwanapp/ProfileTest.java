/*
 * Tests the profile screens: personal data with its pickers and sub-screens, local-only fields,
 * real-name certification, life photos and certificate photos. Each test creates its own user with
 * `newUser`, loads the cached profile through `load` where a screen needs it, drives the UI, and
 * then checks `server.store`. `child` and `giveBack` replay start-for-result round trips between
 * screens through the static `callers` map. `picture` and the `Gallery` provider act as the media
 * store, turning gallery URIs into real files.
 */
package com.example.qwanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.bigkoo.pickerview.contrarywind.view.WheelView;
import com.example.qwanapp.activity.edit.IdenPhotoActivity;
import com.example.qwanapp.activity.edit.LifePhotoActivity;
import com.example.qwanapp.activity.edit.LocaleActivity;
import com.example.qwanapp.activity.edit.PersonalAgeActivity;
import com.example.qwanapp.activity.edit.PersonalDetailsActivity;
import com.example.qwanapp.activity.edit.PersonalDetailsBActivity;
import com.example.qwanapp.activity.edit.RealNameAActivity;
import com.example.qwanapp.activity.edit.RealNameBActivity;
import com.example.qwanapp.activity.local.IndigeneActivity;
import com.example.qwanapp.model.MineModel;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.photo.Picker;
import com.example.qwanapp.protocol.PHOTOLIST;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Job 14, the profile: the personal data screens, their pickers and sub-screens, real-name
 * certification and the certificate and life photos, each checked against what the server holds.
 */
public class ProfileTest extends AppTestBase {

	/** Storage may be used and the gallery answers, as on a phone; PublishServiceTest shares this and the helpers below. */
	@Before
	public void prepare() {
		// Every test starts with the same storage grant and gallery provider.
		phone();
	}

	static void phone() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Robolectric.setupContentProvider(Gallery.class, "media");
		callers.clear();
	}

	@Test
	public void editingTheProfileChangesWhatTheServerHolds() throws Exception {
		// Edits each personal field through its own picker or sub-screen, sets a cropped avatar,
		// saves, and then compares every stored field.
		String id = newUser("U");
		load("userId");
		PersonalDetailsActivity details = open(PersonalDetailsActivity.class);
		assertTrue(shownText(details).contains("旅人" + id));
		((EditText) details.findViewById(R.id.psesonal_nickname)).setText("新名字" + id);
		((EditText) details.findViewById(R.id.psesonal_job)).setText("摄影师");

		details.findViewById(R.id.psesonal_layout_sex).performClick(); // 性别：选“女”
		pick(1);
		details.findViewById(R.id.psesonal_layout_age).performClick(); // 生日：2000 年 1 月 1 日
		// The age screen was started for a result, so it is opened from the detail screen's
		// pending intent.
		Activity age = child(details);
		age.findViewById(R.id.psesonalage_layout).performClick();
		pick(100);
		age.findViewById(R.id.top_view_true).performClick();
		giveBack(age);
		details.findViewById(R.id.psesonal_layout_hometown).performClick(); // 家乡：湖南省 → 长沙市
		Activity hometown = child(details);
		clickRow(hometown, R.id.hometown_listview, "湖南省");
		clickRow(hometown, R.id.hometown_listview, "长沙市");
		giveBack(hometown);
		details.findViewById(R.id.psesonal_layout_feature).performClick(); // 个人特色：加一个自己的
		Activity label = child(details);
		EditText enter = (EditText) label.findViewById(R.id.pslable_enter);
		enter.setText("爱爬山");
		label.findViewById(R.id.pslable_add).performClick();
		// An empty input field is the only sign that the tag was added.
		waitFor(() -> enter.length() == 0); // 加上后输入框清空
		label.findViewById(R.id.top_view_back).performClick();
		giveBack(label);
		String shown = shownText(details);
		// Besides the chosen values, the screen must show the zodiac sign it derives from the new
		// birthday.
		assertTrue(shown, shown.contains("女") && shown.contains("长沙市") && shown.contains("爱爬山") && shown.contains("摩羯座"));

		details.findViewById(R.id.psesonal_headimg).performClick(); // 头像：相册选图，再裁剪
		dialogView(R.id.uploading_photoalbum).performClick();
		ShadowActivity.IntentForResult album = shadowOf(details).getNextStartedActivityForResult();
		// The album result leads the screen to start a crop intent. No crop app runs here, so a
		// 24-pixel PNG is written to the crop's "output" path before the result is delivered.
		shadowOf(details).callOnActivityResult(album.requestCode, Activity.RESULT_OK, new Intent().setData(picture("head")));
		ShadowActivity.IntentForResult crop = shadowOf(details).getNextStartedActivityForResult();
		Uri output = crop.intent.getParcelableExtra("output");
		Files.write(new File(output.getPath()).toPath(), image(24));
		shadowOf(details).callOnActivityResult(crop.requestCode, Activity.RESULT_OK, null);

		details.findViewById(R.id.top_view_true).performClick();
		waitFor(details::isFinishing);
		JSONObject u = server.store.user(id);
		assertEquals("新名字" + id, u.getString("nickName"));
		assertEquals("F", u.getString("sex"));
		assertEquals("20000101", u.getString("birthday"));
		assertEquals("摄影师", u.getString("occupation"));
		assertEquals("1828", u.getString("areaId"));
		assertEquals("爱爬山", u.getJSONArray("tags").getJSONObject(0).getString("userTagName"));
		// The avatar now points at a file the server received.
		assertTrue(u.getString("icon").contains("/files/up"));
	}

	@Test
	public void aLocalProfileTakesItsCityLanguagesAndStory() throws Exception {
		// Five existing photos satisfy the local profile's minimum and show as "5/100".
		String id = newUser("C", "realName", "李四", "occupation", "导游", "areaId", "1828", "hometown", "长沙市",
				"tags", new JSONArray("[{userTagId:'11',userTagName:'吃货'}]"), "photos", photos(5));
		load("userId");
		load("localId");
		Activity locale = open(LocaleActivity.class); // 服务地区 → 个人资料
		// Choosing the city and going on opens the local details screen with that city.
		tap(locale, R.id.locale_gridview, "桂林市");
		locale.findViewById(R.id.locale_next).performClick();
		Activity details = next(locale);
		assertTrue(shownText(details).contains("5/100"));
		details.findViewById(R.id.psesonal_layout_language).performClick();
		Activity language = child(details);
		tap(language, R.id.language_gv, "英语");
		tap(language, R.id.language_gv, "粤语");
		language.findViewById(R.id.top_view_true).performClick();
		giveBack(language);
		details.findViewById(R.id.psesonal_layout_abme).performClick();
		Activity about = child(details);
		((EditText) about.findViewById(R.id.aboutmine_context)).setText("在桂林长大，带你坐竹筏看漓江，走遍阳朔的小路。");
		about.findViewById(R.id.top_view_true).performClick();
		giveBack(about);
		assertTrue(shownText(details).contains("英语,粤语"));

		details.findViewById(R.id.top_view_true).performClick();
		waitFor(details::isFinishing);
		JSONObject u = server.store.user(id);
		assertEquals("英语,粤语", u.getString("language"));
		// The city chosen on the first screen is stored as serviceCity.
		assertEquals("2001", u.getString("serviceCity"));
		assertTrue(u.getString("description").startsWith("在桂林长大"));

		load("localId"); // 以后从“趣玩当地人”改资料：服务城市不变
		Activity again = open(PersonalDetailsBActivity.class);
		((EditText) again.findViewById(R.id.psesonal_job)).setText("摄影师");
		again.findViewById(R.id.top_view_true).performClick();
		waitFor(again::isFinishing);
		assertEquals("摄影师", server.store.user(id).getString("occupation"));
		// Editing from the other entry changes the occupation and leaves serviceCity as it was.
		assertEquals("2001", server.store.user(id).getString("serviceCity"));
	}

	@Test
	public void lifeAndCertificatePhotosUploadAndDelete() throws Exception {
		String id = newUser("C", "photos", photos(1), "guideCard", new JSONArray().put(server.base + "files/guide_x.jpg"));
		Activity life = open(LifePhotoActivity.class);
		life.findViewById(R.id.lifephone_upload).performClick(); // 一次选两张
		ShadowActivity.IntentForResult pick = shadowOf(life).getNextStartedActivityForResult();
		Intent two = new Intent();
		// Two picked images arrive together in one ClipData, as from a multi-select picker.
		two.setClipData(new ClipData("photos", new String[] { "image/png" }, new ClipData.Item(picture("a"))));
		two.getClipData().addItem(new ClipData.Item(picture("b")));
		shadowOf(life).callOnActivityResult(pick.requestCode, Activity.RESULT_OK, two);
		waitFor(() -> server.store.user(id).optJSONArray("photos").length() == 3 && photoCells(life).size() == 3);
		// The first tap enters edit mode, a photo tap selects it, and the second tap deletes the
		// selection.
		life.findViewById(R.id.top_view_true).performClick(); // 编辑：点一张，删除
		photoCells(life).get(0).performClick();
		life.findViewById(R.id.top_view_true).performClick();
		waitFor(() -> server.store.user(id).optJSONArray("photos").length() == 2 && photoCells(life).size() == 2);
		// A photo is selected, then the screen is left without deleting; the result still reports
		// two photos.
		life.findViewById(R.id.top_view_true).performClick(); // 编辑中点了一张就离开
		photoCells(life).get(0).performClick();
		life.findViewById(R.id.top_view_back).performClick();
		assertEquals("2", shadowOf(life).getResultIntent().getStringExtra("photoCount"));
		// A fresh screen must not carry a selection over, so entering edit mode deletes nothing.
		Activity back = open(LifePhotoActivity.class); // 再来时第一次点编辑不删任何照片
		back.findViewById(R.id.top_view_true).performClick();
		settle();
		assertEquals(2, server.store.user(id).optJSONArray("photos").length());

		Intent cards = new Intent(context(), IdenPhotoActivity.class);
		cards.putStringArrayListExtra("guideCardList", new ArrayList<>(java.util.Arrays.asList(server.base + "files/guide_x.jpg")));
		cards.putStringArrayListExtra("drivingCardList", new ArrayList<String>());
		cards.putStringArrayListExtra("otherCardList", new ArrayList<String>());
		Activity iden = open(IdenPhotoActivity.class, cards);
		GridView guide = (GridView) iden.findViewById(R.id.guide_img), driving = (GridView) iden.findViewById(R.id.drive_img);
		addCard(iden, guide, picture("g")); // 已有一张导游证，再选一张
		// Three cells: the existing card, the new one and the add tile.
		assertEquals(3, guide.getAdapter().getCount()); // 两张照片与“添加”
		guide.getAdapter().getView(0, null, guide).findViewById(R.id.child_delete).performClick(); // 删掉已有的那张
		// Deleting the existing card removes it from the server at once and shrinks the grid.
		waitFor(() -> server.store.user(id).optJSONArray("guideCard").length() == 0 && guide.getAdapter().getCount() == 2);
		addCard(iden, driving, picture("d"));
		iden.findViewById(R.id.top_view_true).performClick();
		waitFor(iden::isFinishing);
		// typeCount counts the certificate kinds that have at least one photo, here guide and
		// driving.
		assertEquals(2, shadowOf(iden).getResultIntent().getIntExtra("typeCount", 0));
		JSONObject u = server.store.user(id);
		assertEquals(1, u.getJSONArray("guideCard").length());
		assertEquals(1, u.getJSONArray("drivingCard").length());
	}

	@Test
	public void aCertificateFromTheDocumentsPickerIsUploaded() throws Exception {
		String id = newUser("C");
		Intent cards = new Intent(context(), IdenPhotoActivity.class);
		for (String list : new String[] { "guideCardList", "drivingCardList", "otherCardList" }) {
			cards.putStringArrayListExtra(list, new ArrayList<String>());
		}
		Activity iden = open(IdenPhotoActivity.class, cards);
		// This URI has no row in `Gallery`, so the screen must read the bytes through the content
		// resolver stream registered below.
		Uri document = Uri.parse("content://com.android.providers.media.documents/document/image%3A" + id); // 没有媒体库记录
		byte[] png = image(16);
		shadowOf(context().getContentResolver()).registerInputStreamSupplier(document, () -> new ByteArrayInputStream(png));
		addCard(iden, (GridView) iden.findViewById(R.id.guide_img), document);
		iden.findViewById(R.id.top_view_true).performClick();
		waitFor(iden::isFinishing);
		assertEquals(1, server.store.user(id).getJSONArray("guideCard").length());
	}

	@Test
	public void leavingTheProfileAsksFirstOrLeaves() throws Exception {
		newUser("U", "icon", server.base + "files/head.jpg");
		load("userId");
		// Both the top back button and the hardware back key must keep the screen open and ask
		// first once the nickname has changed.
		for (boolean key : new boolean[] { false, true }) { // 改了昵称：顶部返回与返回键都先问
			PersonalDetailsActivity details = open(PersonalDetailsActivity.class);
			((EditText) details.findViewById(R.id.psesonal_nickname)).setText("新名字");
			if (key) {
				details.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			} else {
				details.findViewById(R.id.top_view_back).performClick();
			}
			assertFalse(details.isFinishing());
			assertTrue(shownText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("退出将不保存修改信息"));
		}

		newUser("C"); // 新当地人还没有缓存的资料，从选服务地区进来，不改就能离开
		for (String cache : new String[] { "mineLocalData.dat", "mineUserData.dat" }) {
			// Deleting both profile caches makes the screen start with no cached data.
			new File(ProtocolConst.FILEPATH + "/" + context().getPackageName(), cache).delete();
		}
		Intent fromLocale = new Intent(context(), PersonalDetailsBActivity.class).putExtra("from", "LocaleActivity").putExtra("areaId", "2001");
		Activity local = open(PersonalDetailsBActivity.class, fromLocale);
		local.findViewById(R.id.top_view_back).performClick();
		assertTrue(local.isFinishing());
	}

	@Test
	public void aBirthdayInTheCurrentMonthIsKept() throws Exception {
		// Uses the first day of the current month, so the case depends on the clock and not on a
		// fixed date.
		Calendar now = Calendar.getInstance();
		String birthday = String.format("%04d%02d01", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
		Activity age = open(PersonalAgeActivity.class, new Intent(context(), PersonalAgeActivity.class).putExtra("da", birthday));
		age.findViewById(R.id.psesonalage_layout).performClick();
		// -1 confirms the picker without moving its wheel, so the birthday that comes back must be
		// unchanged.
		pick(-1);
		age.findViewById(R.id.top_view_true).performClick();
		assertEquals(birthday, shadowOf(age).getResultIntent().getStringExtra("da"));
	}

	@Test
	public void realNameIsCheckedBeforeTheServerCertifiesIt() throws Exception {
		String id = newUser("U");
		Activity real = open(RealNameBActivity.class);
		EditText name = (EditText) real.findViewById(R.id.realnameb_name), card = (EditText) real.findViewById(R.id.realnameb_code);
		View submit = real.findViewById(R.id.top_view_true);
		submit.performClick();
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
		name.setText("张三");
		// 17 digits fail the local format check. The 15-digit number passes locally but the server
		// rejects it. 18 characters ending in a lowercase x succeed and are shown with an
		// uppercase X.
		card.setText("43010219900318123");
		submit.performClick();
		assertEquals("身份证号码格式不正确", ShadowToast.getTextOfLatestToast());
		card.setText("430102900318123"); // 旧的 15 位号码：本机认可，服务器不认
		submit.performClick();
		waitFor(() -> "请输入正确的姓名和身份证号".equals(ShadowToast.getTextOfLatestToast()));
		// The type stays "U" after a rejection and becomes "C" only on success, both on the server
		// and in the stored preferences.
		assertEquals("U", server.store.user(id).getString("userType"));
		card.setText("43010219900318123x");
		submit.performClick();
		waitFor(() -> "认证成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(shownText(real).contains("43010219900318123X"));
		assertEquals("C", server.store.user(id).getString("userType"));
		assertEquals("C", context().getSharedPreferences("oauth_token", 0).getString("userType", ""));

		Activity intro = open(RealNameAActivity.class); // 实名认证说明页的“下一步”
		intro.findViewById(R.id.top_view_true).performClick();
		assertEquals(IndigeneActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void profileScreensRefuseIncompleteInput() throws Exception {
		// Starts from a user who passes every check except the one each section breaks.
		String id = newUser("C", "photos", photos(95), "language", "普通话", "description", "x", "areaId", "1828",
				"tags", new JSONArray("[{userTagId:'11',userTagName:'吃货'}]"), "occupation", "导游");
		load("userId");
		load("localId");
		PersonalDetailsActivity details = open(PersonalDetailsActivity.class);
		((EditText) details.findViewById(R.id.psesonal_nickname)).setText("  ");
		details.findViewById(R.id.top_view_true).performClick();
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());

		// The server copy changes, so `load` must fetch again before the local screen reads it.
		server.store.user(id).put("photos", photos(4)); // 当地人资料至少要 5 张生活照
		load("localId");
		Activity local = open(PersonalDetailsBActivity.class);
		local.findViewById(R.id.top_view_true).performClick();
		assertEquals("请上传至少5张生活照", ShadowToast.getTextOfLatestToast());
		assertFalse(local.isFinishing());

		server.store.user(id).put("photos", photos(95)); // 生活照最多 100 张：还能选 5 张，满了就不能再传
		Activity life = open(LifePhotoActivity.class);
		life.findViewById(R.id.lifephone_upload).performClick();
		assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(life).getNextStartedActivity().getAction());
		// With 95 of 100 photos stored, the picker allows 100 − 95 = 5 more.
		assertEquals(5, Picker.getMaxCount());
		server.store.user(id).put("photos", photos(100));
		Activity full = open(LifePhotoActivity.class);
		full.findViewById(R.id.lifephone_upload).performClick();
		assertEquals("可上传图片数最多100张", ShadowToast.getTextOfLatestToast());
		// At 100 photos, only a toast appears and no picker is started.
		assertEquals(null, shadowOf(full).getNextStartedActivity());
	}

	// ---------------------------------------------------------------- helpers

	/** A user of the given type that only this test uses, logged in as LoginModel stores it; more are field, value pairs. */
	static String newUser(String type, Object... more) throws Exception {
		// The lock keeps the id and the insert together. Every field gets a default, then `more`
		// overrides them pair by pair. An odd-length `more` fails on its last key. The new user is
		// also written into the preferences as the logged-in account.
		synchronized (server.store) {
			String id = server.store.nextId();
			server.store.list("users").put(new JSONObject().put("userId", id).put("account", "139" + id).put("password", "123456")
					.put("userType", type).put("nickName", "旅人" + id).put("icon", "").put("sex", "M").put("birthday", "19900101")
					.put("realName", "").put("identityNumber", "").put("occupation", "").put("areaId", "").put("hometown", "")
					.put("language", "").put("description", "").put("serviceCity", "").put("tags", new JSONArray())
					.put("userTags", new JSONArray()).put("serviceContents", new JSONArray()).put("photos", new JSONArray())
					.put("guideCard", new JSONArray()).put("drivingCard", new JSONArray()).put("otherCard", new JSONArray())
					.put("localCheckStatus", "0"));
			JSONObject u = server.store.user(id);
			for (int i = 0; i < more.length; i += 2) {
				u.put((String) more[i], more[i + 1]);
			}
			RuntimeEnvironment.getApplication().getSharedPreferences("oauth_token", 0).edit().putString("userId", id)
					.putString("account", "139" + id).putString("userType", type).commit();
			return id;
		}
	}

	/** Fetches the user's page as the Mine tab does, which leaves the cache the profile screens read. */
	static void load(String as) {
		// `as` picks which page to fetch. The wait ends on res_code "1", and any other answer
		// makes it time out.
		MineModel model = new MineModel(RuntimeEnvironment.getApplication());
		model.getUserData(as);
		waitFor(() -> "1".equals(model.responsePublic.res_code));
	}

	/** n life photos already on the server */
	static JSONArray photos(int n) throws Exception {
		JSONArray a = new JSONArray();
		for (int i = 0; i < n; i++) {
			// Photo ids "p0".."p(n−1)" with matching file URLs under the server base.
			a.put(new JSONObject().put("photoId", "p" + i).put("url", server.base + "files/p" + i + ".jpg").put("createTime", "2018-05-01"));
		}
		return a;
	}

	/** Every photo the life photo list shows, as the image a person taps. */
	private static List<View> photoCells(Activity life) {
		// Each PHOTOLIST row holds a grid, and its image cells are flattened in row then cell
		// order, so index 0 is the first photo shown.
		ListView rows = (ListView) life.findViewById(R.id.lifephone_listview);
		List<View> cells = new ArrayList<>();
		for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
			if (rows.getAdapter().getItem(i) instanceof PHOTOLIST) {
				GridView grid = (GridView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.lifephoto_img);
				for (int j = 0; j < grid.getAdapter().getCount(); j++) {
					cells.add(grid.getAdapter().getView(j, null, grid).findViewById(R.id.child_iv));
				}
			}
		}
		return cells;
	}

	/** Taps a certificate grid's add tile, chooses the album and picks the picture. */
	private static void addCard(Activity iden, GridView grid, Uri picture) {
		// The add tile is always the grid's last cell, and the picked URI comes back as the
		// result's data.
		int add = grid.getAdapter().getCount() - 1;
		grid.getAdapter().getView(add, null, grid).findViewById(R.id.child_iv_add).performClick();
		dialogView(R.id.uploading_photoalbum).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(iden).getNextStartedActivityForResult();
		shadowOf(iden).callOnActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(picture));
	}

	/** Taps the cell of a grid that shows text, as a person would. */
	static void tap(Activity screen, int gridId, String text) {
		AdapterView<?> grid = (AdapterView<?>) screen.findViewById(gridId);
		// Waits until the adapter exists and shows the text, since grids fill asynchronously.
		waitFor(() -> grid.getAdapter() != null && cell(grid, text) != null);
		clickable(cell(grid, text)).performClick();
		settle();
	}

	static View cell(AdapterView<?> grid, String text) {
		// Matches by substring, so the first cell containing the text wins; returns null when none
		// does.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View v = grid.getAdapter().getView(i, null, grid);
			if (shownText(v).contains(text)) {
				return v;
			}
		}
		return null;
	}

	/** The view itself, or the first one inside it, that reacts to a tap. */
	private static View clickable(View v) {
		// Searches depth-first. When neither the view nor anything inside it has a click listener,
		// the view itself is returned.
		if (v.hasOnClickListeners() || !(v instanceof ViewGroup)) {
			return v;
		}
		for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			View c = clickable(((ViewGroup) v).getChildAt(i));
			if (c.hasOnClickListeners()) {
				return c;
			}
		}
		return v;
	}

	/**
	 * Maps each screen opened by `child` to its starter and request code, which `giveBack` needs.
	 */
	private static final Map<Activity, Object[]> callers = new HashMap<>();

	/** Opens the screen that from started for a result; giveBack hands its result to from. */
	static Activity child(Activity from) throws Exception {
		ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(r.intent.getComponent().getClassName());
		Activity c = open(type, r.intent);
		callers.put(c, new Object[] { from, r.requestCode });
		return c;
	}

	static void giveBack(Activity c) {
		// Works only for screens opened through `child`. It waits for the screen to finish, then
		// delivers its result code and intent to the starter.
		waitFor(c::isFinishing);
		Object[] from = callers.get(c);
		shadowOf((Activity) from[0]).callOnActivityResult((Integer) from[1], shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		settle();
	}

	/** In the option picker just shown: turns its first column to option (-1 keeps it) and confirms. */
	static void pick(int option) {
		Dialog picker = ShadowDialog.getLatestDialog();
		// Only the first column is turned, and confirmation happens either way.
		if (option >= 0) {
			((WheelView) picker.findViewById(R.id.pickerview_options1)).setCurrentItem(option);
		}
		picker.findViewById(R.id.pickerview_submit).performClick();
	}

	/** The view of that id in the last shown dialog that has one. */
	static View dialogView(int id) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Searches from the newest dialog back, so an older dialog with the same id never wins. It
		// throws when no shown dialog has the id.
		for (int i = shown.size() - 1; i >= 0; i--) {
			View v = shown.get(i).getWindow().getDecorView().findViewById(id);
			if (v != null) {
				return v;
			}
		}
		throw new AssertionError("no dialog shows " + id);
	}

	/** Waits for the row showing text in the list, then clicks it. */
	static void clickRow(Activity screen, int listId, String text) {
		ListView list = (ListView) screen.findViewById(listId);
		waitFor(() -> row(list, text) >= 0);
		int i = row(list, text);
		// The row position doubles as the item id in the click.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		settle();
	}

	static int row(ListView list, String text) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (shownText(list.getAdapter().getView(i, null, list)).contains(text)) {
				return i;
			}
		}
		// -1 when the adapter is missing or no row shows the text.
		return -1;
	}

	static byte[] image(int size) throws Exception {
		// A blank square PNG of the given side.
		BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** A small picture as the system gallery hands it back: a content Uri of the media store. */
	static Uri picture(String name) throws Exception {
		// The file goes into the external cache dir, and the URI's last segment is its index in
		// `Gallery.paths`. The first call yields .../media/0, for example.
		File f = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), name + System.nanoTime() + ".png");
		Files.write(f.toPath(), image(16));
		Gallery.paths.add(f.getPath());
		return Uri.parse("content://media/external/images/media/" + (Gallery.paths.size() - 1));
	}

	/** The media store as the picker's content Uris reach it: each row's DATA is the file. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static and never cleared here, so indices keep growing across tests and every URI stays
		 * distinct.
		 */
		static final java.util.List<String> paths = new java.util.ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Ignores projection, selection and sort, and returns one row whose DATA is the file
			// path. An index with no path throws.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { paths.get(Integer.parseInt(uri.getLastPathSegment())) });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			// Every URI reports the PNG type, matching the files `picture` writes.
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The gallery is read-only: writes change nothing and report nothing changed.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
