/*
 * Walks the booking and paying screens end to end against the backend's store. Each test logs in a
 * fresh traveller, taps through the screens as a user would, and hands results between activities
 * itself with giveBack. It then checks both what is shown and what the store ends up holding.
 * Money is checked through wallet balances and order statuses, where "1" follows a wallet payment
 * and "0" an unpaid order. WeChat is answered by returnFromWeChat, while the store decides whether
 * a payment happened.
 */
package com.example.qwanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.contrarywind.view.WheelView;
import com.example.qwanapp.activity.coupon.CouponReserveActivity;
import com.example.qwanapp.activity.local.MinePublishActivity;
import com.example.qwanapp.activity.message.PayFailureActivity;
import com.example.qwanapp.activity.message.PaySuccessActivity;
import com.example.qwanapp.activity.other.UnsubscribeRuleAActivity;
import com.example.qwanapp.activity.other.UnsubscribeRuleBActivity;
import com.example.qwanapp.activity.other.UnsubscribeRuleNewAActivity;
import com.example.qwanapp.activity.reserve.CalendarActivity;
import com.example.qwanapp.activity.reserve.CalendarInSelectionActivity;
import com.example.qwanapp.activity.reserve.CalendarSelectionActivity;
import com.example.qwanapp.activity.reserve.CalendarTeseActivity;
import com.example.qwanapp.activity.reserve.InsuranceReserveActivity;
import com.example.qwanapp.activity.reserve.LongTimeActivity;
import com.example.qwanapp.activity.reserve.ReserveAddressActivity;
import com.example.qwanapp.activity.reserve.ReserveRentAActivity;
import com.example.qwanapp.activity.reserve.ReserveRentBActivity;
import com.example.qwanapp.activity.reserve.ReserveSelectionAActivity;
import com.example.qwanapp.activity.reserve.ReserveSelectionCActivity;
import com.example.qwanapp.activity.reserve.ReserveSpecialAActivity;
import com.example.qwanapp.activity.reserve.ReserveSpecialBActivity;
import com.example.qwanapp.activity.reserve.ScheduleDataActivity;
import com.example.qwanapp.activity.selection.SelectionInDetailActivity;
import com.example.qwanapp.activity.special.MinePublishTeseActivity;
import com.example.qwanapp.activity.special.TeseDetailActivity;
import com.example.qwanapp.activity.userorder.OrderDetailActivity;
import com.example.qwanapp.component.CalendarCellView;
import com.example.qwanapp.model.CreateOrderModel;
import com.example.qwanapp.pb.DateUtils;
import com.example.qwanapp.protocol.LOCALSELECTION;
import com.example.qwanapp.protocol.SYSTEMSERVICE;
import com.hyphenate.chat.EMClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/**
 * Job 9: booking a line, a rent and a special, creating the order and paying it from the wallet
 * or through WeChat (which never completes here).
 */
public class BookPayTest extends AppTestBase {

