/*
 * Drives the discovery screens end to end under Robolectric and checks both what the screens show
 * and what lands in the lists of server.store. Each test logs in or clears the token, opens
 * activities, and clicks views by id or by the text they show. Robolectric records activities
 * started for a result but does not launch them, so each test builds the next activity from the
 * recorded intent. It then hands that activity's result code and intent back by hand through
 * callOnActivityResult. The private helpers find views by their shown text, fake a gallery picker
 * result, and look up a stored dynamic by its content.
 */
package com.example.qwanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.example.qwanapp.activity.MainActivity;
import com.example.qwanapp.activity.find.FindDetailActivity;
import com.example.qwanapp.activity.find.PublishActivity;
import com.example.qwanapp.activity.find.TopicTagActivity;
import com.example.qwanapp.activity.login.LoginActivity;
import com.example.qwanapp.activity.mine.MineFeedActivity;
import com.example.qwanapp.activity.other.SubmissionActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Job 16: the discovery tab, topics, the dynamic's detail, publishing with photos and topics,
 * deleting, and reporting.
 */
@Config(qualifiers = "w400dp-h2400dp")
public class DynamicsTest extends AppTestBase {

	@Test
	public void discoveryTabListsPublishesAndDeletesADynamic() {
		loginAs("1", "13800000001", "U");
		// Granted before any screen opens, so the photo album flow used later runs with the
		// storage permission already held.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		MainActivity main = open(MainActivity.class);
		main.findViewById(R.id.toolbar_tabthree).performClick();
		// The test waits for the topic tag as well as a dynamic, because click() fails its
		// assertion when no TextView with exactly that text exists yet.
		waitFor(() -> shownText(main).contains("岳麓山的清晨") && shownText(main).contains("#古镇"));
		// 话题动态与关注的人的动态
		click(main, "#古镇");
		// Clicking the topic replaces the list: a dynamic of that topic appears and one from the
		// earlier list must be gone, so the rows were not simply appended.
		waitFor(() -> shownText(main).contains("漓江上的晨雾") && !shownText(main).contains("岳麓山的清晨"));
		main.findViewById(R.id.find_gz).performClick();
		// find_gz switches to the list of followed users' dynamics, and the topic's entry must
		// vanish again.
		waitFor(() -> shownText(main).contains("橘子洲烟花") && !shownText(main).contains("漓江上的晨雾"));
		// The test returns to find_tj before publishing, because the later row lookup in
		// find_listview depends on which list the main screen shows.
		main.findViewById(R.id.find_tj).performClick();

		// 发布：文字、两张相册图片、一个已有话题和一个新话题
		main.findViewById(R.id.find_publish).performClick();
		// The recorded intent and request code are kept: the intent builds PublishActivity, and
		// the request code returns the publish result to main at the end.
		ShadowActivity.IntentForResult toPublish = shadowOf(main).getNextStartedActivityForResult();
		PublishActivity publish = open(PublishActivity.class, toPublish.intent);
		// nanoTime makes the content unique, so dynamicWith finds only this test's row even when
		// the store already holds other dynamics.
		String text = "天心阁的夜景" + System.nanoTime();
		((EditText) publish.findViewById(R.id.publish_context)).setText(text);
		GridView images = (GridView) publish.findViewById(R.id.publish_gv_img);
		// Cell 0 is the add tile while no picture is chosen; clicking it opens the dialog whose
		// album button starts the picker.
		images.getChildAt(0).findViewById(R.id.child_iv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.uploading_photoalbum).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(publish).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
		// The picker's answer is faked by picked(): two content URIs in ClipData, each backed by a
		// small PNG.
		shadowOf(publish).callOnActivityResult(picker.requestCode, Activity.RESULT_OK, picked("9001", "9002"));
		// Two pictures plus the add tile make three cells.
		waitFor(() -> images.getChildCount() == 3);

		publish.findViewById(R.id.publish_bq_layout).performClick();
		ShadowActivity.IntentForResult toTopics = shadowOf(publish).getNextStartedActivityForResult();
		TopicTagActivity topics = open(TopicTagActivity.class, toTopics.intent);
		// The topic list fills asynchronously, so rows are looked up only after "#摄影" is shown.
		waitFor(() -> rowWith((ListView) topics.findViewById(R.id.topictag_list), "#摄影") != null);
		rowWith((ListView) topics.findViewById(R.id.topictag_list), "#摄影").performClick();
		rowWith((ListView) topics.findViewById(R.id.topictag_list), "#古镇").performClick();
		((EditText) topics.findViewById(R.id.topictag_edit)).setText("夜游天心阁");
		// The typed name is added as a new topic and later appears with a leading "#".
		topics.findViewById(R.id.topictag_add).performClick();
		topics.findViewById(R.id.top_view_true).performClick();
		// The result code and intent that TopicTagActivity set when its confirm button finished it
		// are passed to the publish screen by hand.
		shadowOf(publish).callOnActivityResult(toTopics.requestCode, shadowOf(topics).getResultCode(), shadowOf(topics).getResultIntent());
		settle();
		// 发布页上再去掉一个话题
		rowWith((GridView) publish.findViewById(R.id.publish_gv_bq), "#古镇").findViewById(R.id.topictag_delete).performClick();
		settle();
		assertTrue(shownText(publish).contains("#摄影") && shownText(publish).contains("#夜游天心阁") && !shownText(publish).contains("#古镇"));

		publish.findViewById(R.id.top_view_true).performClick();
		waitFor(() -> publish.isFinishing());
		// The publish screen finishes with result code 2 rather than RESULT_OK, and main is handed
		// the same code below.
		assertEquals(2, shadowOf(publish).getResultCode());
		JSONObject stored = dynamicWith(text);
		// Only the two picked pictures are stored; the add tile is never sent.
		assertEquals(2, stored.optJSONArray("images").length());
		shadowOf(main).callOnActivityResult(toPublish.requestCode, 2, shadowOf(publish).getResultIntent());
		// The list row joins the content and the topics with no separator, so the expected text is
		// the content followed by "#摄影#夜游天心阁".
		waitFor(() -> shownText(main).contains(text + "#摄影#夜游天心阁"));

		// 详情：点赞、评论
		rowWith((ListView) main.findViewById(R.id.find_listview), text).performClick();
		// The row click starts the detail screen, which must show zero comments before anything is
		// done on it.
		FindDetailActivity detail = (FindDetailActivity) next(main);
		waitFor(() -> shownText(detail).contains("动态详情") && shownText(detail).contains("评论(0)"));
		assertEquals(2, ((ViewGroup) detail.findViewById(R.id.finddetail_layout_img)).getChildCount());
		detail.findViewById(R.id.finddetail_image_zan).performClick();
		// The like is checked in the store: admires must exist and hold exactly one entry.
		waitFor(() -> dynamicWith(text).optJSONArray("admires") != null && dynamicWith(text).optJSONArray("admires").length() == 1);
		EditText comment = (EditText) detail.findViewById(R.id.finddetail_et_conment);
		comment.setText("夜景真美");
		// The comment is posted through the keyboard's send action rather than a button, and the
		// count then rises to 1.
		comment.onEditorAction(EditorInfo.IME_ACTION_SEND);
		waitFor(() -> shownText(detail).contains("评论(1)") && shownText(detail).contains("夜景真美"));

		// 编辑：已发的两张图片都能去掉
		MineFeedActivity feed = open(MineFeedActivity.class);
		waitFor(() -> rowWith((ListView) feed.findViewById(R.id.minefeed_listview), text) != null);
		rowWith((ListView) feed.findViewById(R.id.minefeed_listview), text).findViewById(R.id.feed_delete).performClick();
		// feed_delete opens a dialog that offers both change and delete; dialog_feed_change leads
		// to the edit screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_feed_change).performClick();
		Activity edit = next(feed);
		GridView editImages = (GridView) edit.findViewById(R.id.publish_gv_img);
		// Deleting position 0 twice works because each delete moves the remaining picture to the
		// front; getView with a null convertView builds a fresh cell each time.
		for (int left = 2; left > 0; left--) {
			editImages.getAdapter().getView(0, null, editImages).findViewById(R.id.child_delete).performClick();
		}
		assertEquals(1, editImages.getAdapter().getCount()); // 只剩“添加”

		// 删除：我的动态
		rowWith((ListView) feed.findViewById(R.id.minefeed_listview), text).findViewById(R.id.feed_delete).performClick();
		// This time the dialog's delete button is used: the row must leave the list, and
		// dynamicWith must return null because the store no longer holds that content.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_feed_delete).performClick();
		waitFor(() -> !shownText(feed).contains(text));
		assertEquals(null, dynamicWith(text));
	}

