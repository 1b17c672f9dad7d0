/*
 * Stands in for the shop's server, which can't be had: the methods for dry cleaning.
 *
 * The dry-cleaning data (types, coupon and membership prices, couriers, members' coupon and free
 * piece counts) is the "clean" block of seed.json. Tables: cleanOrders, cleanComments,
 * cleanComplaints, cleanPurchases (coupon and membership purchases).
 *
 * Order states: 0 waiting for payment, 1 courier not yet confirmed, 2 courier confirmed,
 * 3 washing, 4 washed and on the way back, 5 done, 6 cancelled. An order needs no prepayment when
 * the member's dry-cleaning coupons and free pieces cover it, one per piece, coupons
 * first (the rule GanXiListActivity checks before the shop list); it then starts at 1. Other
 * orders wait at 0 for Alipay or WeChat, which never pay here. From 1 on, the store's courier
 * and shop work the order on a clock: each later step comes clean.stepSeconds after the one
 * before. The clock is read whenever orders are read (advance): by these methods and by
 * member.personalcenter.
 */
package com.ixsario.zhidian.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the seed's "clean" block once, copies its member counts into the cleanMembers table, and
 * registers the dry-cleaning handlers. Every order read goes through needOrder or ordersOf, which
 * call advance: an order in states 1 to 4 moves up one state for each stepSeconds that has passed
 * and stamps the matching STEP_TIMES field. For example, with stepSeconds 3, an order placed 7
 * seconds ago at state 1 reads as state 3. submitOrder takes pieces from the member's counts,
 * coupons first, and cancel gives them back. The pay and purchase handlers only build the data the
 * pay screens read.
 */
public class CleanMethods {

	/** The progress times of states 2 to 5, in order. */
	private static final String[] STEP_TIMES = {"dSureTime", "dStartWashTime", "dReturnTime", "dFinishTime"};

	private final Store store;
	private final JSONObject clean;
	private final List<JSONObject> types;
	/** The merchant key the pay screens sign Alipay orders with (see Methods.merchantKey). */
	private final String privateKey;

	public CleanMethods(Methods methods, Store store) {
		this.store = store;
		privateKey = methods.merchantKey;
		try {
			clean = store.seed.getJSONObject("clean");
			types = Store.list(clean.getJSONArray("types"));
			for (JSONObject m : Store.list(clean.optJSONArray("members"))) {
				store.table("cleanMembers").add(m);
			}
		} catch (Exception e) {
			throw new IllegalStateException("dry-cleaning seed: " + e.getMessage(), e);
		}
		methods.put("clean.home", this::home);
		methods.put("clean.introduction", this::introduction);
		methods.put("clean.store.list", this::storeList);
		methods.put("clean.store.comment.list", this::storeComments);
		methods.put("clean.submitorder", this::submitOrder);
		methods.put("clean.get.payinfo", this::payInfo);
		methods.put("clean.coupon.getusebyorderid", this::usableCoupons);
		methods.put("clean.pay", this::pay);
		methods.put("clean.get.payresult", this::payResult);
		methods.put("clean.buycouponpage", this::buyCouponPage);
		methods.put("clean.buycoupon", this::buyCoupon);
		methods.put("clean.get.paycouponresult", this::purchaseResult);
		methods.put("clean.buyvippage", this::buyVipPage);
		methods.put("clean.buyvip", this::buyVip);
		methods.put("clean.get.paybuyvipresult", this::purchaseResult);
		methods.put("clean.orderlist.by.state", this::orderList);
		methods.put("clean.order.cancel", this::cancel);
		methods.put("clean.get.order.detail", this::orderDetail);
		methods.put("clean.get.order.detail.forcomment", this::orderDetail);
		methods.put("clean.order.comment", this::comment);
		methods.put("clean.get.tel", this::tel);
		methods.put("clean.order.complaint", this::complaint);
	}

	// ---- helpers ----