	@Test
	public void bookALineAndPayFromTheWallet() throws Exception {
		// A fresh user per test keeps orders and balances from other tests out of these checks.
		String userId = newTraveller(this, "1000.00");
		Intent detail = new Intent(context(), SelectionInDetailActivity.class).putExtra("serviceId", "1001");
		Activity line = open(SelectionInDetailActivity.class, detail);
		// The order button only starts the first booking screen, and next opens it with the Intent
		// it was given.
		line.findViewById(R.id.selection_order).performClick();
		Activity a = next(line);
		assertTrue(a instanceof ReserveSelectionAActivity);
		a.findViewById(R.id.reserve_day_layout).performClick();
		Activity calendar = next(a);
		assertTrue(calendar instanceof CalendarSelectionActivity);
		// Three days ahead, a future date that the line calendar accepts.
		tapDay(calendar, 3);
		calendar.findViewById(R.id.buttom_view_true).performClick();
		// The calendar has finished by now, and giveBack delivers its result to the booking screen
		// by hand.
		giveBack(a, calendar);
		// Two taps raise the adult count from zero to two. The fee below is then 600 + 2 × 30 =
		// 660.
		a.findViewById(R.id.chengren_jia).performClick();
		a.findViewById(R.id.chengren_jia).performClick();
		a.findViewById(R.id.top_view_true).performClick();

		Activity c = next(a);
		assertTrue(c instanceof ReserveSelectionCActivity);
		// Waits until the coupon lookup has answered and shown that no coupon is used, before any
		// price is read.
		waitFor(() -> shownText(c).contains("不使用优惠券"));
		// 线路 1001 按次 600，另加每人其他费用 30
		assertEquals("服务费用(1天)", text(c, R.id.reserve_servicetime));
		assertEquals("¥660.00", text(c, R.id.reserve_paymoney));
		assertEquals("旅人" + userId, text(c, R.id.reserve_linkname));
		c.findViewById(R.id.reserve_meettime).performClick();
		// Confirms the time picker without turning a wheel, which the next assertion shows to be
		// 9:00.
		ShadowDialog.getLatestDialog().findViewById(R.id.pickerview_submit).performClick();
		assertEquals("9:00", text(c, R.id.reserve_meettime));
		meetingPlace(c, "五一广场地铁站1号口");
		((EditText) c.findViewById(R.id.reserve_remark)).setText("两位大人");
		c.findViewById(R.id.reserve_buy).performClick();
		// The sheet appears after the order is created, and it shows the same total.
		Dialog pay = payDialog();
		assertEquals("¥660.00", text(pay, R.id.zhifu_money));
		pay.findViewById(R.id.zhifu_balance).performClick();
		// The booking screen closes once the wallet payment succeeds, and the success screen is
		// the next one it started.
		waitFor(c::isFinishing);

		Activity done = next(c);
		assertTrue(done instanceof PaySuccessActivity);
		JSONObject order = lastOrderOf(userId);
		assertTrue(shownText(done).contains("订单编号:" + order.getString("orderNo")));
		assertEquals("1", order.getString("orderStatus"));
		// 1000.00 - 660.00 = 340.00 is left in the wallet.
		assertEquals("340.00", server.store.user(userId).getString("balance"));
	}

