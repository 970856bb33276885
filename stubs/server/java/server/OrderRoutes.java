// 应用后台的替身（stand-in for the app's backend）：订单、支付、退款、评价、投诉等路径。
// 订单（store "orders"）按 ORDERDETAIL 的字段存放，另有 userId localId(当地人) refund evaluation。
// orderStatus：0 待支付 1 已支付（待接单） 2 未接受 3 已接受（进行中） 4 待评价 5 已完成 6 已关闭 7 退款中 8 退款成功；
// userOrderStatus / localOrderStatus 在 4 之后各自记录评价：评过的一方为 5，两方都评过时 orderStatus 为 5。
// 支付（store "payments"）：{outTradeNo, kind(order/charge), refId, userId, amount, trade_state, time_end}，
// 微信支付一直是 NOTPAY，只有测试调用 BackendServer.markPaid 时才成为 SUCCESS。
// 评价（store "evaluations"）按 ESTIMATE 的字段存放，另有 userId localId serviceId serviceType。
package server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers the order routes on BackendServer and keeps orders, payments, refunds, evaluations and
 * complaints as JSON records in the shared Store. Most handlers find the caller with
 * AccountRoutes.user and load the order through order(). Before any check, order() applies the
 * automatic changes that have fallen due: a paid order that was not accepted in time is closed
 * with a full refund, and a pending refund completes. Handlers then move the order on, mostly
 * through status(), which sets the overall, tourist and local status fields together. Balances
 * change through AccountRoutes.addBalance and addFee, and a WeChat payment stays recorded as
 * NOTPAY until paid() marks it.
 */
class OrderRoutes {
	static void register(BackendServer s) {
		s.route("app/order/createOrder", OrderRoutes::createOrder);
		s.route("app/order/doAccountPay", OrderRoutes::accountPay);
		s.route("app/order/doWechatPay", OrderRoutes::wechatPay);
		s.route("app/order/getPaymentStatus", OrderRoutes::paymentStatus);
		s.route("app/order/queryOrderList", OrderRoutes::orderList);
		s.route("app/order/getOrderDetail", q -> Store.ok().put("data", view(q.store(), order(q, AccountRoutes.user(q).getString("userId")))));
		s.route("app/order/closeOrder", OrderRoutes::closeOrder);
		s.route("app/order/confirmCompleteOrder", OrderRoutes::completeOrder);
		s.route("app/order/calculateRefund", OrderRoutes::calculateRefund);
		s.route("app/order/applyRefund", OrderRoutes::applyRefund);
		s.route("app/order/getRefundOrderDetail", OrderRoutes::refundDetail);
		s.route("app/order/cancelRefund", OrderRoutes::cancelRefund);
		s.route("app/order/acceptOrder", OrderRoutes::acceptOrder);
		s.route("app/order/refuseOrder", OrderRoutes::refuseOrder);
		s.route("app/order/submitEvaluation", OrderRoutes::submitEvaluation);
		s.route("app/order/getEvaluationDetail", OrderRoutes::evaluationDetail);
		s.route("app/order/complain", OrderRoutes::complain);
	}

	static final String[] STATUS = { "待支付", "已支付", "未接受", "已接受", "待评价", "已完成", "已关闭", "退款中", "退款成功" };
	static final String[] USER_STATUS = { "待付款", "待接单", "未接受", "进行中", "待评价", "已完成", "已关闭", "退款中", "退款成功" };
	static final String[] LOCAL_STATUS = { "待付款", "待受理", "已拒绝", "已接单", "待评价", "已完成", "已关闭", "退款中", "已退款" };
	static final String RULE_DESC = "出行前2天及以上取消全额退款，前1天取消退80%，当天取消退50%；当地人接单前取消全额退款";
	/** 已支付未接单多久后自动关闭并退款，退款申请多久后自动退款（毫秒） */
	static final long ACCEPT_LIMIT = 24 * 3600 * 1000L, REFUND_LIMIT = 48 * 3600 * 1000L;

	// ---------- 服务与价格 ----------

