// 应用后台的替身（stand-in for the app's backend）：内容类路径——线路模板与线路服务、当地人、专题（特色服务）、
// 旅行动态、关注与收藏、车辆、兴趣标签、当地人的服务项目。回答都由请求与 Store 中的数据算出。
// 也放着 PlaceRoutes 共用的小工具与「把数据变成协议形状」的转换。
package server;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ContentRoutes {

	/** 请求不成立：回答 code "0" 与这条消息 */
	static class Fail extends RuntimeException {
		Fail(String msg) {
			super(msg);
		}
	}

	static void reg(BackendServer s, String path, Route r) {
		s.route(path, q -> {
			try {
				return r.answer(q);
			} catch (Fail f) {
				return Store.fail(f.getMessage());
			}
		});
	}

	static void register(BackendServer s) {
		lines(s);
		cars(s);
		locals(s);
		specials(s);
		dynamics(s);
		hobbies(s);
		services(s);
	}

	// ------------------------------------------------------------------ 线路

	private static void lines(BackendServer s) {
		reg(s, "app/line/getLineTemplateList", q -> {
			String areaId = q.get("areaId");
			List<JSONObject> l = filter(rows(q.store(), "lines"), x -> areaId.isEmpty() || areaId.equals(x.optString("areaId")));
			return data(page("lineTemplateList", l, q, x -> selection(q.store(), x, q.get("userId"))));
		});
		reg(s, "app/line/searchLineTemplateList", q -> {
			List<JSONObject> l = filter(rows(q.store(), "lines"), x -> matches(q.get("keyword"),
					x.optString("name"), x.optString("serviceSpecial"), x.optString("topicTags"), x.optString("lineTag"), areaName(q.store(), x.optString("areaId"))));
			return data(page("lineTemplateList", l, q, x -> selection(q.store(), x, q.get("userId"))));
		});
		reg(s, "app/line/getLineTemplateDetail", q -> data(selection(q.store(), line(q.store(), q.get("lineId")), q.get("userId"))));
		reg(s, "app/line/getLocalIndexLineServiceList", q -> {
			String local = q.get("localUserId");
			List<JSONObject> l = filter(rows(q.store(), "lineServices"), x -> passed(x) && (local.isEmpty() || local.equals(x.optString("localUserId"))));
			return data(page("lineList", l, q, x -> localSelection(q.store(), x, q.get("userId"))));
		});
		reg(s, "app/line/getLineServiceDetail", q -> data(localSelection(q.store(), lineService(q.store(), q.get("serviceId")), q.get("userId"))));
		reg(s, "app/focus/getUserCollectLineServiceList", q -> {
			JSONObject u = login(q);
			List<JSONObject> l = collected(q.store(), u, "lineService", "lineServices", "serviceId");
			return data(page("lineServiceList", l, q, x -> collectSelection(q.store(), x)));
		});
		reg(s, "app/focus/getUserCollectLineTemplateList", q -> {
			JSONObject u = login(q);
			List<JSONObject> l = collected(q.store(), u, "lineTemplate", "lines", "id");
			return data(page("lineTemplateList", l, q, x -> selection(q.store(), x, u.optString("userId"))));
		});
		reg(s, "app/line/getUnapplyLineTemplateList", q -> {
			JSONObject u = local(q, "userId");
			String areaId = q.get("areaId");
			List<JSONObject> l = filter(rows(q.store(), "lines"), x -> (areaId.isEmpty() || areaId.equals(x.optString("areaId")))
					&& myLineService(q.store(), u, x.optString("id")) == null);
			return data(page("lineTemplateList", l, q, x -> selection(q.store(), x, u.optString("userId"))));
		});
		reg(s, "app/line/getLocalLineServiceList", q -> {
			JSONObject u = local(q, "userId");
			List<JSONObject> l = filter(rows(q.store(), "lineServices"), x -> x.optString("localUserId").equals(u.optString("userId")));
			return data(page("serviceList", l, q, x -> {
				JSONObject line = q.store().find("lines", "id", x.optString("lineId"));
				return o("userId", x.optString("localUserId"), "serviceId", x.optString("serviceId"), "lineId", x.optString("lineId"),
						"serviceContent", line == null ? "" : line.optString("name"), "price", x.optString("price"),
						"unit", unit(x.optString("chargeLogo")), "createTime", x.optString("createTime"),
						"checkStatus", x.optString("checkStatus"), "checkStatusDesc", checkDesc(x.optString("checkStatus")),
						"checkOpinion", x.optString("checkOpinion"));
			}));
		});
		reg(s, "app/line/deleteLineService", q -> {
			JSONObject u = local(q, "userId");
			JSONObject ls = myLineService(q.store(), u, q.get("lineId"));
			if (ls == null) {
				throw new Fail("该线路服务不存在");
			}
			remove(q.store(), "lineServices", ls);
			return Store.ok();
		});
		reg(s, "app/line/getApplyLineServicePage", q -> {
			JSONObject u = local(q, "userId");
			JSONObject line = line(q.store(), q.get("lineId"));
			JSONObject ls = q.get("serviceId").isEmpty() ? myLineService(q.store(), u, line.optString("id"))
					: q.store().find("lineServices", "serviceId", q.get("serviceId"));
			JSONObject service = new JSONObject();
			if (ls != null && ls.optString("localUserId").equals(u.optString("userId"))) {
				service = o("lineId", ls.optString("lineId"), "carId", ls.optString("carId"), "recievePerson", ls.optString("recievePerson"),
						"price", ls.optString("price"), "customDate", ls.optString("customDate"), "serviceDateType", ls.optString("serviceDateType"),
						"serviceDateTypeDesc", dateTypeDesc(ls.optString("serviceDateType")), "localNotice", ls.optString("localNotice"),
						"chargeLogo", ls.optString("chargeLogo"), "serviceId", ls.optString("serviceId"));
			}
			List<JSONObject> cars = filter(rows(q.store(), "cars"), c -> c.optString("userId").equals(u.optString("userId")));
			return data(o("lineTemplate", selection(q.store(), line, u.optString("userId")),
					"carList", arr(cars.stream().map(c -> car(q.store(), c))), "service", service));
		});
		reg(s, "app/line/applyLineService", q -> {
			Store st = q.store();
			JSONObject u = local(q, "userId");
			JSONObject line = line(st, q.get("lineId"));
			number(q.get("price"), "请填写正确的价格");
			if (Store.num(q.get("recievePerson"), 0) <= 0) {
				throw new Fail("请填写可接待人数");
			}
			String type = q.get("serviceDateType");
			if (!type.matches("[1-5]") || ("5".equals(type) && q.get("customDate").isEmpty())) {
				throw new Fail("请选择服务时间");
			}
			if ("1".equals(line.optString("isNeedCar")) && mine(st, "cars", "id", q.get("carId"), u) == null) {
				throw new Fail("请选择服务车辆");
			}
			JSONObject ls = q.get("serviceId").isEmpty() ? myLineService(st, u, line.optString("id")) : mine(st, "lineServices", "serviceId", q.get("serviceId"), u);
			if (ls == null) {
				ls = o("serviceId", st.nextId(), "lineId", line.optString("id"), "localUserId", u.optString("userId"), "createTime", now());
				st.list("lineServices").put(ls);
			}
			put(ls, "carId", q.get("carId"), "recievePerson", q.get("recievePerson"), "price", q.get("price"),
					"chargeLogo", q.get("chargeLogo").isEmpty() ? "p" : q.get("chargeLogo"), "serviceDateType", type,
					"customDate", "5".equals(type) ? q.get("customDate") : "", "localNotice", q.get("localNotice"),
					"checkStatus", "1", "checkOpinion", "", "modifyTime", now());
			return put(Store.ok(), "serviceId", ls.optString("serviceId"));
		});
		reg(s, "app/line/getChoiceLocalList", q -> {
			Store st = q.store();
			JSONObject line = line(st, q.get("lineId"));
			int persons = persons(q.get("serviceTarget"));
			String date = q.get("bookDate");
			List<JSONObject> l = filter(rows(st, "lineServices"), x -> passed(x) && x.optString("lineId").equals(line.optString("id"))
					&& (date.isEmpty() || bookDates(x).contains(date)) && Store.num(x.optString("recievePerson"), 0) >= persons);
			return data(page("localList", l, q, x -> chooseLocal(st, x, line, persons, q.get("userId"))));
		});
		reg(s, "app/line/getBookDates", q -> {
			JSONObject ls = lineService(q.store(), q.get("serviceId"));
			return data(String.join(",", bookDates(ls)));
		});
	}

	static JSONObject line(Store st, String id) {
		return need(st.find("lines", "id", id), "线路不存在");
	}

	static JSONObject lineService(Store st, String id) {
		return need(st.find("lineServices", "serviceId", id), "线路服务不存在");
	}

	private static JSONObject myLineService(Store st, JSONObject u, String lineId) {
		return first(rows(st, "lineServices"), x -> x.optString("lineId").equals(lineId) && x.optString("localUserId").equals(u.optString("userId")));
	}

	/** 线路模板，SELECTION 的形状 */
	static JSONObject selection(Store st, JSONObject line, String viewer) {
		JSONObject r = copy(line);
		JSONArray stations = new JSONArray();
		JSONArray src = line.optJSONArray("stationList");
		for (int i = 0; src != null && i < src.length(); i++) {
			stations.put(put(copy(src.optJSONObject(i)), "lineId", line.optString("id")));
		}
		Set<String> locals = new LinkedHashSet<>();
		for (JSONObject ls : rows(st, "lineServices")) {
			if (passed(ls) && ls.optString("lineId").equals(line.optString("id"))) {
				locals.add(ls.optString("localUserId"));
			}
		}
		JSONArray localList = new JSONArray();
		for (String id : locals) {
			JSONObject u = st.user(id);
			if (u != null) {
				localList.put(localDetail(st, u, viewer, "", ""));
			}
		}
		return put(r, "areaCity", areaName(st, line.optString("areaId")), "otherPrice", line.optString("otherPrice", "0"),
				"isCollect", flag(isCollected(st, viewer, "lineTemplate", line.optString("id"))),
				"stationList", stations, "localList", localList);
	}

	/** 当地人的线路服务，LOCALSELECTION 的形状 */
	static JSONObject localSelection(Store st, JSONObject ls, String viewer) {
		JSONObject line = st.find("lines", "id", ls.optString("lineId"));
		JSONObject r = line == null ? new JSONObject() : selection(st, line, viewer);
		r.remove("id");
		r.remove("localList");
		JSONObject u = st.user(ls.optString("localUserId"));
		JSONObject car = st.find("cars", "id", ls.optString("carId"));
		List<JSONObject> evs = evaluations(st, "serviceId", ls.optString("serviceId"));
		put(r, "serviceId", ls.optString("serviceId"), "lineId", ls.optString("lineId"), "carId", ls.optString("carId"),
				"localUserId", ls.optString("localUserId"), "nickName", nick(u), "userTags", String.join(",", tagNames(u)), "icon", str(u, "icon"),
				"serviceCity", str(u, "serviceCity"), "serviceCityDesc", areaName(st, str(u, "serviceCity")),
				"price", ls.optString("price"), "recievePerson", ls.optString("recievePerson"), "unit", unit(ls.optString("chargeLogo")),
				"chargeLogo", ls.optString("chargeLogo"), "evaluationTotalCount", "" + evs.size(),
				"userOrderLevel", level(evs), "evaluationLevel", level(evs), "localNotice", ls.optString("localNotice"),
				"serviceDateType", ls.optString("serviceDateType"), "userName", str(st.user(viewer), "realName"), "userMobile", str(st.user(viewer), "account", "mobile"),
				"isCollect", flag(isCollected(st, viewer, "lineService", ls.optString("serviceId"))),
				"evaluationList", arr(evs.stream().map(e -> estimate(st, e))));
		if (car != null) {
			JSONObject c = car(st, car);
			put(r, "carOwner", c.optString("carOwner"), "carModel", c.optString("carModel"), "carLevel", c.optString("carLevel"),
					"carLoad", c.optString("carLoad"), "luggageSpace", c.optString("luggageSpace"), "carPhotos", c.optString("carPhotos"));
		}
		return r;
	}

	private static JSONObject collectSelection(Store st, JSONObject ls) {
		JSONObject line = st.find("lines", "id", ls.optString("lineId"));
		JSONObject u = st.user(ls.optString("localUserId"));
		return o("serviceId", ls.optString("serviceId"), "serviceContent", line == null ? "" : line.optString("name"),
				"price", ls.optString("price"), "unit", unit(ls.optString("chargeLogo")), "cover", line == null ? "" : line.optString("indexCover"),
				"serviceImages", line == null ? "" : line.optString("covers"), "serviceCity", areaName(st, str(u, "serviceCity")),
				"nickName", nick(u), "grade", grade(st, u), "icon", str(u, "icon"));
	}

	private static JSONObject chooseLocal(Store st, JSONObject ls, JSONObject line, int persons, String viewer) {
		JSONObject u = st.user(ls.optString("localUserId"));
		JSONObject sel = localSelection(st, ls, viewer);
		double price = Double.parseDouble(number(ls.optString("price"), "价格有误"));
		double total = "p".equals(ls.optString("chargeLogo")) ? price * Math.max(persons, 1) : price;
		return put(sel, "userId", ls.optString("localUserId"), "covers", line.optString("covers"), "grade", grade(st, u),
				"age", age(u), "sex", str(u, "sex"), "localDescription", str(u, "description"), "occupation", str(u, "occupation"),
				"hometown", str(u, "hometown"), "language", str(u, "language"), "star", star(u),
				"totalPrice", money(total), "isNeedCar", line.optString("isNeedCar"), "isOptional", "1", "refuseReason", "");
	}

	/** 线路服务可预订的日期（明天起 60 天）：1 每天，2 法定工作日与 4 周一至周五（都按周一至周五算），3 节假日（周末），5 自定义 */
	static List<String> bookDates(JSONObject ls) {
		String type = ls.optString("serviceDateType");
		LocalDate today = LocalDate.now();
		List<String> r = new ArrayList<>();
		if ("5".equals(type)) {
			for (String d : split(ls.optString("customDate"))) {
				if (d.compareTo(today.toString()) > 0) {
					r.add(d);
				}
			}
			return r;
		}
		for (int i = 1; i <= 60; i++) {
			LocalDate d = today.plusDays(i);
			boolean weekend = d.getDayOfWeek().getValue() >= 6;
			if ("1".equals(type) || ("3".equals(type) ? weekend : !weekend)) {
				r.add(d.toString());
			}
		}
		return r;
	}

	private static String dateTypeDesc(String t) {
		switch (t) {
		case "1": return "每天";
		case "2": return "法定工作日";
		case "3": return "法定节假日";
		case "4": return "周一至周五";
		case "5": return "自定义";
		default: return "";
		}
	}

	/** "成人2 儿童1" 之类的出行人数合计 */
	static int persons(String target) {
		int n = 0;
		for (String d : target.split("\\D+")) {
			n += Store.num(d, 0);
		}
		return n;
	}

	// ------------------------------------------------------------------ 车辆

	private static void cars(BackendServer s) {
		reg(s, "app/car/getCarLevelList", q -> data(arr(rows(q.store(), "carLevels"))));
		reg(s, "app/car/getLocalCarList", q -> {
			JSONObject u = local(q, "userId");
			List<JSONObject> l = filter(rows(q.store(), "cars"), c -> c.optString("userId").equals(u.optString("userId")));
			return data(arr(pg(l, q).stream().map(c -> car(q.store(), c))));
		});
		reg(s, "app/car/deleteCar", q -> {
			JSONObject u = local(q, "userId");
			JSONObject c = need(mine(q.store(), "cars", "id", q.get("carId"), u), "车辆不存在");
			remove(q.store(), "cars", c);
			return Store.ok();
		});
		reg(s, "app/car/uploadLicense", q -> {
			JSONObject u = local(q, "userId");
			JSONObject c = q.get("carId").isEmpty() ? null : need(mine(q.store(), "cars", "id", q.get("carId"), u), "车辆不存在");
			JSONArray r = new JSONArray();
			for (String name : new String[] { "carLicenseFront", "carLicenseBack" }) {
				List<String> f = q.files(name);
				String path = !f.isEmpty() ? f.get(0) : c != null ? c.optString(name) : "";
				if (path.isEmpty()) {
					throw new Fail("请上传行驶证正反面照片");
				}
				r.put(o("name", name, "path", path));
			}
			return data(r);
		});
		reg(s, "app/car/addCar", q -> {
			Store st = q.store();
			JSONObject u = local(q, "userId");
			JSONObject c = q.get("carId").isEmpty() ? null : need(mine(st, "cars", "id", q.get("carId"), u), "车辆不存在");
			for (String[] f : new String[][] { { "plateNumber", "车牌号" }, { "carOwner", "车辆所有人" }, { "carModel", "车型" },
					{ "carLevel", "车辆等级" }, { "carLicenseFront", "行驶证" }, { "carLicenseBack", "行驶证" } }) {
				if (q.get(f[0]).isEmpty()) {
					throw new Fail("请填写" + f[1]);
				}
			}
			List<String> photos = new ArrayList<>(c == null ? new ArrayList<>() : split(c.optString("carPhotos")));
			photos.removeAll(split(q.get("deleteUrls")));
			photos.addAll(q.files("carPhotos"));
			String check = !q.files("carCheckPhoto").isEmpty() ? q.files("carCheckPhoto").get(0) : c == null ? "" : c.optString("carCheckPhoto");
			if (photos.isEmpty() || check.isEmpty()) {
				throw new Fail("请上传车辆照片与年检照片");
			}
			if (c == null) {
				c = o("id", st.nextId(), "userId", u.optString("userId"), "createTime", now());
				st.list("cars").put(c);
			}
			put(c, "plateNumber", q.get("plateNumber"), "carOwner", q.get("carOwner"), "carModel", q.get("carModel"),
					"carLevel", q.get("carLevel"), "carLoad", q.get("carLoad"), "luggageSpace", q.get("luggageSpace"),
					"carPhotos", String.join(",", photos), "carCheckPhoto", check, "carLicenseFront", q.get("carLicenseFront"),
					"carLicenseBack", q.get("carLicenseBack"), "checkStatus", "1", "checkOpinion", "");
			return put(Store.ok(), "carId", c.optString("id"));
		});
	}

	/** 车辆，CARDETAIL 的形状；等级写出名称 */
	static JSONObject car(Store st, JSONObject c) {
		JSONObject lv = st.find("carLevels", "code", c.optString("carLevel"));
		return put(copy(c), "carLevel", lv == null ? c.optString("carLevel") : lv.optString("desc"),
				"luggageSpaceName", c.optString("luggageSpace"), "checkStatusDesc", checkDesc(c.optString("checkStatus")));
	}

	// ------------------------------------------------------------------ 当地人

	private static void locals(BackendServer s) {
		reg(s, "app/local/v1.2/getLocalList", q -> {
			Store st = q.store();
			String areaId = q.get("areaId"), sex = q.get("sex"), sort = q.get("sort");
			JSONObject viewer = st.user(q.get("userId"));
			List<JSONObject> l = filter(locals(st), u -> (areaId.isEmpty() || areaId.equals(str(u, "serviceCity"))) && (sex.isEmpty() || sex.equals(str(u, "sex"))));
			if ("grade".equals(sort)) {
				l.sort(Comparator.comparing((JSONObject u) -> -Store.num(grade(st, u), 0)).thenComparing(u -> -evaluations(st, "localId", u.optString("userId")).size()));
			} else if ("distance".equals(sort) && !q.get("lat").isEmpty()) {
				l.sort(Comparator.comparing(u -> km(q.get("lat"), q.get("lng"), str(u, "lat"), str(u, "lng"))));
			} else if (viewer != null) {
				// 智能排序：与该用户感兴趣的当地人标签相合的在前
				List<String> likes = hobby(viewer, "1");
				l.sort(Comparator.comparing(u -> -tagNames(u).stream().filter(likes::contains).count()));
			}
			return data(page("localList", l, q, u -> localDetail(st, u, q.get("userId"), q.get("lat"), q.get("lng"))));
		});
		reg(s, "app/local/searchLocalList", q -> {
			List<JSONObject> l = filter(locals(q.store()), u -> matches(q.get("keyword"), nick(u), str(u, "description"),
					String.join(",", tagNames(u)), areaName(q.store(), str(u, "serviceCity"))));
			return data(page("localList", l, q, u -> localDetail(q.store(), u, q.get("userId"), "", "")));
		});
		reg(s, "appIndex/getLocalDetail", q -> {
			Store st = q.store();
			JSONObject u = localUser(st, q.get("localId"));
			String id = u.optString("userId");
			List<JSONObject> evs = evaluations(st, "localId", id);
			JSONArray photos = new JSONArray();
			for (String p : photos(u)) {
				photos.put(o("img", p, "url", p));
			}
			return put(Store.ok(), "clickStatus", flag(isCollected(st, q.get("userId"), "local", id)),
					"serviceList", arr(services(st, id).stream().map(x -> serviceItem(st, x))),
					"photoList", photos,
					"specialList", arr(filter(rows(st, "specials"), x -> visible(x) && id.equals(x.optString("userId"))).stream().map(x -> tese(st, x, q.get("userId")))),
					"lineServiceList", arr(filter(rows(st, "lineServices"), x -> passed(x) && id.equals(x.optString("localUserId"))).stream().map(x -> localSelection(st, x, q.get("userId")))),
					"localDetail", indigeneDetail(st, u),
					"evaluationList", arr(evs.stream().map(e -> hotEstimate(st, e, evs.size()))));
		});
		reg(s, "appIndex/getWarmEvaluationList", q -> {
			Store st = q.store();
			String areaId = q.get("areaId");
			List<JSONObject> l = filter(rows(st, "evaluations"), e -> !e.optString("userContent").isEmpty()
					&& (areaId.isEmpty() || areaId.equals(str(st.user(e.optString("localId")), "serviceCity"))));
			return data(page("evaluationList", l, q, e -> estimate(st, e)));
		});
		reg(s, "appIndex/getSlideLocalEvaluation", q -> {
			Store st = q.store();
			List<JSONObject> l = filter(evaluations(st, "localId", localUser(st, q.get("localId")).optString("userId")), e -> !e.optString("userContent").isEmpty());
			return put(Store.ok(), "totalResult", "" + l.size(), "evaluationList", arr(pg(l, q).stream().map(e -> {
				JSONObject u = st.user(e.optString("userId"));
				return o("icon", str(u, "icon"), "nickname", nick(u), "level", e.optString("userOrderLevel"),
						"evaluationTime", e.optString("userEvaluationTime"), "userContent", e.optString("userContent"),
						"localContent", e.optString("localContent"), "localEvaluationTime", e.optString("localEvaluationTime"),
						"userImages", arr(list(e.opt("userImages"))));
			})));
		});
		reg(s, "appIndex/getUserIndex", q -> {
			Store st = q.store();
			String target = q.get("localId").isEmpty() ? q.get("userId") : q.get("localId");
			JSONObject u = need(st.user(target), "用户不存在");
			List<JSONObject> l = userDynamics(st, target);
			JSONObject info = userInfo(st, u, q.get("userId"));
			return put(Store.ok(), "data", o("userInfo", info, "dynamicList", arr(pg(l, q).stream().map(d -> dynamic(st, d, q.get("userId")))), "totalCount", "" + l.size()),
					"userInfo", merge(indigeneDetail(st, u), info), "totalResult", "" + l.size(),
					"travelDynamicList", arr(pg(l, q).stream().map(d -> dynamic(st, d, q.get("userId")))));
		});
		reg(s, "appIndex/getTravelDynamicPage", q -> {
			Store st = q.store();
			String target = q.get("localId").isEmpty() ? q.get("userId") : q.get("localId");
			List<JSONObject> l = userDynamics(st, need(st.user(target), "用户不存在").optString("userId"));
			return put(Store.ok(), "totalResult", "" + l.size(), "travelDynamicList", arr(pg(l, q).stream().map(d -> dynamic(st, d, q.get("userId")))));
		});
		reg(s, "appIndex/getUserIndexPage", q -> {
			Store st = q.store();
			boolean asLocal = !q.get("localId").isEmpty();
			JSONObject u = need(st.user(asLocal ? q.get("localId") : q.get("userId")), "请先登录");
			JSONObject r = put(Store.ok(), asLocal ? "local" : "user", userPage(st, u, asLocal));
			if (asLocal) {
				List<String> g = list(u.opt("guideCard")), d = list(u.opt("drivingCard")), other = list(u.opt("otherCard"));
				put(r, "typeCount", "" + ((g.isEmpty() ? 0 : 1) + (d.isEmpty() ? 0 : 1) + (other.isEmpty() ? 0 : 1)),
						"guideCardList", arr(g), "drivingCardList", arr(d), "otherCardList", arr(other));
			}
			return r;
		});
		reg(s, "appIndex/focus", q -> {
			Store st = q.store();
			JSONObject u = login(q);
			boolean on = "1".equals(q.get("click"));
			if ("0".equals(q.get("clickType"))) {
				String id = localUser(st, q.get("localId")).optString("userId");
				setCollect(st, u, "local", id, on);
			} else {
				String t = need(st.user(q.get("targetUserId")), "用户不存在").optString("userId");
				if (t.equals(u.optString("userId"))) {
					throw new Fail("不能关注自己");
				}
				JSONObject f = first(rows(st, "follows"), x -> x.optString("userId").equals(u.optString("userId")) && x.optString("targetUserId").equals(t));
				if (on && f == null) {
					st.list("follows").put(o("userId", u.optString("userId"), "targetUserId", t, "createTime", now()));
				} else if (!on && f != null) {
					remove(st, "follows", f);
				}
			}
			return put(Store.ok(), "clickStatus", flag(on));
		});
		reg(s, "appIndex/getUserCollectionPage", q -> {
			JSONObject u = login(q);
			List<JSONObject> l = collected(q.store(), u, "local", "users", "userId");
			return put(Store.ok(), "totalResult", "" + l.size(), "collectionList", arr(pg(l, q).stream().map(x -> homeMeili(q.store(), x))));
		});
	}

	static List<JSONObject> locals(Store st) {
		return filter(rows(st, "users"), u -> "L".equals(u.optString("userType")));
	}

	static JSONObject localUser(Store st, String id) {
		JSONObject u = st.user(id);
		if (u == null || !"L".equals(u.optString("userType"))) {
			throw new Fail("当地人不存在");
		}
		return u;
	}

	/** 当地人，LOCALDETAIL 的形状 */
	static JSONObject localDetail(Store st, JSONObject u, String viewer, String lat, String lng) {
		String id = u.optString("userId");
		List<String> photos = photos(u);
		double d = km(lat, lng, str(u, "lat"), str(u, "lng"));
		return o("userId", id, "nickName", nick(u), "sex", str(u, "sex"), "sexDesc", "F".equals(str(u, "sex")) ? "女" : "男",
				"birthday", str(u, "birthday"), "age", age(u), "icon", str(u, "icon"), "serviceCity", str(u, "serviceCity"),
				"serviceCityDesc", areaName(st, str(u, "serviceCity")), "grade", grade(st, u), "description", str(u, "description"),
				"photoCount", "" + photos.size(), "isCollected", flag(isCollected(st, viewer, "local", id)),
				"distance", d == Double.MAX_VALUE ? "" : String.format("%.0f", d * 1000), "lat", str(u, "lat"), "lng", str(u, "lng"),
				"userTags", arr(tagNames(u)), "photoList", arr(photos),
				"serviceList", arr(services(st, id).stream().map(x -> serviceItem(st, x))));
	}

	/** 首页与收藏里的当地人，HOMEMEILI 的形状 */
	static JSONObject homeMeili(Store st, JSONObject u) {
		List<String> photos = photos(u);
		return o("localId", u.optString("userId"), "icon", str(u, "icon"), "serviceCity", str(u, "serviceCity"),
				"serviceCityDesc", areaName(st, str(u, "serviceCity")), "nickname", nick(u), "feature", str(u, "feature"),
				"localDescription", str(u, "description"), "specialTag", str(u, "specialTag"), "grade", grade(st, u), "age", age(u),
				"description", str(u, "description"), "images", String.join(",", photos), "sex", str(u, "sex"), "tags", arr(tagNames(u)));
	}

	/** 当地人详情头部，INDIGENEDETAIL 的形状 */
	static JSONObject indigeneDetail(Store st, JSONObject u) {
		String id = u.optString("userId");
		return o("localId", id, "userId", id, "nickname", nick(u), "nickName", nick(u), "icon", str(u, "icon"), "sex", str(u, "sex"),
				"birthday", str(u, "birthday"), "age", age(u), "description", str(u, "description"), "hometown", str(u, "hometown"),
				"serviceCity", str(u, "serviceCity"), "serviceCityDesc", areaName(st, str(u, "serviceCity")), "grade", grade(st, u),
				"tags", tagObjects(st, u), "evaluationCount", "" + evaluations(st, "localId", id).size(),
				"specialCount", "" + filter(rows(st, "specials"), x -> visible(x) && id.equals(x.optString("userId"))).size(),
				"lineServiceCount", "" + filter(rows(st, "lineServices"), x -> passed(x) && id.equals(x.optString("localUserId"))).size(),
				"background", str(u, "background"));
	}

	/** 个人主页的用户信息，USERINFO 的形状 */
	static JSONObject userInfo(Store st, JSONObject u, String viewer) {
		String id = u.optString("userId");
		List<String> photos = photos(u);
		return o("userId", id, "nickName", nick(u), "icon", str(u, "icon"), "userType", str(u, "userType"), "sex", str(u, "sex"),
				"age", age(u), "birthday", str(u, "birthday"), "background", str(u, "background"), "userNo", str(u, "userNo"),
				"images", String.join(",", photos), "imageCount", "" + photos.size(),
				"focusCount", "" + filter(rows(st, "follows"), f -> id.equals(f.optString("targetUserId"))).size(),
				"isFocus", flag(follows(st, viewer, id)), "occupation", str(u, "occupation"), "hometown", str(u, "hometown"),
				"language", str(u, "language"), "star", star(u), "dynamicCount", "" + userDynamics(st, id).size());
	}

	/** 订单等处的当地人简况，LOCALINFO 的形状 */
	static JSONObject localInfo(JSONObject u) {
		return o("userId", str(u, "userId"), "nickName", nick(u), "icon", str(u, "icon"), "userType", str(u, "userType"),
				"sex", str(u, "sex"), "age", age(u), "birthday", str(u, "birthday"));
	}

	/** 我的页面，USER 的形状：资料、标签与订单计数 */
	private static JSONObject userPage(Store st, JSONObject u, boolean asLocal) {
		String id = u.optString("userId");
		JSONObject r = copy(u);
		r.remove("password");
		JSONArray system = new JSONArray();
		for (JSONObject t : rows(st, "tags")) {
			if ("1".equals(t.optString("type"))) {
				system.put(o("userTagId", t.optString("id"), "userTagName", t.optString("name")));
			}
		}
		JSONArray tags = tagObjects(st, o("tags", u.opt("tags")));
		// 订单计数（orderStatus 见 OrderRoutes：0 待支付 1 待接单 3 进行中 7 退款中；待评价看自己这一方的状态）
		int[] n = new int[5];
		for (JSONObject ord : rows(st, "orders")) {
			if (id.equals(ord.optString(asLocal ? "localId" : "userId"))) {
				String status = ord.optString("orderStatus");
				int k = "0".equals(status) ? 0 : "1".equals(status) ? 1 : "3".equals(status) ? 2 : "7".equals(status) ? 4
						: "4".equals(ord.optString(asLocal ? "localOrderStatus" : "userOrderStatus")) ? 3 : -1;
				if (k >= 0) {
					n[k]++;
				}
			}
		}
		return put(r, "nickname", nick(u), "number", str(u, "account", "mobile"), "photoCount", "" + photos(u).size(),
				"serviceCityDesc", areaName(st, str(u, "serviceCity")), "systemTags", system, "tags", tags,
				"waitPaymentCount", "" + n[0], "waitAcceptionCount", "" + n[1], "underwayCount", "" + n[2],
				"waitEvaluationCount", "" + n[3], "refundCount", "" + n[4]);
	}

	// ------------------------------------------------------------------ 评价

	static List<JSONObject> evaluations(Store st, String field, String value) {
		return filter(rows(st, "evaluations"), e -> value.equals(e.optString(field)));
	}

	/** 评价，ESTIMATE 的形状 */
	static JSONObject estimate(Store st, JSONObject e) {
		JSONObject user = st.user(e.optString("userId")), local = st.user(e.optString("localId"));
		return put(copy(e), "isUserEvaluation", flag(!e.optString("userEvaluationTime").isEmpty()),
				"isLocalEvaluation", flag(!e.optString("localEvaluationTime").isEmpty()),
				"userInfo", user == null ? new JSONObject() : userInfo(st, user, ""),
				"localInfo", local == null ? new JSONObject() : localInfo(local));
	}

	private static JSONObject hotEstimate(Store st, JSONObject e, int total) {
		JSONObject user = st.user(e.optString("userId")), local = st.user(e.optString("localId"));
		return o("icon", str(user, "icon"), "nickname", nick(user), "userContent", e.optString("userContent"), "userIcon", str(user, "icon"),
				"userNickname", nick(user), "userEvaluationTime", e.optString("userEvaluationTime"), "localNickname", nick(local),
				"localIcon", str(local, "icon"), "localContent", e.optString("localContent"), "localDescription", str(local, "description"),
				"localId", e.optString("localId"), "touristLevel", e.optString("userOrderLevel"), "totalResult", "" + total,
				"userImages", arr(list(e.opt("userImages"))));
	}

	/** 评分的平均（取整），没有评价时为 "0" */
	static String level(List<JSONObject> evs) {
		double sum = 0;
		int n = 0;
		for (JSONObject e : evs) {
			int v = Store.num(e.optString("userOrderLevel"), 0);
			if (v > 0) {
				sum += v;
				n++;
			}
		}
		return n == 0 ? "0" : "" + Math.round(sum / n);
	}

	/** 当地人的等级：有评价时按评价平均，否则用资料里的等级 */
	static String grade(Store st, JSONObject u) {
		if (u == null) {
			return "0";
		}
		String l = level(evaluations(st, "localId", u.optString("userId")));
		return "0".equals(l) ? u.optString("grade", "0") : l;
	}

	// ------------------------------------------------------------------ 专题（特色服务）

	private static void specials(BackendServer s) {
		reg(s, "app/special/getIndexSpecialServicePageList", q -> {
			Store st = q.store();
			String city = q.get("cityId"), tag = q.get("tagId"), sort = q.get("sort");
			List<JSONObject> l = filter(rows(st, "specials"), x -> visible(x) && (city.isEmpty() || city.equals(x.optString("serviceCity")))
					&& (tag.isEmpty() || split(x.optString("topicTags")).contains(tag)));
			if (sort.contains("price")) {
				l.sort(Comparator.comparing(x -> Double.parseDouble(number(x.optString("price"), "价格有误"))));
			} else if (!sort.isEmpty()) {
				l.sort(Comparator.comparing(x -> -evaluations(st, "serviceId", x.optString("serviceId")).size()));
			}
			return data(page("specialList", l, q, x -> tese(st, x, q.get("userId"))));
		});
		reg(s, "app/special/getLocalSpecialServicePageList", q -> {
			String local = localUser(q.store(), q.get("localUserId")).optString("userId");
			List<JSONObject> l = filter(rows(q.store(), "specials"), x -> visible(x) && local.equals(x.optString("userId")));
			return data(page("specialList", l, q, x -> tese(q.store(), x, q.get("userId"))));
		});
		reg(s, "app/special/getLocalIndexSpecialServicePageList", q -> {
			String local = localUser(q.store(), q.get("localUserId")).optString("userId");
			List<JSONObject> l = filter(rows(q.store(), "specials"), x -> !"1".equals(x.optString("isDel")) && local.equals(x.optString("userId")));
			return data(page("specialList", l, q, x -> tese(q.store(), x, local)));
		});
		reg(s, "app/special/searchSpecialList", q -> {
			List<JSONObject> l = filter(rows(q.store(), "specials"), x -> visible(x) && matches(q.get("keyword"), x.optString("serviceContent"),
					x.optString("serviceDescription"), x.optString("serviceSpecial"), areaName(q.store(), x.optString("serviceCity"))));
			return data(page("specialList", l, q, x -> tese(q.store(), x, q.get("userId"))));
		});
		reg(s, "app/special/getSpecialServiceDetail", q -> {
			JSONObject x = special(q.store(), q.get("serviceId"));
			String viewer = q.get("currentUserId");
			if (!visible(x) && !viewer.equals(x.optString("userId")) || "1".equals(x.optString("isDel"))) {
				throw new Fail("该服务已下架");
			}
			return data(tese(q.store(), x, viewer));
		});
		reg(s, "app/special/getSpecialServiceEvaluationPageList", q -> {
			List<JSONObject> l = evaluations(q.store(), "serviceId", special(q.store(), q.get("serviceId")).optString("serviceId"));
			return data(page("evaluationList", l, q, e -> estimate(q.store(), e)));
		});
		reg(s, "app/special/getTopicTags", q -> data(arr(rows(q.store(), "topicTags"))));
		reg(s, "app/special/getUnSubRules", q -> data(arr(rows(q.store(), "rules"))));
		reg(s, "app/special/delSpecialService", q -> {
			JSONObject u = login(q);
			JSONObject x = need(mine(q.store(), "specials", "serviceId", q.get("serviceId"), u), "服务不存在");
			switch (q.get("sign")) {
			case "delete": put(x, "isDel", "1"); break;
			case "hide": put(x, "isHide", "1"); break;
			case "show": put(x, "isHide", "0"); break;
			default: throw new Fail("操作有误");
			}
			return Store.ok();
		});
		reg(s, "app/special/releaseSpecial", q -> {
			Store st = q.store();
			JSONObject u = local(q, "userId");
			JSONObject x = q.get("serviceId").isEmpty() ? null : need(mine(st, "specials", "serviceId", q.get("serviceId"), u), "服务不存在");
			if (q.get("serviceContent").isEmpty() || q.get("serviceDescription").isEmpty()) {
				throw new Fail("请填写服务名称与介绍");
			}
			number(q.get("price"), "请填写正确的价格");
			if (!q.get("chargeLogo").matches("[pthd]")) {
				throw new Fail("请选择计价方式");
			}
			if (Store.num(q.get("recievePerson"), 0) <= 0) {
				throw new Fail("请填写可接待人数");
			}
			need(st.find("rules", "id", q.get("unSubRuleId")), "请选择退订规则");
			List<JSONObject> place = ancestors(st, q.get("serviceArea"));
			if (place.isEmpty()) {
				throw new Fail("请选择服务区域");
			}
			List<String> images = new ArrayList<>(x == null ? new ArrayList<>() : list(x.opt("serviceImages")));
			images.removeAll(split(q.get("deleteUrls")));
			images.addAll(q.files("imageFiles"));
			if (images.isEmpty()) {
				throw new Fail("请上传服务图片");
			}
			if (x == null) {
				String id = st.nextId();
				x = o("serviceId", id, "userId", u.optString("userId"), "serviceNo", "TS" + id, "isHide", "0", "isDel", "0",
						"recommend", "0", "createTime", now());
				st.list("specials").put(x);
			}
			String[] levels = new String[5];
			for (JSONObject a : place) {
				levels[Store.num(a.optString("level"), 0)] = a.optString("id");
			}
			put(x, "serviceContent", q.get("serviceContent"), "serviceDescription", q.get("serviceDescription"), "chargeLogo", q.get("chargeLogo"),
					"price", q.get("price"), "recievePerson", q.get("recievePerson"), "startTime", q.get("startTime"), "endTime", q.get("endTime"),
					"serviceDuration", q.get("serviceDuration"), "unSubRuleId", q.get("unSubRuleId"), "serviceCity", levels[2],
					"serviceArea", levels[3], "serviceStreet", levels[4], "topicTags", q.get("topicTags"), "timeoutPrice", q.get("timeoutPrice"),
					"serviceSpecial", q.get("serviceSpecial"), "localNotice", q.get("localNotice"), "serviceImages", arr(images),
					"cover", images.get(0), "indexCover", images.get(0), "checkStatus", "1", "checkOpinion", "", "modifyTime", now());
			return put(Store.ok(), "serviceId", x.optString("serviceId"));
		});
		reg(s, "app/focus/getUserCollectSpecials", q -> {
			JSONObject u = login(q);
			List<JSONObject> l = collected(q.store(), u, "special", "specials", "serviceId");
			return data(page("specialList", l, q, x -> tese(q.store(), x, u.optString("userId"))));
		});
		reg(s, "app/focus/focus", q -> {
			Store st = q.store();
			JSONObject u = login(q);
			String type = q.get("targetType"), id = q.get("targetId");
			if ("special".equals(type)) {
				special(st, id);
			} else if ("lineTemplate".equals(type)) {
				line(st, id);
			} else if ("lineService".equals(type)) {
				lineService(st, id);
			} else {
				throw new Fail("收藏对象有误");
			}
			setCollect(st, u, type, id, "1".equals(q.get("sign")));
			return Store.ok();
		});
	}

	static JSONObject special(Store st, String id) {
		return need(st.find("specials", "serviceId", id), "服务不存在");
	}

	/** 对外展示的专题：审核通过、未隐藏、未删除 */
	static boolean visible(JSONObject x) {
		return passed(x) && !"1".equals(x.optString("isHide")) && !"1".equals(x.optString("isDel"));
	}

	/** 专题，TESEDETAIL 的形状 */
	static JSONObject tese(Store st, JSONObject x, String viewer) {
		JSONObject u = st.user(x.optString("userId"));
		JSONObject rule = st.find("rules", "id", x.optString("unSubRuleId"));
		List<JSONObject> evs = evaluations(st, "serviceId", x.optString("serviceId"));
		JSONArray topics = new JSONArray();
		for (String t : split(x.optString("topicTags"))) {
			JSONObject tag = st.find("topicTags", "id", t);
			if (tag != null) {
				topics.put(o("id", t, "name", tag.optString("name")));
			}
		}
		JSONObject r = copy(x);
		return put(r, "icon", str(u, "icon"), "nickName", nick(u), "realName", str(u, "realName"),
				"serviceCityDesc", areaName(st, x.optString("serviceCity")), "serviceAreaDesc", areaName(st, x.optString("serviceArea")),
				"serviceStreetDesc", areaName(st, x.optString("serviceStreet")), "unSubRuleName", rule == null ? "" : rule.optString("name"),
				"unSubRuleContent", rule == null ? "" : rule.optString("content"), "checkStatusDesc", checkDesc(x.optString("checkStatus")),
				"isCollect", flag(isCollected(st, viewer, "special", x.optString("serviceId"))), "serviceType", "2", "serviceTypeDesc", "特色服务",
				"chargeLogoDesc", chargeDesc(x.optString("chargeLogo")), "unit", unit(x.optString("chargeLogo")),
				"evaluationLevel", level(evs), "evaluationCount", "" + evs.size(), "userTags", arr(tagNames(u)), "topicTags", topics,
				"serviceImages", arr(list(x.opt("serviceImages"))), "evaluationList", arr(evs.stream().map(e -> estimate(st, e))));
	}

	// ------------------------------------------------------------------ 旅行动态

	private static void dynamics(BackendServer s) {
		reg(s, "app/dynamic/getRecommendThemeTagList", q -> data(arr(filter(rows(q.store(), "themeTags"), t -> "1".equals(t.optString("recommend")))
				.stream().map(t -> themeTag(q.store(), t)))));
		reg(s, "app/dynamic/getAllThemeTagList", q -> data(arr(rows(q.store(), "themeTags").stream().map(t -> themeTag(q.store(), t)))));
		reg(s, "app/dynamic/getDynamicListByThemeId", q -> {
			need(q.store().find("themeTags", "id", q.get("themeId")), "话题不存在");
			List<JSONObject> l = feed(q.store(), q.get("userId"), d -> split(d.optString("themeTags")).contains(q.get("themeId")));
			return data(page("dynamicList", l, q, d -> dynamic(q.store(), d, q.get("userId"))));
		});
		reg(s, "app/dynamic/getRecommendDynamicList", q -> {
			List<JSONObject> l = feed(q.store(), q.get("userId"), d -> true);
			return data(page("dynamicList", l, q, d -> dynamic(q.store(), d, q.get("userId"))));
		});
		reg(s, "app/dynamic/getFocusDynamicList", q -> {
			String me = login(q).optString("userId");
			List<JSONObject> l = feed(q.store(), me, d -> follows(q.store(), me, d.optString("userId")));
			return data(page("dynamicList", l, q, d -> dynamic(q.store(), d, me)));
		});
		reg(s, "appIndex/getTravelDynamicDetail", q -> {
			Store st = q.store();
			JSONObject d = dynamicRow(st, q.get("travelDynamicId"));
			String viewer = q.get("userId");
			if (Store.num(q.get("currentPage"), 1) <= 1) {
				put(d, "pageView", "" + (Store.num(d.optString("pageView"), 0) + 1));
			}
			List<JSONObject> comments = rowsOf(d, "comments");
			return put(Store.ok(), "travelDynamic", findData(st, d), "clickStatus", flag(follows(st, viewer, d.optString("userId"))),
					"admireStatus", flag(admired(d, viewer)), "commentList", arr(pg(comments, q).stream().map(c -> {
						JSONObject cu = st.user(c.optString("userId"));
						return o("commentContent", c.optString("content"), "commentIcon", str(cu, "icon"), "commentNickname", nick(cu),
								"commentReleaseTime", c.optString("releaseTime"));
					})));
		});
		reg(s, "appIndex/clickAdmire", q -> {
			Store st = q.store();
			JSONObject u = login(q);
			JSONObject d = dynamicRow(st, q.get("travelDynamicId"));
			JSONArray admires = array(d, "admires");
			JSONObject mine = first(rowsOf(d, "admires"), a -> a.optString("userId").equals(u.optString("userId")));
			if ("1".equals(q.get("click")) && mine == null) {
				admires.put(o("userId", u.optString("userId"), "time", now()));
			} else if ("0".equals(q.get("click")) && mine != null) {
				remove(admires, mine);
			}
			return put(Store.ok(), "admireCount", "" + admires.length(), "admireList", admireList(st, d));
		});
		reg(s, "appIndex/comment", q -> {
			JSONObject u = login(q);
			JSONObject d = dynamicRow(q.store(), q.get("travelDynamicId"));
			if (q.get("commentContent").trim().isEmpty()) {
				throw new Fail("请输入评论内容");
			}
			array(d, "comments").put(o("userId", u.optString("userId"), "content", q.get("commentContent"), "releaseTime", now()));
			return put(Store.ok(), "commentStatus", "1");
		});
		reg(s, "appIndex/uninterestDynamic", q -> {
			JSONObject u = login(q);
			JSONObject d = dynamicRow(q.store(), q.get("dynamicId"));
			if (!list(d.opt("uninterested")).contains(u.optString("userId"))) {
				array(d, "uninterested").put(u.optString("userId"));
			}
			return Store.ok();
		});
		reg(s, "appIndex/releaseDynamic", q -> {
			Store st = q.store();
			JSONObject u = login(q);
			JSONObject d = q.get("travelDynamicId").isEmpty() ? null : need(mine(st, "dynamics", "id", q.get("travelDynamicId"), u), "动态不存在");
			List<String> images = new ArrayList<>(d == null ? new ArrayList<>() : list(d.opt("images")));
			images.removeAll(split(q.get("deleteUrls")));
			images.addAll(q.files("images"));
			if (q.get("travelContent").trim().isEmpty() && images.isEmpty()) {
				throw new Fail("请输入内容或选择图片");
			}
			List<String> themes = new ArrayList<>();
			for (String id : split(q.get("themeTags"))) {
				themes.add(need(st.find("themeTags", "id", id), "话题不存在").optString("id"));
			}
			for (String name : split(q.get("newTags"))) {
				JSONObject t = st.find("themeTags", "tagName", name);
				if (t == null) {
					t = o("id", st.nextId(), "tagName", name, "recommend", "0");
					st.list("themeTags").put(t);
				}
				themes.add(t.optString("id"));
			}
			if (d == null) {
				d = o("id", st.nextId(), "userId", u.optString("userId"), "releaseTime", now(), "pageView", "0");
				st.list("dynamics").put(d);
			}
			String areaId = q.get("areaId").isEmpty() ? str(u, "areaId") : q.get("areaId");
			put(d, "content", q.get("travelContent"), "images", arr(images), "themeTags", String.join(",", new LinkedHashSet<>(themes)),
					"areaId", areaId, "location", areaName(st, areaId));
			return put(Store.ok(), "travelDynamicId", d.optString("id"));
		});
		reg(s, "appIndex/deleteDynamic", q -> {
			JSONObject u = login(q);
			remove(q.store(), "dynamics", need(mine(q.store(), "dynamics", "id", q.get("travelDynamicId"), u), "动态不存在"));
			return Store.ok();
		});
		reg(s, "appIndex/getCommentAndClickAdmireList", q -> {
			Store st = q.store();
			String me = login(q).optString("userId");
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject d : userDynamics(st, me)) {
				for (JSONObject c : rowsOf(d, "comments")) {
					if (!me.equals(c.optString("userId"))) {
						l.add(message(st, d, c.optString("userId"), c.optString("content"), c.optString("releaseTime")));
					}
				}
				for (JSONObject a : rowsOf(d, "admires")) {
					if (!me.equals(a.optString("userId"))) {
						l.add(message(st, d, a.optString("userId"), "赞了你的动态", a.optString("time")));
					}
				}
			}
			l.sort(Comparator.comparing((JSONObject m) -> m.optString("releaseTime")).reversed());
			return put(Store.ok(), "totalResult", "" + l.size(), "commentAndClickAdmireList", arr(pg(l, q)));
		});
	}

	private static JSONObject dynamicRow(Store st, String id) {
		return need(st.find("dynamics", "id", id), "动态不存在");
	}

	/** 某人发布的动态，新的在前 */
	static List<JSONObject> userDynamics(Store st, String userId) {
		List<JSONObject> l = filter(rows(st, "dynamics"), d -> userId.equals(d.optString("userId")));
		l.sort(Comparator.comparing((JSONObject d) -> d.optString("releaseTime")).reversed());
		return l;
	}

	/** 给某人看的动态流：去掉不感兴趣的与拉黑的用户的，新的在前 */
	private static List<JSONObject> feed(Store st, String viewer, Predicate<JSONObject> p) {
		Set<String> blocked = new LinkedHashSet<>();
		for (JSONObject b : rows(st, "blocks")) {
			if (!viewer.isEmpty() && viewer.equals(b.optString("userId"))) {
				blocked.add(b.optString("blockUserId"));
			}
		}
		List<JSONObject> l = filter(rows(st, "dynamics"), d -> p.test(d) && !blocked.contains(d.optString("userId"))
				&& (viewer.isEmpty() || !list(d.opt("uninterested")).contains(viewer)));
		l.sort(Comparator.comparing((JSONObject d) -> d.optString("releaseTime")).reversed());
		return l;
	}

	private static boolean admired(JSONObject d, String viewer) {
		return !viewer.isEmpty() && first(rowsOf(d, "admires"), a -> viewer.equals(a.optString("userId"))) != null;
	}

	private static JSONArray admireList(Store st, JSONObject d) {
		return arr(rowsOf(d, "admires").stream().map(a -> o("admireUserId", a.optString("userId"), "admireIcon", str(st.user(a.optString("userId")), "icon"))));
	}

	private static JSONObject message(Store st, JSONObject d, String from, String content, String time) {
		JSONObject u = st.user(from);
		return o("travelDynamicId", d.optString("id"), "icon", str(u, "icon"), "nickname", nick(u), "content", content, "releaseTime", time);
	}

	private static JSONObject themeTag(Store st, JSONObject t) {
		long n = rows(st, "dynamics").stream().filter(d -> split(d.optString("themeTags")).contains(t.optString("id"))).count();
		return o("id", t.optString("id"), "tagName", t.optString("tagName"), "usage", n + "条动态");
	}

	/** 动态，DYNAMIC（列表）与 TRAVELDYNAMIC（个人主页）两种形状的字段都给出 */
	static JSONObject dynamic(Store st, JSONObject d, String viewer) {
		JSONObject u = st.user(d.optString("userId"));
		List<String> images = list(d.opt("images"));
		JSONArray themes = new JSONArray();
		List<String> names = new ArrayList<>();
		for (String id : split(d.optString("themeTags"))) {
			JSONObject t = st.find("themeTags", "id", id);
			if (t != null) {
				themes.put(o("id", id, "tagName", t.optString("tagName"), "usage", ""));
				names.add(t.optString("tagName"));
			}
		}
		String admires = "" + rowsOf(d, "admires").size(), comments = "" + rowsOf(d, "comments").size();
		return o("id", d.optString("id"), "travelDynamicId", d.optString("id"), "content", d.optString("content"),
				"photos", String.join(",", images), "imageList", arr(images), "imageCount", "" + images.size(),
				"tags", String.join(",", names), "themeTagList", themes, "userId", d.optString("userId"), "userType", str(u, "userType"),
				"nickName", nick(u), "icon", str(u, "icon"), "sex", str(u, "sex"), "age", age(u), "areaId", d.optString("areaId"),
				"areaName", areaName(st, d.optString("areaId")), "location", d.optString("location"), "pickCount", admires,
				"admireCount", admires, "isAdmire", flag(admired(d, viewer)), "commentCount", comments,
				"pageView", d.optString("pageView", "0"), "releaseTime", d.optString("releaseTime"));
	}

	/** 动态详情，FINDDATA 的形状 */
	private static JSONObject findData(Store st, JSONObject d) {
		JSONObject u = st.user(d.optString("userId"));
		JSONObject r = dynamic(st, d, "");
		List<JSONObject> up = ancestors(st, d.optString("areaId"));
		String[] levels = new String[5];
		for (JSONObject a : up) {
			levels[Store.num(a.optString("level"), 0)] = a.optString("id");
		}
		List<String> names = split(r.optString("tags"));
		return put(r, "targetUserId", d.optString("userId"), "targetUserType", str(u, "userType"), "background", str(u, "background"),
				"localId", d.optString("userId"), "nickname", nick(u), "birthday", str(u, "birthday"), "travelTime", d.optString("releaseTime"),
				"travelContent", d.optString("content"), "totalResult", r.optString("commentCount"), "provinceId", levels[1],
				"cityId", levels[2], "travelTags", arr(names), "admireList", admireList(st, d));
	}

	// ------------------------------------------------------------------ 兴趣标签

	private static void hobbies(BackendServer s) {
		reg(s, "app/hobby/v1.2/findTags", q -> data(arr(filter(rows(q.store(), "tags"), t -> q.get("tagType").equals(t.optString("type"))))));
		reg(s, "app/hobby/v1.2/saveHobbyTags", q -> {
			JSONObject u = login(q);
			List<String> names = split(q.get("tagNames"));
			if (names.isEmpty()) {
				throw new Fail("请至少选择一个标签");
			}
			JSONObject h = u.optJSONObject("hobbyTags");
			if (h == null) {
				put(u, "hobbyTags", h = new JSONObject());
			}
			put(h, q.get("tagType"), arr(names));
			return Store.ok();
		});
	}

	/** 用户保存的某类兴趣标签 */
	static List<String> hobby(JSONObject u, String type) {
		JSONObject h = u.optJSONObject("hobbyTags");
		return h == null ? new ArrayList<>() : list(h.opt(type));
	}

	// ------------------------------------------------------------------ 当地人的服务项目

	private static void services(BackendServer s) {
		reg(s, "appIndex/getReleaseServicePage", q -> {
			Store st = q.store();
			JSONObject u = applicant(q);
			JSONObject edit = q.get("serviceId").isEmpty() ? null : mine(st, "services", "serviceId", q.get("serviceId"), u);
			List<String> chosen = edit == null ? new ArrayList<>() : split(edit.optString("serviceContent"));
			return put(Store.ok(), "systemServiceContentList", arr(rows(st, "systemServices").stream().map(c -> put(copy(c), "state", flag(chosen.contains(c.optString("contentId")))))),
					"userServiceContentList", arr(rowsOf(u, "serviceContents").stream().map(c -> put(copy(c), "state", flag(chosen.contains(c.optString("contentId")))))),
					"unsubscribeRuleList", arr(rows(st, "rules").stream().map(r -> o("unsubscribeRuleId", r.optString("id"),
							"unsubscribeRuleName", r.optString("name"), "unsubscribeRuleContent", r.optString("content")))));
		});
		Route save = q -> {
			Store st = q.store();
			JSONObject u = applicant(q);
			boolean edit = q.path().endsWith("editService");
			JSONObject x = edit ? need(mine(st, "services", "serviceId", q.get("serviceId"), u), "服务不存在") : null;
			List<String> ids = split(q.get("serviceContent"));
			List<String> bad = filter(ids, id -> content(st, u, id) == null);
			if (ids.isEmpty()) {
				throw new Fail("请选择服务内容");
			}
			if (!bad.isEmpty()) {
				return put(Store.fail("服务内容有误"), "errorContentList", String.join(",", bad));
			}
			number(q.get("price"), "请填写正确的价格");
			need(st.find("rules", "id", q.get("unsubscribeRuleId")), "请选择退订规则");
			if (x == null) {
				String id = st.nextId();
				x = o("serviceId", id, "localId", u.optString("userId"), "serviceNumber", "FW" + id, "createTime", now());
				st.list("services").put(x);
			}
			put(x, "serviceContent", String.join(",", ids), "price", q.get("price"), "startTime", q.get("startTime"), "endTime", q.get("endTime"),
					"unsubscribeRuleId", q.get("unsubscribeRuleId"), "checkStatus", "1", "checkTime", "", "opinion", "", "modifyTime", now());
			if (!"L".equals(u.optString("userType"))) { // 申请成为当地人：资料连同这项服务一起等待审核
				put(u, "localCheckStatus", "1", "submitTime", now());
			}
			return put(Store.ok(), "serviceId", x.optString("serviceId"), "checkStatus", "1", "errorContentList", "",
					"serviceNumber", x.optString("serviceNumber"), "createTime", x.optString("createTime"), "modifyTime", x.optString("modifyTime"));
		};
		reg(s, "appIndex/releaseService", save);
		reg(s, "appIndex/editService", save);
		reg(s, "appIndex/getLocalServiceList", q -> {
			Store st = q.store();
			JSONObject u = local(q, "localId");
			List<JSONObject> l = filter(rows(st, "services"), x -> u.optString("userId").equals(x.optString("localId")));
			return put(Store.ok(), "serviceList", arr(l.stream().map(x -> {
				JSONObject rule = st.find("rules", "id", x.optString("unsubscribeRuleId"));
				return put(copy(x), "unsubscribeRuleName", rule == null ? "" : rule.optString("name"),
						"serviceContentList", arr(split(x.optString("serviceContent")).stream().map(id -> content(st, u, id)).filter(c -> c != null)));
			})));
		});
		reg(s, "appIndex/deleteService", q -> {
			JSONObject u = local(q, "localId");
			remove(q.store(), "services", need(mine(q.store(), "services", "serviceId", q.get("serviceId"), u), "服务不存在"));
			return Store.ok();
		});
	}

	/** 发布服务的人：当地人，或已实名、发布第一项服务来申请成为当地人的人（IntoIndigeneActivity） */
	private static JSONObject applicant(Req q) {
		JSONObject u = need(q.store().user(q.get("localId")), "请先登录");
		if (!"L".equals(u.optString("userType")) && !"C".equals(u.optString("userType"))) {
			throw new Fail("请先完成实名认证");
		}
		return u;
	}

	/** 当地人审核通过的服务项目 */
	static List<JSONObject> services(Store st, String localId) {
		return filter(rows(st, "services"), x -> passed(x) && localId.equals(x.optString("localId")));
	}

	/** 服务内容：系统的或该当地人自己添加的 */
	private static JSONObject content(Store st, JSONObject u, String id) {
		JSONObject c = st.find("systemServices", "contentId", id);
		return c != null ? c : first(rowsOf(u, "serviceContents"), x -> id.equals(x.optString("contentId")));
	}

	/** 当地人详情里的服务项目，SERVICELIST 的形状 */
	private static JSONObject serviceItem(Store st, JSONObject x) {
		JSONObject u = st.user(x.optString("localId"));
		JSONObject rule = st.find("rules", "id", x.optString("unsubscribeRuleId"));
		List<String> names = new ArrayList<>();
		for (String id : split(x.optString("serviceContent"))) {
			JSONObject c = u == null ? null : content(st, u, id);
			if (c != null) {
				names.add(c.optString("contentName"));
			}
		}
		return o("price", x.optString("price"), "serviceId", x.optString("serviceId"), "userId", x.optString("localId"),
				"unsubscribeRuleId", x.optString("unsubscribeRuleId"), "ruleName", rule == null ? "" : rule.optString("name"),
				"serviceContent", String.join(",", names), "ruleContent", rule == null ? "" : rule.optString("content"),
				"serviceSchedule", x.optString("startTime") + "-" + x.optString("endTime"), "serviceType", "1",
				"startTime", x.optString("startTime"), "endTime", x.optString("endTime"), "ID", x.optString("serviceId"),
				"name", String.join(",", names));
	}

	// ------------------------------------------------------------------ 收藏与关注

	static boolean isCollected(Store st, String viewer, String type, String id) {
		return !viewer.isEmpty() && first(rows(st, "collects"), c -> viewer.equals(c.optString("userId"))
				&& type.equals(c.optString("targetType")) && id.equals(c.optString("targetId"))) != null;
	}

	private static void setCollect(Store st, JSONObject u, String type, String id, boolean on) {
		String me = u.optString("userId");
		JSONObject c = first(rows(st, "collects"), x -> me.equals(x.optString("userId")) && type.equals(x.optString("targetType")) && id.equals(x.optString("targetId")));
		if (on && c == null) {
			st.list("collects").put(o("userId", me, "targetType", type, "targetId", id, "createTime", now()));
		} else if (!on && c != null) {
			remove(st, "collects", c);
		}
	}

	/** 某人收藏的某类对象（新收藏的在前），从 key 数组里按 idField 找出 */
	private static List<JSONObject> collected(Store st, JSONObject u, String type, String key, String idField) {
		List<JSONObject> r = new ArrayList<>();
		for (JSONObject c : rows(st, "collects")) {
			if (u.optString("userId").equals(c.optString("userId")) && type.equals(c.optString("targetType"))) {
				JSONObject x = st.find(key, idField, c.optString("targetId"));
				if (x != null) {
					r.add(0, x);
				}
			}
		}
		return r;
	}

	static boolean follows(Store st, String viewer, String target) {
		return !viewer.isEmpty() && first(rows(st, "follows"), f -> viewer.equals(f.optString("userId")) && target.equals(f.optString("targetUserId"))) != null;
	}

	// ------------------------------------------------------------------ 用户与地区

	/** 请求里 userId 指的已登录用户 */
	static JSONObject login(Req q) {
		return need(q.store().user(q.get("userId")), "请先登录");
	}

	/** 请求里 param 指的当地人 */
	static JSONObject local(Req q, String param) {
		JSONObject u = need(q.store().user(q.get(param)), "请先登录");
		if (!"L".equals(u.optString("userType"))) {
			throw new Fail("请先成为当地人");
		}
		return u;
	}

	/** key 数组中 field 为 value 且属于 u 的对象 */
	private static JSONObject mine(Store st, String key, String field, String value, JSONObject u) {
		JSONObject x = value.isEmpty() ? null : st.find(key, field, value);
		String owner = x == null ? "" : x.optString("userId", x.optString("localId", x.optString("localUserId")));
		return x != null && owner.equals(u.optString("userId")) ? x : null;
	}

	static String nick(JSONObject u) {
		return str(u, "nickName", "nickname");
	}

	/** 由 yyyyMMdd 的生日算出的年龄 */
	static String age(JSONObject u) {
		String b = str(u, "birthday");
		if (!b.matches("\\d{8}")) {
			return "";
		}
		LocalDate d = LocalDate.of(Store.num(b.substring(0, 4), 2000), Store.num(b.substring(4, 6), 1), Store.num(b.substring(6, 8), 1));
		return "" + java.time.Period.between(d, LocalDate.now()).getYears();
	}

	/** 生日（yyyyMMdd）所在的星座，没有生日时为空 */
	static String star(JSONObject u) {
		String b = str(u, "birthday");
		if (!b.matches("\\d{8}")) {
			return "";
		}
		String[] names = { "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座" };
		int[] starts = { 120, 219, 321, 420, 521, 622, 723, 823, 923, 1024, 1123, 1222 };
		int md = Integer.parseInt(b.substring(4, 8)), i = 0;
		while (i < starts.length && md >= starts[i]) {
			i++;
		}
		return names[i];
	}

	/** 用户的标签名：自选标签与自定义标签 */
	static List<String> tagNames(JSONObject u) {
		List<String> r = new ArrayList<>();
		if (u == null) {
			return r;
		}
		for (String key : new String[] { "tags", "userTags" }) {
			JSONArray a = u.optJSONArray(key);
			for (int i = 0; a != null && i < a.length(); i++) {
				Object t = a.opt(i);
				String name = t instanceof JSONObject ? str((JSONObject) t, "userTagName", "name") : "" + t;
				if (!name.isEmpty() && !r.contains(name)) {
					r.add(name);
				}
			}
		}
		return r;
	}

	/** 用户的标签，USERTAGS 的形状（userTagId、userTagName） */
	static JSONArray tagObjects(Store st, JSONObject u) {
		JSONArray r = new JSONArray();
		for (String key : new String[] { "tags", "userTags" }) {
			JSONArray a = u.optJSONArray(key);
			for (int i = 0; a != null && i < a.length(); i++) {
				Object t = a.opt(i);
				r.put(t instanceof JSONObject ? t : o("userTagId", "" + t, "userTagName", tagName(st, "" + t)));
			}
		}
		return r;
	}

	private static String tagName(Store st, String id) {
		JSONObject t = st.find("tags", "id", id);
		return t == null ? id : t.optString("name");
	}

	/** 用户相册的图片地址 */
	static List<String> photos(JSONObject u) {
		List<String> r = new ArrayList<>();
		for (JSONObject p : rowsOf(u, "photos")) {
			r.add(p.optString("url"));
		}
		return r;
	}

	static String areaName(Store st, String id) {
		JSONObject a = id.isEmpty() ? null : st.find("areas", "id", id);
		return a == null ? "" : a.optString("name");
	}

	/** 地区自己和它的各级上级（省、市、区、街道） */
	static List<JSONObject> ancestors(Store st, String id) {
		List<JSONObject> r = new ArrayList<>();
		JSONObject a = id.isEmpty() ? null : st.find("areas", "id", id);
		while (a != null && r.size() < 5) {
			r.add(0, a);
			a = st.find("areas", "id", a.optString("parentId"));
		}
		return r;
	}

	/** 两点间的距离（公里）；缺坐标时为 Double.MAX_VALUE */
	static double km(String lat1, String lng1, String lat2, String lng2) {
		try {
			double a1 = Math.toRadians(Double.parseDouble(lat1)), a2 = Math.toRadians(Double.parseDouble(lat2));
			double dl = Math.toRadians(Double.parseDouble(lng2) - Double.parseDouble(lng1));
			double c = Math.sin(a1) * Math.sin(a2) + Math.cos(a1) * Math.cos(a2) * Math.cos(dl);
			return 6371 * Math.acos(Math.min(1, Math.max(-1, c)));
		} catch (RuntimeException e) {
			return Double.MAX_VALUE;
		}
	}

	// ------------------------------------------------------------------ 小工具

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String flag(boolean b) {
		return b ? "1" : "0";
	}

	/** 审核通过（checkStatus 3） */
	static boolean passed(JSONObject x) {
		return "3".equals(x.optString("checkStatus"));
	}

	static String checkDesc(String s) {
		return "1".equals(s) ? "审核中" : "2".equals(s) ? "未通过" : "3".equals(s) ? "已通过" : "";
	}

	static String unit(String chargeLogo) {
		switch (chargeLogo) {
		case "p": return "元/人";
		case "t": return "元/次";
		case "h": return "元/小时";
		case "d": return "元/天";
		default: return "";
		}
	}

	private static String chargeDesc(String chargeLogo) {
		switch (chargeLogo) {
		case "p": return "按人计价";
		case "t": return "按次计价";
		case "h": return "按小时计价";
		case "d": return "按天计价";
		default: return "";
		}
	}

	static String money(double v) {
		return String.format("%.2f", v);
	}

	/** 数字参数，不是正数时以 msg 失败 */
	static String number(String s, String msg) {
		try {
			if (Double.parseDouble(s) > 0) {
				return s;
			}
		} catch (NumberFormatException e) {
			// 落到下面的失败
		}
		throw new Fail(msg);
	}

	static boolean matches(String keyword, String... fields) {
		if (keyword.trim().isEmpty()) {
			return true;
		}
		for (String f : fields) {
			if (f != null && f.contains(keyword.trim())) {
				return true;
			}
		}
		return false;
	}

	static <T> T need(T x, String msg) {
		if (x == null) {
			throw new Fail(msg);
		}
		return x;
	}

	/** 第一个不空的字段；u 为 null 时为 "" */
	static String str(JSONObject u, String... keys) {
		for (String k : keys) {
			String v = u == null ? "" : u.optString(k);
			if (!v.isEmpty()) {
				return v;
			}
		}
		return "";
	}

	/** 逗号分隔的字符串拆成列表（去掉空项） */
	static List<String> split(String s) {
		List<String> r = new ArrayList<>();
		for (String x : s.split(",")) {
			if (!x.trim().isEmpty()) {
				r.add(x.trim());
			}
		}
		return r;
	}

	/** 数组或逗号分隔的字符串变成字符串列表 */
	static List<String> list(Object v) {
		if (v instanceof JSONArray) {
			List<String> r = new ArrayList<>();
			for (int i = 0; i < ((JSONArray) v).length(); i++) {
				r.add(((JSONArray) v).optString(i));
			}
			return r;
		}
		return v == null ? new ArrayList<>() : split("" + v);
	}

	static List<JSONObject> rows(Store st, String key) {
		return rowsOf(st.data, key);
	}

	static List<JSONObject> rowsOf(JSONObject o, String key) {
		List<JSONObject> r = new ArrayList<>();
		JSONArray a = o == null ? null : o.optJSONArray(key);
		for (int i = 0; a != null && i < a.length(); i++) {
			if (a.optJSONObject(i) != null) {
				r.add(a.optJSONObject(i));
			}
		}
		return r;
	}

	/** o 的 key 数组，没有时建一个 */
	static JSONArray array(JSONObject o, String key) {
		JSONArray a = o.optJSONArray(key);
		if (a == null) {
			put(o, key, a = new JSONArray());
		}
		return a;
	}

	static <T> List<T> filter(List<T> l, Predicate<T> p) {
		return l.stream().filter(p).collect(Collectors.toList());
	}

	static <T> T first(List<T> l, Predicate<T> p) {
		return l.stream().filter(p).findFirst().orElse(null);
	}

	static void remove(Store st, String key, JSONObject x) {
		remove(st.list(key), x);
	}

	static void remove(JSONArray a, Object x) {
		for (int i = a.length() - 1; i >= 0; i--) {
			if (a.opt(i) == x) {
				a.remove(i);
			}
		}
	}

	/** 按 currentPage（从 1 起）/showCount 取一页；没有 showCount 时全部 */
	static <T> List<T> pg(List<T> l, Req q) {
		int size = Store.num(q.get("showCount"), 0);
		if (size <= 0) {
			return l;
		}
		int from = (Math.max(Store.num(q.get("currentPage"), 1), 1) - 1) * size;
		return from >= l.size() ? new ArrayList<>() : l.subList(from, Math.min(l.size(), from + size));
	}

	interface Shape {
		JSONObject of(JSONObject x);
	}

	/** {totalCount, key: 这一页转换后的对象} */
	static JSONObject page(String key, List<JSONObject> l, Req q, Shape f) {
		return o("totalCount", "" + l.size(), key, arr(pg(l, q).stream().map(f::of)));
	}

	static JSONArray arr(Collection<?> c) {
		JSONArray a = new JSONArray();
		for (Object x : c) {
			a.put(x);
		}
		return a;
	}

	static JSONArray arr(Stream<?> s) {
		return arr(s.collect(Collectors.toList()));
	}

	static JSONObject data(Object d) {
		return put(Store.ok(), "data", d);
	}

	static JSONObject o(Object... kv) {
		return put(new JSONObject(), kv);
	}

	/** 依次放入键值对；null 值放 "" */
	static JSONObject put(JSONObject t, Object... kv) {
		try {
			for (int i = 0; i + 1 < kv.length; i += 2) {
				Object v = kv[i + 1] instanceof Collection ? arr((Collection<?>) kv[i + 1]) : kv[i + 1];
				t.put((String) kv[i], v == null ? "" : v);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return t;
	}

	static JSONObject copy(JSONObject x) {
		try {
			return x == null ? new JSONObject() : new JSONObject(x.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** b 的字段补进 a 的副本（a 已有的不改） */
	static JSONObject merge(JSONObject a, JSONObject b) {
		JSONObject r = copy(a);
		for (java.util.Iterator<String> it = b.keys(); it.hasNext();) {
			String k = it.next();
			if (!r.has(k)) {
				put(r, k, b.opt(k));
			}
		}
		return r;
	}
}