	@Test
	public void rentRefusedOnAShortWalletAndWechatStaysUnpaid() throws Exception {
		// 100.00 is less than the 280.00 this rent costs, so the wallet payment must be refused.
		String userId = newTraveller(this, "100.00");
		// 当地人详情的服务弹框（ShareDialog）打开租TA时带的值
		Intent rent = new Intent(context(), ReserveRentAActivity.class).putExtra("serviceSchedule", "09:00-21:00")
				.putExtra("serviceId", "801").putExtra("serviceName", "夜宵带路").putExtra("localId", "2").putExtra("localName", "长沙阿明")
				.putExtra("servicePrice", "80").putExtra("ruleContent", "服务开始前24小时取消可全额退款").putExtra("serviceCity", "1828")
				.putExtra("serviceCityDesc", "长沙市");
		// Opened directly with the extras above, without going through the local's detail screen.
		Activity a = open(ReserveRentAActivity.class, rent);
		a.findViewById(R.id.reserve_day_layout).performClick();
		Activity calendar = next(a);
		assertTrue(calendar instanceof CalendarActivity);
		tapDay(calendar, 1);
		calendar.findViewById(R.id.buttom_view_true).performClick();
		giveBack(a, calendar);
		a.findViewById(R.id.chengren_jia).performClick();
		// Confirming before a duration is chosen must stop on this toast.
		a.findViewById(R.id.top_view_true).performClick();
		assertEquals("请选择租期时长", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.reserve_longtime_layout).performClick();
		Activity time = next(a);
		assertTrue(time instanceof LongTimeActivity);
		time.findViewById(R.id.timestart_layout).performClick();
		// Sets the half-day wheel to index 1, the hour wheel to index 2 and the minute wheel to
		// index 5. The booking screen later shows this as 15:05.
		pick(1, 2, 5); // 下午 3:05
		time.findViewById(R.id.longtime_layout).performClick();
		// Duration wheels at 3 and 1 give 3.5 hours, and 80 × 3.5 = 280.00 is the total checked
		// below.
		pick(3, 1, 0); // 3.5 小时
		time.findViewById(R.id.top_view_true).performClick();
		giveBack(a, time);
		assertEquals("3.5小时", text(a, R.id.reserve_longtime));
		a.findViewById(R.id.top_view_true).performClick();

		// The controller is kept so the screen can be paused and resumed after WeChat answers.
		ActivityController<Activity> b = nextController(a);
		Activity booking = b.get();
		assertTrue(booking instanceof ReserveRentBActivity);
		assertEquals("15:05", text(booking, R.id.reserve_meettime));
		assertEquals("¥280.00", text(booking, R.id.reserve_paymoney));
		meetingPlace(booking, "坡子街口");
		((EditText) booking.findViewById(R.id.reserve_remark)).setText("想吃口味虾");
		booking.findViewById(R.id.reserve_buy).performClick();
		payDialog().findViewById(R.id.zhifu_balance).performClick();
		// The refusal must leave the booking screen open and the stored balance unchanged.
		waitFor(() -> "余额不足，请选择其他支付方式".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(booking.isFinishing());
		assertEquals("100.00", server.store.user(userId).getString("balance"));

		booking.findViewById(R.id.reserve_buy).performClick();
		// The second try goes through WeChat for the same order, which is the traveller's latest
		// in the store.
		payDialog().findViewById(R.id.zhifu_weixin).performClick();
		JSONObject order = lastOrderOf(userId);
		// A payments record for this order shows the app has asked the server to start the WeChat
		// payment.
		waitFor(() -> server.store.find("payments", "refId", order.optString("orderId")) != null);
		settle(); // 应用先收下预支付的回答，再从微信回来
		returnFromWeChat(-2); // 用户在微信里取消
		// Pausing and resuming runs onResume, where the stored pay code is read. The cancel code
		// -2 must lead to the failure screen.
		b.pause().resume();
		waitFor(booking::isFinishing);
		ActivityController<Activity> f = nextController(booking);
		Activity failure = f.get();
		assertTrue(failure instanceof PayFailureActivity);
		// The failure screen repeats the 280.00 order amount.
		assertTrue(shownText(failure).contains("订单金额：¥280.00"));

		// 支付失败页重新用微信付：微信答 0，只说明流程走完，服务器说未支付
		failure.findViewById(R.id.payfailure_repay).performClick();
		payDialog().findViewById(R.id.zhifu_weixin).performClick();
		settle();
		// A code of 0 only tells the app that WeChat finished, so the app must still ask the
		// server, which answers NOTPAY.
		returnFromWeChat(0);
		f.pause().resume();
		waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		// The payment stays NOTPAY in the store and the order stays unpaid at "0".
		assertEquals("NOTPAY", server.store.find("payments", "refId", order.getString("orderId")).getString("trade_state"));
		assertEquals("0", order.getString("orderStatus"));
	}

	@Test
	public void specialOnSeveralDaysWithACouponIsSavedUnpaid() throws Exception {
		String userId = newTraveller(this, "1000.00");
		// Gives this traveller a copy of coupon 402 under a fresh ticketId with couponStatus "1",
		// all while holding the store's lock.
		synchronized (server.store) {
			server.store.list("coupons").put(new JSONObject(server.store.find("coupons", "ticketId", "402").toString())
					.put("ticketId", server.store.nextId()).put("userId", userId).put("couponStatus", "1"));
		}
		Intent detail = new Intent(context(), TeseDetailActivity.class).putExtra("serviceId", "1201").putExtra("localUserId", "2");
		Activity tese = open(TeseDetailActivity.class, detail);
		waitFor(() -> shownText(tese).contains("老长沙夜宵地图"));
		tese.findViewById(R.id.tesedetail_text_yuding).performClick();
		Activity a = next(tese);
		assertTrue(a instanceof ReserveSpecialAActivity);
		a.findViewById(R.id.reserve_day_layout).performClick();
		Activity calendar = next(a);
		assertTrue(calendar instanceof CalendarTeseActivity);
		// Picks days 2, 3 and 4, then taps day 4 again to unpick it, leaving two days.
		tapDay(calendar, 2);
		tapDay(calendar, 3);
		tapDay(calendar, 4);
		tapDay(calendar, 4); // 再点取消
		calendar.findViewById(R.id.buttom_view_true).performClick();
		giveBack(a, calendar);
		String dates = day(2) + "," + day(3);
		// The field lists the two chosen days with "..." appended.
		assertEquals(dates + "...", text(a, R.id.reserve_day));
		// One adult and one child make two people.
		a.findViewById(R.id.chengren_jia).performClick();
		a.findViewById(R.id.ertong_jia).performClick();
		a.findViewById(R.id.top_view_true).performClick();

		Activity b = next(a);
		assertTrue(b instanceof ReserveSpecialBActivity);
		// 按人计价：99 × 2 人 × 2 天，9 折券自动用上
		waitFor(() -> "9.0折".equals(text(b, R.id.reserve_coupon)));
		// 396.00 × 0.9 = 356.40 with the coupon applied.
		assertEquals("¥356.40", text(b, R.id.reserve_paymoney));
		b.findViewById(R.id.reserve_couponlayout).performClick();
		Activity coupons = next(b);
		assertTrue(coupons instanceof CouponReserveActivity);
		assertTrue(shownText(coupons).contains("特色服务9折券"));
		// Choosing no coupon on the list screen sends the full 396.00 back.
		coupons.findViewById(R.id.couponreserve_nonuselayout).performClick();
		giveBack(b, coupons);
		assertEquals("不使用优惠券", text(b, R.id.reserve_coupon));
		assertEquals("¥396.00", text(b, R.id.reserve_paymoney));

		b.findViewById(R.id.top_view_back).performClick();
		// Leaving asks whether to keep the order, and the button with id no saves it unpaid.
		ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick(); // “保存”
		waitFor(b::isFinishing);
		JSONObject order = lastOrderOf(userId);
		assertEquals("0", order.getString("orderStatus"));
		// bookingDate holds the two days joined by a comma, without the "..." that the screen
		// shows.
		assertEquals(dates, order.getString("bookingDate"));
		assertEquals("396.00", order.getString("totalPrice"));
	}

	@Test
	public void calendarsCountsAndSchedulesKeepTheirRules() throws Exception {
		// No balance is needed, since none of these checks reaches a payment.
		newTraveller(this, "0.00");
		// 线路日历：过去的日子不能选，带来的过期日期不再预选
		Calendar past = Calendar.getInstance();
		past.add(Calendar.DAY_OF_MONTH, -5);
		// A date five days ago is passed in to be preselected, and the screen must not keep it.
		Activity single = open(CalendarSelectionActivity.class, new Intent(context(), CalendarSelectionActivity.class).putExtra("date", past.getTime()));
		// Yesterday is tapped and must not count, so confirming still finds no date.
		tapDay(single, -1);
		single.findViewById(R.id.buttom_view_true).performClick();
		assertEquals("请选择日期", ShadowToast.getTextOfLatestToast());
		// The calendar stays open after the refusal.
		assertFalse(single.isFinishing());
		// 特色日历同样从今天开始
		Activity tese = open(CalendarTeseActivity.class, new Intent(context(), CalendarTeseActivity.class));
		tapDay(tese, -1);
		tapDay(tese, 1);
		tese.findViewById(R.id.buttom_view_true).performClick();
		// Only tomorrow is in the returned list.
		assertEquals(1, ((java.util.List<?>) shadowOf(tese).getResultIntent().getSerializableExtra("date")).size());
		// 当地人线路的日历：只有可订日期能选
		Activity booked = open(CalendarInSelectionActivity.class,
				new Intent(context(), CalendarInSelectionActivity.class).putExtra("bookDates", day(2) + "," + day(5)));
		// Day 5 is in bookDates and gets chosen. Day 3 is not, so tapping it leaves day 5 as the
		// result.
		tapDay(booked, 5);
		tapDay(booked, 3);
		booked.findViewById(R.id.buttom_view_true).performClick();
		assertEquals(day(5), DateUtils.dateToString((java.util.Date) shadowOf(booked).getResultIntent().getSerializableExtra("date")));

		// 人数上限按大人加小孩合计
		LOCALSELECTION service = new LOCALSELECTION();
		// The service allows at most three people in total.
		service.recievePerson = "3";
		Activity counts = open(ReserveSelectionAActivity.class, new Intent(context(), ReserveSelectionAActivity.class)
				.putExtra("localId", "2").putExtra("localselection", service));
		// Taps adult, adult, child, child. The fourth tap would make four people, so it is refused
		// with the toast and the counts stay at 2 and 1.
		for (int id : new int[] { R.id.chengren_jia, R.id.chengren_jia, R.id.ertong_jia, R.id.ertong_jia }) {
			counts.findViewById(id).performClick();
		}
		assertEquals("该服务最多可预定3人", ShadowToast.getTextOfLatestToast());
		assertEquals("2 1", text(counts, R.id.chengren_number) + " " + text(counts, R.id.ertong_number));
		// Confirming without a service date is refused next.
		counts.findViewById(R.id.top_view_true).performClick();
		assertEquals("请选择服务日期", ShadowToast.getTextOfLatestToast());

		// 开始时间：上午 12 点是零点，下午 12 点是正午
		for (int[] noon : new int[][] { { 0, 0 }, { 1, 12 } }) {
			Activity longTime = open(LongTimeActivity.class, new Intent(context(), LongTimeActivity.class).putExtra("schedule", ""));
			longTime.findViewById(R.id.timestart_layout).performClick();
			// Hour index 11 is 12 o'clock and minute index 5 is :05, with noon[0] choosing the
			// half day. The result is 00:05 in the morning and 12:05 in the afternoon.
			pick(noon[0], 11, 5);
			longTime.findViewById(R.id.longtime_layout).performClick();
			pick(3, 1, 0);
			longTime.findViewById(R.id.top_view_true).performClick();
			assertEquals(String.format("%02d:05", noon[1]), shadowOf(longTime).getResultIntent().getStringExtra("mData"));
		}

		// 档期：结束要晚于开始
		Activity schedule = open(ScheduleDataActivity.class, new Intent(context(), ScheduleDataActivity.class));
		schedule.findViewById(R.id.timestart_layout).performClick();
		// The start is 10:00. An end of 9:30 is refused, then 10:30 is accepted and returned as
		// time_two_set.
		pick(10, 0, 0);
		schedule.findViewById(R.id.longtime_layout).performClick();
		pick(9, 30, 0);
		schedule.findViewById(R.id.top_view_true).performClick();
		assertEquals("结束时间需大于开始时间", ShadowToast.getTextOfLatestToast());
		schedule.findViewById(R.id.longtime_layout).performClick();
		pick(10, 30, 0);
		schedule.findViewById(R.id.top_view_true).performClick();
		assertEquals("10:30", shadowOf(schedule).getResultIntent().getStringExtra("time_two_set"));
	}

	@Test
	public void insuredPeopleAreAddedToAPaidOrder() throws Exception {
		String userId = newTraveller(this, "1000.00");
		// A paid order for one adult and one child three days ahead, so the detail screen offers
		// two insured places.
		String orderId = placeOrder("1002", "3", "成人1 儿童1", day(3), true);
		Activity detail = open(OrderDetailActivity.class, new Intent(context(), OrderDetailActivity.class).putExtra("orderId", orderId));
		waitFor(() -> shownText(detail).contains("添加参保人(2)"));
		detail.findViewById(R.id.order_addapplicant).performClick();
		Activity insurance = next(detail);
		assertTrue(insurance instanceof InsuranceReserveActivity);
		((EditText) insurance.findViewById(R.id.reserveinsurance_name)).setText("张小明");
		((EditText) insurance.findViewById(R.id.reserveinsurance_idcard)).setText("430102201503181236");
		insurance.findViewById(R.id.reserveinsurance_add).performClick();
		// Waits for the added name to appear in the list before confirming.
		waitFor(() -> shownText(insurance.findViewById(R.id.reserveinsurance_listview)).contains("张小明"));
		insurance.findViewById(R.id.top_view_true).performClick();
		waitFor(insurance::isFinishing);
		// The store keeps one insured entry, with sex "M", linked to the traveller who added it.
		JSONArray insured = server.store.find("orders", "orderId", orderId).getJSONArray("insuredList");
		assertEquals(1, insured.length());
		assertEquals("M", insured.getJSONObject(0).getString("sex"));
		assertEquals(userId, insured.getJSONObject(0).getString("userId"));
	}

	@Test
	public void anInsuredPersonIsListedThoughTheOrderListIsRefused() throws Exception {
		newTraveller(this, "0.00");
		// orderId "0" with room for one person. The added person must still appear in the list.
		Activity insurance = open(InsuranceReserveActivity.class, new Intent(context(), InsuranceReserveActivity.class)
				.putExtra("orderId", "0").putExtra("number", 1));
		((EditText) insurance.findViewById(R.id.reserveinsurance_name)).setText("张小明");
		((EditText) insurance.findViewById(R.id.reserveinsurance_idcard)).setText("430102201503181236");
		insurance.findViewById(R.id.reserveinsurance_add).performClick();
		waitFor(() -> shownText(insurance.findViewById(R.id.reserveinsurance_listview)).contains("张小明"));
	}

	@Test
	public void paySuccessTellsTheLocalOnceThoughRecreated() throws Exception {
		newTraveller(this, "0.00");
		// Counts the messages already in the conversation with user "3", so the check below is
		// relative.
		int before = EMClient.getInstance().chatManager().getConversation("3").getAllMessages().size();
		Intent paid = new Intent(context(), PaySuccessActivity.class).putExtra("orderId", "1").putExtra("orderNo", "QW1")
				.putExtra("localId", "3").putExtra("content", "两位大人").putExtra("serviceType", "4");
		// recreate destroys the screen and builds it again from the same Intent.
		Robolectric.buildActivity(PaySuccessActivity.class, paid).setup().recreate();
		settle();
		// The count grows by exactly two, so building the screen again does not tell the local a
		// second time.
		assertEquals(before + 2, EMClient.getInstance().chatManager().getConversation("3").getAllMessages().size());
	}

	@Test
	public void unsubscribeRulesOpenFromThePublishScreens() throws Exception {
		loginAs("2", "13800000002", "L");
		// Logs in as user 2 with type "L". An empty service content list is enough to open the
		// publish screen.
		Activity publish = open(MinePublishActivity.class, new Intent(context(), MinePublishActivity.class)
				.putExtra("serviceContentList", new java.util.ArrayList<SYSTEMSERVICE>()));
		publish.findViewById(R.id.minepublish_rule_layout).performClick();
		Activity rules = next(publish);
		assertTrue(rules instanceof UnsubscribeRuleAActivity);
		assertTrue(shownText(rules).contains("严格"));
		rules.findViewById(R.id.knowrule).performClick();
		assertTrue(next(rules) instanceof UnsubscribeRuleBActivity);
		ListView list = (ListView) rules.findViewById(R.id.rule_listview);
		// Adapter positions include the list headers, so this clicks the second rule row, which
		// sends back 中等.
		list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list).performClick();
		rules.findViewById(R.id.top_view_back).performClick();
		// Leaving with the back button returns the chosen rule name as the result.
		assertEquals("中等", shadowOf(rules).getResultIntent().getStringExtra("unsubscribeRuleName"));

		Activity tese = open(MinePublishTeseActivity.class);
		tese.findViewById(R.id.tesepb_rule_layout).performClick();
		Activity newRules = next(tese);
		assertTrue(newRules instanceof UnsubscribeRuleNewAActivity);
		assertTrue(shownText(newRules).contains("宽松"));
	}