	/**
	 * serviceId 所指、审核通过可预订的服务（H6 的数据，取 H6 给出的形状），整理成下单所需的字段：
	 * serviceType(1 当地人按小时、2 特色、4 线路) localUserId name cover price chargeLogo unit otherPrice otherPriceDesc
	 * 车辆 城市 退订规则 description schedule recievePerson；找不到时为 null
	 */
	static JSONObject service(Store st, String serviceId) throws JSONException {
		JSONObject s = st.find("lineServices", "serviceId", serviceId), r = new JSONObject();
		if (s != null && ContentRoutes.passed(s)) {
			JSONObject line = st.find("lines", "id", s.optString("lineId"));
			s = ContentRoutes.localSelection(st, s, "");
			r.put("serviceType", "4").put("cover", first(s.optString("covers"))).put("description", s.optString("serviceSpecial"))
					.put("schedule", s.optString("duration")).put("otherPriceDesc", line == null ? "" : line.optString("otherPriceDesc"));
		} else if ((s = st.find("specials", "serviceId", serviceId)) != null && ContentRoutes.visible(s)) {
			s = ContentRoutes.tese(st, s, "");
			r.put("serviceType", "2").put("localUserId", s.optString("userId")).put("name", s.optString("serviceContent"))
					.put("description", s.optString("serviceDescription")).put("schedule", s.optString("serviceDuration"));
		} else if ((s = st.find("services", "serviceId", serviceId)) != null && ContentRoutes.passed(s)) {
			JSONObject u = st.user(s.optString("localId")), rule = st.find("rules", "id", s.optString("unsubscribeRuleId"));
			StringBuilder names = new StringBuilder();
			for (String id : AccountRoutes.split(s.optString("serviceContent"))) {
				JSONObject c = st.find("systemServices", "contentId", id);
				JSONArray own = u == null ? null : u.optJSONArray("serviceContents");
				for (int i = 0; c == null && own != null && i < own.length(); i++) {
					c = id.equals(own.getJSONObject(i).optString("contentId")) ? own.getJSONObject(i) : null;
				}
				names.append(names.length() == 0 ? "" : "、").append(c == null ? "" : c.optString("contentName"));
			}
			r.put("serviceType", "1").put("localUserId", s.optString("localId")).put("name", names.toString()).put("cover", "")
					.put("chargeLogo", "h").put("unit", ContentRoutes.unit("h")).put("schedule", s.optString("startTime") + "-" + s.optString("endTime"))
					.put("serviceCity", u == null ? "" : u.optString("serviceCity"))
					.put("serviceCityDesc", u == null ? "" : ContentRoutes.areaName(st, u.optString("serviceCity")))
					.put("unSubRuleId", s.optString("unsubscribeRuleId")).put("unSubRuleName", rule == null ? "" : rule.optString("name"))
					.put("unSubRuleContent", rule == null ? "" : rule.optString("content"));
		} else {
			return null;
		}
		for (String k : new String[] { "localUserId", "name", "cover", "price", "chargeLogo", "unit", "otherPrice", "otherPriceDesc",
				"carModel", "carLevel", "carLoad", "luggageSpace", "serviceCity", "serviceCityDesc", "recievePerson", "unSubRuleId",
				"unSubRuleName", "unSubRuleContent", "description", "schedule" }) {
			if (!r.has(k)) {
				r.put(k, s.optString(k));
			}
		}
		return r.put("serviceId", serviceId);
	}

	/** 逗号分隔的第一项，没有时为 "" */
	static String first(String csv) {
		List<String> l = AccountRoutes.split(csv);
		return l.isEmpty() ? "" : l.get(0);
	}

	/** "成人2 儿童1" 中的人数之和 */
	static int persons(String serviceTarget) {
		int n = 0;
		Matcher m = Pattern.compile("\\d+").matcher(serviceTarget);
		while (m.find()) {
			n += Integer.parseInt(m.group());
		}
		return n;
	}

	/** 订单原价：当地人按小时×时长；特色按次（t）或按人（p）×日期数；线路按次或按人，另加每人其他费用 */
	static double price(JSONObject svc, int persons, int dates, double hours) {
		double unit = AccountRoutes.num(svc.optString("price"));
		switch (svc.optString("serviceType")) {
		case "1":
			return unit * hours;
		case "2":
			return unit * dates * ("p".equals(svc.optString("chargeLogo")) ? persons : 1);
		default:
			return unit * ("p".equals(svc.optString("chargeLogo")) ? persons : 1) + AccountRoutes.num(svc.optString("otherPrice")) * persons;
		}
	}

	// ---------- 订单 ----------

	/** 请求中 orderId 所指、属于该用户（游客或当地人）的订单；先结算到期的自动变化 */
	static JSONObject order(Req q, String userId) throws JSONException {
		JSONObject o = q.store().find("orders", "orderId", q.get("orderId"));
		if (o == null || !(userId.equals(o.optString("userId")) || userId.equals(o.optString("localId")))) {
			throw new IllegalArgumentException("订单不存在");
		}
		settle(q.store(), o);
		return o;
	}