	private static String money(double value) {
		return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/** The member's dry-cleaning counts (iCleanCouponCount, iCleanVipLevel, iCleanVipCount), made on first use. */
	private JSONObject counts(String memberId) throws Exception {
		for (JSONObject row : store.table("cleanMembers")) {
			if (row.optString("sMemberId").equals(memberId)) {
				return row;
			}
		}
		JSONObject row = new JSONObject();
		row.put("sMemberId", memberId);
		row.put("iCleanCouponCount", 0);
		row.put("iCleanVipLevel", 0);
		row.put("iCleanVipCount", 0);
		store.table("cleanMembers").add(row);
		return row;
	}

	private JSONObject cleanStore(String id) {
		return Store.byId(store.cleanStores, id);
	}

	/** The order by id, brought up to date with the store's clock, or the refusal the order screens show. */
	private JSONObject needOrder(String id) throws Exception {
		JSONObject order = Store.byId(store.table("cleanOrders"), id);
		if (order == null) {
			throw new Methods.Failure("订单不存在");
		}
		advance(store, order);
		return order;
	}

	/** Takes the order through every step the store's clock (the seed's clean.stepSeconds) has reached. */
	private static void advance(Store store, JSONObject order) throws Exception {
		long step = store.seed.getJSONObject("clean").optLong("stepSeconds", 3) * 1000L;
		int state = order.getInt("iOrderState");
		while (state >= 1 && state <= 4 && System.currentTimeMillis() - order.getLong("lStepAt") >= step) {
			long at = order.getLong("lStepAt") + step;
			state++;
			order.put("iOrderState", state);
			order.put("lStepAt", at);
			order.put(STEP_TIMES[state - 2], Methods.time(at));
		}
	}

	/** The member's orders, oldest first, each brought up to date (member.personalcenter counts them too). */
	static List<JSONObject> ordersOf(Store store, String memberId) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject order : store.table("cleanOrders")) {
			if (order.getString("sMemberId").equals(memberId)) {
				advance(store, order);
				rows.add(order);
			}
		}
		return rows;
	}

	/**
	 * Whether clean.orderlist.by.state lists the order under tab iState: 0 waiting for pickup
	 * (states 1, 2), 1 in the wash (3, 4), 2 done (5).
	 */
	static boolean listed(JSONObject order, int tab) throws Exception {
		int state = order.getInt("iOrderState");
		return tab == 0 ? state == 1 || state == 2 : tab == 1 ? state == 3 || state == 4 : state == 5;
	}

	/**
	 * What the member coupon of that id (none when "") takes off the order: its dPrice, at most
	 * the order's price; a refusal when the member may not use it on this order.
	 */
	private double couponPrice(String memberId, JSONObject order, String memberCouponId) throws Exception {
		if (memberCouponId.isEmpty()) {
			return 0;
		}
		for (JSONObject c : usableCoupons(memberId, order.getDouble("dPrice"))) {
			if (c.getString("sId").equals(memberCouponId)) {
				JSONObject mc = Store.byId(store.memberCoupons, memberCouponId);
				return Math.min(order.getDouble("dPrice"), store.coupon(mc.getString("sCouponId")).optDouble("dPrice", 0));
			}
		}
		throw new Methods.Failure("优惠券不可用");
	}

	/** The member's unused, current platform coupons whose threshold the price meets, as Coupon rows. */
	private List<JSONObject> usableCoupons(String memberId, double price) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject mc : store.memberCoupons) {
			JSONObject coupon = store.coupon(mc.optString("sCouponId"));
			if (coupon == null || !mc.optString("sMemberId").equals(memberId) || mc.optBoolean("bUsed")
					|| coupon.optInt("iFounderType") != 0 || coupon.optDouble("dMeetPrice", 0) > price
					|| !CartMethods.inDates(mc)) {
				continue;
			}
			rows.add(CartMethods.couponJson(mc, coupon, false));
		}
		return rows;
	}

	/** What a pay screen reads to start payment: Alipay's signed-order text and key, or WeChat's request. */
	private JSONObject payData(String sId, String tradeNo, String subject, double price, int payType) throws Exception {
		JSONObject data = new JSONObject();
		data.put("sId", sId);
		if (payType == 1) {
			JSONObject wx = new JSONObject();
			wx.put("appid", "wx0000000000000000");
			wx.put("partnerid", "1300000000");
			wx.put("prepayid", "wx" + tradeNo);
			wx.put("nonceStr", store.randomDigits(16));
			wx.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(wx.toString().getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02X", b));
			}
			wx.put("sign", hex.toString());
			data.put("data", wx.toString());
		} else {
			data.put("private_key", privateKey);
			data.put("data", Methods.alipayInfo("2088000000000000", "pay@shop.example", tradeNo, subject, subject, money(price)));
		}
		return data;
	}

	/** The integral a payment gives, as the pay screens show it: one point per whole yuan paid. */
	private static String integralFor(double paid) {
		return String.valueOf((int) Math.floor(paid));
	}

	private JSONArray lines(JSONObject order) throws Exception {
		return order.getJSONArray("detail");
	}

	// ---- methods ----

	/**
	 * clean.home {loginmemberId} → data {iCleanCouponCount, iCleanVipCount, iCleanVipLevel,
	 * coupon {bIsOpen, sImg}, typelist [GanXiEntity]}; without a login the counts are 0.
	 */
	private JSONObject home(JSONObject req) throws Exception {
		JSONObject member = store.member(req.optString("loginmemberId"));
		JSONObject data = new JSONObject();
		JSONObject counts = member == null ? null : counts(member.getString("sId"));
		data.put("iCleanCouponCount", counts == null ? 0 : counts.getInt("iCleanCouponCount"));
		data.put("iCleanVipCount", counts == null ? 0 : counts.getInt("iCleanVipCount"));
		data.put("iCleanVipLevel", counts == null ? 0 : counts.getInt("iCleanVipLevel"));
		data.put("coupon", clean.getJSONObject("banner"));
		JSONArray list = new JSONArray();
		for (JSONObject t : types) {
			if (!t.optBoolean("bIsDeleted")) {
				list.put(t);
			}
		}
		data.put("typelist", list);
		return Methods.ok("获取成功", data);
	}

	/** clean.introduction → data {sContent} (HTML). */
	private JSONObject introduction(JSONObject req) throws Exception {
		JSONObject data = new JSONObject();
		data.put("sContent", clean.optString("introduction"));
		return Methods.ok("获取成功", data);
	}

	/**
	 * clean.store.list {param {rows, page}, lng, lat} → the stores nearest first, each {sId,
	 * sStoreName, sStoreLogo, sAddress, distance (km), iScore, iComment}.
	 */
	private JSONObject storeList(JSONObject req) throws Exception {
		double lng = parse(req.optString("lng"));
		double lat = parse(req.optString("lat"));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject s : store.cleanStores) {
			JSONObject row = new JSONObject();
			row.put("sId", s.getString("sId"));
			row.put("sStoreName", s.optString("sStoreName"));
			row.put("sStoreLogo", s.optString("sStoreLogo"));
			row.put("sAddress", s.optString("sAddress"));
			double km = Double.isNaN(lng) || Double.isNaN(lat) ? 0 : Methods.distanceKm(lat, lng, s.optDouble("lat"), s.optDouble("lng"));
			row.put("distance", BigDecimal.valueOf(km).setScale(2, RoundingMode.HALF_UP).doubleValue());
			List<JSONObject> comments = comments(s.getString("sId"));
			double score = s.optDouble("iScore", 5);
			if (!comments.isEmpty()) {
				double sum = 0;
				for (JSONObject c : comments) {
					sum += c.getDouble("iScore");
				}
				score = BigDecimal.valueOf(sum / comments.size()).setScale(1, RoundingMode.HALF_UP).doubleValue();
			}
			row.put("iScore", score);
			row.put("iComment", String.valueOf(comments.size()));
			rows.add(row);
		}
		rows.sort((a, b) -> Double.compare(a.optDouble("distance"), b.optDouble("distance")));
		return Methods.ok("获取成功", Methods.page(req, rows));
	}

	private static double parse(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return Double.NaN;
		}
	}

	/** The store's comments, newest first. */
	private List<JSONObject> comments(String storeId) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject c : store.table("cleanComments")) {
			if (c.optString("sStoreId").equals(storeId)) {
				rows.add(0, c);
			}
		}
		return rows;
	}

	/**
	 * clean.store.comment.list {param {rows, page}, sStoreId} → the store's comments, newest
	 * first, each {IDX, sName, sHeadImg, dCreateTime, sContent, iScore, sCommentImg}.
	 */
	private JSONObject storeComments(JSONObject req) throws Exception {
		String storeId = req.optString("sStoreId");
		if (cleanStore(storeId) == null) {
			return Methods.fail("店铺不存在");
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject c : comments(storeId)) {
			JSONObject row = new JSONObject();
			for (String key : new String[] {"IDX", "sName", "sHeadImg", "dCreateTime", "sContent", "iScore", "sCommentImg"}) {
				row.put(key, c.get(key));
			}
			rows.add(row);
		}
		return Methods.ok("获取成功", Methods.page(req, rows));
	}

	/**
	 * clean.submitorder {loginmemberId, sStoreId, sAddressId, detail [{sCleanTypeId, iCount}]} →
	 * data {sId, bIsNeedPay}. Coupons and free pieces, when the member holds any, cover one
	 * piece each, coupons first; too few of them refuse the order, as the app's own
	 * check does.
	 */
	private JSONObject submitOrder(JSONObject req) throws Exception {
		JSONObject member = Methods.needMember(store, req);
		String memberId = member.getString("sId");
		JSONObject cleanStore = cleanStore(req.optString("sStoreId"));
		if (cleanStore == null) {
			return Methods.fail("请选择店铺");
		}
		JSONObject address = CartMethods.addressOf(store, memberId, req.optString("sAddressId"));
		if (address == null || address.optBoolean("bIsDeleted")) {
			return Methods.fail("请选择收货地址");
		}
		JSONArray detail = req.optJSONArray("detail");
		if (detail == null || detail.length() == 0) {
			return Methods.fail("请选择干洗类型");
		}
		String orderId = store.newId("gx");
		JSONArray lines = new JSONArray();
		double price = 0;
		int pieces = 0;
		for (int i = 0; i < detail.length(); i++) {
			JSONObject d = detail.getJSONObject(i);
			JSONObject type = Store.byId(types, d.optString("sCleanTypeId"));
			int count = d.optInt("iCount");
			if (type == null || type.optBoolean("bIsDeleted")) {
				return Methods.fail("干洗类型不存在");
			}
			if (count <= 0) {
				return Methods.fail("干洗件数必须大于0");
			}
			JSONObject line = new JSONObject();
			line.put("sOrderId", orderId);
			line.put("sCleanTypeId", type.getString("sId"));
			line.put("sCleanTypeName", type.getString("sName"));
			line.put("dPrice", type.getDouble("dPrice"));
			line.put("iCount", count);
			lines.put(line);
			price += type.getDouble("dPrice") * count;
			pieces += count;
		}
		JSONObject counts = counts(memberId);
		int coupons = counts.getInt("iCleanCouponCount");
		int free = counts.getInt("iCleanVipCount");
		boolean covered = coupons + free > 0;
		if (covered && coupons + free < pieces) {
			return Methods.fail("抵扣次数不足，请减少干洗件数");
		}
		int usedCoupons = covered ? Math.min(coupons, pieces) : 0;
		int usedFree = covered ? pieces - usedCoupons : 0;
		counts.put("iCleanCouponCount", coupons - usedCoupons);
		counts.put("iCleanVipCount", free - usedFree);

		String time = Methods.now();
		JSONObject order = new JSONObject();
		order.put("sId", orderId);
		order.put("sOrderNO", "GX" + Methods.stamp() + orderId.substring(2));
		order.put("sMemberId", memberId);
		order.put("sStoreId", cleanStore.getString("sId"));
		order.put("sReceiverName", address.optString("sName"));
		order.put("sReceiverPhone", address.optString("sPhone"));
		order.put("sReceiverAddress", CartMethods.fullAddress(address));
		order.put("detail", lines);
		order.put("dPrice", price);
		order.put("dCouponPrice", 0);
		order.put("dPayPrice", covered ? 0 : price);
		order.put("sCouponId", "");
		order.put("iPayType", 0);
		order.put("sRemark", "");
		order.put("iUsedCoupons", usedCoupons);
		order.put("iUsedFree", usedFree);
		order.put("iOrderState", covered ? 1 : 0);
		order.put("lStepAt", System.currentTimeMillis());
		order.put("dCreatTime", time);
		for (String key : STEP_TIMES) {
			order.put(key, "");
		}
		order.put("bCommented", false);
		order.put("bComplained", false);
		store.table("cleanOrders").add(order);

		JSONObject data = new JSONObject();
		data.put("sId", orderId);
		data.put("bIsNeedPay", !covered);
		return Methods.ok("下单成功", data);
	}

	/** The member's order by id, brought up to date, or the refusal the order screens show. */
	private JSONObject memberOrder(JSONObject member, String sId) throws Exception {
		JSONObject order = needOrder(sId);
		if (!order.getString("sMemberId").equals(member.getString("sId"))) {
			throw new Methods.Failure("订单不存在");
		}
		return order;
	}

	/** The member's order by id, still waiting for payment, or a refusal. */
	private JSONObject unpaidOrder(JSONObject member, String sId) throws Exception {
		JSONObject order = memberOrder(member, sId);
		if (order.getInt("iOrderState") != 0) {
			throw new Methods.Failure("订单已支付或已取消");
		}
		return order;
	}

	/**
	 * clean.get.payinfo {loginmemberId, sId, sCouponId} → data {dPayPrice, sOrderNO,
	 * dSendIntegral, dCouponPrice} (strings); the integral given is one point per whole yuan paid.
	 */
	private JSONObject payInfo(JSONObject req) throws Exception {
		JSONObject member = Methods.needMember(store, req);
		JSONObject order = unpaidOrder(member, req.optString("sId"));
		double couponPrice = couponPrice(member.getString("sId"), order, req.optString("sCouponId"));
		double pay = order.getDouble("dPrice") - couponPrice;
		JSONObject data = new JSONObject();
		data.put("sId", order.getString("sId"));
		data.put("sOrderNO", order.getString("sOrderNO"));
		data.put("dPayPrice", money(pay));
		data.put("dCouponPrice", money(couponPrice));
		data.put("dSendIntegral", integralFor(pay));
		return Methods.ok("获取成功", data);
	}

	/** clean.coupon.getusebyorderid {loginmemberId, sId} → data [Coupon]: the coupons this order may use. */
	private JSONObject usableCoupons(JSONObject req) throws Exception {
		JSONObject member = Methods.needMember(store, req);
		JSONObject order = memberOrder(member, req.optString("sId"));
		return Methods.ok("获取成功", new JSONArray(usableCoupons(member.getString("sId"), order.getDouble("dPrice"))));
	}

	/**
	 * clean.pay {loginmemberId, sId, iPayType (0 Alipay, 1 WeChat), sRemark, sCouponId} → data
	 * {sId, private_key, data} for Alipay or {sId, data (WeChat request JSON)}. The order keeps
	 * its remark, coupon and pay type and stays unpaid until the payment is confirmed, which
	 * never happens here.
	 */
	private JSONObject pay(JSONObject req) throws Exception {
		JSONObject member = Methods.needMember(store, req);
		JSONObject order = unpaidOrder(member, req.optString("sId"));
		int payType = req.optInt("iPayType", -1);
		if (payType != 0 && payType != 1) {
			return Methods.fail("请选择支付方式");
		}
		String couponId = req.optString("sCouponId");
		double couponPrice = couponPrice(member.getString("sId"), order, couponId);
		order.put("sCouponId", couponId);
		order.put("dCouponPrice", couponPrice);
		order.put("dPayPrice", order.getDouble("dPrice") - couponPrice);
		order.put("iPayType", payType);
		order.put("sRemark", req.optString("sRemark"));
		return Methods.ok("获取成功", payData(order.getString("sId"), order.getString("sOrderNO"), "干洗订单",
				order.getDouble("dPayPrice"), payType));
	}

	/**
	 * clean.get.payresult {loginmemberId, sId} → data {sOrderNO, dPayPrice, bIsNormal (the
	 * member holds no membership)}, once the order no longer waits for payment.
	 */
	private JSONObject payResult(JSONObject req) throws Exception {
		JSONObject member = Methods.needMember(store, req);
		JSONObject order = memberOrder(member, req.optString("sId"));
		if (order.getInt("iOrderState") == 0) {
			return Methods.fail("订单未支付");
		}
		JSONObject data = new JSONObject();
		data.put("sOrderNO", order.getString("sOrderNO"));
		data.put("dPayPrice", order.getDouble("dPayPrice"));
		data.put("bIsNormal", counts(member.getString("sId")).getInt("iCleanVipLevel") == 0);
		return Methods.ok("获取成功", data);
	}

	/** clean.buycouponpage → data {dPrice (one coupon), sContent (URL-encoded HTML)}. */
	private JSONObject buyCouponPage(JSONObject req) throws Exception {
		JSONObject data = new JSONObject();
		data.put("dPrice", clean.getDouble("couponPrice"));
		data.put("sContent", URLEncoder.encode(clean.optString("couponContent"), "UTF-8"));
		return Methods.ok("获取成功", data);
	}

	/** A coupon or membership purchase, unpaid until the payment is confirmed (never here). */
	private JSONObject purchase(String memberId, String kind, int count, int level, double price, int payType) throws Exception {
		JSONObject row = new JSONObject();
		row.put("sId", store.newId("gb"));
		row.put("sMemberId", memberId);
		row.put("sKind", kind);
		row.put("iCount", count);
		row.put("iLevel", level);
		row.put("dPayPrice", price);
		row.put("iPayType", payType);
		row.put("dCreateTime", Methods.now());
		store.table("cleanPurchases").add(row);
		return row;
	}

	/** clean.buycoupon {loginmemberId, iCount, iPayType} → what the pay screen reads (see pay). */
	private JSONObject buyCoupon(JSONObject req) throws Exception {
		JSONObject member = Methods.needMember(store, req);
		int count = req.optInt("iCount");
		int payType = req.optInt("iPayType", -1);
		if (count <= 0) {
			return Methods.fail("购买数量必须大于0");
		}
		if (payType != 0 && payType != 1) {
			return Methods.fail("请选择支付方式");
		}
		JSONObject row = purchase(member.getString("sId"), "coupon", count, 0, count * clean.getDouble("couponPrice"), payType);
		return Methods.ok("获取成功", payData(row.getString("sId"), "GQ" + Methods.stamp() + row.getString("sId").substring(2),
				"干洗券" + count + "张", row.getDouble("dPayPrice"), payType));
	}

	/** clean.buyvippage → data {sContent (URL-encoded HTML), list [UserLevelEntity]}. */
	private JSONObject buyVipPage(JSONObject req) throws Exception {
		JSONObject data = new JSONObject();
		data.put("sContent", URLEncoder.encode(clean.optString("vipContent"), "UTF-8"));
		data.put("list", clean.getJSONArray("vipLevels"));
		return Methods.ok("获取成功", data);
	}

	/** clean.buyvip {loginmemberId, iLevel, iPayType} → what the pay screen reads (see pay). */
	private JSONObject buyVip(JSONObject req) throws Exception {
		JSONObject member = Methods.needMember(store, req);
		int payType = req.optInt("iPayType", -1);
		JSONObject level = null;
		for (JSONObject l : Store.list(clean.getJSONArray("vipLevels"))) {
			if (l.getInt("iLevel") == req.optInt("iLevel")) {
				level = l;
			}
		}
		if (level == null) {
			return Methods.fail("请选择会员等级");
		}
		if (payType != 0 && payType != 1) {
			return Methods.fail("请选择支付方式");
		}
		JSONObject row = purchase(member.getString("sId"), "vip", level.optInt("iFreeCount"), level.getInt("iLevel"),
				level.optDouble("dPrice"), payType);
		return Methods.ok("获取成功", payData(row.getString("sId"), "GV" + Methods.stamp() + row.getString("sId").substring(2),
				"干洗会员", row.getDouble("dPayPrice"), payType));
	}

	/**
	 * clean.get.paycouponresult, clean.get.paybuyvipresult {loginmemberId, sId}: a purchase is never
	 * paid here, so it answers 订单未支付.
	 */
	private JSONObject purchaseResult(JSONObject req) throws Exception {
		JSONObject member = Methods.needMember(store, req);
		JSONObject row = Store.byId(store.table("cleanPurchases"), req.optString("sId"));
		if (row == null || !row.getString("sMemberId").equals(member.getString("sId"))) {
			return Methods.fail("订单不存在");
		}
		return Methods.fail("订单未支付");
	}

	/** One order as the order lists read it. */
	private JSONObject listRow(JSONObject order) throws Exception {
		JSONObject row = new JSONObject();
		row.put("sId", order.getString("sId"));
		row.put("sOrderNO", order.getString("sOrderNO"));
		row.put("iOrderState", order.getInt("iOrderState"));
		row.put("dPrice", order.getDouble("dPrice"));
		boolean done = order.getInt("iOrderState") == 5;
		row.put("bIsCanComment", done && !order.getBoolean("bCommented"));
		row.put("bIsCanComplaint", done && !order.getBoolean("bComplained"));
		row.put("detail", lines(order));
		return row;
	}

	/**
	 * clean.orderlist.by.state {param {rows, page}, loginmemberId, iState} → the member's orders
	 * newest first: iState 0 waiting for pickup (states 1, 2), 1 in the wash (3, 4), 2 done (5).
	 */
	private JSONObject orderList(JSONObject req) throws Exception {
		JSONObject member = Methods.needMember(store, req);
		int tab = req.optInt("iState", -1);
		if (tab < 0 || tab > 2) {
			return Methods.fail("订单状态错误");
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject order : ordersOf(store, member.getString("sId"))) {
			if (listed(order, tab)) {
				rows.add(0, listRow(order));
			}
		}
		return Methods.ok("获取成功", Methods.page(req, rows));
	}

	/**
	 * clean.order.cancel {sId}: only before pickup (states 1, 2). The coupons and free pieces the
	 * order used go back to the member.
	 */
	private JSONObject cancel(JSONObject req) throws Exception {
		JSONObject order = needOrder(req.optString("sId"));
		int state = order.getInt("iOrderState");
		if (state != 1 && state != 2) {
			return Methods.fail("订单已取件，不能取消");
		}
		order.put("iOrderState", 6);
		JSONObject counts = counts(order.getString("sMemberId"));
		counts.put("iCleanCouponCount", counts.getInt("iCleanCouponCount") + order.getInt("iUsedCoupons"));
		counts.put("iCleanVipCount", counts.getInt("iCleanVipCount") + order.getInt("iUsedFree"));
		return Methods.ok("订单已取消", null);
	}

	/**
	 * clean.get.order.detail, clean.get.order.detail.forcomment {sId} → data {orderDetail
	 * [GanXiOrderEntity], order (GanXiOrderDetailEntity: receiver, progress times, courier)}.
	 */
	private JSONObject orderDetail(JSONObject req) throws Exception {
		JSONObject order = needOrder(req.optString("sId"));
		JSONObject courier = clean.getJSONObject("couriers").optJSONObject(order.getString("sStoreId"));
		JSONObject o = new JSONObject();
		for (String key : new String[] {"sId", "sReceiverAddress", "sReceiverPhone", "sReceiverName", "dCreatTime",
				"dSureTime", "dStartWashTime", "dFinishTime", "dReturnTime", "sOrderNO", "iPayType", "dPrice"}) {
			o.put(key, order.get(key));
		}
		o.put("iOrderState", String.valueOf(order.getInt("iOrderState")));
		o.put("sName", courier == null ? "" : courier.optString("sName"));
		o.put("sHeadImg", courier == null ? "" : courier.optString("sHeadImg"));
		o.put("sPhone", courier == null ? "" : courier.optString("sPhone"));
		o.put("iScore", courier == null ? 0 : courier.optDouble("iScore"));
		JSONObject data = new JSONObject();
		data.put("orderDetail", lines(order));
		data.put("order", o);
		return Methods.ok("获取成功", data);
	}

	/**
	 * clean.order.comment {sId, iScore1 (store), sContent, sCommentImg (comma-separated), iScore2
	 * (courier)}: once, on a done order.
	 */
	private JSONObject comment(JSONObject req) throws Exception {
		JSONObject order = needOrder(req.optString("sId"));
		if (order.getInt("iOrderState") != 5) {
			return Methods.fail("订单未完成，不能评价");
		}
		if (order.getBoolean("bCommented")) {
			return Methods.fail("该订单已评价");
		}
		double score1 = req.optDouble("iScore1", 0);
		double score2 = req.optDouble("iScore2", 0);
		String content = req.optString("sContent").trim();
		if (score1 < 1 || score1 > 5 || score2 < 1 || score2 > 5) {
			return Methods.fail("评分必须在1到5之间");
		}
		if (content.isEmpty()) {
			return Methods.fail("请填写评价信息");
		}
		JSONObject member = store.member(order.getString("sMemberId"));
		JSONObject c = new JSONObject();
		c.put("IDX", store.newId("gc"));
		c.put("sStoreId", order.getString("sStoreId"));
		c.put("sOrderId", order.getString("sId"));
		c.put("sMemberId", order.getString("sMemberId"));
		c.put("sName", member == null ? "" : member.optString("sNickName"));
		c.put("sHeadImg", member == null ? "" : member.optString("sHeadImg"));
		c.put("dCreateTime", Methods.now());
		c.put("sContent", content);
		c.put("iScore", score1);
		c.put("iCourierScore", score2);
		c.put("sCommentImg", req.optString("sCommentImg"));
		store.table("cleanComments").add(c);
		order.put("bCommented", true);
		return Methods.ok("评价成功", null);
	}

	/** clean.get.tel → data {serviceTel}. */
	private JSONObject tel(JSONObject req) throws Exception {
		JSONObject data = new JSONObject();
		data.put("serviceTel", clean.optString("serviceTel"));
		return Methods.ok("获取成功", data);
	}

	/** clean.order.complaint {sId, sContent, sImg (comma-separated)}: once, on a done order. */
	private JSONObject complaint(JSONObject req) throws Exception {
		JSONObject order = needOrder(req.optString("sId"));
		if (order.getInt("iOrderState") != 5) {
			return Methods.fail("订单未完成，不能投诉");
		}
		if (order.getBoolean("bComplained")) {
			return Methods.fail("该订单已投诉");
		}
		String content = req.optString("sContent").trim();
		if (content.isEmpty()) {
			return Methods.fail("请填写投诉信息");
		}
		JSONObject c = new JSONObject();
		c.put("sId", store.newId("gt"));
		c.put("sOrderId", order.getString("sId"));
		c.put("sMemberId", order.getString("sMemberId"));
		c.put("sContent", content);
		c.put("sImg", req.optString("sImg"));
		c.put("dCreateTime", Methods.now());
		store.table("cleanComplaints").add(c);
		order.put("bComplained", true);
		return Methods.ok("投诉成功", null);
	}
}