	/**
	 * Nine pictures give ten cells, and the tenth, the add tile, hides its image because no more
	 * may be added. After one delete, the adapter is asked for position 3 with that old add tile
	 * passed as convertView. This checks that a recycled cell shows again the picture and delete
	 * button it had hidden.
	 */
	@Test
	public void aReusedPictureCellShowsItsPictureAndDeleteButton() {
		loginAs("1", "13800000001", "U");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		PublishActivity publish = open(PublishActivity.class);
		GridView images = (GridView) publish.findViewById(R.id.publish_gv_img);
		images.getChildAt(0).findViewById(R.id.child_iv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.uploading_photoalbum).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(publish).getNextStartedActivityForResult();
		shadowOf(publish).callOnActivityResult(picker.requestCode, Activity.RESULT_OK,
				picked("9101", "9102", "9103", "9104", "9105", "9106", "9107", "9108", "9109"));
		// Nine pictures plus the add tile make ten cells.
		waitFor(() -> images.getChildCount() == 10);
		View addTile = images.getChildAt(9);
		assertEquals(View.GONE, addTile.findViewById(R.id.child_iv).getVisibility()); // 九张：不能再添加
		images.getChildAt(0).findViewById(R.id.child_delete).performClick();
		View reused = images.getAdapter().getView(3, addTile, images); // 删一张后，这个格子被重用来放图片
		assertEquals(View.VISIBLE, reused.findViewById(R.id.child_iv).getVisibility());
		assertEquals(View.VISIBLE, reused.findViewById(R.id.child_delete).getVisibility());
	}