	static long time(String s) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	static void status(JSONObject o, int st) throws JSONException {
		o.put("orderStatus", String.valueOf(st)).put("orderStatusDesc", STATUS[st]);
		for (String side : new String[] { "user", "local" }) {
			o.put(side + "OrderStatus", String.valueOf(st)).put(side + "OrderStatusDesc", ("user".equals(side) ? USER_STATUS : LOCAL_STATUS)[st]);
		}
	}

	/** 到期的变化：已支付 24 小时未接单则关闭并全额退款；退款申请 48 小时后退款成功 */
	static void settle(Store st, JSONObject o) throws JSONException {
		long now = System.currentTimeMillis();
		if ("1".equals(o.optString("orderStatus")) && now - time(o.optString("paymentTime")) > ACCEPT_LIMIT) {
			refundTo(st, o, AccountRoutes.num(o.optString("totalPrice")), 0);
			status(o, 6);
			o.put("closeTime", AccountRoutes.now());
		}
		JSONObject r = o.optJSONObject("refund");
		if ("7".equals(o.optString("orderStatus")) && r != null && now - time(r.optString("applyTime")) > REFUND_LIMIT) {
			refundTo(st, o, AccountRoutes.num(r.optString("userRefundFee")), AccountRoutes.num(r.optString("localRefundFee")));
			r.put("refundTime", AccountRoutes.now());
			status(o, 8);
		}
	}

	/** 退款：游客得 toUser，当地人得 toLocal（补偿费），都进余额 */
	static void refundTo(Store st, JSONObject o, double toUser, double toLocal) throws JSONException {
		if (toUser > 0) {
			AccountRoutes.addBalance(st.user(o.getString("userId")), toUser);
			AccountRoutes.addFee(st, o.getString("userId"), "0", "4", "success", "+", toUser, o.getString("orderNo"));
		}
		if (toLocal > 0) {
			AccountRoutes.addBalance(st.user(o.getString("localId")), toLocal);
			AccountRoutes.addFee(st, o.getString("localId"), "0", "5", "success", "+", toLocal, o.getString("orderNo"));
		}
	}

	/** 回答用的订单：加上游客、当地人信息和倒计时，去掉内部字段 */
	static JSONObject view(Store st, JSONObject o) throws JSONException {
		JSONObject v = new JSONObject(o.toString());
		v.remove("refund");
		v.remove("evaluation");
		v.put("userInfo", AccountRoutes.userInfo(st.user(o.getString("userId"))));
		v.put("localInfo", AccountRoutes.localInfo(st.user(o.getString("localId"))));
		if ("1".equals(o.optString("orderStatus"))) {
			v.put("countDownTime", countDown(time(o.optString("paymentTime")) + ACCEPT_LIMIT));
		}
		return v;
	}

	static String countDown(long until) {
		long m = Math.max(0, until - System.currentTimeMillis()) / 60000;
		return m / 60 + "小时" + m % 60 + "分";
	}

