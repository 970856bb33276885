/*
 * Drives the local-guide publishing screens end to end under Robolectric and checks each result
 * against the records kept by the test server. Every test creates a user through
 * ProfileTest.newUser, opens a screen, fills its form by clicking views and answering pickers,
 * dialogs and child screens, and then reads the stored JSON record from server.store. Review
 * outcomes are simulated by writing checkStatus and checkOpinion straight into that stored record.
 * Each screen is then paused and resumed so that it reloads and shows the new state. Two private
 * helpers hold the steps the tests share: answering a picture picker, and filling the full service
 * form.
 */
package com.example.qwanapp;

import static com.example.qwanapp.ProfileTest.cell;
import static com.example.qwanapp.ProfileTest.child;
import static com.example.qwanapp.ProfileTest.dialogView;
import static com.example.qwanapp.ProfileTest.giveBack;
import static com.example.qwanapp.ProfileTest.load;
import static com.example.qwanapp.ProfileTest.newUser;
import static com.example.qwanapp.ProfileTest.photos;
import static com.example.qwanapp.ProfileTest.picture;
import static com.example.qwanapp.ProfileTest.pick;
import static com.example.qwanapp.ProfileTest.row;
import static com.example.qwanapp.ProfileTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.example.qwanapp.activity.local.GOSActivity;
import com.example.qwanapp.activity.local.MinePublishActivity;
import com.example.qwanapp.activity.mine.IntoIndigeneActivity;
import com.example.qwanapp.activity.minelocal.MineIndigeneActivity;
import com.example.qwanapp.activity.reserve.ScheduleDataActivity;
import com.example.qwanapp.activity.selection.CarGOSActivity;
import com.example.qwanapp.activity.selection.CarInformationAActivity;
import com.example.qwanapp.activity.selection.ChooseLocalActivity;
import com.example.qwanapp.activity.selection.SelectionGOSActivity;
import com.example.qwanapp.activity.selection.SelectionPublishActivity;
import com.example.qwanapp.activity.special.MinePublishTeseActivity;
import com.example.qwanapp.activity.special.TSGOSActivity;
import com.example.qwanapp.protocol.SYSTEMSERVICE;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;

/**
 * Job 15, becoming a local and publishing: the application through the first service, the
 * services, partner lines, cars and specials a local keeps, each checked against the server.
 */
public class PublishServiceTest extends AppTestBase {

	/**
	 * Runs before every test, so each scenario starts from the state ProfileTest.phone leaves
	 * behind.
	 */
	@Before
	public void prepare() {
		ProfileTest.phone();
	}

	@Test
	public void aCertifiedUserAppliesByPublishingAFirstService() throws Exception {
		// The profile is complete here, with a head icon, service city, language, description and
		// five life photos, so the apply screen should allow publishing; the last test gives a
		// user only one photo and shows the button left without a listener.
		String id = newUser("C", "realName", "王五", "icon", server.base + "files/head_9.png", "serviceCity", "1828",
				"language", "普通话", "description", "长沙本地人，熟悉老街。", "photos", photos(5));
		load("userId");
		ActivityController<IntoIndigeneActivity> into = Robolectric.buildActivity(IntoIndigeneActivity.class).setup();
		// The publish button gets its listener only after the screen has loaded a complete
		// profile, so clicking before this wait would do nothing.
		waitFor(() -> into.get().findViewById(R.id.intoind_publish).hasOnClickListeners()); // 资料齐了，可以发布
		into.get().findViewById(R.id.intoind_publish).performClick();
		Activity publish = next(into.get());
		fillService(publish, "景点讲解", "88");
		publish.findViewById(R.id.top_view_true).performClick();
		waitFor(publish::isFinishing);

		// Pausing and resuming makes the screen load its state again, which is how the pending
		// review status reaches it.
		into.pause().resume(); // 回到“成为当地人”
		waitFor(() -> shownText(into.get()).contains("审核中"));
		JSONObject u = server.store.user(id);
		// Publishing the first service is what files the application, so the user's
		// localCheckStatus becomes 1 with no separate submit step.
		assertEquals("1", u.getString("localCheckStatus"));
		JSONObject service = server.store.find("services", "localId", id);
		assertEquals("88", service.getString("price"));
		// The end time 20:00 comes from the schedule that fillService picks; the start time is
		// checked only on screen.
		assertEquals("20:00", service.getString("endTime"));
		assertEquals("景点讲解", u.getJSONArray("serviceContents").getJSONObject(0).getString("contentName"));
	}