	@Test
	public void detailReportsADynamicAndHidesItWhenNotInterested() throws Exception {
		loginAs("1", "13800000001", "U");
		// The dynamic is seeded straight into the store under a fresh id and owned by user "3", so
		// the logged-in user "1" views someone else's dynamic.
		String id = server.store.nextId();
		server.store.list("dynamics").put(new JSONObject().put("id", id).put("userId", "3").put("content", "爱晚亭的枫叶" + id)
				.put("areaId", "1828").put("releaseTime", "2018-05-04 10:00:00"));
		// The same intent is reused at the end to reopen the detail after the row has been
		// removed.
		Intent intent = new Intent(context(), FindDetailActivity.class).putExtra("travelDynamicId", id)
				.putExtra("targetUserId", "3").putExtra("targetUserType", "L");
		FindDetailActivity detail = open(FindDetailActivity.class, intent);
		waitFor(() -> shownText(detail).contains("爱晚亭的枫叶" + id) && shownText(detail).contains("小雅"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.finddetail_renzhen).getVisibility());

		detail.findViewById(R.id.top_view_share).performClick();
		// The share button's dialog holds both the accusation and the uninterested actions used in
		// this test.
		ShadowDialog.getLatestDialog().findViewById(R.id.accusation).performClick();
		Activity accusation = next(detail);
		// Choosing qfys_layout starts the submission screen, which must show the chosen reason.
		accusation.findViewById(R.id.qfys_layout).performClick();
		ShadowActivity.IntentForResult toSubmit = shadowOf(accusation).getNextStartedActivityForResult();
		Activity submission = open(SubmissionActivity.class, toSubmit.intent);
		assertTrue(shownText(submission).contains("举报原因: 侵犯隐私"));
		((EditText) submission.findViewById(R.id.submission_context)).setText("盗用了我的照片");
		submission.findViewById(R.id.top_view_true).performClick();
		waitFor(() -> submission.isFinishing());
		JSONArray reports = server.store.list("accusations");
		JSONObject report = reports.getJSONObject(reports.length() - 1);
		// The report is the last entry of accusations; joining four fields with "/" checks the
		// target id, reason, type "1" and description in one assertion.
		assertEquals(id + "/侵犯隐私/1/盗用了我的照片", report.getString("targetId") + "/" + report.getString("accusationReason") + "/"
				+ report.getString("accusationType") + "/" + report.getString("accusationDesc"));
		// Handing the submission's result back makes the accusation screen finish at once, so no
		// waiting is needed before the next assertion.
		shadowOf(accusation).callOnActivityResult(toSubmit.requestCode, shadowOf(submission).getResultCode(), null);
		assertTrue(accusation.isFinishing());

		EditText comment = (EditText) detail.findViewById(R.id.finddetail_et_conment);
		// Whitespace-only text is refused with a toast and nothing is posted, which the check on
		// comments below confirms.
		comment.setText("  ");
		comment.onEditorAction(EditorInfo.IME_ACTION_SEND);
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.top_view_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.uninterested).performClick();
		waitFor(() -> detail.isFinishing());
		JSONObject row = server.store.find("dynamics", "id", id);
		// The uninterested action adds the current user's id "1" to the dynamic's uninterested
		// array and closes the detail.
		assertEquals("[\"1\"]", row.getJSONArray("uninterested").toString());
		assertEquals(null, row.optJSONArray("comments"));