	private static JSONObject createOrder(Req q) throws JSONException {
		Store st = q.store();
		JSONObject u = AccountRoutes.user(q), svc = service(st, q.get("serviceId"));
		String uid = u.getString("userId");
		if (svc == null) {
			return Store.fail("服务不存在");
		}
		JSONObject local = st.user(svc.getString("localUserId"));
		if (local == null || !svc.getString("localUserId").equals(q.get("localUserId"))) {
			return Store.fail("服务的当地人有误");
		}
		if (uid.equals(local.getString("userId"))) {
			return Store.fail("不能预订自己的服务");
		}
		int persons = persons(q.get("serviceTarget"));
		List<String> dates = AccountRoutes.split(q.get("bookingDate"));
		double hours = AccountRoutes.num(q.get("duration"));
		if (q.get("mobile").trim().isEmpty()) {
			return Store.fail("请输入联系电话");
		}
		if (dates.isEmpty()) {
			return Store.fail("请选择预订日期");
		}
		if (persons <= 0) {
			return Store.fail("请选择出行人数");
		}
		if ("1".equals(svc.getString("serviceType")) && hours <= 0) {
			return Store.fail("请选择服务时长");
		}
		double orderPrice = price(svc, persons, dates.size(), hours), total = orderPrice;
		JSONObject coupon = null;
		if (!q.get("ticketId").isEmpty()) {
			coupon = st.find("coupons", "ticketId", q.get("ticketId"));
			if (coupon == null || !uid.equals(coupon.optString("userId")) || !AccountRoutes.usable(coupon, svc.getString("serviceType"), orderPrice)) {
				return Store.fail("优惠券不可用");
			}
			total = "2".equals(coupon.optString("couponType")) ? orderPrice * AccountRoutes.num(coupon.optString("couponDiscount"))
					: Math.max(0, orderPrice - AccountRoutes.num(coupon.optString("couponPrice")));
		}
		JSONObject o;
		if (q.get("orderId").isEmpty()) {
			String id = st.nextId();
			st.list("orders").put(o = new JSONObject().put("orderId", id).put("orderNo", "QW" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + id)
					.put("createTime", AccountRoutes.now()).put("isAddInsured", "1").put("insuredList", new JSONArray()));
			status(o, 0);
		} else if (!"0".equals((o = order(q, uid)).optString("orderStatus")) || !uid.equals(o.optString("userId"))) {
			return Store.fail("订单已支付或已关闭，不能修改");
		}
		String area = q.get("bookingAreaId");
		JSONObject district = st.find("areas", "id", area);
		String cityId = district == null ? "" : district.optString("parentId");
		JSONObject city = st.find("areas", "id", cityId);
		String provinceId = city == null ? "" : city.optString("parentId");
		o.put("userId", uid).put("localId", local.getString("userId")).put("serviceId", q.get("serviceId"))
				.put("serviceType", svc.getString("serviceType"))
				.put("serviceTypeDesc", "1".equals(svc.getString("serviceType")) ? "当地人" : "2".equals(svc.getString("serviceType")) ? "特色服务" : "线路")
				.put("serviceContent", svc.getString("name")).put("cover", svc.getString("cover"))
				.put("serviceDescription", svc.getString("description")).put("serviceSchedule", svc.getString("schedule"))
				.put("chargeLogo", svc.getString("chargeLogo")).put("chargeLogoDesc", "p".equals(svc.getString("chargeLogo")) ? "按人计价" : "h".equals(svc.getString("chargeLogo")) ? "按小时计价" : "按次计价")
				.put("unit", svc.getString("unit")).put("currentUnitPrice", svc.getString("price"))
				.put("otherPrice", svc.getString("otherPrice")).put("otherPriceDesc", svc.getString("otherPriceDesc"))
				.put("carModel", svc.getString("carModel")).put("carLevel", svc.getString("carLevel"))
				.put("carLoad", svc.getString("carLoad")).put("luggageSpace", svc.getString("luggageSpace"))
				.put("recievePerson", svc.getString("recievePerson")).put("serviceCity", svc.getString("serviceCity"))
				.put("serviceCityDesc", svc.getString("serviceCityDesc")).put("unSubRuleId", svc.getString("unSubRuleId"))
				.put("unSubRuleName", svc.getString("unSubRuleName").isEmpty() ? "标准退订规则" : svc.getString("unSubRuleName"))
				.put("unSubRuleContent", svc.getString("unSubRuleContent").isEmpty() ? RULE_DESC : svc.getString("unSubRuleContent"))
				.put("unSubRuleDesc", RULE_DESC).put("mobile", q.get("mobile").trim()).put("linkMan", q.get("linkMan"))
				.put("bookingDate", q.get("bookingDate")).put("startTime", q.get("startTime")).put("duration", q.get("duration"))
				.put("serviceTarget", q.get("serviceTarget")).put("districtId", area)
				.put("districtName", AccountRoutes.areaName(st, area)).put("cityId", cityId).put("cityName", AccountRoutes.areaName(st, cityId))
				.put("provinceId", provinceId).put("provinceName", AccountRoutes.areaName(st, provinceId))
				.put("address", q.get("address")).put("sayContent", q.get("sayContent"))
				.put("isInsured", "1".equals(q.get("isInsured")) ? "1" : "0").put("ticketId", q.get("ticketId"))
				.put("orderPrice", AccountRoutes.money(orderPrice)).put("allowancePrice", AccountRoutes.money(orderPrice - total))
				.put("totalPrice", AccountRoutes.money(total));
		return Store.ok().put("msg", "订单已提交").put("data", view(st, o));
	}

	/** 订单成为已支付：记支付时间、用掉优惠券 */
	private static void pay(Store st, JSONObject o, String platform) throws JSONException {
		status(o, 1);
		o.put("paymentTime", AccountRoutes.now()).put("paymentPlatform", platform);
		JSONObject c = o.optString("ticketId").isEmpty() ? null : st.find("coupons", "ticketId", o.getString("ticketId"));
		if (c != null) {
			c.put("couponStatus", "2").put("couponStatusDesc", "已使用");
		}
	}

	private static JSONObject unpaid(Req q) throws JSONException {
		JSONObject u = AccountRoutes.user(q), o = order(q, u.getString("userId"));
		if (!u.getString("userId").equals(o.optString("userId")) || !"0".equals(o.optString("orderStatus"))) {
			throw new IllegalArgumentException("订单已支付或已关闭");
		}
		return o;
	}

