// 应用后台的替身（stand-in for the app's backend）：地点类路径——开放城市与各级地区、首页、下滑消息、
// 上报定位、景点、地图上的景点与商家。回答都由请求与 Store 中的数据算出。
package server;

import static server.ContentRoutes.*;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

class PlaceRoutes {

	static void register(BackendServer s) {
		reg(s, "app/area/v1.2/getOpenCityList", q -> {
			List<JSONObject> l = openCities(q.store());
			return data(o("totalCount", "" + l.size(), "cityList", arr(l.stream().map(a -> city(a)))));
		});
		reg(s, "appIndex/getCity", q -> {
			Map<String, JSONArray> groups = new TreeMap<>();
			for (JSONObject a : openCities(q.store())) {
				groups.computeIfAbsent(a.optString("initial"), k -> new JSONArray()).put(city(a));
			}
			JSONArray r = new JSONArray();
			groups.forEach((k, v) -> r.put(o("initial", k, "cityList", v)));
			return data(r);
		});
		reg(s, "appIndex/getLevelArea", q -> {
			// 没有上级时答省份；否则答该地区的下级，按下级的层次放进 cityList / areaList / streetList
			Store st = q.store();
			String parent = q.get("areaId");
			JSONObject p = parent.isEmpty() ? null : need(st.find("areas", "id", parent), "地区不存在");
			int level = p == null ? 1 : Store.num(p.optString("level"), 0) + 1;
			String key = new String[] { "", "provinceList", "cityList", "areaList", "streetList" }[Math.min(level, 4)];
			List<JSONObject> l = filter(rows(st, "areas"), a -> p == null ? "1".equals(a.optString("level")) : parent.equals(a.optString("parentId")));
			return put(Store.ok(), key, arr(l.stream().map(a -> city(a))));
		});
		reg(s, "appIndex/v1.2/updateLocation", q -> {
			// 记下已登录用户的坐标，答离它最近的开放城市
			Store st = q.store();
			JSONObject u = st.user(q.get("userId"));
			if (q.get("lat").isEmpty() || q.get("lng").isEmpty()) {
				throw new Fail("定位失败");
			}
			if (u != null) {
				put(u, "lat", q.get("lat"), "lng", q.get("lng"));
			}
			JSONObject near = openCities(st).stream().min(Comparator.comparing(a -> km(q.get("lat"), q.get("lng"), a.optString("lat"), a.optString("lng")))).orElse(null);
			return data(near == null ? new JSONObject() : o("areaId", near.optString("id"), "areaName", near.optString("name")));
		});
		reg(s, "appIndex/v1.2/getIndex", q -> {
			Store st = q.store();
			String areaId = q.get("areaId"), viewer = q.get("userId");
			List<JSONObject> banners = filter(rows(st, "banners"), b -> inArea(b.optString("areaId"), areaId));
			List<JSONObject> locals = filter(locals(st), u -> inArea(str(u, "serviceCity"), areaId));
			locals.sort(Comparator.comparing(u -> -Store.num(grade(st, u), 0)));
			List<JSONObject> specials = filter(rows(st, "specials"), x -> visible(x) && inArea(x.optString("serviceCity"), areaId));
			specials.sort(Comparator.comparing(x -> -Store.num(x.optString("recommend"), 0)));
			List<JSONObject> evs = filter(rows(st, "evaluations"), e -> !e.optString("userContent").isEmpty()
					&& inArea(str(st.user(e.optString("localId")), "serviceCity"), areaId));
			return data(o("bannerList", arr(banners.stream().map(b -> o("id", b.optString("id"), "image", b.optString("image"), "linkAddress", b.optString("linkAddress")))),
					"recommendLocalList", arr(locals.stream().limit(9).map(u -> homeMeili(st, u))),
					"lineList", arr(filter(rows(st, "lines"), x -> inArea(x.optString("areaId"), areaId)).stream().map(x -> selection(st, x, viewer))),
					"specialList", arr(specials.stream().limit(4).map(x -> tese(st, x, viewer))),
					"scenicList", arr(filter(rows(st, "scenics"), x -> inArea(x.optString("areaId"), areaId)).stream().map(x -> stop(st, x))),
					"warmEvaluationList", arr(evs.stream().limit(3).map(e -> estimate(st, e)))));
		});
		reg(s, "appIndex/v1.2/getEventMsg", q -> {
			String areaId = q.get("areaId");
			List<JSONObject> l = filter(rows(q.store(), "events"), e -> inArea(e.optString("areaId"), areaId));
			l.sort(Comparator.comparing((JSONObject e) -> e.optString("eventTime")).reversed());
			return data(page("eventList", l, q, e -> o("eventTime", e.optString("eventTime"), "eventMsg", e.optString("eventMsg"), "icon", e.optString("icon"))));
		});
		reg(s, "appIndex/getScenicSpotList", q -> {
			Store st = q.store();
			String areaId = q.get("areaId");
			List<JSONObject> all = filter(rows(st, "scenics"), x -> inArea(x.optString("areaId"), areaId));
			LinkedHashSet<String> types = new LinkedHashSet<>(), tags = new LinkedHashSet<>();
			List<String> names = new ArrayList<>();
			for (JSONObject x : all) {
				types.add(x.optString("type"));
				tags.addAll(list(x.opt("tags")));
				names.add(x.optString("name"));
			}
			List<JSONObject> l = filter(all, x -> (q.get("type").isEmpty() || q.get("type").equals(x.optString("type")))
					&& (q.get("tag").isEmpty() || list(x.opt("tags")).contains(q.get("tag")))
					&& matches(q.get("keyword"), x.optString("name"), x.optString("description"), x.optString("address")));
			return put(Store.ok(), "totalResult", "" + l.size(), "senicSpotList", arr(pg(l, q).stream().map(x -> spot(x))),
					"types", arr(types), "tags", arr(tags), "names", arr(names));
		});
		reg(s, "appIndex/getScenicSpotDetail", q -> {
			Store st = q.store();
			JSONObject x = need(st.find("scenics", "id", q.get("scenicSpotId")), "景点不存在");
			List<JSONObject> l = filter(locals(st), u -> x.optString("areaId").equals(str(u, "serviceCity")));
			return put(Store.ok(), "scenicSpot", spot(x), "localList", arr(l.stream().map(u -> homeMeili(st, u))));
		});
		reg(s, "app/scenic/getMapScenicList", q -> {
			Store st = q.store();
			List<JSONObject> l = near(filter(rows(st, "scenics"), x -> inArea(x.optString("areaId"), q.get("serviceCity"))), q.get("lat"), q.get("lng"));
			return data(page("scenicList", l, q, x -> put(stop(st, x), "district", areaName(st, x.optString("district")),
					"distance", distance(q.get("lat"), q.get("lng"), x))));
		});
		reg(s, "app/business/getMapBusinessList", q -> {
			Store st = q.store();
			String except = q.get("businessId");
			List<JSONObject> l = near(filter(rows(st, "businesses"), x -> inArea(x.optString("areaId"), q.get("serviceCity"))
					&& !except.equals(x.optString("id"))), q.get("lat"), q.get("lng"));
			return data(page("businessList", l, q, x -> business(st, x, q.get("lat"), q.get("lng"))));
		});
		reg(s, "app/business/getBusinessDetail", q -> {
			Store st = q.store();
			return data(business(st, need(st.find("businesses", "id", q.get("businessId")), "商家不存在"), "", ""));
		});
	}