	@Test
	public void aLocalPublishesEditsAndDeletesAService() throws Exception {
		String id = newUser("L", "realName", "赵六", "serviceCity", "1828");
		ActivityController<MineIndigeneActivity> mine = Robolectric.buildActivity(MineIndigeneActivity.class).setup();
		// The screen is ready once it shows the user's display name, which is "旅人" followed by the
		// new id.
		waitFor(() -> shownText(mine.get()).contains("旅人" + id));
		mine.get().findViewById(R.id.mine_ddr_fwfw).performClick();
		// GOSActivity is built from the intent MineIndigeneActivity actually started, so any
		// extras that screen adds reach it, and the controller can then be paused and resumed
		// later.
		ActivityController<GOSActivity> gos = Robolectric.buildActivity(GOSActivity.class, shadowOf(mine.get()).getNextStartedActivity()).setup();
		waitFor(() -> gos.get().findViewById(R.id.gos_not_layout).getVisibility() == View.VISIBLE); // 还没有服务
		gos.get().findViewById(R.id.top_view_true).performClick();
		Activity publish = next(gos.get());
		fillService(publish, "美食推荐", "120");
		publish.findViewById(R.id.top_view_true).performClick();
		waitFor(publish::isFinishing);
		Activity info = next(publish);
		String shown = shownText(info);
		// The shown text is the assertion message, so a failure prints what the screen really
		// displayed.
		assertTrue(shown, shown.contains("发布成功，信息正在审核中") && shown.contains("¥120") && shown.contains("08:00-20:00"));

		info.findViewById(R.id.serviceinformation_change).performClick(); // 修改价格
		Activity edit = next(info);
		// The edit form must finish loading the existing service before the price is changed;
		// otherwise the loaded data could overwrite the new text.
		waitFor(() -> edit.findViewById(R.id.minepublish_content_layout).hasOnClickListeners());
		((EditText) edit.findViewById(R.id.minepublish_money)).setText("150");
		edit.findViewById(R.id.top_view_true).performClick();
		waitFor(edit::isFinishing);
		// The information screen that opens after saving must show the new price, and the server
		// record must match it.
		assertTrue(shownText(next(edit)).contains("¥150"));
		JSONObject service = server.store.find("services", "localId", id);
		assertEquals("150", service.getString("price"));

		gos.pause().resume(); // 列表里有它；长按删除
		ListView list = (ListView) gos.get().findViewById(R.id.gos_listview);
		waitFor(() -> row(list, "美食推荐") >= 0);
		int at = row(list, "美食推荐");
		// The long-click listener is called directly with a null view, and the row index serves as
		// both the position and the id.
		list.getOnItemLongClickListener().onItemLongClick(list, null, at, at);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> gos.get().findViewById(R.id.gos_not_layout).getVisibility() == View.VISIBLE);
		// After the delete is confirmed, the list shows its empty layout again and no service
		// remains for this local.
		assertEquals(null, server.store.find("services", "localId", id));
	}

	@Test
	public void aLocalPartnersALineUntilTravellersCanChooseThem() throws Exception {
		String id = newUser("L", "realName", "钱七", "serviceCity", "1828");
		ActivityController<SelectionGOSActivity> gos = Robolectric.buildActivity(SelectionGOSActivity.class).setup();
		gos.get().findViewById(R.id.top_view_true).performClick(); // 申请 → 可申请的线路
		Activity lines = next(gos.get());
		ListView choose = (ListView) lines.findViewById(R.id.selection_choose_listview);
		// The adapter is filled asynchronously, so the test waits for both the adapter and the
		// named line before looking up its apply button.
		waitFor(() -> choose.getAdapter() != null && cell(choose, "长沙夜宵与湘江夜景") != null);
		cell(choose, "长沙夜宵与湘江夜景").findViewById(R.id.selection_choose_apply).performClick();
		Activity apply = next(lines);
		((EditText) apply.findViewById(R.id.selection_pb_people)).setText("4");
		((CheckBox) apply.findViewById(R.id.selection_pb_cbpeople)).setChecked(true); // 按人计费
		((EditText) apply.findViewById(R.id.selection_pb_price)).setText("100");
		apply.findViewById(R.id.selection_pb_datelayout).performClick();
		// The date dialog's everyday choice sets the available days for the line.
		dialogView(R.id.everyday).performClick();
		((EditText) apply.findViewById(R.id.selection_pb_tixing)).setText("集合在五一广场");
		apply.findViewById(R.id.selection_pb_submit).performClick();
		waitFor(apply::isFinishing);
		JSONObject service = server.store.find("lineServices", "localUserId", id);
		assertEquals("902", service.getString("lineId"));
		assertEquals("p", service.getString("chargeLogo"));

		// These writes set the stored record to the refused state. The later assertions read this
		// same object to see what the resubmission changed.
		service.put("checkStatus", "2").put("checkOpinion", "请写清集合时间"); // 审核没通过：看原因，改了再交
		ListView mine = (ListView) gos.get().findViewById(R.id.selectiongos_listview);
		gos.pause().resume();
		// The partner row is found by the price text it shows, ¥100.
		waitFor(() -> mine.getAdapter() != null && cell(mine, "¥100") != null);
		cell(mine, "¥100").findViewById(R.id.selectiongos_ckyy).performClick();
		Activity reason = next(gos.get());
		assertTrue(shownText(reason).contains("请写清集合时间"));
		reason.findViewById(R.id.nopass_change).performClick();
		Activity edit = next(reason);
		EditText price = (EditText) edit.findViewById(R.id.selection_pb_price);
		// The edit form opens with the values already submitted, so only the price needs changing.
		assertEquals("100", price.getText().toString());
		price.setText("110");
		edit.findViewById(R.id.selection_pb_submit).performClick();
		waitFor(edit::isFinishing);
		assertEquals("110", service.getString("price"));
		// Resubmitting puts the entry back to checkStatus 1, the same status a fresh application
		// carries.
		assertEquals("1", service.getString("checkStatus"));

		service.put("checkStatus", "3"); // 通过后，游客挑当地人时就有他
		// The booking date is the next weekday after today, since values 6 and 7 of getDayOfWeek
		// are Saturday and Sunday. For example, if today is a Friday, tomorrow is a Saturday, so
		// the loop moves on to Sunday and then to Monday.
		LocalDate day = LocalDate.now().plusDays(1);
		while (day.getDayOfWeek().getValue() >= 6) {
			day = day.plusDays(1);
		}
		Intent book = new Intent(context(), ChooseLocalActivity.class).putExtra("lineId", "902").putExtra("cr", 2)
				.putExtra("bookDate", day.toString());
		Activity pickLocal = open(ChooseLocalActivity.class, book);
		waitFor(() -> shownText(pickLocal).contains("旅人" + id));
		// The approved partner shows up with the edited per-person price of 110, which proves the
		// edit reached the list travellers choose from.
		assertTrue(shownText(pickLocal).contains("人均单价 ¥110/人"));

		gos.pause().resume(); // 删除
		waitFor(() -> cell(mine, "¥110") != null);
		cell(mine, "¥110").findViewById(R.id.selectiongos_sc).performClick();
		dialogView(R.id.yes).performClick();
		// The test waits first for the server record to go and then for the empty layout, because
		// the list refreshes only after the delete returns.
		waitFor(() -> server.store.find("lineServices", "localUserId", id) == null);
		waitFor(() -> gos.get().findViewById(R.id.selectiongos_not_layout).getVisibility() == View.VISIBLE);
		// No rows remain in the partner list.
		assertEquals(0, LinesTest.rows(mine));
	}

	@Test
	public void aLocalRegistersACarAndResubmitsItWhenRefused() throws Exception {
		String id = newUser("L", "realName", "孙八", "serviceCity", "1828");
		ActivityController<CarGOSActivity> cars = Robolectric.buildActivity(CarGOSActivity.class).setup();
		waitFor(() -> cars.get().findViewById(R.id.cargos_not_layout).getVisibility() == View.VISIBLE);
		cars.get().findViewById(R.id.top_view_true).performClick();
		Activity license = next(cars.get()); // 行驶证正反面，从相册选
		// Both licence slots, the front and the back, run through the same route: tap the slot,
		// choose the photo album in the dialog, then answer the picker.
		for (int slot : new int[] { R.id.camera_img1_layout, R.id.camera_img2_layout }) {
			license.findViewById(slot).performClick();
			dialogView(R.id.uploading_photoalbum).performClick();
			answerPicker(license, picture("license"));
		}
		license.findViewById(R.id.camera_next).performClick();
		// The next step starts only after the licence screen finishes, which happens once both
		// photos are set.
		waitFor(license::isFinishing);
		Activity car = next(license);
		GridView photos = (GridView) car.findViewById(R.id.carb_photos);
		photos.getAdapter().getView(0, null, photos).findViewById(R.id.child_iv).performClick(); // “添加”车辆照片
		answerPicker(car, picture("car"));
		car.findViewById(R.id.carb_checkphoto).performClick(); // 年检照片
		answerPicker(car, picture("check"));
		((EditText) car.findViewById(R.id.carb_platenumber)).setText("湘A·88888");
		((EditText) car.findViewById(R.id.carb_owner)).setText("孙八");
		((EditText) car.findViewById(R.id.carb_model)).setText("大众帕萨特");
		((EditText) car.findViewById(R.id.carb_load)).setText("4");
		// The level selector becomes clickable only after the screen has loaded its level options.
		waitFor(() -> car.findViewById(R.id.carb_level_layout).hasOnClickListeners());
		car.findViewById(R.id.carb_level_layout).performClick();
		pick(1);
		car.findViewById(R.id.carb_submit).performClick();
		waitFor(car::isFinishing);
		JSONObject saved = server.store.find("cars", "userId", id);
		// The level picked above is stored as carLevel 2, and both the licence and the check
		// photos were uploaded to paths containing /files/up.
		assertEquals("2", saved.getString("carLevel"));
		assertTrue(saved.getString("carLicenseFront").contains("/files/up") && saved.getString("carCheckPhoto").contains("/files/up"));

		saved.put("checkStatus", "2").put("checkOpinion", "车牌看不清"); // 没通过：看原因，重新提交
		ListView list = (ListView) cars.get().findViewById(R.id.cargos_listview);
		cars.pause().resume();
		waitFor(() -> list.getAdapter() != null && cell(list, "大众帕萨特") != null);
		cell(list, "大众帕萨特").findViewById(R.id.cargos_ckyy).performClick();
		Activity reason = next(cars.get());
		assertTrue(shownText(reason).contains("车牌看不清"));
		reason.findViewById(R.id.nopass_change).performClick();
		Activity again = next(reason);
		// Leaving the licence photos unchanged still moves on, because the resubmission form comes
		// prefilled from the saved car.
		again.findViewById(R.id.camera_next).performClick(); // 行驶证不换
		waitFor(again::isFinishing);
		Activity againB = next(again);
		EditText plate = (EditText) againB.findViewById(R.id.carb_platenumber);
		assertEquals("湘A·88888", plate.getText().toString());
		plate.setText("湘A·99999");
		againB.findViewById(R.id.carb_submit).performClick();
		waitFor(againB::isFinishing);
		// The edited plate number reaches the saved record, and the car goes back to status 1.
		assertEquals("湘A·99999", saved.getString("plateNumber"));
		assertEquals("1", saved.getString("checkStatus"));
	}

	@Test
	public void aLocalPublishesASpecialThenHidesAndDeletesIt() throws Exception {
		String id = newUser("L", "realName", "周九", "serviceCity", "1828");
		ActivityController<TSGOSActivity> mine = Robolectric.buildActivity(TSGOSActivity.class).setup();
		mine.get().findViewById(R.id.top_view_true).performClick();
		Activity tese = next(mine.get());
		GridView photos = (GridView) tese.findViewById(R.id.tesepb_photos);
		// Cell 0 of the photo grid is the add cell, the same one the car form uses.
		photos.getAdapter().getView(0, null, photos).findViewById(R.id.child_iv).performClick();
		answerPicker(tese, picture("tese"));
		((EditText) tese.findViewById(R.id.tesepb_content)).setText("橘子洲夜跑");
		((EditText) tese.findViewById(R.id.tesepb_description)).setText("沿湘江跑到橘子洲头看夜景");
		((EditText) tese.findViewById(R.id.tesepb_price)).setText("60");
		((EditText) tese.findViewById(R.id.tesepb_person)).setText("5");
		((EditText) tese.findViewById(R.id.tesepb_duration)).setText("2");
		tese.findViewById(R.id.tesepb_charge_layout).performClick();
		pick(1); // 按次计价
		tese.findViewById(R.id.tesepb_time_layout).performClick();
		Activity time = child(tese);
		time.findViewById(R.id.timestart_layout).performClick();
		// The hour picked here is stored as startTime 19:00; the end is picked on the longtime
		// selector that follows.
		pick(19);
		time.findViewById(R.id.longtime_layout).performClick();
		pick(21);
		time.findViewById(R.id.top_view_true).performClick();
		giveBack(time);
		waitFor(() -> tese.findViewById(R.id.tesepb_rule_layout).hasOnClickListeners());
		tese.findViewById(R.id.tesepb_rule_layout).performClick();
		Activity rule = child(tese);
		// The rule named 中等 is stored as unSubRuleId 2, checked after submitting.
		tap(rule, R.id.rule_listview, "中等");
		rule.findViewById(R.id.top_view_back).performClick();
		giveBack(rule);
		tese.findViewById(R.id.tesepb_address_layout).performClick(); // 服务区域：省、市、区、街道
		// The address dialog is asked for again at each level, because each click on a province,
		// city or district loads the next list.
		for (String place : new String[] { "湖南省", "长沙市", "天心区", "坡子街街道" }) {
			ListView places = (ListView) dialogView(R.id.tese_address_list);
			waitFor(() -> places.getAdapter() != null && cell(places, place) != null);
			cell(places, place).performClick();
			// Settling after each click lets the next level's list load before the loop looks for
			// the next place.
			settle();
		}
		// The summary joins the city, district and street with spaces and leaves the province out.
		assertTrue(shownText(tese).contains("长沙市 天心区 坡子街街道"));
		tese.findViewById(R.id.top_view_true).performClick();
		waitFor(tese::isFinishing);
		JSONObject special = server.store.find("specials", "userId", id);
		// The per-time charge picked earlier is stored as chargeLogo "t", the other value besides
		// the per-person "p".
		assertEquals("t", special.getString("chargeLogo"));
		assertEquals("1835", special.getString("serviceStreet"));
		assertEquals("19:00", special.getString("startTime"));
		assertEquals("2", special.getString("unSubRuleId"));

		special.put("checkStatus", "2").put("checkOpinion", "图片太暗"); // 没通过：看信息，修改后再交
		ListView list = (ListView) mine.get().findViewById(R.id.tsgos_listview);
		mine.pause().resume();
		waitFor(() -> list.getAdapter() != null && cell(list, "橘子洲夜跑") != null);
		cell(list, "橘子洲夜跑").findViewById(R.id.tsgos_ckyy).performClick();
		Activity info = next(mine.get());
		assertTrue(shownText(info).contains("图片太暗"));
		info.findViewById(R.id.information_change).performClick();
		// Editing a special is a child screen that returns a result, not a separate activity
		// stack, so giveBack is what hands control back.
		Activity edit = child(info);
		((EditText) edit.findViewById(R.id.tesepb_price)).setText("80");
		edit.findViewById(R.id.top_view_true).performClick();
		giveBack(edit);
		// Once the edit returns, the information screen closes itself as well.
		assertTrue(info.isFinishing());
		assertEquals("80", special.getString("price"));
		assertEquals("1", special.getString("checkStatus"));

		special.put("checkStatus", "3"); // 通过后可隐藏，也可删除
		mine.pause().resume();
		waitFor(() -> cell(list, "¥80") != null);
		cell(list, "¥80").findViewById(R.id.tsgos_yc).performClick();
		dialogView(R.id.yes).performClick();
		// optString is used because isHide may not exist on the record until the hide request
		// arrives.
		waitFor(() -> "1".equals(special.optString("isHide")));
		cell(list, "¥80").findViewById(R.id.tsgos_sc).performClick();
		dialogView(R.id.yes).performClick();
		waitFor(() -> mine.get().findViewById(R.id.tsgos_not_layout).getVisibility() == View.VISIBLE);
		// Deleting a special sets isDel to 1 and the record stays on the server, unlike a service,
		// which is removed.
		assertEquals("1", special.getString("isDel"));
	}

	@Test
	public void publishingScreensRefuseWhatIsMissing() throws Exception {
		// Only one life photo is given and there is no icon, city, language or description, so the
		// publish button stays without a listener.
		String id = newUser("C", "realName", "吴十", "photos", photos(1)); // 资料不齐：不能发布
		ActivityController<IntoIndigeneActivity> into = Robolectric.buildActivity(IntoIndigeneActivity.class).setup();
		settle();
		assertFalse(into.get().findViewById(R.id.intoind_publish).hasOnClickListeners());
		// These writes set a refusal with an opinion and also fill the missing profile fields, so
		// the screen shows the refused state and not the incomplete one.
		server.store.user(id).put("localCheckStatus", "2").put("opinion", "生活照不清楚").put("icon", "x.png") // 审核没通过
				.put("serviceCity", "1828").put("language", "普通话").put("description", "本地人");
		into.pause().resume();
		waitFor(() -> shownText(into.get()).contains("未通过") && shownText(into.get()).contains("生活照不清楚"));

		newUser("U"); // 没有实名的人，服务器不让发布
		// An empty service-content list is passed in, so once the real-name refusal is shown,
		// submitting also fails the content check.
		Activity refused = open(MinePublishActivity.class, new Intent(context(), MinePublishActivity.class)
				.putExtra("serviceContentList", new ArrayList<SYSTEMSERVICE>()));
		assertEquals("请先完成实名认证", ShadowToast.getTextOfLatestToast());
		assertFalse(refused.findViewById(R.id.minepublish_content_layout).hasOnClickListeners());
		refused.findViewById(R.id.top_view_true).performClick();
		assertEquals("请选择服务项目", ShadowToast.getTextOfLatestToast());

		// Picking an end hour before the start hour should be rejected on confirm with a toast.
		Activity time = open(ScheduleDataActivity.class); // 结束须晚于开始
		time.findViewById(R.id.timestart_layout).performClick();
		pick(20);
		time.findViewById(R.id.longtime_layout).performClick();
		pick(8);
		time.findViewById(R.id.top_view_true).performClick();
		assertEquals("结束时间需大于开始时间", ShadowToast.getTextOfLatestToast());

		newUser("L");
		Activity license = open(CarInformationAActivity.class);
		// Going on with no licence photo is refused with a toast.
		license.findViewById(R.id.camera_next).performClick();
		assertEquals("请拍摄行驶证照片", ShadowToast.getTextOfLatestToast());
		Activity tese = open(MinePublishTeseActivity.class);
		tese.findViewById(R.id.top_view_true).performClick();
		assertEquals("请上传服务图片", ShadowToast.getTextOfLatestToast());
		Activity apply = open(SelectionPublishActivity.class, new Intent(context(), SelectionPublishActivity.class).putExtra("lineId", "902"));
		((EditText) apply.findViewById(R.id.selection_pb_price)).setText("100"); // 没填人数、时间、提醒：提交不可点
		assertFalse(apply.findViewById(R.id.selection_pb_submit).hasOnClickListeners());
	}

	/** Answers the picture picker the screen just opened with one picture. */
	private static void answerPicker(Activity screen, Uri picture) {
		// The picker is whatever the screen last started for a result. If the screen started
		// nothing, pick is null and the next line fails.
		ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		// The result goes back under the picker's own request code, so the screen's
		// onActivityResult handles it as that picker's answer, with the picture Uri as the data.
		shadowOf(screen).callOnActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(picture));
		// Settling lets the screen finish handling the picture before the caller clicks anything
		// else.
		settle();
	}

	/** Fills the publish form: one service content, the price, 08:00–20:00 and the first refund rule. */
	private static void fillService(Activity publish, String content, String price) throws Exception {
		// The content selector gets its listener only after the form has loaded, so clicking
		// earlier would open nothing.
		waitFor(() -> publish.findViewById(R.id.minepublish_content_layout).hasOnClickListeners());
		publish.findViewById(R.id.minepublish_content_layout).performClick();
		Activity items = child(publish);
		tap(items, R.id.pslable_hotgv, content);
		// The chosen content must appear in the "mine" grid before the screen is closed; otherwise
		// the selection would come back empty.
		waitFor(() -> shownText(items.findViewById(R.id.pslable_mygv)).contains(content));
		items.findViewById(R.id.top_view_back).performClick();
		giveBack(items);
		((EditText) publish.findViewById(R.id.minepublish_money)).setText(price);
		publish.findViewById(R.id.minepublish_data_layout).performClick();
		Activity time = child(publish);
		time.findViewById(R.id.timestart_layout).performClick();
		// The start and end picks give 08:00-20:00, which the summary check at the end of this
		// method asserts.
		pick(-1);
		time.findViewById(R.id.longtime_layout).performClick();
		pick(20);
		time.findViewById(R.id.top_view_true).performClick();
		giveBack(time);
		publish.findViewById(R.id.minepublish_rule_layout).performClick();
		Activity rule = child(publish);
		// The refund rule named 宽松 is chosen, and the form is expected to show it.
		tap(rule, R.id.rule_listview, "宽松");
		rule.findViewById(R.id.top_view_back).performClick();
		giveBack(rule);
		String shown = shownText(publish);
		// The closing check covers all three choices made on child screens, so a test that fails
		// at a later step cannot be blamed on a form that was only half filled.
		assertTrue(shown, shown.contains(content) && shown.contains("08:00-20:00") && shown.contains("宽松"));
	}
}