	private static JSONObject accountPay(Req q) throws JSONException {
		Store st = q.store();
		JSONObject o = unpaid(q), u = st.user(o.getString("userId"));
		double total = AccountRoutes.num(o.optString("totalPrice"));
		if (AccountRoutes.num(u.optString("balance")) < total) {
			return Store.fail("余额不足，请选择其他支付方式");
		}
		AccountRoutes.addBalance(u, -total);
		AccountRoutes.addFee(st, u.getString("userId"), "0", "1", "success", "-", total, o.getString("orderNo"));
		pay(st, o, "0");
		return Store.ok().put("msg", "支付成功").put("data", view(st, o));
	}

	/** 预支付参数（WECHATDATA 的形状），每次请求新造；支付记为 NOTPAY */
	static JSONObject prepay(Store st, String userId, String kind, String refId, String orderNo, double amount) throws JSONException {
		// In WeChat Pay, the prepay id comes back from WeChat's unified order call, and the
		// merchant key is used to compute sign over the payment parameters. This stub contacts no
		// one and makes both values locally. The prepay id is built from the clock and a random
		// nonce. The sign is a name-based UUID of prepayId, nonce and timestamp, written in upper
		// case.
		String outTradeNo = "WX" + st.nextId(), nonce = UUID.randomUUID().toString().replace("-", "");
		String prepayId = "wx" + Long.toHexString(System.nanoTime()) + nonce.substring(0, 8);
		String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
		st.list("payments").put(new JSONObject().put("outTradeNo", outTradeNo).put("kind", kind).put("refId", refId)
				.put("userId", userId).put("amount", AccountRoutes.money(amount)).put("trade_state", "NOTPAY").put("time_end", ""));
		String sign = UUID.nameUUIDFromBytes((prepayId + nonce + timestamp).getBytes()).toString().replace("-", "").toUpperCase();
		return new JSONObject().put("appid", "wx0000000000000000").put("partnerid", "1900000109").put("orderNo", orderNo)
				.put("outTradeNo", outTradeNo).put("timestamp", timestamp).put("noncestr", nonce).put("prepayid", prepayId)
				.put("signType", "MD5").put("sign", sign).put("package", "Sign=WXPay");
	}

	private static JSONObject wechatPay(Req q) throws JSONException {
		JSONObject o = unpaid(q);
		return Store.ok().put("data", prepay(q.store(), o.getString("userId"), "order", o.getString("orderId"), o.getString("orderNo"),
				AccountRoutes.num(o.optString("totalPrice"))));
	}

	private static JSONObject paymentStatus(Req q) throws JSONException {
		JSONObject p = q.store().find("payments", "outTradeNo", q.get("outTradeNo"));
		if (p == null || !p.optString("userId").equals(AccountRoutes.user(q).getString("userId"))) {
			return Store.fail("支付记录不存在");
		}
		boolean paid = "SUCCESS".equals(p.optString("trade_state"));
		return Store.ok().put("data", new JSONObject().put("trade_state", p.optString("trade_state"))
				.put("trade_state_desc", paid ? "支付成功" : "订单未支付").put("outTradeNo", p.getString("outTradeNo"))
				.put("time_end", p.optString("time_end")));
	}