	private static List<JSONObject> openCities(Store st) {
		return filter(rows(st, "areas"), a -> "1".equals(a.optString("open")));
	}

	/** 地区：CITYDETAIL（id、name、image）与 CITYLIST（areaId、name）两种形状的字段都给出 */
	private static JSONObject city(JSONObject a) {
		return o("id", a.optString("id"), "areaId", a.optString("id"), "name", a.optString("name"), "image", a.optString("image"),
				"initial", a.optString("initial"), "level", a.optString("level"));
	}

	/** areaId 为空时不限地区 */
	private static boolean inArea(String x, String areaId) {
		return areaId.isEmpty() || areaId.equals(x);
	}

	/** 有坐标时按距离由近到远 */
	private static List<JSONObject> near(List<JSONObject> l, String lat, String lng) {
		if (!lat.isEmpty() && !lng.isEmpty()) {
			l.sort(Comparator.comparing(x -> km(lat, lng, x.optString("lat"), x.optString("lng"))));
		}
		return l;
	}

	private static String distance(String lat, String lng, JSONObject x) {
		double d = km(lat, lng, x.optString("lat"), x.optString("lng"));
		return d == Double.MAX_VALUE ? "" : String.format("%.0f", d * 1000);
	}

	/** 景点，HOMESSTOP / SCENIC 的形状 */
	private static JSONObject stop(Store st, JSONObject x) {
		return put(copy(x), "areaName", areaName(st, x.optString("areaId")), "photos", arr(list(x.opt("photos"))), "tags", arr(list(x.opt("tags"))));
	}

	/** 景点，SCENICSPOT 的形状 */
	private static JSONObject spot(JSONObject x) {
		List<String> photos = list(x.opt("photos"));
		return o("scenicSpotId", x.optString("id"), "name", x.optString("name"), "photo", x.optString("indexCover"),
				"description", x.optString("description"), "address", x.optString("address"), "longitude", x.optString("lng"),
				"latitude", x.optString("lat"), "level", x.optString("level"), "comments", x.optString("comments"),
				"scenicSpotTags", arr(list(x.opt("tags"))), "scenicSpotTag", arr(list(x.opt("type"))),
				"photoList", arr(photos), "detailList", arr(list(x.opt("detailList"))));
	}

	/** 商家，BUSINESS 的形状 */
	private static JSONObject business(Store st, JSONObject x, String lat, String lng) {
		return put(copy(x), "areaName", areaName(st, x.optString("areaId")), "district", areaName(st, x.optString("district")),
				"images", String.join(",", list(x.opt("images"))), "tags", String.join(",", list(x.opt("tags"))), "distance", distance(lat, lng, x));
	}
}
