/*
 * Tests the local user's order screens against the test server: before each test it logs in as
 * local "2", each test builds a traveller through the registration and wallet-charge endpoints,
 * then places and pays orders with post and drives the list, detail, face check, refusal, review
 * and refund screens, checking both the screen and the server store. Calls to post between screen
 * steps act as the traveller's own actions while the local's screens stay open. Screens started
 * for a result are walked by hand: openForResult opens the screen a click started and handBack
 * delivers the finished child's result to its parent, and passFaceCheck chains both through the
 * remind and discern screens.
 */
package com.example.qwanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.example.qwanapp.activity.face.FaceDiscernActivity;
import com.example.qwanapp.activity.face.FaceRemindActivity;
import com.example.qwanapp.activity.localorder.InOrderDetailActivity;
import com.example.qwanapp.activity.localorder.InPublishEstimateActivity;
import com.example.qwanapp.activity.localorder.InRefundActivity;
import com.example.qwanapp.activity.localorder.InRefundDetailActivity;
import com.example.qwanapp.activity.localorder.IndigeneOrderActivity;
import com.example.qwanapp.activity.localorder.UserEstimateDetailActivity;
import com.example.qwanapp.protocol.ORDERDETAIL;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import server.Store;

/**
 * Job 11: the local's orders. Each test makes its own traveller and a paid order on local 2's
 * service 801 (2 hours at 80 = 160), then drives the local's screens.
 */
public class LocalOrdersTest extends AppTestBase {

	@Before
	public void asLocal() {
		// Camera permission is granted before every test, ahead of the face-check screens the
		// tests pass through.
		loginAs("2", "13800000002", "L");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
	}

	@Test
	public void localAcceptsAPaidOrderAfterTheFaceCheck() throws Exception {
		String orderId = paidOrder(newTraveller());
		// Opened with way 1, where the fresh paid order is expected to show as waiting to be
		// accepted.
		Activity list = open(IndigeneOrderActivity.class, new Intent(context(), IndigeneOrderActivity.class).putExtra("way", 1));
		View row = row(list, R.id.iorder_listview, orderId);
		assertTrue(shownText(row).contains("待接单"));
		row.findViewById(R.id.item_iorder_intdetail).performClick();
		Activity detail = next(list);
		waitFor(() -> detail.findViewById(R.id.bottom_state1).getVisibility() == View.VISIBLE);
		// 2 hours at 80 an hour gives 160.00.
		assertTrue(shownText(detail).contains("服务费用(2小时)\n¥160.00"));

		detail.findViewById(R.id.bottom_acceptorder).performClick();
		// Accepting goes through the face check under request code 76; after the pass a dialog
		// comes up, and the test goes on through its "no" button.
		passFaceCheck(detail, 76);
		ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
		waitFor(() -> shownText(detail).contains("已接受"));
		// The store, not just the screen, must show the order accepted.
		assertEquals("3", order(orderId).getString("orderStatus"));
		// 接单后只剩这一状态的底栏：发消息与拨打电话，不再有接单与取消订单
		assertFalse(detail.findViewById(R.id.bottom_acceptorder).isShown() || detail.findViewById(R.id.bottom_cancelorder).isShown());
		assertTrue(detail.findViewById(R.id.bottom_callphone_l).isShown());
		// The same order is then expected under the ordering tab as accepted.
		list.findViewById(R.id.iorder_tab_ordering).performClick();
		assertTrue(shownText(row(list, R.id.iorder_listview, orderId)).contains("已接单"));
	}

	@Test
	public void detailPricesAPerPersonSpecialAndADayLine() throws Exception {
		String uid = newTraveller();
		// Service 1201 is priced per person: 2 adults and 1 child are 3 people, 3 × 99 = 297.00;
		// service 1001 for 24 hours is priced as one day.
		String special = paidOrder(uid, "1201", "成人2 儿童1", "2"), line = paidOrder(uid, "1001", "成人1 儿童0", "24");
		Activity detail = open(InOrderDetailActivity.class, new Intent(context(), InOrderDetailActivity.class).putExtra("orderId", special));
		waitFor(() -> shownText(detail).contains("服务费用(3人)\n¥297.00")); // 99 a person
		assertEquals("297.00", order(special).getString("totalPrice"));
		Activity lineDetail = open(InOrderDetailActivity.class, new Intent(context(), InOrderDetailActivity.class).putExtra("orderId", line));
		waitFor(() -> shownText(lineDetail).contains("服务费用(1天)\n¥600")); // 600 a trip of 24 hours
		// The line adds a per-person other fee of 30 for the one adult: 600 + 30 = 630.00.
		assertTrue(shownText(lineDetail).contains("其他费用(1人)\n景区交通费（每人）\n¥30.00") && shownText(lineDetail).contains("¥630.00"));
	}

