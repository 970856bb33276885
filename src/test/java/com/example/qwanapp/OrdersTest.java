/*
 * Tests the traveller's order flows from end to end. The app's screens run under Robolectric, and
 * the results are checked against the JSON the in-process `server.store` holds. `newTraveller` and
 * `placeOrder` from BookPayTest seed each test. The `as` helper briefly logs in as account "3" so
 * that the account can accept an order; it then logs the traveller back in. Screens are driven by
 * clicking views and dialog buttons, and each step polls with `waitFor` because model calls
 * complete asynchronously. `openOrder`, `listed` and `addPhotos` are the helpers the tests share
 * for opening an order's detail, reading a list's order ids and feeding the photo picker.
 */
package com.example.qwanapp;

import static com.example.qwanapp.BookPayTest.day;
import static com.example.qwanapp.BookPayTest.giveBack;
import static com.example.qwanapp.BookPayTest.newTraveller;
import static com.example.qwanapp.BookPayTest.placeOrder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.qwanapp.activity.userorder.CloseOrderAActivity;
import com.example.qwanapp.activity.userorder.ComplainReportActivity;
import com.example.qwanapp.activity.userorder.JourneyOrderActivity;
import com.example.qwanapp.activity.userorder.OrderDetailActivity;
import com.example.qwanapp.activity.userorder.OrderRefundActivity;
import com.example.qwanapp.activity.userorder.OrderRefundDetailActivity;
import com.example.qwanapp.activity.userorder.PublishEstimateActivity;
import com.example.qwanapp.activity.userorder.RefundActivity;
import com.example.qwanapp.model.OrderDetailModel;
import com.example.qwanapp.protocol.ORDERDETAIL;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

/**
 * Job 10: the traveller's orders — listed by status, closed, completed, evaluated with photos,
 * complained about, refunded with photos and the refund cancelled.
 */
public class OrdersTest extends AppTestBase {

