/*
 * Stands in for the shop's server, which can't be had: the methods of POST /api/jsonroute/Post.
 * The app posts one JSON object (method, appkey, timestamp, noncestr, signature and the method's
 * own fields); the server picks the handler by "method" and answers
 * {"code":0,"success":true,"message":…,"data":…}. A refusal the screen shows is code 0 with
 * success false; a non-zero code means the request itself can't be served (unknown method, no
 * such member: the screens then send the user to log in).
 *
 * To add a method: write one handler below and put it into the map in the constructor.
 */
package com.ixsario.zhidian.server;

import java.security.KeyPairGenerator;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class Methods {

	/** One server method: takes the request object, answers the reply object. */
	public interface Handler {
		JSONObject handle(JSONObject req) throws Exception;
	}

	/** Thrown by a handler to answer a non-zero code with a message. */
	public static class Refusal extends Exception {
		private static final long serialVersionUID = 1L;
		public final int code;

		public Refusal(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** Code for a request that names no known method or cannot be read. */
	public static final int CODE_BAD_REQUEST = 1;
	/** Code for a request whose member is not known (not logged in). */
	public static final int CODE_NEED_LOGIN = 2;

	/**
	 * Thrown by a handler or its helpers to answer a refusal the screen shows (code 0, success
	 * false), as fail(message) does.
	 */
	public static class Failure extends Exception {
		private static final long serialVersionUID = 1L;

		public Failure(String message) {
			super(message);
		}
	}

	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

	private final Store store;
	private final Map<String, Handler> handlers = new HashMap<String, Handler>();
	/** The merchant key the Alipay pay screens sign the order information with (PKCS8, Base64), made at start. */
	final String merchantKey;

	public Methods(Store store) {
		this.store = store;
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			merchantKey = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPrivate().getEncoded());
		} catch (Exception e) {
			throw new IllegalStateException("RSA key: " + e.getMessage(), e);
		}
		handlers.put("member.regagreement", this::regAgreement);
		handlers.put("app.validcode", this::validCode);
		handlers.put("member.reg", this::register);
		handlers.put("member.login", this::login);
		handlers.put("cart.get.count", this::cartCount);
		handlers.put("cart.add", this::cartAdd);
		handlers.put("home.get.pagedata", this::homePageData);
		handlers.put("home.get.floordata", this::homeFloorData);
		handlers.put("home.get.service.version", this::serviceVersion);
		handlers.put("home.send.couponsdata", this::sendCoupons);
		handlers.put("helpcenter.get.list", this::helpList);
		new AccountMethods(this, store);
		new MemberMethods(this, store);
		new BrowseMethods(this, store);
		new GoodsMethods(this, store);
		new CartMethods(this, store);
		new OrderMethods(this, store);
		new IntegralForumMethods(this, store);
		new CleanMethods(this, store);
	}

	/** Adds a method; the method groups (AccountMethods, OrderMethods, …) register theirs here. */
	public void put(String method, Handler handler) {
		handlers.put(method, handler);
	}

	/** Answers one request; the reply's own paths are still relative (/images/…). */
	public JSONObject dispatch(JSONObject req) {
		String method = req.optString("method");
		Handler handler = handlers.get(method);
		try {
			if (handler == null) {
				return error(CODE_BAD_REQUEST, "未知的接口：" + method);
			}
			synchronized (store) {
				return handler.handle(req);
			}
		} catch (Refusal r) {
			return error(r.code, r.getMessage());
		} catch (Failure f) {
			return error(0, f.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			return error(CODE_BAD_REQUEST, "请求处理失败：" + e.getMessage());
		}
	}

	// ---- replies ----

	public static JSONObject ok(String message, Object data) throws Exception {
		JSONObject reply = new JSONObject();
		reply.put("code", 0);
		reply.put("success", true);
		reply.put("message", message);
		reply.put("data", data == null ? new JSONObject() : data);
		return reply;
	}

	/** A refusal the screen shows: code 0, success false. */
	public static JSONObject fail(String message) throws Exception {
		JSONObject reply = new JSONObject();
		reply.put("code", 0);
		reply.put("success", false);
		reply.put("message", message);
		reply.put("data", new JSONObject());
		return reply;
	}

	public static JSONObject error(int code, String message) {
		JSONObject reply = new JSONObject();
		try {
			reply.put("code", code);
			reply.put("success", false);
			reply.put("message", message);
			reply.put("data", new JSONObject());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return reply;
	}

	// ---- helpers ----

	private static boolean validPhone(String phone) {
		return phone.matches("1\\d{10}");
	}

	/** The member a request names (loginmemberId), or a refusal that sends the user to log in. */
	static JSONObject needMember(Store store, JSONObject req) throws Refusal {
		JSONObject member = store.member(req.optString("loginmemberId"));
		if (member == null) {
			throw new Refusal(CODE_NEED_LOGIN, "请先登录");
		}
		return member;
	}

	/** Now as the rows keep times: "yyyy-MM-dd HH:mm:ss". */
	static String now() {
		return LocalDateTime.now().format(TIME);
	}

	/** Now as order and payment numbers begin: "yyyyMMddHHmmss". */
	static String stamp() {
		return LocalDateTime.now().format(STAMP);
	}

	/** A moment (epoch milliseconds) as the rows keep times. */
	static String time(long millis) {
		return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault()).format(TIME);
	}

	/** The distance in km between two points on the earth (great circle). */
	static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371.0 * Math.asin(Math.sqrt(a));
	}

	/**
	 * The order information Alipay's SDK is started with (MyAlipay signs it with merchantKey):
	 * the pay number, subject, body and amount in yuan.
	 */
	static String alipayInfo(String partner, String seller, String tradeNo, String subject, String body, String fee) {
		return "partner=\"" + partner + "\"&seller_id=\"" + seller + "\"&out_trade_no=\"" + tradeNo
				+ "\"&subject=\"" + subject + "\"&body=\"" + body + "\"&total_fee=\"" + fee
				+ "\"&notify_url=\"http://www.shop.example/api/alipay/notify\"&service=\"mobile.securitypay.pay\""
				+ "&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
	}

	/** Checks and uses up the SMS code sent to phone for type; null when it matches. */
	String useCode(int type, String phone, String code) {
		String key = type + ":" + phone;
		Store.SmsCode sent = store.smsCodes.get(key);
		if (sent == null) {
			return "请先获取短信验证码";
		}
		if (System.currentTimeMillis() > sent.expires) {
			store.smsCodes.remove(key);
			return "验证码已过期，请重新获取";
		}
		if (!sent.code.equals(code)) {
			return "验证码错误";
		}
		store.smsCodes.remove(key);
		return null;
	}

	// ---- methods ----

	/** One page of rows, as the paged lists read it: {"data":[…],"total":n}, param.page from 1. */
	static JSONObject page(JSONObject req, List<JSONObject> rows) throws Exception {
		JSONObject param = req.optJSONObject("param");
		int size = param == null ? 20 : param.optInt("rows", 20);
		int page = param == null ? 1 : Math.max(1, param.optInt("page", 1));
		JSONArray data = new JSONArray();
		for (int i = (page - 1) * size; i < rows.size() && i < page * size; i++) {
			data.put(rows.get(i));
		}
		JSONObject result = new JSONObject();
		result.put("data", data);
		result.put("total", rows.size());
		return result;
	}

	/** helpcenter.get.list {param:{rows,page}}: the help articles' titles, a page at a time. */
	private JSONObject helpList(JSONObject req) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject h : store.help) {
			JSONObject row = new JSONObject();
			row.put("sId", h.getString("sId"));
			row.put("sTitle", h.getString("sTitle"));
			row.put("stype", h.optString("stype"));
			rows.add(row);
		}
		return ok("获取成功", page(req, rows));
	}

	/** member.regagreement → data {sContent} (HTML). */
	private JSONObject regAgreement(JSONObject req) throws Exception {
		JSONObject data = new JSONObject();
		data.put("sContent", store.settings.optString("agreement"));
		return ok("获取成功", data);
	}

	/**
	 * app.validcode {sPhone, type}: type 0 registers (the phone must be new), 1 recovers the login
	 * password and 2 the pay password (the phone must be registered). The code goes to the
	 * console, which stands in for the SMS gateway.
	 */
	private JSONObject validCode(JSONObject req) throws Exception {
		String phone = req.optString("sPhone").trim();
		int type = req.optInt("type", 0);
		if (!validPhone(phone)) {
			return fail("手机号码无效");
		}
		if (type < 0 || type > 2) {
			return fail("验证码类型错误");
		}
		boolean registered = store.memberByPhone(phone) != null;
		if (type == 0 && registered) {
			return fail("该手机号已注册");
		}
		if (type != 0 && !registered) {
			return fail("该手机号未注册");
		}
		String code = store.randomDigits(6);
		store.smsCodes.put(type + ":" + phone,
				new Store.SmsCode(code, System.currentTimeMillis() + Store.CODE_LIFETIME_MS));
		StubServer.log("sms to " + phone + " (type " + type + "): 【指点商城】您的验证码是" + code
				+ "，10分钟内有效，请勿泄露。");
		return ok("验证码已发送", null);
	}

	/**
	 * member.reg {sPhone, sPwd (MD5), sCode} → data {sId, sPhone, sPushId}; the new member gets
	 * settings.newMemberIntegral.
	 */
	private JSONObject register(JSONObject req) throws Exception {
		String phone = req.optString("sPhone").trim();
		String pwd = req.optString("sPwd").trim();
		String code = req.optString("sCode").trim();
		if (!validPhone(phone)) {
			return fail("手机号码无效");
		}
		if (pwd.isEmpty()) {
			return fail("请输入密码");
		}
		if (code.isEmpty()) {
			return fail("请输入短信验证码");
		}
		if (store.memberByPhone(phone) != null) {
			return fail("该手机号已注册");
		}
		String wrong = useCode(0, phone, code);
		if (wrong != null) {
			return fail(wrong);
		}
		String id = store.newId("m");
		JSONObject member = new JSONObject();
		member.put("sId", id);
		member.put("sPhone", phone);
		member.put("sPwd", pwd);
		member.put("sPayPwd", "");
		member.put("sNickName", phone.substring(0, 3) + "****" + phone.substring(7));
		member.put("sHeadImg", "");
		member.put("sPushId", "zd" + id.substring(1));
		member.put("iIntegral", 0);
		member.put("dRegTime", now());
		store.members.add(member);
		// a new member is given integral at registration (会员注册, iSource 8)
		double gift = store.settings.optDouble("newMemberIntegral", 0);
		if (gift > 0) {
			IntegralForumMethods.changeIntegral(store, member, gift, 8, "新会员注册赠送");
		}

		JSONObject data = new JSONObject();
		data.put("sId", id);
		data.put("sPhone", phone);
		data.put("sPushId", member.getString("sPushId"));
		return ok("注册成功", data);
	}

	/** member.login {sPhone, sPwd (MD5)} → data {sId, sPhone, sPushId, sNickName, sHeadImg}. */
	private JSONObject login(JSONObject req) throws Exception {
		String phone = req.optString("sPhone").trim();
		String pwd = req.optString("sPwd").trim();
		JSONObject member = store.memberByPhone(phone);
		if (member == null) {
			return fail("该手机号未注册");
		}
		if (!AccountMethods.samePwd(member.optString("sPwd"), pwd)) {
			return fail("密码错误");
		}
		JSONObject data = new JSONObject();
		data.put("sId", member.getString("sId"));
		data.put("sPhone", phone);
		data.put("sPushId", member.optString("sPushId"));
		data.put("sNickName", member.optString("sNickName"));
		data.put("sHeadImg", member.optString("sHeadImg"));
		return ok("登录成功", data);
	}

	/** cart.get.count {loginmemberId} → data {iCount}: the number of pieces in the cart. */
	private JSONObject cartCount(JSONObject req) throws Exception {
		JSONObject member = needMember(store, req);
		JSONObject data = new JSONObject();
		data.put("iCount", store.cartPieces(member.getString("sId")));
		return ok("获取成功", data);
	}

	/**
	 * cart.add {loginmemberId, sGoodsId, sGoodsStandard (standard id), iSendType (0 in the shop,
	 * 1 delivered), iBuyNo} → data {CartId, iCount}. The same goods, standard and send type join
	 * one cart row.
	 */
	private JSONObject cartAdd(JSONObject req) throws Exception {
		JSONObject member = needMember(store, req);
		String memberId = member.getString("sId");
		JSONObject goods = store.goods(req.optString("sGoodsId"));
		if (goods == null) {
			return fail("商品不存在");
		}
		if (!Store.onShelf(goods)) {
			return fail("商品已下架");
		}
		String standardId = req.optString("sGoodsStandard");
		JSONObject standard = Store.standard(goods, standardId);
		if (standard == null) {
			return fail("请选择商品规格");
		}
		int sendType = req.optInt("iSendType", -1);
		if (sendType != 0 && sendType != 1) {
			return fail("请选择配送方式");
		}
		if (sendType == 0 && !goods.optBoolean("bIsInDoor") && goods.optBoolean("bIsSend")) {
			return fail("该商品不支持到店消费");
		}
		if (sendType == 1 && !goods.optBoolean("bIsSend")) {
			return fail("该商品不支持配送");
		}
		int buyNo = req.optInt("iBuyNo", 0);
		if (buyNo <= 0) {
			return fail("商品购买数量必须大于0");
		}
		JSONObject row = null;
		for (JSONObject r : store.cartOf(memberId)) {
			if (r.optString("sGoodsId").equals(goods.getString("sId"))
					&& r.optString("sStandardId").equals(standardId)
					&& r.optInt("iSendType") == sendType) {
				row = r;
			}
		}
		int total = buyNo + (row == null ? 0 : row.optInt("iBuyNo"));
		if (standard.has("iStock") && total > standard.optInt("iStock")) {
			return fail("库存不足");
		}
		if (row == null) {
			row = new JSONObject();
			row.put("CartId", store.newId("cart"));
			row.put("sMemberId", memberId);
			row.put("sGoodsId", goods.getString("sId"));
			row.put("sStandardId", standardId);
			row.put("iSendType", sendType);
			row.put("dAddTime", now());
			store.cart.add(row);
		}
		row.put("iBuyNo", total);

		JSONObject data = new JSONObject();
		data.put("CartId", row.getString("CartId"));
		data.put("iCount", store.cartPieces(memberId));
		return ok("已加入购物车", data);
	}

	private static JSONObject bannerJson(JSONObject b) throws Exception {
		JSONObject o = new JSONObject();
		o.put("sId", b.optString("sId"));
		o.put("iImgType", b.optInt("iImgType"));
		o.put("sImgSrc", b.optString("sImgSrc"));
		o.put("iLinkType", b.optInt("iLinkType"));
		o.put("sLinkToId", b.optString("sLinkToId"));
		return o;
	}

	private static JSONObject floorJson(JSONObject f) throws Exception {
		JSONObject o = new JSONObject();
		o.put("sId", f.optString("sId"));
		o.put("sFloorName", f.optString("sFloorName"));
		o.put("sImg", f.optString("sImg"));
		o.put("iFloorType", f.optInt("iFloorType"));
		o.put("iShowWay", f.optInt("iShowWay"));
		return o;
	}

	/**
	 * home.get.pagedata → data {banner: [{sId, iImgType, sImgSrc, iLinkType, sLinkToId}],
	 * midbanner: [same], category: [{sId, sName, sImg}] (top-level categories), helpcenter:
	 * [{sId, sName}] (notices), bInviteSendIntegral, couponFloorBanner: {sId, sFloorName, sImg}
	 * (sImg "" when there is no coupon floor)}.
	 */
	private JSONObject homePageData(JSONObject req) throws Exception {
		JSONArray banner = new JSONArray();
		JSONArray midbanner = new JSONArray();
		for (JSONObject b : store.banners) {
			if ("mid".equals(b.optString("sPosition"))) {
				midbanner.put(bannerJson(b));
			} else {
				banner.put(bannerJson(b));
			}
		}
		JSONArray category = new JSONArray();
		for (JSONObject c : store.categories) {
			JSONObject o = new JSONObject();
			o.put("sId", c.optString("sId"));
			o.put("sName", c.optString("sName"));
			o.put("sImg", c.optString("sImg"));
			category.put(o);
		}
		JSONArray helpcenter = new JSONArray();
		for (JSONObject h : store.help) {
			JSONObject o = new JSONObject();
			o.put("sId", h.optString("sId"));
			o.put("sName", h.optString("sTitle"));
			helpcenter.put(o);
		}
		JSONObject couponFloor = new JSONObject();
		couponFloor.put("sId", "");
		couponFloor.put("sFloorName", "");
		couponFloor.put("sImg", "");
		for (JSONObject f : store.floors) {
			if (f.optBoolean("bCouponFloor")) {
				couponFloor = floorJson(f);
				break;
			}
		}
		JSONObject data = new JSONObject();
		data.put("banner", banner);
		data.put("midbanner", midbanner);
		data.put("category", category);
		data.put("helpcenter", helpcenter);
		data.put("bInviteSendIntegral", store.settings.optBoolean("bInviteSendIntegral"));
		data.put("couponFloorBanner", couponFloor);
		return ok("获取成功", data);
	}

	/** home.get.floordata → data [{sId, sFloorName, sImg, iFloorType, iShowWay}] (not the coupon floor). */
	private JSONObject homeFloorData(JSONObject req) throws Exception {
		JSONArray data = new JSONArray();
		for (JSONObject f : store.floors) {
			if (!f.optBoolean("bCouponFloor")) {
				data.put(floorJson(f));
			}
		}
		return ok("获取成功", data);
	}

	/** home.get.service.version → data {AndroidVersion: {version, code, msg ("line-line"), url}}. */
	private JSONObject serviceVersion(JSONObject req) throws Exception {
		JSONObject data = new JSONObject();
		data.put("AndroidVersion", store.settings.getJSONObject("AndroidVersion"));
		return ok("获取成功", data);
	}

	/**
	 * home.send.couponsdata {sMemberId} → data {isshowcoupon, coupondetail: {Price, ExpDate}}.
	 * Each coupon marked bHomeSend is handed to a member once, valid iValidDays from today; only
	 * the request that hands one out shows it.
	 */
	private JSONObject sendCoupons(JSONObject req) throws Exception {
		JSONObject data = new JSONObject();
		data.put("isshowcoupon", false);
		JSONObject member = store.member(req.optString("sMemberId"));
		if (member == null) {
			return ok("登录后可领取优惠券", data);
		}
		String memberId = member.getString("sId");
		Set<String> held = store.couponIdsOf(memberId);
		JSONObject shown = null;
		for (JSONObject c : store.coupons) {
			if (!c.optBoolean("bHomeSend") || held.contains(c.getString("sId"))) {
				continue;
			}
			LocalDate start = LocalDate.now();
			LocalDate end = start.plusDays(c.optInt("iValidDays", 30));
			JSONObject mc = new JSONObject();
			mc.put("sId", store.newId("mc"));
			mc.put("sCouponId", c.getString("sId"));
			mc.put("sMemberId", memberId);
			mc.put("dStartTime", start.format(DAY));
			mc.put("dEndTime", end.format(DAY));
			mc.put("bUsed", false);
			store.memberCoupons.add(mc);
			if (shown == null) {
				shown = new JSONObject();
				shown.put("Price", c.optString("dPrice"));
				shown.put("ExpDate", start.format(DAY) + "至" + end.format(DAY));
			}
		}
		if (shown == null) {
			return ok("没有可领取的优惠券", data);
		}
		data.put("isshowcoupon", true);
		data.put("coupondetail", shown);
		return ok("领取成功", data);
	}
}