	@Test
	public void detailPricesAPerDaySpecialByTheDay() throws Exception {
		// A per-day special booked for 24 hours is one day at 99, whatever the two adults.
		String special = paidOrder(newTraveller(), OrdersTest.perDaySpecial(), "成人2 儿童0", "24");
		Activity detail = open(InOrderDetailActivity.class, new Intent(context(), InOrderDetailActivity.class).putExtra("orderId", special));
		waitFor(() -> shownText(detail).contains("服务费用(1天)"));
		assertTrue(shownText(detail).contains("服务费用(1天)\n¥99.00")); // 99 a day
	}

	@Test
	public void backingOutOfTheFaceCheckOrAStaleOrderChangesNothing() throws Exception {
		String uid = newTraveller(), orderId = paidOrder(uid);
		Activity detail = open(InOrderDetailActivity.class, new Intent(context(), InOrderDetailActivity.class).putExtra("orderId", orderId));
		waitFor(() -> detail.findViewById(R.id.bottom_state1).getVisibility() == View.VISIBLE);
		detail.findViewById(R.id.bottom_acceptorder).performClick();
		// Backing out of the remind screen hands back a result without a pass, so no confirmation
		// dialog may show and nothing is sent.
		Activity remind = openForResult(detail, 76);
		remind.findViewById(R.id.top_view_back).performClick();
		handBack(remind, detail);
		assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

		// The refund is asked while the detail still shows the accept button, so the next accept
		// works on a stale order.
		post("app/order/applyRefund", "userId", uid, "orderId", orderId, "reason", "行程有变", "refundFee", "160");
		detail.findViewById(R.id.bottom_acceptorder).performClick(); // the traveller asked for a refund meanwhile
		passFaceCheck(detail, 76);
		ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
		// The server turns the accept down, and the store keeps the status the refund gave.
		waitFor(() -> "该订单不在待受理状态".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("7", order(orderId).getString("orderStatus"));
	}

	@Test
	public void refusingNeedsAReasonRefundsTheTravellerAndTellsHimInChat() throws Exception {
		String uid = newTraveller(), orderId = paidOrder(uid);
		// The 1000 charged minus the 160 paid.
		assertEquals("840.00", server.store.user(uid).getString("balance"));
		Activity detail = open(InOrderDetailActivity.class, new Intent(context(), InOrderDetailActivity.class).putExtra("orderId", orderId));
		waitFor(() -> detail.findViewById(R.id.bottom_state1).getVisibility() == View.VISIBLE);
		detail.findViewById(R.id.bottom_cancelorder).performClick();
		// Refusing runs the same face check under request code 75 instead of 76.
		passFaceCheck(detail, 75);
		Dialog refuse = ShadowDialog.getLatestDialog();
		// An empty reason only shows a toast; the dialog stays open for the reason to be typed.
		refuse.findViewById(R.id.refuse_submit).performClick();
		assertEquals("请填写拒绝理由", ShadowToast.getTextOfLatestToast());
		assertTrue(refuse.isShowing());

		((EditText) refuse.findViewById(R.id.refuse_reason)).setText("那天已有安排");
		refuse.findViewById(R.id.refuse_submit).performClick();
		waitFor(() -> shownText(detail).contains("已拒绝"));
		// Back to 1000.00 once the 160 is refunded.
		assertEquals("1000.00", server.store.user(uid).getString("balance"));
		List<EMMessage> chat = EMClient.getInstance().chatManager().getConversation(uid).getAllMessages();
		// The last message of the conversation with the traveller must carry the refusal reason.
		EMMessage told = chat.get(chat.size() - 1);
		assertEquals("那天已有安排", ((EMTextMessageBody) told.getBody()).getMessage());
		assertEquals("长沙阿明", told.getStringAttribute("nickname")); // the sender's name, as every chat message carries
	}

	@Test
	public void localReviewsTheTravellerFromTheToReviewTab() throws Exception {
		String uid = newTraveller(), orderId = paidOrder(uid);
		// Endpoints move the order through acceptance, completion and the traveller's evaluation,
		// so it lands in the to-review list opened with way 3.
		post("app/order/acceptOrder", "userId", "2", "orderId", orderId);
		post("app/order/confirmCompleteOrder", "userId", uid, "orderId", orderId);
		post("app/order/submitEvaluation", "userId", uid, "orderId", orderId, "serviceContentLevel", "4",
				"serviceAttitudeLevel", "4", "travelMoodLevel", "4", "userContent", "讲解很细致");
		Activity list = open(IndigeneOrderActivity.class, new Intent(context(), IndigeneOrderActivity.class).putExtra("way", 3));
		row(list, R.id.iorder_listview, orderId).findViewById(R.id.item_iorder_red).performClick();
		Activity estimate = openForResult(list, 100);
		assertTrue(estimate instanceof InPublishEstimateActivity);
		estimate.findViewById(R.id.estimate_intoddr).performClick();
		Activity theirs = next(estimate);
		assertTrue(theirs instanceof UserEstimateDetailActivity && shownText(theirs).contains("小周\n") && shownText(theirs).contains("讲解很细致"));

		// Submitting with no content yet only shows a toast and keeps the screen open.
		estimate.findViewById(R.id.top_view_true).performClick();
		assertEquals("请输入评价内容", ShadowToast.getTextOfLatestToast());
		// The third star sets the traveller's level to 3, checked in the store below.
		estimate.findViewById(R.id.ykpf_starthree).performClick();
		((EditText) estimate.findViewById(R.id.publish_es_context)).setText("守时有礼");
		estimate.findViewById(R.id.top_view_true).performClick();
		waitFor(estimate::isFinishing);
		// The screen finishes with result code 2 for the list that started it.
		assertEquals(2, shadowOf(estimate).getResultCode());
		JSONObject o = order(orderId);
		assertEquals("5", o.getString("orderStatus"));
		assertEquals("3", o.getJSONObject("evaluation").getString("touristLevel"));
		assertEquals("守时有礼", o.getJSONObject("evaluation").getString("localContent"));
	}

	@Test
	public void refundingOrderShowsInTheRefundListAndItsDetail() throws Exception {
		String orderId = paidOrder(newTraveller());
		post("app/order/applyRefund", "userId", order(orderId).getString("userId"), "orderId", orderId, "reason", "行程有变", "refundFee", "160");
		Activity refunds = open(InRefundActivity.class);
		View row = row(refunds, R.id.inrefund_listview, orderId);
		assertTrue(shownText(row).contains("退款中"));
		row.findViewById(R.id.item_iorder_intdetail).performClick();
		Activity detail = next(refunds);
		waitFor(() -> shownText(detail).contains("请等待平台审核处理"));
		assertTrue(shownText(detail).contains("小周\n") && shownText(detail).contains("退款金额：¥160.00元"));

		// the order detail of a refunding order hands over to the refund detail, the customer shown
		Activity orderDetail = open(InOrderDetailActivity.class, new Intent(context(), InOrderDetailActivity.class).putExtra("orderId", orderId));
		waitFor(orderDetail::isFinishing);
		Activity forwarded = next(orderDetail);
		assertTrue(forwarded instanceof InRefundDetailActivity);
		waitFor(() -> shownText(forwarded).contains("退款原因：行程有变"));
		assertTrue(shownText(forwarded).contains("小周\n"));
		// 线路订单那一栏的退订规则链接同样打开规则
		forwarded.findViewById(R.id.inrefunddetail_selection_urule).performClick();
		assertTrue(shownText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("宽松"));
	}

	// ---------- helpers ----------

	/** Posts a form to the backend as the models do; the answer must be a success. */
	static JSONObject post(String path, String... kv) throws Exception {
		// Joins the name/value pairs as a URL-encoded form; ("userId", "2", "orderId", "x") gives
		// userId=2&orderId=x. The arguments must come in pairs.
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(URLEncoder.encode(kv[i], "UTF-8")).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server.base + path).openConnection();
		// Turning on output makes HttpURLConnection send the body as a POST.
		c.setDoOutput(true);
		c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		JSONObject answer = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		// Success is code "1"; the server's msg goes into the failure message.
		assertEquals(path + " " + answer.optString("msg"), "1", answer.optString("code"));
		return answer;
	}