		// 已删除的动态：服务器的拒绝以提示显示
		JSONArray all = server.store.list("dynamics");
		// Removing the seeded row from the store makes the next detail request be refused.
		for (int i = 0; i < all.length(); i++) {
			if (id.equals(all.getJSONObject(i).optString("id"))) {
				all.remove(i);
			}
		}
		FindDetailActivity gone = open(FindDetailActivity.class, intent);
		// The server's refusal shows as a toast, while the screen keeps its title and shows no
		// content.
		waitFor(() -> "动态不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(shownText(gone).contains("动态详情") && !shownText(gone).contains("爱晚亭的枫叶"));
	}

	/**
	 * Clearing the oauth_token preferences logs out. The followed list, publishing and liking in
	 * the list must then each start LoginActivity, while the recommended list stays shown.
	 */
	@Test
	public void discoveryAsksForLoginBeforeFollowedListAndPublishing() {
		context().getSharedPreferences("oauth_token", 0).edit().clear().commit();
		MainActivity main = open(MainActivity.class);
		main.findViewById(R.id.toolbar_tabthree).performClick();
		waitFor(() -> shownText(main).contains("岳麓山的清晨"));
		main.findViewById(R.id.find_gz).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(shownText(main).contains("岳麓山的清晨"));
		main.findViewById(R.id.find_publish).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// 列表里点赞也要先登录
		rowWith((ListView) main.findViewById(R.id.find_listview), "岳麓山的清晨").findViewById(R.id.find_one_pv).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * The like label changes at once, before the store does, so the label is asserted right away
	 * and the store is checked by waiting. A second click restores both the label and the count.
	 */
	@Test
	public void likingInTheListCountsUpAndBack() {
		loginAs("1", "13800000001", "U");
		MainActivity main = open(MainActivity.class);
		main.findViewById(R.id.toolbar_tabthree).performClick();
		settle();
		ListView list = (ListView) main.findViewById(R.id.find_listview);
		waitFor(() -> rowWith(list, "岳麓山的清晨") != null);
		android.widget.TextView like = (android.widget.TextView) rowWith(list, "岳麓山的清晨").findViewById(R.id.find_one_pv);
		// The starting count is read from the store row with id 1502, and the label is expected to
		// show that count plus one.
		int before = server.store.find("dynamics", "id", "1502").optJSONArray("admires").length();
		String shown = like.getText().toString();
		like.performClick();
		assertEquals("点赞(" + (before + 1) + ")", like.getText().toString());
		waitFor(() -> server.store.find("dynamics", "id", "1502").optJSONArray("admires").length() == before + 1);
		like.performClick();
		assertEquals(shown, like.getText().toString());
		waitFor(() -> server.store.find("dynamics", "id", "1502").optJSONArray("admires").length() == before);
	}

	@Test
	public void publishingNeedsTextAndTopicsAreCappedAndUnique() {
		loginAs("1", "13800000001", "U");
		PublishActivity publish = open(PublishActivity.class);
		int count = server.store.list("dynamics").length();
		// With no text, confirming shows a toast and the number of stored dynamics stays the same.
		publish.findViewById(R.id.top_view_true).performClick();
		settle();
		assertEquals("说说你的想法吧", ShadowToast.getTextOfLatestToast());
		assertEquals(count, server.store.list("dynamics").length());

		TopicTagActivity topics = open(TopicTagActivity.class);
		ListView list = (ListView) topics.findViewById(R.id.topictag_list);
		waitFor(() -> rowWith(list, "#古镇") != null);
		EditText edit = (EditText) topics.findViewById(R.id.topictag_edit);
		topics.findViewById(R.id.topictag_add).performClick();
		assertEquals("请输入话题", ShadowToast.getTextOfLatestToast());
		rowWith(list, "#古镇").performClick();
		// Picking the same listed topic a second time is refused with a toast.
		rowWith(list, "#古镇").performClick();
		assertEquals("该话题标签已存在，请换一个", ShadowToast.getTextOfLatestToast());
		// "一" repeats to test uniqueness for typed names. 古镇, 一, 二, 三 and 四 fill the five places,
		// so 五 is refused.
		for (String name : new String[] { "一", "二", "一", "三", "四", "五" }) {
			edit.setText(name);
			topics.findViewById(R.id.topictag_add).performClick();
		}
		assertEquals("最多可选5个话题", ShadowToast.getTextOfLatestToast());
		// chooseTags is a static list on TopicTagActivity, so the choices are read straight from
		// the class, in the order they were added.
		assertEquals(5, TopicTagActivity.chooseTags.size());
		assertEquals("古镇一二三四", names(TopicTagActivity.chooseTags));
	}

	/**
	 * Joins the tag names with no separator, so one string checks both which tags were chosen and
	 * their order.
	 */
	private static String names(java.util.List<com.example.qwanapp.protocol.DYNAMICTAG> tags) {
		StringBuilder sb = new StringBuilder();
		for (com.example.qwanapp.protocol.DYNAMICTAG t : tags) {
			sb.append(t.tagName);
		}
		return sb.toString();
	}

	/** What the system picker returns for the chosen gallery images: content URIs in ClipData. */
	private Intent picked(String... ids) {
		// One 40x30 PNG is encoded once. Each URI gets a supplier on the shadow content resolver
		// that returns a new stream over the same bytes every time it is opened.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		Intent data = new Intent();
		ClipData clip = null;
		for (String id : ids) {
			Uri uri = Uri.parse("content://media/external/images/media/" + id);
			shadowOf(context().getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
			// The first URI creates the ClipData and later ones are added as items; with no ids
			// the clip stays null.
			if (clip == null) {
				clip = ClipData.newRawUri("", uri);
			} else {
				clip.addItem(new ClipData.Item(uri));
			}
		}
		data.setClipData(clip);
		return data;
	}

	/**
	 * Fails with the searched text as its message when no view shows it.
	 */
	private static void click(Activity activity, String text) {
		View view = withText(activity.getWindow().getDecorView(), text);
		assertNotNull(text, view);
		view.performClick();
	}

	/**
	 * Searches depth first and returns the first view in child order whose whole text equals the
	 * given text; a view that only contains it does not match.
	 */
	private static View withText(View view, String text) {
		if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View v = withText(((ViewGroup) view).getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/** The list row that shows the text. */
	private static View rowWith(android.widget.AbsListView list, String text) {
		// Only the rows currently laid out are searched, and a row matches when its text merely
		// contains the given text. A row off screen returns null, so callers wait for rows to
		// appear.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (shownText(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * Returns the first dynamic whose content equals the text exactly, or null when none does;
	 * tests use null to confirm a deletion.
	 */
	private static JSONObject dynamicWith(String content) {
		JSONArray all = server.store.list("dynamics");
		for (int i = 0; i < all.length(); i++) {
			if (content.equals(all.optJSONObject(i).optString("content"))) {
				return all.optJSONObject(i);
			}
		}
		return null;
	}
}