	// ---------- helpers ----------

	/** A real-named traveller of its own with the given wallet balance, logged in. */
	static String newTraveller(AppTestBase test, String balance) throws Exception {
		// The store's lock is held from taking the id to adding the user row.
		synchronized (server.store) {
			String id = server.store.nextId();
			// Copies user 1 as a template, then overrides the identity and the wallet. The account
			// is "139", the id's last five characters and "000": id 1000123 gives 13900123000, so
			// the id needs at least five characters.
			JSONObject u = new JSONObject(server.store.user("1").toString()).put("userId", id).put("account", "139" + id.substring(id.length() - 5) + "000")
					.put("userType", "C").put("realName", "旅人" + id).put("balance", balance);
			server.store.list("users").put(u);
			test.loginAs(id, u.getString("account"), "C");
			// realName is stored as well, and the booking screen shows it as the contact name, for
			// example 旅人 followed by the id.
			test.context().getSharedPreferences("oauth_token", 0).edit().putString("realName", u.getString("realName")).commit();
			return id;
		}
	}

	/** An order of the logged-in traveller made through CreateOrderModel, paid from the wallet when asked. */
	static String placeOrder(String serviceId, String localId, String persons, String dates, boolean pay) {
		// A plain Activity serves only as the model's context.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		CreateOrderModel model = new CreateOrderModel(host);
		// Only the service, local, persons and dates vary. Every other argument is the same for
		// each order placed here.
		model.createOrder("", localId, "", serviceId, "13900000000", dates, "9:00", "24", persons, "1829", "留言", "0", "五一广场", "旅人", "1");
		// The model fills orderdetail when the create request answers.
		waitFor(() -> model.orderdetail.orderId != null);
		String orderId = model.orderdetail.orderId;
		if (pay) {
			model.balancePay(orderId);
			// Waits until the store marks the order paid with status "1".
			waitFor(() -> "1".equals(server.store.find("orders", "orderId", orderId).optString("orderStatus")));
		}
		return orderId;
	}