	/**
	 * A traveller of the test's own ("小周"), registered with the SMS code the server keeps, with
	 * 1000 charged into the wallet through a WeChat payment that the test marks paid.
	 */
	@SuppressWarnings("unchecked")
	static String newTraveller() throws Exception {
		// "139" plus the last eight digits of the time in microseconds, zero-padded:
		// 12345678901234567 ns gives 12345678901234, then 78901234, so 13978901234.
		String phone = String.format("139%08d", System.nanoTime() / 1000 % 100000000);
		post("appUser/getRegisterSecurityCode", "account", phone);
		// The code the server sent is read out of Store's private codes map by reflection.
		Field codes = Store.class.getDeclaredField("codes");
		codes.setAccessible(true);
		String code = ((Map<String, String>) codes.get(server.store)).get(phone);
		String uid = post("appUser/register", "account", phone, "securityCode", code, "password", "123456").getString("userId");
		post("appUser/completeRegister", "userId", uid, "nickname", "小周", "sex", "M", "birthday", "19930101");
		// The charge answers with an outTradeNo; marking it paid is what puts 1000 in the wallet.
		server.markPaid(post("app/account/charge", "userId", uid, "chargeAmount", "1000").getJSONObject("data").getString("outTradeNo"));
		return uid;
	}

	/** An order on local 2's service 801, 2 hours for one adult five days ahead, paid from the wallet. */
	static String paidOrder(String uid) throws Exception {
		return paidOrder(uid, "801", "成人1 儿童0", "2");
	}