	/**
	 * Places two orders that differ only in the last `placeOrder` argument. Only the one placed
	 * with true is accepted by account "3". The test then checks the tabs, closes the first order,
	 * completes, evaluates and complains about the second.
	 */
	@Test
	public void ordersByStatusClosedCompletedEvaluatedAndComplainedAbout() throws Exception {
		String userId = newTraveller(this, "1000.00");
		String unpaid = placeOrder("1002", "3", "成人2 儿童0", day(3), false);
		String going = placeOrder("1002", "3", "成人1 儿童0", day(3), true);
		// Accepting runs as account "3" and returns only once the order's orderStatus on the
		// server reads "3".
		as("3", () -> new OrderDetailModel(host()).acceptOrder(going), going, "3");

		Activity orders = open(JourneyOrderActivity.class);
		// The unfiltered list is expected to show the later-placed order first, so the order of
		// ids in the string matters.
		waitFor(() -> listed(orders, R.id.jorder_listview).equals(going + "," + unpaid));
		orders.findViewById(R.id.jorder_tab_pay).performClick();
		waitFor(() -> listed(orders, R.id.jorder_listview).equals(unpaid) && shownText(orders).contains("待付款"));
		orders.findViewById(R.id.jorder_tab_ordering).performClick();
		waitFor(() -> listed(orders, R.id.jorder_listview).equals(going) && shownText(orders).contains("进行中"));

		Activity detail = openOrder(unpaid, "待支付");
		detail.findViewById(R.id.bottom_closeorder).performClick();
		// Closing finishes the detail screen and starts the close screen, which `next(detail)`
		// picks up from the detail's started intents.
		waitFor(detail::isFinishing);
		Activity closed = next(detail);
		assertTrue(closed instanceof CloseOrderAActivity);
		// The close time shown must be the server's stored closeTime, character for character.
		assertTrue(shownText(closed).contains("关闭时间：" + order(unpaid).getString("closeTime")));

		Activity done = openOrder(going, "已接受");
		// The local's balance is read just before completion, so the assertion below measures only
		// this order's payout: 120 for one adult.
		double localBalance = Double.parseDouble(server.store.user("3").getString("balance"));
		done.findViewById(R.id.bottom_finishorclose_l).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick(); // “确认”
		waitFor(() -> shownText(done).contains("已完成"));
		assertEquals(localBalance + 120, Double.parseDouble(server.store.user("3").getString("balance")), 0.001);

		done.findViewById(R.id.bottom_state3).performClick(); // 评价
		Activity estimate = next(done);
		assertTrue(estimate instanceof PublishEstimateActivity);
		// Tapping the fourth star is what makes serviceContentLevel "4" on the stored evaluation.
		estimate.findViewById(R.id.fwnr_starfour).performClick();
		((EditText) estimate.findViewById(R.id.publish_es_context)).setText("阿雅讲得很好");
		addPhotos(estimate, R.id.publish_es_gv_img, 2);
		estimate.findViewById(R.id.top_view_true).performClick();
		waitFor(estimate::isFinishing);
		JSONObject evaluation = server.store.find("evaluations", "orderId", going);
		assertEquals("4", evaluation.getString("serviceContentLevel"));
		assertEquals(2, evaluation.getJSONArray("userImages").length());
		// After the evaluation is published, the server moves userOrderStatus to "5".
		assertEquals("5", order(going).getString("userOrderStatus"));

		// The top menu opens a dialog whose report entry starts the complaint screen from the same
		// detail activity.
		done.findViewById(R.id.top_view_ddd).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.popu_jubao).performClick();
		Activity complain = next(done);
		assertTrue(complain instanceof ComplainReportActivity);
		((RadioButton) ((RadioGroup) complain.findViewById(R.id.complain_reason)).getChildAt(0)).setChecked(true);
		complain.findViewById(R.id.complain_submit).performClick();
		waitFor(complain::isFinishing);
		// The complaint is stored with the traveller's id, not the local's.
		assertEquals(userId, server.store.find("complaints", "orderId", going).getString("userId"));
	}

	/**
	 * Applies for a refund on a paid, unaccepted order with one photo, then cancels it from the
	 * refund detail screen.
	 */
	@Test
	public void refundWithPhotosThenCancelled() throws Exception {
		newTraveller(this, "1000.00");
		String paid = placeOrder("1002", "3", "成人2 儿童0", day(3), true);
		Activity detail = openOrder(paid, "已支付");
		detail.findViewById(R.id.order_refund).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick(); // “确认”
		// Confirming the dialog starts the refund screen only after an asynchronous step, so
		// `next` must wait until an activity has been started.
		waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		Activity refund = next(detail);
		assertTrue(refund instanceof OrderRefundActivity);
		// Two adults, not yet accepted, three days ahead: the full 240.00 is refundable.
		assertEquals("¥240.00元", BookPayTest.text(refund, R.id.order_refund_money));
		refund.findViewById(R.id.order_refund_submit).performClick();
		// Without a reason, submitting only shows a toast and the screen stays open.
		assertEquals("请选择退款原因", ShadowToast.getTextOfLatestToast());
		refund.findViewById(R.id.order_refund_cause).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.refundcause_two).performClick();
		((EditText) refund.findViewById(R.id.order_refund_context)).setText("行程有变");
		addPhotos(refund, R.id.order_refund_gv, 1);
		refund.findViewById(R.id.order_refund_submit).performClick();
		waitFor(refund::isFinishing);
		// Hands the refund screen's result back to the detail screen that started it.
		giveBack(detail, refund);
		JSONObject order = order(paid);
		// Applying is expected to set orderStatus "7", and to store one certificate for the one
		// attached photo.
		assertEquals("7", order.getString("orderStatus"));
		assertEquals(1, order.getJSONObject("refund").getJSONArray("certificates").length());

		Activity list = open(RefundActivity.class);
		waitFor(() -> listed(list, R.id.refund_listview).equals(paid) && shownText(list).contains("退款中"));
		Activity refunding = next(detail);
		assertTrue(refunding instanceof OrderRefundDetailActivity);
		waitFor(() -> shownText(refunding).contains("退款金额：¥240.00"));
		assertTrue(shownText(refunding).contains("行程有变"));
		refunding.findViewById(R.id.refunddetail_return).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick(); // “确认”
		waitFor(refunding::isFinishing);
		assertEquals("撤销成功", ShadowToast.getTextOfLatestToast());
		// Cancelling the refund is expected to put orderStatus back to "1".
		assertEquals("1", order(paid).getString("orderStatus"));
	}

	/**
	 * Each row holds the days until travel, whether the local accepted, and the refund the server
	 * should quote. For example, {"1","yes","192.00"} is an accepted order one day out: 240.00 ×
	 * 80% = 192.00.
	 */
	@Test
	public void refundAmountFollowsStatusAndDaysLeft() throws Exception {
		newTraveller(this, "1000.00");
		// 当地人接单前全额；接单后按距出行天数：2 天及以上全额，前 1 天 80%，当天 50%
		String[][] cases = { { "3", "no", "240.00" }, { "3", "yes", "240.00" }, { "1", "yes", "192.00" }, { "0", "yes", "120.00" } };
		for (String[] c : cases) {
			// `c[0]` goes through `day()` as the travel date, and every order is for two adults
			// and paid.
			String id = placeOrder("1002", "3", "成人2 儿童0", day(Integer.parseInt(c[0])), true);
			if ("yes".equals(c[1])) {
				as("3", () -> new OrderDetailModel(host()).acceptOrder(id), id, "3");
			}
			OrderDetailModel model = new OrderDetailModel(host());
			model.getRefundAmount(id);
			// `userRefundFee` stays null until the server answers, which is the only sign that the
			// call finished.
			waitFor(() -> model.userRefundAmount.userRefundFee != null);
			// The message is the case's days and accepted flag, so a failure names its row.
			assertEquals(c[0] + " " + c[1], c[2], model.userRefundAmount.userRefundFee);
		}
	}

	/**
	 * A special priced per day, booked for a single date, must show one day and 99.00.
	 */
	@Test
	public void aPerDaySpecialBookedForADayCostsOneDay() throws Exception {
		newTraveller(this, "1000.00");
		String paid = placeOrder(perDaySpecial(), "2", "成人2 儿童0", day(3), true);
		Activity detail = openOrder(paid, "服务费用(1天)");
		assertEquals("¥99.00", BookPayTest.text(detail, R.id.order_servicemoney));
	}

	@Test
	public void refundListLoadMoreIdlesOnceEverythingIsShown() throws Exception {
		String userId = newTraveller(this, "1000.00");
		String paid = placeOrder("1002", "3", "成人1 儿童0", day(3), true);
		// The refund is applied straight through the server API, so only the list screen is under
		// test.
		LocalOrdersTest.post("app/order/applyRefund", "userId", userId, "orderId", paid, "reason", "行程有变", "refundFee", "120");
		Activity list = open(RefundActivity.class);
		waitFor(() -> listed(list, R.id.refund_listview).equals(paid));
		ListView orders = (ListView) list.findViewById(R.id.refund_listview);
		// The adapter's last row is the load-more footer, and its first child is the text the
		// person taps.
		TextView more = (TextView) ((ViewGroup) orders.getAdapter().getView(orders.getAdapter().getCount() - 1, null, orders)).getChildAt(0);
		more.performClick();
		settle();
		// With nothing more to load, the footer returns to "查看更多" instead of staying in a loading
		// state.
		assertEquals("查看更多", more.getText().toString());
	}

	// ---------- helpers ----------

	private static JSONObject order(String orderId) {
		// Returns the live stored object, so reads made after a wait see the server's latest
		// changes.
		return server.store.find("orders", "orderId", orderId);
	}

	/** A special of local 2 priced by the day (chargeLogo "d"), 99 a day. */
	static String perDaySpecial() throws Exception {
		// The store's lock keeps the `nextId` call and the insert together. The copy is made
		// through a string round trip, so changing its serviceId and chargeLogo leaves special
		// "1201" untouched.
		synchronized (server.store) {
			String id = server.store.nextId();
			server.store.list("specials").put(new JSONObject(server.store.find("specials", "serviceId", "1201").toString())
					.put("serviceId", id).put("chargeLogo", "d"));
			return id;
		}
	}

	private Activity openOrder(String orderId, String state) {
		// The order is passed as the "orderId" extra, and the method returns only once the
		// expected state text is on screen, so callers act on loaded data.
		Activity detail = open(OrderDetailActivity.class, new Intent(context(), OrderDetailActivity.class).putExtra("orderId", orderId));
		waitFor(() -> shownText(detail).contains(state));
		return detail;
	}

	/** The ids of the orders the list shows, in order. */
	private static String listed(Activity screen, int listId) {
		// Returns an empty string while the list has no adapter. Rows that are not ORDERDETAIL,
		// such as footers, are skipped; two orders give "a,b".
		ListView list = (ListView) screen.findViewById(listId);
		StringBuilder ids = new StringBuilder();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof ORDERDETAIL) {
				ids.append(ids.length() == 0 ? "" : ",").append(((ORDERDETAIL) list.getAdapter().getItem(i)).orderId);
			}
		}
		return ids.toString();
	}

	private static Activity host() {
		// A bare set-up activity exists only so that a model can be built with a live context.
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Runs a model call as another account (the local), waits for the order's status, logs back in. */
	private void as(String userId, Runnable call, String orderId, String status) {
		// Swaps the userId in the "oauth_token" preferences, and `commit` writes it before the
		// call runs. The traveller's id comes back only after the order reaches the awaited
		// status.
		android.content.SharedPreferences prefs = context().getSharedPreferences("oauth_token", 0);
		String me = prefs.getString("userId", "");
		prefs.edit().putString("userId", userId).commit();
		call.run();
		waitFor(() -> status.equals(order(orderId).optString("orderStatus")));
		prefs.edit().putString("userId", me).commit();
	}

	/**
	 * Taps the grid's add tile, picks the album, and answers the photo Picker as the system's
	 * picker would: content URIs of the chosen images in the result's ClipData.
	 */
	private void addPhotos(Activity screen, int grid, int count) throws Exception {
		// Without the storage grant, the album choice would not reach the picker.
		shadowOf((Application) context()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		GridView photos = (GridView) screen.findViewById(grid);
		// The grid's last cell is the add tile, so `shown` is the number of photos already
		// present.
		int shown = photos.getAdapter().getCount() - 1;
		photos.getAdapter().getView(shown, null, photos).findViewById(R.id.child_iv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.uploading_photoalbum).performClick();
		Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		ClipData chosen = null;
		for (int i = 0; i < count; i++) {
			// `nanoTime` keeps every URI distinct. Each URI gets its own stream of the same PNG,
			// which the screen reads as the picked image.
			Uri uri = Uri.parse("content://com.android.providers.media.documents/document/image%3A" + System.nanoTime());
			byte[] png = png();
			shadowOf(context().getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png));
			// The first URI creates the ClipData and the rest are appended, as a multi-select
			// picker returns them.
			if (chosen == null) {
				chosen = ClipData.newRawUri("", uri);
			} else {
				chosen.addItem(new ClipData.Item(uri));
			}
		}
		Intent result = new Intent();
		result.setClipData(chosen);
		shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, result);
		// The grid grows by exactly `count`. For example, 0 photos plus 2 picked gives 3 cells,
		// the add tile included.
		assertEquals(shown + count + 1, photos.getAdapter().getCount());
	}

	private static byte[] png() throws Exception {
		// A 40×30 RGB image with one coloured pixel, encoded as PNG in memory.
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		image.setRGB(5, 5, 0xFF3366);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
