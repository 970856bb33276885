// 应用后台的替身（stand-in for the app's backend）：账户、用户资料、钱包、卡券、保险人、通知、拉黑、举报、版本等路径。
// 用户（store "users"）的字段：userId account password userType(U 普通/C 已实名/L 当地人) nickName icon sex birthday(yyyyMMdd)
// realName identityNumber userNo balance lockBalance background occupation areaId hometown language description
// serviceCity serviceCityDesc tags([{userTagId,userTagName}] 已选标签) userTags(自建标签，同形) serviceContents([{contentId,contentName}])
// photos([{photoId,url,createTime}]) guideCard/drivingCard/otherCard(证件图 URL) localCheckStatus submitTime checkTime opinion createTime。
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AccountRoutes {
	static void register(BackendServer s) {
		s.route("appUser/login", AccountRoutes::login);
		s.route("appUser/getRegisterSecurityCode", AccountRoutes::registerCode);
		s.route("appUser/getLoginSecurityCode", AccountRoutes::loginCode);
		s.route("appUser/register", AccountRoutes::register);
		s.route("appUser/completeRegister", AccountRoutes::completeRegister);
		s.route("appUser/resetPassword", AccountRoutes::resetPassword);
		s.route("eas/users/createUsers", AccountRoutes::createEaseUser);
		s.route("eas/users/getUser", AccountRoutes::easeUser);
		s.route("eas/users/getUsers", AccountRoutes::easeUsers);
		s.route("appIndex/modifyPassword", AccountRoutes::modifyPassword);
		s.route("appIndex/getUserOpinion", AccountRoutes::opinion);
		s.route("appIndex/editUserInfo", AccountRoutes::editUserInfo);
		s.route("appIndex/changeBackground", AccountRoutes::changeBackground);
		s.route("appIndex/completeData", AccountRoutes::completeData);
		s.route("appIndex/uploadCertificate", AccountRoutes::uploadCertificate);
		s.route("appIndex/deleteCertificate", AccountRoutes::deleteCertificate);
		s.route("appIndex/uploadPhoto", AccountRoutes::uploadPhoto);
		s.route("appIndex/getPhotoListPage", AccountRoutes::photoList);
		s.route("appIndex/batchDeletePhoto", AccountRoutes::deletePhotos);
		s.route("appIndex/addUserContent", AccountRoutes::addUserContent);
		s.route("appIndex/deleteUserContent", AccountRoutes::deleteUserContent);
		s.route("app/certify/authenticate", AccountRoutes::authenticate);
		s.route("app/notify/getNotify", AccountRoutes::notifyList);
		s.route("app/block/block", AccountRoutes::block);
		s.route("app/block/getBlockList", AccountRoutes::blockList);
		s.route("app/accusation/accusation", AccountRoutes::accusation);
		s.route("app/version/getAppMaxVersion", q -> Store.ok().put("data", q.store().data.getJSONObject("version")));
		s.route("app/coupon/getSharePicture", AccountRoutes::sharePicture);
		s.route("app/coupon/getMyCouponList", AccountRoutes::myCoupons);
		s.route("app/coupon/getValidCouponList", AccountRoutes::validCoupons);
		s.route("app/insured/createInsured", AccountRoutes::createInsured);
		s.route("app/insured/getUserInsuredList", q -> Store.ok().put("data", mine(q.store(), "insureds", user(q).getString("userId"))));
		s.route("app/insured/getAddOrderInsuredList", AccountRoutes::orderInsuredList);
		s.route("app/insured/addInsured", AccountRoutes::addInsured);
		s.route("app/account/getAccountInfo", AccountRoutes::accountInfo);
		s.route("app/account/addBankCard", AccountRoutes::addBankCard);
		s.route("app/account/withdraw", AccountRoutes::withdraw);
		s.route("app/account/queryWithdrawStatus", AccountRoutes::withdrawStatus);
		s.route("app/account/queryFeeList", AccountRoutes::feeList);
		s.route("app/account/charge", AccountRoutes::charge);
	}

	// ---------- 共用 ----------

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	static String money(double v) {
		return String.format("%.2f", Math.round(v * 100) / 100.0);
	}

	static double num(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** 请求中 userId（当地人的请求用 localId）所指的用户，不存在时抛出，回答 code 0 */
	static JSONObject user(Req q) {
		String id = q.get("userId").isEmpty() ? q.get("localId") : q.get("userId");
		JSONObject u = q.store().user(id);
		if (u == null) {
			throw new IllegalArgumentException("用户不存在，请重新登录");
		}
		return u;
	}

	/** key 数组中 userId 为该用户的各项，按原顺序 */
	static JSONArray mine(Store st, String key, String userId) {
		JSONArray all = st.list(key), r = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			if (all.optJSONObject(i).optString("userId").equals(userId)) {
				r.put(all.optJSONObject(i));
			}
		}
		return r;
	}

	static JSONArray reversed(JSONArray a) {
		JSONArray r = new JSONArray();
		for (int i = a.length() - 1; i >= 0; i--) {
			r.put(a.opt(i));
		}
		return r;
	}

	static List<String> split(String s) {
		List<String> r = new ArrayList<>();
		for (String p : s.split(",")) {
			if (!p.trim().isEmpty()) {
				r.add(p.trim());
			}
		}
		return r;
	}

	static JSONArray strings(List<String> l) {
		JSONArray r = new JSONArray();
		for (String s : l) {
			r.put(s);
		}
		return r;
	}

	/** 周岁，生日为 yyyyMMdd */
	static String age(String birthday) {
		if (!birthday.matches("\\d{8}")) {
			return "";
		}
		String t = new SimpleDateFormat("yyyyMMdd").format(new Date());
		int age = Integer.parseInt(t.substring(0, 4)) - Integer.parseInt(birthday.substring(0, 4));
		return String.valueOf(t.substring(4).compareTo(birthday.substring(4)) < 0 ? age - 1 : age);
	}

	/** USERINFO 的形状 */
	static JSONObject userInfo(JSONObject u) throws JSONException {
		JSONObject r = new JSONObject();
		for (String k : new String[] { "userId", "nickName", "icon", "userType", "sex", "birthday", "background", "userNo",
				"occupation", "hometown", "language" }) {
			r.put(k, u.optString(k));
		}
		return r.put("age", age(u.optString("birthday"))).put("balance", money(num(u.optString("balance"))))
				.put("imageCount", String.valueOf(u.optJSONArray("photos") == null ? 0 : u.optJSONArray("photos").length()));
	}

	/** LOCALINFO 的形状 */
	static JSONObject localInfo(JSONObject u) throws JSONException {
		JSONObject r = new JSONObject();
		for (String k : new String[] { "userId", "nickName", "icon", "userType", "sex", "birthday" }) {
			r.put(k, u.optString(k));
		}
		return r.put("age", age(u.optString("birthday")));
	}

	/** 地区名（H6 的 "areas"），找不到时为 "" */
	static String areaName(Store st, String areaId) {
		return ContentRoutes.areaName(st, areaId);
	}

	static void addFee(Store st, String userId, String platform, String tradeType, String resultCode, String sign,
			double amount, String outTradeNo) throws JSONException {
		st.list("fees").put(new JSONObject().put("feeId", st.nextId()).put("userId", userId)
				.put("paymentPlatform", platform).put("paymentPlatformDesc", "1".equals(platform) ? "微信" : "余额")
				.put("tradeType", tradeType).put("tradeTypeDesc", TRADE_TYPES[Integer.parseInt(tradeType)])
				.put("resultCode", resultCode).put("resultCodeDesc", resultDesc(resultCode)).put("sign", sign)
				.put("amount", money(amount)).put("createTime", now()).put("outTradeNo", outTradeNo));
	}

	static final String[] TRADE_TYPES = { "", "消费", "提现", "充值", "退款", "补偿费", "服务收入" };

	static String resultDesc(String resultCode) {
		return "success".equals(resultCode) ? "成功" : "processing".equals(resultCode) ? "处理中" : "notpay".equals(resultCode) ? "未支付" : "失败";
	}

	static void addBalance(JSONObject u, double delta) throws JSONException {
		u.put("balance", money(num(u.optString("balance")) + delta));
	}

	private static boolean isMobile(String s) {
		return s.matches("1\\d{10}");
	}

	// ---------- 登录、注册、密码 ----------

	private static JSONObject login(Req q) throws JSONException {
		Store st = q.store();
		JSONObject u = st.find("users", "account", q.get("account"));
		if (u == null) {
			return Store.fail("该手机号尚未注册");
		}
		if ("1".equals(q.get("loginWay"))) {
			if (!st.checkCode(q.get("account"), q.get("securityCode"))) {
				return Store.fail("验证码错误");
			}
		} else if (!"0".equals(q.get("loginWay"))) {
			return Store.fail("登录方式有误");
		} else if (!u.optString("password").equals(q.get("password"))) {
			return Store.fail("密码错误");
		}
		return Store.ok().put("msg", "登录成功").put("userId", u.getString("userId")).put("account", u.optString("account"))
				.put("userType", u.optString("userType")).put("realName", u.optString("realName"));
	}

	private static JSONObject registerCode(Req q) throws JSONException {
		String phone = q.get("account");
		if (!isMobile(phone)) {
			return Store.fail("请输入正确的手机号码");
		}
		if (q.store().find("users", "account", phone) != null) {
			return Store.fail("该手机号已注册").put("code", "103");
		}
		q.store().makeCode(phone);
		return Store.ok().put("msg", "验证码已发送");
	}

	private static JSONObject loginCode(Req q) throws JSONException {
		String phone = q.get("account");
		if (!isMobile(phone)) {
			return Store.fail("请输入正确的手机号码");
		}
		if (q.store().find("users", "account", phone) == null) {
			return Store.fail("该手机号尚未注册");
		}
		q.store().makeCode(phone);
		return Store.ok().put("msg", "验证码已发送");
	}

	private static JSONObject register(Req q) throws JSONException {
		Store st = q.store();
		String phone = q.get("account");
		if (!isMobile(phone)) {
			return Store.fail("请输入正确的手机号码");
		}
		if (st.find("users", "account", phone) != null) {
			return Store.fail("该手机号已注册");
		}
		if (!st.checkCode(phone, q.get("securityCode"))) {
			return Store.fail("验证码错误");
		}
		if (q.get("password").length() < 6) {
			return Store.fail("密码至少6位");
		}
		String id = st.nextId();
		st.list("users").put(new JSONObject().put("userId", id).put("account", phone).put("password", q.get("password"))
				.put("userType", "U").put("nickName", "").put("icon", "").put("sex", "").put("birthday", "")
				.put("realName", "").put("identityNumber", "").put("userNo", "QW" + (100000 + Integer.parseInt(id)))
				.put("balance", "0.00").put("lockBalance", "0.00").put("background", "").put("occupation", "")
				.put("areaId", "").put("hometown", "").put("language", "").put("description", "").put("serviceCity", "")
				.put("serviceCityDesc", "").put("tags", new JSONArray()).put("userTags", new JSONArray())
				.put("serviceContents", new JSONArray()).put("photos", new JSONArray()).put("guideCard", new JSONArray())
				.put("drivingCard", new JSONArray()).put("otherCard", new JSONArray()).put("localCheckStatus", "0")
				.put("submitTime", "").put("checkTime", "").put("opinion", "").put("createTime", now()));
		return Store.ok().put("msg", "注册成功").put("userId", id);
	}

	private static JSONObject completeRegister(Req q) throws JSONException {
		JSONObject u = user(q);
		if (q.get("nickname").trim().isEmpty()) {
			return Store.fail("请填写昵称");
		}
		if (!q.files("icon").isEmpty()) {
			u.put("icon", q.files("icon").get(0));
		}
		u.put("nickName", q.get("nickname").trim()).put("sex", q.get("sex")).put("birthday", q.get("birthday"));
		return Store.ok().put("msg", "资料已完善");
	}

	private static JSONObject resetPassword(Req q) throws JSONException {
		JSONObject u = q.store().find("users", "account", q.get("account"));
		if (u == null) {
			return Store.fail("该手机号尚未注册");
		}
		if (!q.store().checkCode(q.get("account"), q.get("securityCode"))) {
			return Store.fail("验证码错误");
		}
		if (q.get("nPassword").length() < 6) {
			return Store.fail("密码至少6位");
		}
		u.put("password", q.get("nPassword"));
		return Store.ok().put("msg", "密码已重置，请用新密码登录");
	}

	private static JSONObject modifyPassword(Req q) throws JSONException {
		JSONObject u = user(q);
		if (!u.optString("password").equals(q.get("oPassword"))) {
			return Store.fail("原密码错误");
		}
		if (q.get("nPassword").length() < 6) {
			return Store.fail("新密码至少6位");
		}
		if (!q.get("nPassword").equals(q.get("confirmPassword"))) {
			return Store.fail("两次输入的新密码不一致");
		}
		u.put("password", q.get("nPassword"));
		return Store.ok().put("msg", "密码修改成功");
	}

	// ---------- 聊天用户 ----------

	private static JSONObject easeUser(JSONObject u) throws JSONException {
		return new JSONObject().put("userId", u.getString("userId")).put("nickName", u.optString("nickName"))
				.put("icon", u.optString("icon"));
	}

	private static JSONObject createEaseUser(Req q) throws JSONException {
		user(q).put("easeRegistered", "1");
		return Store.ok();
	}

	private static JSONObject easeUser(Req q) throws JSONException {
		return Store.ok().put("data", easeUser(user(q)));
	}

	private static JSONObject easeUsers(Req q) throws JSONException {
		JSONArray r = new JSONArray();
		for (String id : split(q.get("userIds"))) {
			JSONObject u = q.store().user(id);
			if (u != null) {
				r.put(easeUser(u));
			}
		}
		return Store.ok().put("data", r);
	}

	// ---------- 资料 ----------

	private static JSONObject opinion(Req q) throws JSONException {
		JSONObject u = user(q);
		if (q.get("content").trim().isEmpty()) {
			return Store.fail("请填写反馈内容");
		}
		q.store().list("opinions").put(new JSONObject().put("opinionId", q.store().nextId()).put("userId", u.getString("userId"))
				.put("content", q.get("content")).put("contact", q.get("contact")).put("createTime", now()));
		return Store.ok().put("msg", "提交成功，感谢您的反馈");
	}

	/** 标签 id 对应的标签：先找用户自建的，再找系统标签（H6 的 "tags"，type 1） */
	private static JSONObject tag(Store st, JSONObject u, String id) throws JSONException {
		JSONArray own = u.optJSONArray("userTags");
		for (int i = 0; own != null && i < own.length(); i++) {
			if (own.getJSONObject(i).optString("userTagId").equals(id)) {
				return own.getJSONObject(i);
			}
		}
		JSONObject t = st.find("tags", "id", id);
		return t == null || !"1".equals(t.optString("type")) ? null : new JSONObject().put("userTagId", id).put("userTagName", t.optString("name"));
	}

	private static JSONObject editUserInfo(Req q) throws JSONException {
		Store st = q.store();
		JSONObject u = user(q);
		if (q.get("nickname").trim().isEmpty()) {
			return Store.fail("昵称不能为空");
		}
		JSONArray tags = new JSONArray();
		for (String id : split(q.get("tags"))) {
			JSONObject t = tag(st, u, id);
			if (t == null) {
				return Store.fail("标签不存在：" + id);
			}
			tags.put(t);
		}
		if (!q.files("icon").isEmpty()) {
			u.put("icon", q.files("icon").get(0));
		}
		u.put("nickName", q.get("nickname").trim()).put("birthday", q.get("birthday")).put("sex", q.get("sex"))
				.put("occupation", q.get("occupation")).put("areaId", q.get("areaId"))
				.put("hometown", areaName(st, q.get("areaId"))).put("tags", tags);
		if (!q.get("localId").isEmpty()) { // 当地人资料
			u.put("language", q.get("language")).put("description", q.get("description"));
			if (!q.get("serviceCity").isEmpty()) { // 只在选服务地区（LocaleActivity）时带来，平时不改
				u.put("serviceCity", q.get("serviceCity")).put("serviceCityDesc", areaName(st, q.get("serviceCity")));
			}
		}
		return Store.ok().put("msg", "保存成功");
	}

	private static JSONObject changeBackground(Req q) throws JSONException {
		JSONObject u = user(q);
		if (q.files("background").isEmpty()) {
			return Store.fail("请选择背景图片");
		}
		u.put("background", q.files("background").get(0));
		return Store.ok().put("imageUrl", u.getString("background"));
	}

	/** 成为当地人所需资料是否齐全：实名、头像、昵称、性别、生日、服务城市、语言、介绍、生活照 */
	private static JSONObject completeData(Req q) throws JSONException {
		JSONObject u = user(q);
		boolean complete = !u.optString("realName").isEmpty() && !u.optString("icon").isEmpty();
		for (String k : new String[] { "nickName", "sex", "birthday", "serviceCity", "language", "description" }) {
			complete &= !u.optString(k).isEmpty();
		}
		complete &= u.optJSONArray("photos") != null && u.optJSONArray("photos").length() > 0;
		return Store.ok().put("completionStatus", complete ? "Y" : "N").put("localCheckStatus", u.optString("localCheckStatus", "0"))
				.put("opinion", u.optString("opinion")).put("submitTime", u.optString("submitTime"))
				.put("checkTime", u.optString("checkTime"));
	}

	private static JSONObject certificates(JSONObject u) throws JSONException {
		JSONObject r = Store.ok();
		for (String k : new String[] { "guideCard", "drivingCard", "otherCard" }) {
			if (u.optJSONArray(k) == null) {
				u.put(k, new JSONArray());
			}
			r.put(k + "List", u.getJSONArray(k));
		}
		return r;
	}

	private static JSONObject uploadCertificate(Req q) throws JSONException {
		JSONObject u = user(q);
		int n = 0;
		certificates(u);
		for (String k : new String[] { "guideCard", "drivingCard", "otherCard" }) {
			for (String url : q.files(k)) {
				u.getJSONArray(k).put(url);
				n++;
			}
		}
		if (n == 0) {
			return Store.fail("请选择要上传的证件照片");
		}
		return certificates(u).put("msg", "上传成功");
	}

	private static JSONObject deleteCertificate(Req q) throws JSONException {
		JSONObject u = user(q);
		certificates(u);
		for (String k : new String[] { "guideCard", "drivingCard", "otherCard" }) {
			JSONArray a = u.getJSONArray(k);
			for (int i = 0; i < a.length(); i++) {
				if (a.getString(i).equals(q.get("imageUrl"))) {
					a.remove(i);
					return certificates(u).put("msg", "删除成功");
				}
			}
		}
		return Store.fail("图片不存在");
	}

	private static JSONArray photos(JSONObject u) throws JSONException {
		if (u.optJSONArray("photos") == null) {
			u.put("photos", new JSONArray());
		}
		return u.getJSONArray("photos");
	}

	private static JSONObject uploadPhoto(Req q) throws JSONException {
		JSONObject u = user(q);
		List<String> urls = q.files("imageUrls");
		if (urls.isEmpty()) {
			return Store.fail("请选择照片");
		}
		if (photos(u).length() + urls.size() > 100) {
			return Store.fail("可上传图片数最多100张");
		}
		for (String url : urls) {
			photos(u).put(new JSONObject().put("photoId", q.store().nextId()).put("url", url).put("createTime", today()));
		}
		return Store.ok().put("msg", "上传成功");
	}

	/** 按上传日期分组，新的在前；分组分页 */
	private static JSONObject photoList(Req q) throws JSONException {
		JSONArray all = reversed(photos(user(q))), groups = new JSONArray();
		JSONObject last = null;
		for (int i = 0; i < all.length(); i++) {
			JSONObject p = all.getJSONObject(i);
			if (last == null || !last.getString("createTime").equals(p.optString("createTime"))) {
				groups.put(last = new JSONObject().put("createTime", p.optString("createTime")).put("photoList", new JSONArray()));
			}
			last.getJSONArray("photoList").put(new JSONObject().put("photoId", p.getString("photoId")).put("url", p.getString("url")));
		}
		return Store.ok().put("albumPhotoList", Store.page(groups, q)).put("albumCount", String.valueOf(groups.length()))
				.put("photoCount", String.valueOf(all.length()));
	}

	private static JSONObject deletePhotos(Req q) throws JSONException {
		JSONArray ps = photos(user(q));
		List<String> ids = split(q.get("photos"));
		if (ids.isEmpty()) {
			return Store.fail("请选择要删除的照片");
		}
		for (int i = ps.length() - 1; i >= 0; i--) {
			if (ids.contains(ps.getJSONObject(i).optString("photoId"))) {
				ps.remove(i);
			}
		}
		return Store.ok().put("msg", "删除成功");
	}

	/** type 1：个人标签（userTags）；type 3：服务内容（serviceContents） */
	private static JSONObject addUserContent(Req q) throws JSONException {
		JSONObject u = user(q);
		String name = q.get("userContentName").trim(), type = q.get("type");
		if (name.isEmpty()) {
			return Store.fail("请输入内容");
		}
		String listKey = "1".equals(type) ? "userTags" : "3".equals(type) ? "serviceContents" : null;
		if (listKey == null) {
			return Store.fail("类型有误");
		}
		String idKey = "1".equals(type) ? "userTagId" : "contentId", nameKey = "1".equals(type) ? "userTagName" : "contentName";
		if (u.optJSONArray(listKey) == null) {
			u.put(listKey, new JSONArray());
		}
		JSONArray a = u.getJSONArray(listKey);
		for (int i = 0; i < a.length(); i++) {
			if (a.getJSONObject(i).optString(nameKey).equals(name)) {
				return Store.fail("已存在相同的内容");
			}
		}
		String id = q.store().nextId();
		a.put(new JSONObject().put(idKey, id).put(nameKey, name));
		return Store.ok().put("msg", "添加成功").put("contentId", id);
	}

	private static JSONObject deleteUserContent(Req q) throws JSONException {
		JSONObject u = user(q);
		List<String> ids = split(q.get("userContentIds"));
		boolean tag = "1".equals(q.get("type"));
		int n = 0;
		for (String key : tag ? new String[] { "userTags", "tags" } : new String[] { "serviceContents" }) {
			JSONArray a = u.optJSONArray(key);
			for (int i = a == null ? -1 : a.length() - 1; i >= 0; i--) {
				if (ids.contains(a.getJSONObject(i).optString(tag ? "userTagId" : "contentId"))) {
					a.remove(i);
					n++;
				}
			}
		}
		return n == 0 ? Store.fail("内容不存在") : Store.ok().put("msg", "删除成功");
	}

	private static JSONObject authenticate(Req q) throws JSONException {
		JSONObject u = user(q);
		String name = q.get("realName").trim(), card = q.get("idcard").trim().toUpperCase();
		if (name.isEmpty() || !card.matches("\\d{17}[\\dX]")) {
			return Store.fail("请输入正确的姓名和身份证号").put("success", "false");
		}
		u.put("realName", name).put("identityNumber", card);
		if ("U".equals(u.optString("userType"))) {
			u.put("userType", "C");
		}
		return Store.ok().put("msg", "认证成功").put("success", "true").put("data", new JSONObject().put("userId", u.getString("userId"))
				.put("idcard", card).put("realName", name).put("userType", u.getString("userType")).put("mobile", u.optString("account")));
	}

	// ---------- 通知、拉黑、举报、分享 ----------

	/** 发给该用户的和发给所有人（userId 为空）的通知，新的在前；读过后标为已读 */
	private static JSONObject notifyList(Req q) throws JSONException {
		String uid = user(q).getString("userId");
		JSONArray all = q.store().list("notifications"), r = new JSONArray();
		for (int i = all.length() - 1; i >= 0; i--) {
			JSONObject n = all.getJSONObject(i);
			if (n.optString("userId").isEmpty() || n.optString("userId").equals(uid)) {
				r.put(n);
			}
		}
		JSONArray page = Store.page(r, q), out = new JSONArray(page.toString());
		for (int i = 0; i < page.length(); i++) {
			if (!page.getJSONObject(i).optString("userId").isEmpty()) {
				page.getJSONObject(i).put("isRead", "1");
			}
		}
		return Store.ok().put("data", new JSONObject().put("totalCount", String.valueOf(r.length())).put("notifyList", out));
	}

	private static JSONObject block(Req q) throws JSONException {
		Store st = q.store();
		String uid = user(q).getString("userId"), other = q.get("blockUserId");
		if (st.user(other) == null || other.equals(uid)) {
			return Store.fail("用户不存在");
		}
		JSONArray a = st.list("blocks");
		for (int i = 0; i < a.length(); i++) {
			JSONObject b = a.getJSONObject(i);
			if (b.optString("userId").equals(uid) && b.optString("blockUserId").equals(other)) {
				if ("1".equals(q.get("flag"))) {
					return Store.fail("已在黑名单中");
				}
				a.remove(i);
				return Store.ok().put("msg", "已解除拉黑");
			}
		}
		if (!"1".equals(q.get("flag"))) {
			return Store.fail("该用户不在黑名单中");
		}
		a.put(new JSONObject().put("id", st.nextId()).put("userId", uid).put("blockUserId", other).put("createTime", now()));
		return Store.ok().put("msg", "已拉黑");
	}

	private static JSONObject blockList(Req q) throws JSONException {
		Store st = q.store();
		JSONObject me = user(q);
		JSONArray mine = reversed(mine(st, "blocks", me.getString("userId"))), r = new JSONArray();
		for (int i = 0; i < mine.length(); i++) {
			JSONObject b = mine.getJSONObject(i), other = st.user(b.getString("blockUserId"));
			r.put(new JSONObject(b.toString()).put("userNickName", me.optString("nickName")).put("userIcon", me.optString("icon"))
					.put("blockNickName", other.optString("nickName")).put("blockIcon", other.optString("icon")));
		}
		return Store.ok().put("data", new JSONObject().put("totalCount", String.valueOf(r.length())).put("blockList", Store.page(r, q)));
	}

	private static JSONObject accusation(Req q) throws JSONException {
		JSONObject u = user(q);
		if (q.get("targetId").isEmpty() || q.get("accusationReason").trim().isEmpty()) {
			return Store.fail("请选择举报原因");
		}
		q.store().list("accusations").put(new JSONObject().put("accusationId", q.store().nextId()).put("userId", u.getString("userId"))
				.put("targetId", q.get("targetId")).put("accusationReason", q.get("accusationReason"))
				.put("accusationType", q.get("accusationType")).put("accusationDesc", q.get("accusationDesc")).put("createTime", now()));
		return Store.ok().put("msg", "举报成功，我们会尽快处理");
	}

	/** 邀请图片（由 /files/ 画出）和已邀请人数（注册时 inviterId 为本人的用户数） */
	private static JSONObject sharePicture(Req q) throws JSONException {
		Store st = q.store();
		String uid = user(q).getString("userId");
		JSONArray users = st.list("users");
		int n = 0;
		for (int i = 0; i < users.length(); i++) {
			n += uid.equals(users.getJSONObject(i).optString("inviterId")) ? 1 : 0;
		}
		return Store.ok().put("data", new JSONObject().put("picUrl", st.base + "files/invite_" + uid + ".png")
				.put("invitedCount", String.valueOf(n)));
	}

	// ---------- 卡券 ----------

	/** 过了有效期的未用券变为已过期（9） */
	private static JSONArray coupons(Store st, String userId) throws JSONException {
		JSONArray a = mine(st, "coupons", userId);
		for (int i = 0; i < a.length(); i++) {
			JSONObject c = a.getJSONObject(i);
			if ("1".equals(c.optString("couponStatus")) && c.optString("invalidTime").compareTo(today()) < 0) {
				c.put("couponStatus", "9").put("couponStatusDesc", "已过期");
			}
		}
		return a;
	}

	private static JSONObject myCoupons(Req q) throws JSONException {
		return Store.ok().put("data", coupons(q.store(), user(q).getString("userId")));
	}

	/** 可用于该服务、该金额的券；serviceLimit 0 为全部，否则为服务类型（1 当地人、2 特色、4 线路） */
	static boolean usable(JSONObject c, String serviceType, double orderPrice) {
		return "1".equals(c.optString("couponStatus")) && num(c.optString("orderLimit")) <= orderPrice
				&& ("0".equals(c.optString("serviceLimit")) || c.optString("serviceLimit").equals(serviceType));
	}

	private static JSONObject validCoupons(Req q) throws JSONException {
		JSONObject svc = OrderRoutes.service(q.store(), q.get("serviceId"));
		if (svc == null) {
			return Store.fail("服务不存在");
		}
		JSONArray all = coupons(q.store(), user(q).getString("userId")), r = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			if (usable(all.getJSONObject(i), svc.getString("serviceType"), num(q.get("orderPrice")))) {
				r.put(all.getJSONObject(i));
			}
		}
		return Store.ok().put("data", r);
	}

	// ---------- 保险人 ----------

	private static JSONObject createInsured(Req q) throws JSONException {
		Store st = q.store();
		String uid = user(q).getString("userId"), card = q.get("idcard").trim().toUpperCase();
		if (q.get("name").trim().isEmpty() || !card.matches("\\d{17}[\\dX]")) {
			return Store.fail("请输入正确的姓名和身份证号");
		}
		JSONObject ins;
		if (q.get("insuredId").isEmpty()) {
			st.list("insureds").put(ins = new JSONObject().put("id", st.nextId()).put("userId", uid));
		} else if ((ins = st.find("insureds", "id", q.get("insuredId"))) == null || !uid.equals(ins.optString("userId"))) {
			return Store.fail("投保人不存在");
		}
		ins.put("name", q.get("name").trim()).put("idcard", card).put("sex", q.get("sex")).put("birthday", q.get("birthday"));
		return Store.ok().put("msg", "保存成功").put("data", ins);
	}

	private static JSONObject orderInsuredList(Req q) throws JSONException {
		String uid = user(q).getString("userId");
		OrderRoutes.order(q, uid);
		return Store.ok().put("data", mine(q.store(), "insureds", uid));
	}

	/** 为订单添加投保人（加在已有的后面）：总数不超过出行人数 */
	private static JSONObject addInsured(Req q) throws JSONException {
		Store st = q.store();
		String uid = user(q).getString("userId");
		JSONObject o = OrderRoutes.order(q, uid);
		if (!uid.equals(o.optString("userId")) || !"1".equals(o.optString("isInsured"))) {
			return Store.fail("该订单不能添加投保人");
		}
		List<String> ids = split(q.get("insuredIds"));
		JSONArray list = new JSONArray(o.optJSONArray("insuredList").toString());
		if (ids.isEmpty() || list.length() + ids.size() > OrderRoutes.persons(o.optString("serviceTarget"))) {
			return Store.fail("请选择不超过出行人数的投保人");
		}
		for (String id : ids) {
			JSONObject ins = st.find("insureds", "id", id);
			if (ins == null || !uid.equals(ins.optString("userId"))) {
				return Store.fail("投保人不存在");
			}
			list.put(ins);
		}
		o.put("insuredList", list).put("isAddInsured", "1");
		return Store.ok().put("msg", "投保人已添加");
	}

	// ---------- 钱包 ----------

	private static JSONObject card(Store st, String userId) {
		return st.find("bankCards", "userId", userId);
	}

	private static JSONObject accountInfo(Req q) throws JSONException {
		JSONObject u = user(q), card = card(q.store(), u.getString("userId"));
		JSONObject r = new JSONObject().put("accountId", u.getString("userId")).put("balance", money(num(u.optString("balance"))))
				.put("lockBalance", money(num(u.optString("lockBalance")))).put("name", u.optString("realName"))
				.put("userInfo", userInfo(u));
		for (String k : new String[] { "bankCard", "bankCardCity", "bankCardType", "bankName", "bankCode", "bankAbbreviation", "bankLogo" }) {
			r.put(k, card == null ? "" : card.optString(k));
		}
		return Store.ok().put("data", r);
	}

	/** 按卡号前缀认出的银行：前缀、名称、代号、简称 */
	private static final String[][] BANKS = { { "622202", "中国工商银行", "ICBC", "工行" }, { "622848", "中国农业银行", "ABC", "农行" },
			{ "621700", "中国建设银行", "CCB", "建行" }, { "621661", "中国银行", "BOC", "中行" }, { "622588", "招商银行", "CMB", "招行" } };

	private static JSONObject addBankCard(Req q) throws JSONException {
		Store st = q.store();
		String uid = user(q).getString("userId"), no = q.get("bankCard").trim();
		if (!no.matches("\\d{16,19}")) {
			return Store.fail("请输入正确的银行卡号");
		}
		String[] bank = null;
		for (String[] b : BANKS) {
			bank = no.startsWith(b[0]) ? b : bank;
		}
		if (bank == null) {
			return Store.fail("暂不支持该银行的卡");
		}
		JSONObject card = card(st, uid);
		if (card == null) {
			st.list("bankCards").put(card = new JSONObject().put("userId", uid));
		}
		card.put("bankCard", no).put("bankName", bank[1]).put("bankCode", bank[2]).put("bankAbbreviation", bank[3])
				.put("bankCardType", "储蓄卡").put("bankCardCity", "").put("bankLogo", st.base + "files/bank_" + bank[2] + ".png");
		return Store.ok().put("msg", "银行卡绑定成功");
	}

	private static JSONObject withdraw(Req q) throws JSONException {
		Store st = q.store();
		JSONObject u = user(q), card = card(st, u.getString("userId"));
		double fee = num(q.get("withdrawFee"));
		if (card == null || !card.optString("bankCard").equals(q.get("bankCard"))) {
			return Store.fail("请先绑定银行卡");
		}
		if (fee <= 0) {
			return Store.fail("请输入提现金额");
		}
		if (fee > num(u.optString("balance"))) {
			return Store.fail("余额不足");
		}
		String no = "TX" + st.nextId();
		addBalance(u, -fee);
		addFee(st, u.getString("userId"), "0", "2", "processing", "-", fee, no);
		return Store.ok().put("msg", "提现申请已提交").put("data", new JSONObject().put("bankCard", card.getString("bankCard"))
				.put("bankCode", card.optString("bankCode")).put("userId", u.getString("userId")).put("resultCode", "processing")
				.put("outTradeNo", no).put("withdrawFee", money(fee)));
	}

	private static JSONObject withdrawStatus(Req q) throws JSONException {
		JSONObject f = q.store().find("fees", "outTradeNo", q.get("outTradeNo"));
		if (f == null || !"2".equals(f.optString("tradeType")) || !f.optString("userId").equals(user(q).getString("userId"))) {
			return Store.fail("提现记录不存在");
		}
		return Store.ok().put("data", new JSONObject().put("transferFee", "0.00").put("createTime", f.optString("createTime"))
				.put("resultCode", f.optString("resultCode")).put("outTradeNo", f.optString("outTradeNo")).put("withdrawFee", f.optString("amount")));
	}

	/** condition：all 全部，withdraw 提现，charge 充值；新的在前 */
	private static JSONObject feeList(Req q) throws JSONException {
		String type = "withdraw".equals(q.get("condition")) ? "2" : "charge".equals(q.get("condition")) ? "3" : "";
		JSONArray all = reversed(mine(q.store(), "fees", user(q).getString("userId"))), r = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			if (type.isEmpty() || type.equals(all.getJSONObject(i).optString("tradeType"))) {
				r.put(all.getJSONObject(i));
			}
		}
		return Store.ok().put("data", new JSONObject().put("totalCount", String.valueOf(r.length())).put("feeList", Store.page(r, q)));
	}

	/** 微信充值：记一笔未支付的充值，答预支付参数；只有 markPaid 后余额才增加 */
	private static JSONObject charge(Req q) throws JSONException {
		Store st = q.store();
		JSONObject u = user(q);
		double amount = num(q.get("chargeAmount"));
		if (amount <= 0) {
			return Store.fail("请输入充值金额");
		}
		String no = "CZ" + st.nextId();
		addFee(st, u.getString("userId"), "1", "3", "notpay", "+", amount, no);
		return Store.ok().put("data", OrderRoutes.prepay(st, u.getString("userId"), "charge", no, no, amount));
	}
}