	static String paidOrder(String uid, String serviceId, String serviceTarget, String duration) throws Exception {
		// The booking date is five days after today in ISO form, with the local fixed to "2".
		String orderId = post("app/order/createOrder", "userId", uid, "serviceId", serviceId, "localUserId", "2", "mobile", "13900000000",
				"linkMan", "小周", "bookingDate", LocalDate.now().plusDays(5).toString(), "startTime", "09:00", "duration", duration,
				"serviceTarget", serviceTarget, "bookingAreaId", "1830", "address", "五一广场").getJSONObject("data").getString("orderId");
		post("app/order/doAccountPay", "userId", uid, "orderId", orderId);
		return orderId;
	}

	static JSONObject order(String orderId) {
		return server.store.find("orders", "orderId", orderId);
	}

	/** The list row of the order, once the list shows it. */
	private static View row(Activity screen, int listId, String orderId) {
		ListView list = (ListView) screen.findViewById(listId);
		// A one-element array, because the lambda cannot assign a local variable.
		int[] at = { -1 };
		waitFor(() -> {
			// Searches adapter items rather than laid-out children, so the order is found even off
			// screen; the adapter is null until the first load.
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				Object item = list.getAdapter().getItem(i);
				if (item instanceof ORDERDETAIL && orderId.equals(((ORDERDETAIL) item).orderId)) {
					at[0] = i;
					return true;
				}
			}
			return false;
		});
		// Builds the row anew from the adapter, giving a view whose clicks act on that order.
		return list.getAdapter().getView(at[0], null, list);
	}

	/** The screen the activity started for a result with that request code, opened. */
	static Activity openForResult(Activity from, int requestCode) throws Exception {
		// Waits for a start-for-result; getNextStartedActivityForResult then takes it off the
		// queue, so the next call sees the one after.
		waitFor(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
		IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started.intent.getComponent().getClassName());
		return open(type, started.intent);
	}

	/** The finished screen's result, handed to the screen that started it. */
	static void handBack(Activity child, Activity parent) {
		assertTrue(child.isFinishing());
		// The child's starting intent tells which request the result answers.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Goes through FaceRemindActivity and FaceDiscernActivity (request 75) and hands the pass back. */
	private static void passFaceCheck(Activity screen, int requestCode) throws Exception {
		// The outer request code varies with the action; the remind screen always starts the
		// discern screen with 75.
		Activity remind = openForResult(screen, requestCode);
		assertTrue(remind instanceof FaceRemindActivity);
		remind.findViewById(R.id.face_discern).performClick();
		Activity discern = openForResult(remind, 75);
		assertTrue(discern instanceof FaceDiscernActivity);
		discern.findViewById(R.id.face_discern_start).performClick();
		// The inner result is handed back first, so the remind screen has its pass before its own
		// result goes to the screen.
		handBack(discern, remind);
		handBack(remind, screen);
		assertFalse(screen.isFinishing());
	}
}