	static JSONObject lastOrderOf(String userId) throws Exception {
		JSONArray all = server.store.list("orders");
		// Scans from the end, so the newest order of that user is returned. If there is none, the
		// test fails.
		for (int i = all.length() - 1; i >= 0; i--) {
			if (userId.equals(all.getJSONObject(i).optString("userId"))) {
				return all.getJSONObject(i);
			}
		}
		throw new AssertionError("no order of " + userId);
	}

	/** Taps the day so many days from today in the calendar, as a finger would. */
	static void tapDay(Activity screen, int daysFromToday) {
		// The calendar is a list with one row per month. The row for the target month is rendered
		// and its day cell is clicked.
		ListView calendar = (ListView) screen.findViewById(R.id.calendar_view);
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, daysFromToday);
		for (int i = 0; i < calendar.getAdapter().getCount(); i++) {
			Calendar month = (Calendar) calendar.getAdapter().getItem(i);
			if (month.get(Calendar.YEAR) == day.get(Calendar.YEAR) && month.get(Calendar.MONTH) == day.get(Calendar.MONTH)) {
				cellOf(calendar.getAdapter().getView(i, null, calendar), day).performClick();
				return;
			}
		}
		// 日历里没有的日子（如上个月的昨天）本来就点不到
		assertTrue("the calendar has no " + day.getTime(), daysFromToday < 0);
	}

	private static CalendarCellView cellOf(View view, Calendar day) {
		// Only cells of the row's own month are matched, so a padding cell from a neighbouring
		// month is passed over. Year and day of year identify the day.
		if (view instanceof CalendarCellView && ((CalendarCellView) view).isCurrentMonth()) {
			Calendar c = Calendar.getInstance();
			c.setTime((java.util.Date) view.getTag());
			return c.get(Calendar.YEAR) == day.get(Calendar.YEAR) && c.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)
					? (CalendarCellView) view : null;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				CalendarCellView cell = cellOf(((ViewGroup) view).getChildAt(i), day);
				if (cell != null) {
					return cell;
				}
			}
		}
		return null;
	}

	/** The finished screen's result, handed to the screen that started it. */
	static void giveBack(Activity caller, Activity callee) {
		assertTrue(callee.getClass().getSimpleName() + " did not close", callee.isFinishing());
		// The callee's Intent is passed as the request Intent. The result code and data are
		// whatever the callee set before finishing.
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
		settle();
	}

	/** Picks the first district of the service city and a detail address on ReserveAddressActivity. */
	private void meetingPlace(Activity booking, String detail) {
		booking.findViewById(R.id.reserve_address_layout).performClick();
		Activity place = next(booking);
		assertTrue(place instanceof ReserveAddressActivity);
		place.findViewById(R.id.reserveaddress_area_layout).performClick();
		// The district list arrives from the server, so the test waits until its dialog exists.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.reserveaddress_dialog_list) != null);
		ListView areas = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.reserveaddress_dialog_list);
		// The first district is enough, because only the detail address is checked afterwards.
		areas.getAdapter().getView(0, null, areas).performClick();
		((EditText) place.findViewById(R.id.reserveaddress_detail)).setText(detail);
		place.findViewById(R.id.top_view_true).performClick();
		giveBack(booking, place);
		assertEquals(detail, text(booking, R.id.reserve_detailaddress));
	}

	/** Turns the wheels of the picker just shown and confirms it. */
	static void pick(int... items) {
		Dialog picker = ShadowDialog.getLatestDialog();
		int[] wheels = { R.id.pickerview_options1, R.id.pickerview_options2, R.id.pickerview_options3 };
		// Sets up to three wheels in order. Giving fewer items leaves the later wheels as they
		// were.
		for (int i = 0; i < items.length; i++) {
			((WheelView) picker.findViewById(wheels[i])).setCurrentItem(items[i]);
		}
		picker.findViewById(R.id.pickerview_submit).performClick();
	}

	/** The payment sheet, once the created order is back. */
	static Dialog payDialog() {
		// Requires a showing dialog that contains the wallet button, so an earlier, different
		// dialog does not count.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.zhifu_balance) != null);
		return ShadowDialog.getLatestDialog();
	}

	/** Like next(), with the controller, to pause and resume the screen. */
	@SuppressWarnings("unchecked")
	static ActivityController<Activity> nextController(Activity from) throws Exception {
		// Takes the Intent off the queue, as next does.
		Intent intent = shadowOf(from).getNextStartedActivity();
		ActivityController<Activity> c = Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
		settle();
		return c;
	}

	static String day(int daysFromToday) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, daysFromToday);
		// Formatted by DateUtils, the same function the screens' dates are compared with in these
		// tests.
		return DateUtils.dateToString(day.getTime());
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