	/** BackendServer.markPaid：该笔微信支付成为已支付，订单变为已支付或充值到账 */
	static void paid(BackendServer s, String outTradeNo) {
		try {
			Store st = s.store;
			JSONObject p = st.find("payments", "outTradeNo", outTradeNo);
			if (p == null || "SUCCESS".equals(p.optString("trade_state"))) {
				return;
			}
			p.put("trade_state", "SUCCESS").put("time_end", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
			if ("order".equals(p.getString("kind"))) {
				JSONObject o = st.find("orders", "orderId", p.getString("refId"));
				if (o != null && "0".equals(o.optString("orderStatus"))) {
					AccountRoutes.addFee(st, o.getString("userId"), "1", "1", "success", "-", AccountRoutes.num(p.getString("amount")), o.getString("orderNo"));
					pay(st, o, "1");
				}
			} else {
				JSONObject f = st.find("fees", "outTradeNo", p.getString("refId"));
				f.put("resultCode", "success").put("resultCodeDesc", AccountRoutes.resultDesc("success"));
				AccountRoutes.addBalance(st.user(p.getString("userId")), AccountRoutes.num(p.getString("amount")));
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** condition：user_* 为游客的订单，local_* 为当地人收到的已支付订单；新的在前 */
	private static JSONObject orderList(Req q) throws JSONException {
		Store st = q.store();
		String uid = AccountRoutes.user(q).getString("userId"), cond = q.get("condition");
		boolean local = cond.startsWith("local_");
		JSONArray all = st.list("orders"), r = new JSONArray();
		for (int i = all.length() - 1; i >= 0; i--) {
			JSONObject o = all.getJSONObject(i);
			if (!uid.equals(o.optString(local ? "localId" : "userId")) || local && o.optString("paymentTime").isEmpty()) {
				continue;
			}
			settle(st, o);
			String s = o.optString("orderStatus"), mine = o.optString(local ? "localOrderStatus" : "userOrderStatus");
			boolean in;
			switch (cond.substring(cond.indexOf('_') + 1)) {
			case "all":
				in = true;
				break;
			case "pay":
				in = "0".equals(s);
				break;
			case "accept":
				in = "1".equals(s);
				break;
			case "ordering":
				in = local ? "3".equals(s) : "1".equals(s) || "3".equals(s);
				break;
			case "evaluate":
				in = "4".equals(mine);
				break;
			case "refund":
				in = "7".equals(s) || "8".equals(s);
				break;
			default:
				return Store.fail("查询条件有误");
			}
			if (in) {
				r.put(view(st, o));
			}
		}
		return Store.ok().put("data", new JSONObject().put("totalCount", String.valueOf(r.length())).put("orderList", Store.page(r, q)));
	}

	private static JSONObject closeOrder(Req q) throws JSONException {
		JSONObject u = AccountRoutes.user(q), o = order(q, u.getString("userId"));
		String s = o.optString("orderStatus");
		if (!u.getString("userId").equals(o.optString("userId")) || !("0".equals(s) || "2".equals(s))) {
			return Store.fail("该订单不能关闭");
		}
		status(o, 6);
		o.put("closeTime", AccountRoutes.now());
		return Store.ok().put("msg", "订单已关闭").put("data", view(q.store(), o));
	}

	/** 游客确认完成：订单款项进当地人的余额 */
	private static JSONObject completeOrder(Req q) throws JSONException {
		Store st = q.store();
		JSONObject u = AccountRoutes.user(q), o = order(q, u.getString("userId"));
		if (!u.getString("userId").equals(o.optString("userId")) || !"3".equals(o.optString("orderStatus"))) {
			return Store.fail("当地人接单后才能确认完成");
		}
		status(o, 4);
		o.put("confirmTime", AccountRoutes.now());
		double total = AccountRoutes.num(o.optString("totalPrice"));
		AccountRoutes.addBalance(st.user(o.getString("localId")), total);
		AccountRoutes.addFee(st, o.getString("localId"), "0", "6", "success", "+", total, o.getString("orderNo"));
		return Store.ok().put("msg", "订单已完成");
	}

	/** 可退比例（%）：未接单全额；已接单按距第一个预订日的天数 */
	static int refundPercent(JSONObject o) {
		if ("1".equals(o.optString("orderStatus"))) {
			return 100;
		}
		String first = first(o.optString("bookingDate"));
		long days;
		try {
			days = (new SimpleDateFormat("yyyy-MM-dd").parse(first).getTime() - new SimpleDateFormat("yyyy-MM-dd")
					.parse(AccountRoutes.today()).getTime()) / (24 * 3600 * 1000L);
		} catch (ParseException e) {
			days = 0;
		}
		return days >= 2 ? 100 : days == 1 ? 80 : 50;
	}

	/** 退款的游客、当地人两方金额（USERREFUND 的形状，含订单信息） */
	private static JSONObject refundView(Store st, JSONObject o, JSONObject refund) throws JSONException {
		JSONObject v = view(st, o);
		for (String k : new String[] { "refundId", "refundNo", "reason", "description", "userRefundFee", "localRefundFee",
				"userRefundPercent", "localRefundPercent", "applyTime", "refundTime", "certificates" }) {
			v.put(k, refund.has(k) ? refund.get(k) : "");
		}
		v.put("serviceNo", o.optString("serviceId"));
		if ("7".equals(o.optString("orderStatus"))) {
			v.put("countDownTime", countDown(time(refund.optString("applyTime")) + REFUND_LIMIT));
		}
		return v;
	}

	private static JSONObject refundable(Req q) throws JSONException {
		JSONObject u = AccountRoutes.user(q), o = order(q, u.getString("userId"));
		String s = o.optString("orderStatus");
		if (!u.getString("userId").equals(o.optString("userId")) || !("1".equals(s) || "3".equals(s) || "7".equals(s))) {
			throw new IllegalArgumentException("该订单不能退款");
		}
		return o;
	}

	private static JSONObject amounts(JSONObject o) throws JSONException {
		int pct = refundPercent("7".equals(o.optString("orderStatus")) ? new JSONObject().put("orderStatus",
				o.getJSONObject("refund").optString("fromStatus")).put("bookingDate", o.optString("bookingDate")) : o);
		double total = AccountRoutes.num(o.optString("totalPrice")), user = total * pct / 100;
		return new JSONObject().put("userRefundPercent", pct + "%").put("localRefundPercent", (100 - pct) + "%")
				.put("userRefundFee", AccountRoutes.money(user)).put("localRefundFee", AccountRoutes.money(total - user));
	}

	private static JSONObject calculateRefund(Req q) throws JSONException {
		JSONObject o = refundable(q);
		return Store.ok().put("data", refundView(q.store(), o, amounts(o)));
	}

	/** 申请（或修改）退款：退款金额不超过可退金额；凭证图为原有的去掉 deleteUrls 再加上新上传的 */
	private static JSONObject applyRefund(Req q) throws JSONException {
		Store st = q.store();
		JSONObject o = refundable(q), a = amounts(o);
		double fee = AccountRoutes.num(q.get("refundFee")), max = AccountRoutes.num(a.getString("userRefundFee"));
		if (q.get("reason").trim().isEmpty()) {
			return Store.fail("请选择退款原因");
		}
		if (fee <= 0 || fee > max) {
			return Store.fail("退款金额应在0到" + AccountRoutes.money(max) + "元之间");
		}
		JSONObject r = o.optJSONObject("refund");
		if (r == null || !"7".equals(o.optString("orderStatus"))) {
			String id = st.nextId();
			r = new JSONObject().put("refundId", id).put("refundNo", "TK" + id).put("fromStatus", o.getString("orderStatus"))
					.put("certificates", new JSONArray());
			o.put("refund", r);
		}
		List<String> del = AccountRoutes.split(q.get("deleteUrls"));
		JSONArray old = r.getJSONArray("certificates"), certs = new JSONArray();
		for (int i = 0; i < old.length(); i++) {
			if (!del.contains(old.getString(i))) {
				certs.put(old.getString(i));
			}
		}
		for (String url : q.files("certificats")) {
			certs.put(url);
		}
		double total = AccountRoutes.num(o.optString("totalPrice"));
		r.put("reason", q.get("reason")).put("description", q.get("description")).put("userRefundFee", AccountRoutes.money(fee))
				.put("localRefundFee", AccountRoutes.money(total - fee)).put("userRefundPercent", a.getString("userRefundPercent"))
				.put("localRefundPercent", a.getString("localRefundPercent")).put("applyTime", AccountRoutes.now())
				.put("refundTime", "").put("certificates", certs);
		status(o, 7);
		return Store.ok().put("msg", "退款申请已提交");
	}

	private static JSONObject refundDetail(Req q) throws JSONException {
		JSONObject o = order(q, AccountRoutes.user(q).getString("userId"));
		if (o.optJSONObject("refund") == null) {
			return Store.fail("该订单没有退款");
		}
		return Store.ok().put("data", refundView(q.store(), o, o.getJSONObject("refund")));
	}

	private static JSONObject cancelRefund(Req q) throws JSONException {
		JSONObject u = AccountRoutes.user(q), o = order(q, u.getString("userId"));
		if (!u.getString("userId").equals(o.optString("userId")) || !"7".equals(o.optString("orderStatus"))) {
			return Store.fail("该订单不在退款中");
		}
		JSONObject r = o.getJSONObject("refund");
		status(o, Integer.parseInt(r.getString("fromStatus")));
		o.remove("refund");
		return Store.ok().put("msg", "已取消退款").put("data", view(q.store(), o));
	}

	private static JSONObject localOrder(Req q) throws JSONException {
		JSONObject u = AccountRoutes.user(q), o = order(q, u.getString("userId"));
		if (!u.getString("userId").equals(o.optString("localId")) || !"1".equals(o.optString("orderStatus"))) {
			throw new IllegalArgumentException("该订单不在待受理状态");
		}
		return o;
	}

	private static JSONObject acceptOrder(Req q) throws JSONException {
		JSONObject o = localOrder(q);
		status(o, 3);
		o.put("acceptTime", AccountRoutes.now());
		return Store.ok().put("msg", "已接单");
	}

	/** 当地人拒单：订单款项全额退回游客余额 */
	private static JSONObject refuseOrder(Req q) throws JSONException {
		JSONObject o = localOrder(q);
		if (q.get("refuseReason").trim().isEmpty()) {
			return Store.fail("请填写拒绝原因");
		}
		refundTo(q.store(), o, AccountRoutes.num(o.optString("totalPrice")), 0);
		status(o, 2);
		o.put("refuseTime", AccountRoutes.now()).put("refuseReason", q.get("refuseReason").trim());
		return Store.ok().put("msg", "已拒绝该订单").put("data", view(q.store(), o));
	}

	private static int level(String s) {
		int n = Store.num(s, 0);
		if (n < 1 || n > 5) {
			throw new IllegalArgumentException("请为每一项打分");
		}
		return n;
	}

	/** 游客评价服务（userContent 等）或当地人评价游客（localContent、touristLevel）；两方都评过时订单完成 */
	private static JSONObject submitEvaluation(Req q) throws JSONException {
		Store st = q.store();
		String uid = AccountRoutes.user(q).getString("userId");
		JSONObject o = order(q, uid);
		boolean byUser = uid.equals(o.optString("userId"));
		String side = byUser ? "userOrderStatus" : "localOrderStatus";
		if (!"4".equals(o.optString(side))) {
			return Store.fail("该订单现在不能评价");
		}
		JSONObject e = o.optJSONObject("evaluation");
		if (e == null) {
			st.list("evaluations").put(e = new JSONObject().put("evaluationId", st.nextId()).put("orderId", o.getString("orderId"))
					.put("userId", o.getString("userId")).put("localId", o.getString("localId"))
					.put("serviceId", o.optString("serviceId")).put("serviceType", o.optString("serviceType"))
					.put("isUserEvaluation", "0").put("isLocalEvaluation", "0").put("userImages", new JSONArray()).put("localImages", new JSONArray()));
			o.put("evaluation", e);
		}
		if (byUser) {
			int a = level(q.get("serviceContentLevel")), b = level(q.get("serviceAttitudeLevel")), c = level(q.get("travelMoodLevel"));
			e.put("serviceContentLevel", String.valueOf(a)).put("serviceAttitudeLevel", String.valueOf(b))
					.put("travelMoodLevel", String.valueOf(c)).put("userOrderLevel", String.valueOf(Math.round((a + b + c) / 3f)))
					.put("userContent", q.get("userContent")).put("userImages", AccountRoutes.strings(q.files("userImages")))
					.put("userEvaluationTime", AccountRoutes.now()).put("isUserEvaluation", "1");
		} else {
			e.put("touristLevel", String.valueOf(level(q.get("touristLevel")))).put("localContent", q.get("localContent"))
					.put("localImages", AccountRoutes.strings(q.files("localImages"))).put("localEvaluationTime", AccountRoutes.now())
					.put("isLocalEvaluation", "1");
		}
		o.put(side, "5").put(side + "Desc", "已完成");
		if ("5".equals(o.optString("userOrderStatus")) && "5".equals(o.optString("localOrderStatus"))) {
			o.put("orderStatus", "5").put("orderStatusDesc", STATUS[5]);
		}
		return Store.ok().put("msg", "评价成功");
	}

	private static JSONObject evaluationDetail(Req q) throws JSONException {
		Store st = q.store();
		JSONObject o = order(q, AccountRoutes.user(q).getString("userId")), e = o.optJSONObject("evaluation");
		JSONObject v = e == null ? new JSONObject().put("orderId", o.getString("orderId")).put("isUserEvaluation", "0")
				.put("isLocalEvaluation", "0") : new JSONObject(e.toString());
		return Store.ok().put("data", v.put("userInfo", AccountRoutes.userInfo(st.user(o.getString("userId"))))
				.put("localInfo", AccountRoutes.localInfo(st.user(o.getString("localId")))));
	}

	private static JSONObject complain(Req q) throws JSONException {
		Store st = q.store();
		String uid = AccountRoutes.user(q).getString("userId");
		JSONObject o = order(q, uid);
		if (q.get("complainContent").trim().isEmpty()) {
			return Store.fail("请选择投诉内容");
		}
		if (q.get("linkTel").trim().isEmpty()) {
			return Store.fail("请填写联系电话");
		}
		st.list("complaints").put(new JSONObject().put("complainId", st.nextId()).put("userId", uid).put("orderId", o.getString("orderId"))
				.put("complainContent", q.get("complainContent")).put("description", q.get("description"))
				.put("linkMan", q.get("linkMan")).put("linkTel", q.get("linkTel")).put("createTime", AccountRoutes.now()));
		return Store.ok().put("msg", "投诉已提交，我们会尽快处理");
	}
}
