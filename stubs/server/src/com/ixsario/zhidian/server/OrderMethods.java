/*
 * Stands in for the shop's server, which can't be had: the methods for orders: submit, pay, list, detail, evaluate, return.
 *
 * Orders live in store.table("orders"), one row per shop in an order (an order from several shops
 * becomes several rows that share one pay number, sPayNo), with the field names of the app's
 * MyOrder / MyOrderDetail: sId, sOrderNo, sPayNo, sMemberId, sBusinessID, sStoreName, sServicePhone,
 * iOrderState, iSendType (0 in the shop, 1 delivered), dGoodsTotalPrice, dTotalFreightPrice,
 * dBagPrice, dLunchBoxPrice, dDiscountCouponsPrice, dOrderPrice (what the order costs),
 * dIntegralPayPrice (the part paid with integral), dCashPayPrice (the rest), iIntegral (integral
 * points set against it), dPresentIntegral, sCouponIds, sCDKEY, iPayType ("" until paid),
 * sReceiverName, sReceiverPhone, sReceiverAddress, sBookRemark, sYuJiTime, dBookTime, dCreatTime,
 * dPayTime, dDeliveryTime, sReceiveTime, RiderName, RiderPhone, bIsCancel, bIsCommented,
 * bIsRefundApplied, orderStateProcess [{iOrderState, dCreatTime}] and goods [{sGoodsId,
 * sStandardId, iBuyNo, sGoodsName, sGoodsImg, iActivityWay, dPrice, dPrice1, dPrice2,
 * dGoodsTotalPrice, sStandardName1..3, sStandardValue1..3}].
 *
 * States, as the order screens label them: 0 待付款, 1 待商家接单, 2 待消费 (in the shop) or 待派单
 * (delivered), 7 待评论 (received), 8 已评论, 11 已退款 (a paid order cancelled, paid back as
 * integral), 12 已关闭 (an unpaid order cancelled). 3 to 6 (the rider's steps), 9 and 10 belong to
 * the delivery platform, which has no stand-in here.
 * Paying: 25 integral make 1 yuan. Paying with integral and the pay password is real; Alipay, WeChat
 * and UnionPay are stand-ins and never pay, so those orders stay at 0. A paid in-shop order waits
 * at 2 for the shop to take its code (no stand-in: it stays there until cancelled). A paid
 * delivered order waits at 1; the shop, which has no app here, works it on a clock:
 * settings.orderStepSeconds after payment it is accepted and sent out (2, 待派单, listed under
 * 待收货), and as long again after that it counts as received (7, the automatic receipt of
 * sReceiveTime) unless the member confirmed receipt before (member.order.receive). The clock is
 * read whenever orders are read (advance): by these methods and by member.personalcenter.
 * Returns live in store.table("refunds"): sId, sRefundNo, sOrderId, sOrderNo, sMemberId, iState
 * (0 待审核), dRefundMoney, sRefundReason, sRefundImg, detail [{sGoodsId, sStandardId, iNum}],
 * dCreatTime.
 */
package com.ixsario.zhidian.server;

import java.net.URLEncoder;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderMethods {

	private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	/** Integral points that make one yuan. */
	private static final int POINTS_PER_YUAN = 25;

	private final Store store;
	/** The merchant key MyAlipay signs the order information with (see Methods.merchantKey). */
	private final String privateKey;

	public OrderMethods(Methods methods, Store store) {
		this.store = store;
		privateKey = methods.merchantKey;
		methods.put("cart.get.byids", this::byCartIds);
		methods.put("goods.get.bystandardid", this::byStandardIds);
		methods.put("member.address.get.default", this::defaultAddress);
		methods.put("bag.setting.get", this::bagSetting);
		methods.put("counpon.getusebycartids", this::couponsByCartIds);
		methods.put("counpon.getusebystandardid", this::couponsByStandardIds);
		methods.put("order.create", this::create);
		methods.put("order.get.payinfo", this::payInfo);
		methods.put("order.pay", this::pay);
		methods.put("order.get.payresult", this::payResult);
		methods.put("member.orderlist.by.state", this::listByState);
		methods.put("member.order.cancel", this::cancel);
		methods.put("member.order.receive", this::receive);
		methods.put("member.order.exists", this::exists);
		methods.put("member.get.order.detail", this::detail);
		methods.put("member.get.order.detail.forcomment", this::detailForComment);
		methods.put("member.order.comment", this::comment);
		methods.put("member.get.order.detail.forrefund", this::detailForRefund);
		methods.put("member.order.refund", this::refund);
		methods.put("member.refundlist", this::refundList);
	}

	// ---- helpers ----

	/** When a delivered order is expected (sYuJiTime): an hour from now, to the minute. */
	private static String yuJiTime() {
		return LocalDateTime.now().plusHours(1).format(MINUTE);
	}

	private static double r2(double v) {
		return Math.round(v * 100) / 100.0;
	}

	private static String money(double v) {
		return String.format("%.2f", r2(v));
	}

	/**
	 * The goods' activity way while it runs (inside its time span when it has one), else 0: the
	 * way the cart and the order price it by.
	 */
	static int activityWay(JSONObject goods) {
		if (goods.optInt("iActivityWay") == 0) {
			return 0;
		}
		String now = Methods.now();
		String start = goods.optString("dActivityStartTime");
		String end = goods.optString("dActivityEndTime");
		boolean on = (start.isEmpty() || start.compareTo(now) <= 0) && (end.isEmpty() || end.compareTo(now) >= 0);
		return on ? goods.optInt("iActivityWay") : 0;
	}

	/** The per-member limit of a running discount (way 1), else 0. */
	static int activityLimit(JSONObject goods, int way) {
		return way == 1 ? goods.optInt("iActivityLimit") : 0;
	}

	/**
	 * Pieces of the goods in the member's orders that are not cancelled, as the cart, the goods
	 * detail and the order count them against iActivityLimit; 0 without a member.
	 */
	static int boughtUnits(Store store, String memberId, String goodsId) {
		if (memberId == null || memberId.isEmpty()) {
			return 0;
		}
		int n = 0;
		for (JSONObject order : store.table("orders")) {
			if (!order.optString("sMemberId").equals(memberId) || order.optBoolean("bIsCancel")) {
				continue;
			}
			JSONArray lines = order.optJSONArray("goods");
			for (int i = 0; lines != null && i < lines.length(); i++) {
				JSONObject line = lines.optJSONObject(i);
				if (line != null && line.optString("sGoodsId").equals(goodsId)) {
					n += line.optInt("iBuyNo");
				}
			}
		}
		return n;
	}

	/** The goods that has a standard of that id, or null. */
	private JSONObject goodsOfStandard(String standardId) throws Exception {
		for (JSONObject g : store.goods) {
			if (Store.standard(g, standardId) != null) {
				return g;
			}
		}
		return null;
	}

	/**
	 * One line of an order being put together: the goods, its standard and count, priced as
	 * SubmitOrderActivity prices it. Way 1 sells what is left of the member's quota
	 * (iActivityLimit − iHasBuyNum) at dPrice1 and the rest at dPrice; way 2 takes dPrice2 off once
	 * the line reaches dPrice1.
	 */
	private JSONObject line(String memberId, JSONObject goods, JSONObject standard, int n, String cartId) throws Exception {
		int way = activityWay(goods);
		int limit = activityLimit(goods, way);
		int has = boughtUnits(store, memberId, goods.getString("sId"));
		double p = standard.optDouble("dPrice", 0);
		double p1 = standard.optDouble("dPrice1", 0);
		double p2 = standard.optDouble("dPrice2", 0);
		double total;
		if (way == 1) {
			int surplus = has < limit ? limit - has : 0;
			total = n > surplus ? p * (n - surplus) + p1 * surplus : p1 * n;
		} else if (way == 2) {
			total = p * n;
			if (total >= p1) {
				total -= p2;
			}
		} else {
			total = p * n;
		}
		JSONObject o = new JSONObject();
		o.put("sGoodsId", goods.getString("sId"));
		o.put("sStandardId", standard.getString("sId"));
		o.put("sBusinessId", goods.optString("sBusinessId"));
		o.put("CartId", cartId);
		o.put("sGoodsName", goods.optString("sGoodsName"));
		o.put("sGoodsADImg", goods.optString("sGoodsADImg"));
		o.put("iBuyNo", n);
		o.put("iActivityWay", way);
		o.put("iActivityLimit", limit);
		o.put("iHasBuyNum", has);
		o.put("dPrice", p);
		o.put("dPrice1", p1);
		o.put("dPrice2", p2);
		Store.copyStandardNames(standard, o);
		o.put("CouponsFloor", 0);
		o.put("dLineTotal", r2(total));
		o.put("iIntegral", Double.parseDouble(goods.optString("iIntegral", "0").isEmpty() ? "0" : goods.optString("iIntegral", "0")));
		o.put("iStock", standard.optInt("iStock", Integer.MAX_VALUE));
		o.put("bIsSend", goods.optBoolean("bIsSend"));
		o.put("bIsInDoor", goods.optBoolean("bIsInDoor"));
		o.put("iShelvesState", goods.optString("iShelvesState"));
		return o;
	}

	/** The lines of the member's cart rows named by ids (comma-separated CartIds); a refusal text when one is not there. */
	private Object linesOfCart(String memberId, String ids) throws Exception {
		List<JSONObject> lines = new ArrayList<JSONObject>();
		for (String id : ids.split(",")) {
			id = id.trim();
			if (id.isEmpty()) {
				continue;
			}
			JSONObject row = null;
			for (JSONObject r : store.cartOf(memberId)) {
				if (r.optString("CartId").equals(id)) {
					row = r;
				}
			}
			JSONObject goods = row == null ? null : store.goods(row.optString("sGoodsId"));
			JSONObject standard = goods == null ? null : Store.standard(goods, row.optString("sStandardId"));
			if (standard == null) {
				return "购物车中没有该商品";
			}
			lines.add(line(memberId, goods, standard, row.optInt("iBuyNo"), id));
		}
		if (lines.isEmpty()) {
			return "请选择要结算的商品";
		}
		return lines;
	}

	/** The lines of a buy-now: standard ids and counts, both comma-separated and in step. */
	private Object linesOfStandards(String memberId, String standardIds, String counts) throws Exception {
		String[] ids = standardIds.split(",");
		String[] nums = counts.split(",");
		List<JSONObject> lines = new ArrayList<JSONObject>();
		for (int i = 0; i < ids.length; i++) {
			String id = ids[i].trim();
			if (id.isEmpty()) {
				continue;
			}
			JSONObject goods = goodsOfStandard(id);
			if (goods == null) {
				return "商品不存在";
			}
			int n;
			try {
				n = Integer.parseInt(i < nums.length ? nums[i].trim() : "");
			} catch (NumberFormatException e) {
				n = 0;
			}
			if (n <= 0) {
				return "商品购买数量必须大于0";
			}
			lines.add(line(memberId, goods, Store.standard(goods, id), n, ""));
		}
		if (lines.isEmpty()) {
			return "请选择商品规格";
		}
		return lines;
	}

	/** The lines grouped by shop, in the order the shops first come. */
	private static Map<String, List<JSONObject>> byShop(List<JSONObject> lines) {
		Map<String, List<JSONObject>> shops = new LinkedHashMap<String, List<JSONObject>>();
		for (JSONObject l : lines) {
			String shop = l.optString("sBusinessId");
			if (!shops.containsKey(shop)) {
				shops.put(shop, new ArrayList<JSONObject>());
			}
			shops.get(shop).add(l);
		}
		return shops;
	}

	private static double total(List<JSONObject> lines) {
		double t = 0;
		for (JSONObject l : lines) {
			t += l.optDouble("dLineTotal", 0);
		}
		return t;
	}

	private double freight() {
		return store.settings.optDouble("orderFreight", 0);
	}

	private double bagPrice() {
		return store.settings.optDouble("bagPrice", 0);
	}

	/**
	 * The member's coupons usable on these lines: not used, inside their dates, and the goods they
	 * count on (a shop's coupon: that shop's lines; the platform's: all lines) reach dMeetPrice.
	 */
	private List<JSONObject> usableCoupons(String memberId, List<JSONObject> lines) throws Exception {
		Map<String, List<JSONObject>> shops = byShop(lines);
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject mc : store.memberCoupons) {
			JSONObject c = store.coupon(mc.optString("sCouponId"));
			if (c == null || !mc.optString("sMemberId").equals(memberId) || mc.optBoolean("bUsed") || !CartMethods.inDates(mc)) {
				continue;
			}
			double base;
			if (c.optInt("iFounderType") == 1) {
				List<JSONObject> own = shops.get(c.optString("sBusinessId"));
				base = own == null ? -1 : total(own);
			} else {
				base = total(lines);
			}
			if (base < 0 || base < c.optDouble("dMeetPrice", 0)) {
				continue;
			}
			result.add(CartMethods.couponJson(mc, c, true));
		}
		return result;
	}

	/**
	 * The order information SubmitOrderActivity shows: data {goodsdata: [BuyGoods], dTotalFreight,
	 * iCouponsNum, iBagNum, dTotalLunchBox, sYuJiTime}. Delivered orders (iSendType 1) pay freight
	 * and one bag per shop.
	 */
	private JSONObject orderInfo(String memberId, Object lines, int sendType) throws Exception {
		if (lines instanceof String) {
			return Methods.fail((String) lines);
		}
		@SuppressWarnings("unchecked")
		List<JSONObject> list = (List<JSONObject>) lines;
		int shops = byShop(list).size();
		JSONArray goodsdata = new JSONArray();
		for (JSONObject l : list) {
			JSONObject o = new JSONObject(l.toString());
			o.remove("dLineTotal");
			o.remove("iStock");
			goodsdata.put(o);
		}
		JSONObject data = new JSONObject();
		data.put("goodsdata", goodsdata);
		data.put("dTotalFreight", sendType == 1 ? r2(freight() * shops) : 0);
		data.put("iCouponsNum", usableCoupons(memberId, list).size());
		data.put("iBagNum", sendType == 1 ? shops : 0);
		data.put("dTotalLunchBox", 0);
		data.put("sYuJiTime", yuJiTime());
		return Methods.ok("获取成功", data);
	}

	/** cart.get.byids {loginmemberId, ids, iSendType, sAddressId} → the order information of those cart rows. */
	private JSONObject byCartIds(JSONObject req) throws Exception {
		String memberId = Methods.needMember(store, req).getString("sId");
		return orderInfo(memberId, linesOfCart(memberId, req.optString("ids")), req.optInt("iSendType", 0));
	}

	/**
	 * goods.get.bystandardid {loginmemberId, sGoodsStandardId, iBuyNo, sAddressId, iSendType (only
	 * with an address)} → the order information of a buy-now.
	 */
	private JSONObject byStandardIds(JSONObject req) throws Exception {
		String memberId = Methods.needMember(store, req).getString("sId");
		return orderInfo(memberId, linesOfStandards(memberId, req.optString("sGoodsStandardId"), req.optString("iBuyNo")),
				req.optInt("iSendType", 0));
	}

	/** member.address.get.default {loginmemberId} → data {address: the default address, or null}. */
	private JSONObject defaultAddress(JSONObject req) throws Exception {
		String memberId = Methods.needMember(store, req).getString("sId");
		Object address = JSONObject.NULL;
		for (JSONObject row : CartMethods.addressesOf(store, memberId)) {
			if (row.optBoolean("bIsDefault")) {
				address = row;
			}
		}
		JSONObject data = new JSONObject();
		data.put("address", address);
		return Methods.ok("获取成功", data);
	}

	/** bag.setting.get → data {dBagPrice (yuan), sBagDescribe}. */
	private JSONObject bagSetting(JSONObject req) throws Exception {
		JSONObject data = new JSONObject();
		data.put("dBagPrice", bagPrice());
		data.put("sBagDescribe", store.settings.optString("bagDescribe"));
		return Methods.ok("获取成功", data);
	}

	@SuppressWarnings("unchecked")
	private JSONObject coupons(String memberId, Object lines) throws Exception {
		if (lines instanceof String) {
			return Methods.fail((String) lines);
		}
		return Methods.ok("获取成功", new JSONArray(usableCoupons(memberId, (List<JSONObject>) lines)));
	}

	/** counpon.getusebycartids {loginmemberId, ids} → data [Coupon]: the coupons usable on those cart rows. */
	private JSONObject couponsByCartIds(JSONObject req) throws Exception {
		String memberId = Methods.needMember(store, req).getString("sId");
		return coupons(memberId, linesOfCart(memberId, req.optString("ids")));
	}

	/** counpon.getusebystandardid {loginmemberId, sGoodsStandardId, iBuyNo} → data [Coupon]. */
	private JSONObject couponsByStandardIds(JSONObject req) throws Exception {
		String memberId = Methods.needMember(store, req).getString("sId");
		return coupons(memberId, linesOfStandards(memberId, req.optString("sGoodsStandardId"), req.optString("iBuyNo")));
	}

	// ---- creating and paying ----

	private static void addProcess(JSONObject order, int state, String at) throws Exception {
		order.put("iOrderState", state);
		JSONObject p = new JSONObject();
		p.put("iOrderState", state);
		p.put("dCreatTime", at);
		order.getJSONArray("orderStateProcess").put(p);
	}

	/**
	 * order.create {loginmemberId, sCartIds (a cart order) or sGoodsStandardId + iBuyNo (a buy-now),
	 * sCouponIds, iSendType, sAddressId, sBookRemark, iIntegral (points to set against it)} → data
	 * {sOrderNo (the pay number), bIsNeedPay (false when the integral covers it all)}. One order per
	 * shop; the cart rows go, the coupons count as used, the stock goes down.
	 */
	private JSONObject create(JSONObject req) throws Exception {
		JSONObject member = Methods.needMember(store, req);
		String memberId = member.getString("sId");
		int sendType = req.optInt("iSendType", -1);
		if (sendType != 0 && sendType != 1) {
			return Methods.fail("请选择配送方式");
		}
		String cartIds = req.optString("sCartIds").trim();
		Object got = cartIds.isEmpty()
				? linesOfStandards(memberId, req.optString("sGoodsStandardId"), req.optString("iBuyNo"))
				: linesOfCart(memberId, cartIds);
		if (got instanceof String) {
			return Methods.fail((String) got);
		}
		@SuppressWarnings("unchecked")
		List<JSONObject> lines = (List<JSONObject>) got;
		for (JSONObject l : lines) {
			if (!Store.onShelf(l)) {
				return Methods.fail(l.optString("sGoodsName") + "已下架");
			}
			if (sendType == 1 ? !l.optBoolean("bIsSend") : !l.optBoolean("bIsInDoor")) {
				return Methods.fail(l.optString("sGoodsName") + (sendType == 1 ? "不支持配送" : "不支持到店消费"));
			}
			if (l.optInt("iBuyNo") > l.optInt("iStock")) {
				return Methods.fail(l.optString("sGoodsName") + "库存不足");
			}
		}
		JSONObject address = null;
		if (sendType == 1) {
			address = CartMethods.addressOf(store, memberId, req.optString("sAddressId"));
			if (address == null) {
				return Methods.fail("请选择收货地址");
			}
		}
		Map<String, List<JSONObject>> shops = byShop(lines);

		// coupons: a shop's coupon comes off that shop's order, the platform's off the first one
		List<JSONObject> usable = usableCoupons(memberId, lines);
		Map<String, Double> discount = new LinkedHashMap<String, Double>();
		Map<String, List<String>> couponIds = new LinkedHashMap<String, List<String>>();
		List<JSONObject> used = new ArrayList<JSONObject>();
		String firstShop = shops.keySet().iterator().next();
		for (String id : req.optString("sCouponIds").split(",")) {
			id = id.trim();
			if (id.isEmpty()) {
				continue;
			}
			JSONObject coupon = null;
			for (JSONObject c : usable) {
				if (c.getString("sId").equals(id)) {
					coupon = c;
				}
			}
			if (coupon == null) {
				return Methods.fail("优惠券不可用");
			}
			String shop = coupon.optInt("iFounderType") == 1 ? coupon.optString("sBusinessId") : firstShop;
			discount.put(shop, (discount.containsKey(shop) ? discount.get(shop) : 0) + Double.parseDouble(coupon.optString("dPrice", "0")));
			if (!couponIds.containsKey(shop)) {
				couponIds.put(shop, new ArrayList<String>());
			}
			couponIds.get(shop).add(id);
			used.add(Store.byId(store.memberCoupons, id));
		}

		double points = req.optDouble("iIntegral", 0);
		if (Double.isNaN(points) || points < 0) {
			return Methods.fail("积分数量错误");
		}
		if (points > member.optDouble("iIntegral", 0)) {
			return Methods.fail("可用积分不足");
		}
		double integralLeft = r2(points / POINTS_PER_YUAN);

		String stamp = Methods.stamp();
		String payNo = shops.size() == 1 ? null : "P" + stamp + store.newId("");
		String at = Methods.now();
		List<JSONObject> orders = new ArrayList<JSONObject>();
		double cashTotal = 0;
		for (Map.Entry<String, List<JSONObject>> e : shops.entrySet()) {
			String shopId = e.getKey();
			JSONObject shop = Store.byId(store.shops, shopId);
			double goodsTotal = r2(total(e.getValue()));
			double freight = sendType == 1 ? freight() : 0;
			double bag = sendType == 1 ? bagPrice() : 0;
			double off = Math.min(discount.containsKey(shopId) ? discount.get(shopId) : 0, goodsTotal + bag);
			double price = r2(goodsTotal + freight + bag - off);
			double integral = Math.min(integralLeft, price);
			integralLeft = r2(integralLeft - integral);
			double present = 0;
			JSONArray goods = new JSONArray();
			for (JSONObject l : e.getValue()) {
				present += l.optDouble("iIntegral", 0) * l.optInt("iBuyNo");
				JSONObject g = new JSONObject();
				g.put("sGoodsId", l.getString("sGoodsId"));
				g.put("sStandardId", l.getString("sStandardId"));
				g.put("iBuyNo", l.optInt("iBuyNo"));
				g.put("sGoodsName", l.optString("sGoodsName"));
				g.put("sGoodsImg", l.optString("sGoodsADImg"));
				g.put("iActivityWay", l.optInt("iActivityWay"));
				g.put("dPrice", money(l.optDouble("dPrice")));
				g.put("dPrice1", money(l.optDouble("dPrice1")));
				g.put("dPrice2", money(l.optDouble("dPrice2")));
				g.put("dGoodsTotalPrice", money(l.optDouble("dLineTotal")));
				Store.copyStandardNames(l, g);
				goods.put(g);
			}
			JSONObject o = new JSONObject();
			o.put("sId", store.newId("o"));
			o.put("sOrderNo", stamp + store.newId(""));
			o.put("sPayNo", payNo == null ? o.getString("sOrderNo") : payNo);
			o.put("sMemberId", memberId);
			o.put("sBusinessID", shopId);
			o.put("sStoreName", shop == null ? "" : shop.optString("sStoreName"));
			o.put("sServicePhone", shop == null ? "" : shop.optString("sTel"));
			o.put("iSendType", sendType);
			o.put("dGoodsTotalPrice", goodsTotal);
			o.put("dTotalFreightPrice", freight);
			o.put("dBagPrice", bag);
			o.put("dLunchBoxPrice", 0);
			o.put("dDiscountCouponsPrice", r2(off));
			o.put("dOrderPrice", price);
			o.put("dIntegralPayPrice", r2(integral));
			o.put("dCashPayPrice", r2(price - integral));
			o.put("iIntegral", r2(integral * POINTS_PER_YUAN));
			// an order with integral set against it gives none
			o.put("dPresentIntegral", points > 0 ? 0 : r2(present));
			o.put("sCouponIds", couponIds.containsKey(shopId) ? String.join(",", couponIds.get(shopId)) : "");
			o.put("sCDKEY", "");
			o.put("iPayType", "");
			o.put("sReceiverName", address == null ? "" : address.optString("sName"));
			o.put("sReceiverPhone", address == null ? "" : address.optString("sPhone"));
			o.put("sReceiverAddress", address == null ? "" : CartMethods.fullAddress(address));
			o.put("sBookRemark", req.optString("sBookRemark"));
			o.put("sYuJiTime", sendType == 1 ? yuJiTime() : "");
			o.put("dBookTime", at);
			o.put("dCreatTime", at);
			o.put("dPayTime", "");
			o.put("dDeliveryTime", "");
			o.put("sReceiveTime", "");
			o.put("RiderName", "");
			o.put("RiderPhone", "");
			o.put("bIsCancel", false);
			o.put("bIsCommented", false);
			o.put("bIsRefundApplied", false);
			o.put("goods", goods);
			o.put("orderStateProcess", new JSONArray());
			addProcess(o, 0, at);
			orders.add(o);
			cashTotal += o.getDouble("dCashPayPrice");
		}
		if (integralLeft > 0) {
			return Methods.fail("积分抵扣超过订单金额");
		}
		store.table("orders").addAll(orders);
		for (JSONObject mc : used) {
			mc.put("bUsed", true);
		}
		for (JSONObject l : lines) {
			JSONObject standard = Store.standard(store.goods(l.getString("sGoodsId")), l.getString("sStandardId"));
			if (standard.has("iStock")) {
				standard.put("iStock", standard.optInt("iStock") - l.optInt("iBuyNo"));
			}
			for (java.util.Iterator<JSONObject> it = store.cart.iterator(); it.hasNext();) {
				JSONObject row = it.next();
				if (!l.optString("CartId").isEmpty() && row.optString("CartId").equals(l.optString("CartId"))) {
					it.remove();
				}
			}
		}
		JSONObject data = new JSONObject();
		data.put("sOrderNo", orders.get(0).getString("sPayNo"));
		data.put("bIsNeedPay", r2(cashTotal) > 0);
		return Methods.ok("下单成功", data);
	}

	/** Takes a delivered order through the steps the shop's clock has reached (see the top). */
	private static void advance(Store store, JSONObject order) throws Exception {
		if (order.optInt("iSendType") != 1 || order.optBoolean("bIsCancel")) {
			return;
		}
		long step = store.settings.optLong("orderStepSeconds", 5) * 1000L;
		int state = order.optInt("iOrderState");
		while ((state == 1 || state == 2) && System.currentTimeMillis() - order.getLong("lStepAt") >= step) {
			long at = order.getLong("lStepAt") + step;
			if (state == 1) {
				order.put("dDeliveryTime", Methods.time(at));
				addProcess(order, 2, Methods.time(at));
			} else {
				order.put("sReceiveTime", Methods.time(at));
				addProcess(order, 7, Methods.time(at));
			}
			order.put("lStepAt", at);
			state = order.optInt("iOrderState");
		}
	}

	/** The member's orders, newest first, each brought up to date (member.personalcenter counts them too). */
	static List<JSONObject> ordersOf(Store store, String memberId) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		List<JSONObject> all = store.table("orders");
		for (int i = all.size() - 1; i >= 0; i--) {
			JSONObject o = all.get(i);
			if (o.optString("sMemberId").equals(memberId)) {
				advance(store, o);
				rows.add(o);
			}
		}
		return rows;
	}

	/** The order of that sId, brought up to date, or null. */
	private JSONObject order(String sId) throws Exception {
		JSONObject o = Store.byId(store.table("orders"), sId);
		if (o != null) {
			advance(store, o);
		}
		return o;
	}

	/** The order of that sId, brought up to date, or the refusal the order screens show. */
	private JSONObject needOrder(String sId) throws Exception {
		JSONObject o = order(sId);
		if (o == null) {
			throw new Methods.Failure("订单不存在");
		}
		return o;
	}

	/** The member's orders of one pay: by the pay number, or one order by its own number; a refusal when there are none. */
	private List<JSONObject> ordersOfPay(String memberId, String no) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject o : ordersOf(store, memberId)) {
			if (!no.isEmpty() && (o.optString("sPayNo").equals(no) || o.optString("sOrderNo").equals(no))) {
				rows.add(0, o);
			}
		}
		if (rows.size() > 1) {
			// an order's own number pays that order alone
			for (JSONObject o : rows) {
				if (o.optString("sOrderNo").equals(no)) {
					rows.clear();
					rows.add(o);
					break;
				}
			}
		}
		if (rows.isEmpty()) {
			throw new Methods.Failure("订单不存在");
		}
		return rows;
	}

	/** ordersOfPay, all of them waiting for payment, or a refusal. */
	private List<JSONObject> unpaidOfPay(String memberId, String no) throws Exception {
		List<JSONObject> orders = ordersOfPay(memberId, no);
		for (JSONObject o : orders) {
			if (o.optInt("iOrderState") != 0 || o.optBoolean("bIsCancel")) {
				throw new Methods.Failure("该订单不是待付款订单");
			}
		}
		return orders;
	}

	private static String orderNos(List<JSONObject> orders) {
		StringBuilder sb = new StringBuilder();
		for (JSONObject o : orders) {
			sb.append(sb.length() == 0 ? "" : ",").append(o.optString("sOrderNo"));
		}
		return sb.toString();
	}

	/**
	 * order.get.payinfo {loginmemberId, sOrderNo} → data {sOrderNos, dPayPrice (cash to pay),
	 * memberIntegral, dSendIntegral, dIntegralPayPrice, bIsPayPwd}.
	 */
	private JSONObject payInfo(JSONObject req) throws Exception {
		JSONObject member = Methods.needMember(store, req);
		List<JSONObject> orders = unpaidOfPay(member.getString("sId"), req.optString("sOrderNo"));
		double cash = 0;
		double integral = 0;
		double present = 0;
		for (JSONObject o : orders) {
			cash += o.optDouble("dCashPayPrice", 0);
			integral += o.optDouble("dIntegralPayPrice", 0);
			present += o.optDouble("dPresentIntegral", 0);
		}
		JSONObject data = new JSONObject();
		data.put("sOrderNos", orderNos(orders));
		data.put("dPayPrice", r2(cash));
		data.put("memberIntegral", r2(member.optDouble("iIntegral", 0)));
		data.put("dSendIntegral", r2(present));
		data.put("dIntegralPayPrice", r2(integral));
		data.put("bIsPayPwd", !member.optString("sPayPwd").isEmpty());
		return Methods.ok("获取成功", data);
	}

	/**
	 * order.pay {loginmemberId, sOrderNo, iPayType (0 Alipay, 1 WeChat, 2 UnionPay, 3 integral),
	 * sPayPwd (MD5, integral only)}. Integral pays for real: the whole order at 25 points a yuan,
	 * the points set against it included. The others answer what their SDK needs (Alipay: data
	 * {data (the order information, URL-encoded), private_key}; WeChat: data {data: the pay
	 * request}); their stand-ins never pay, so the order stays unpaid.
	 */
	private JSONObject pay(JSONObject req) throws Exception {
		JSONObject member = Methods.needMember(store, req);
		List<JSONObject> orders = unpaidOfPay(member.getString("sId"), req.optString("sOrderNo"));
		double price = 0;
		double cash = 0;
		for (JSONObject o : orders) {
			price += o.optDouble("dOrderPrice", 0);
			cash += o.optDouble("dCashPayPrice", 0);
		}
		String payNo = req.optString("sOrderNo");
		int payType = req.optInt("iPayType", -1);
		JSONObject data = new JSONObject();
		if (payType == 0) {
			String info = Methods.alipayInfo("zhidian", "zhidian", payNo, "指点商城订单", "订单号：" + orderNos(orders), money(cash));
			data.put("data", URLEncoder.encode(info, "UTF-8"));
			data.put("private_key", privateKey);
			return Methods.ok("获取支付信息成功", data);
		}
		if (payType == 1) {
			JSONObject wx = new JSONObject();
			wx.put("appid", "wxzhidian");
			wx.put("partnerid", "zhidian");
			wx.put("prepayid", "wx" + payNo);
			wx.put("nonceStr", store.randomDigits(16));
			wx.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			wx.put("sign", store.randomDigits(32));
			data.put("data", wx.toString());
			return Methods.ok("获取支付信息成功", data);
		}
		if (payType == 2) {
			return Methods.ok("获取支付信息成功", data);
		}
		if (payType != 3) {
			return Methods.fail("请选择支付方式");
		}
		String wrongPwd = AccountMethods.payPwdWrong(member, req.optString("sPayPwd"));
		if (wrongPwd != null) {
			return Methods.fail(wrongPwd);
		}
		double points = r2(price * POINTS_PER_YUAN);
		if (points > member.optDouble("iIntegral", 0)) {
			return Methods.fail("积分不足");
		}
		String at = Methods.now();
		long millis = System.currentTimeMillis();
		for (JSONObject o : orders) {
			double p = r2(o.optDouble("dOrderPrice", 0) * POINTS_PER_YUAN);
			IntegralForumMethods.changeIntegral(store, member, -p, 3, "订单号：" + o.optString("sOrderNo"));
			o.put("iIntegral", p);
			o.put("dIntegralPayPrice", o.optDouble("dOrderPrice", 0));
			o.put("dCashPayPrice", 0);
			o.put("dPresentIntegral", 0);
			o.put("iPayType", 3);
			o.put("dPayTime", at);
			o.put("lStepAt", millis);
			if (o.optInt("iSendType") == 0) {
				o.put("sCDKEY", store.randomDigits(10));
				addProcess(o, 2, at);
			} else {
				addProcess(o, 1, at);
			}
		}
		return Methods.ok("支付成功", data);
	}

	/** order.get.payresult {loginmemberId, sOrderNo} → data {sOrderNos, dPayPrice (what was paid), iSendType}. */
	private JSONObject payResult(JSONObject req) throws Exception {
		JSONObject member = Methods.needMember(store, req);
		List<JSONObject> orders = ordersOfPay(member.getString("sId"), req.optString("sOrderNo"));
		double paid = 0;
		for (JSONObject o : orders) {
			if (!o.optString("iPayType").isEmpty()) {
				paid += o.optDouble("dOrderPrice", 0);
			}
		}
		JSONObject data = new JSONObject();
		data.put("sOrderNos", orderNos(orders));
		data.put("dPayPrice", r2(paid));
		data.put("iSendType", orders.get(0).optInt("iSendType"));
		return Methods.ok("获取成功", data);
	}

	// ---- my orders ----

	private static boolean canComment(JSONObject o) {
		return o.optInt("iOrderState") == 7;
	}

	private static boolean canRefund(JSONObject o) {
		int state = o.optInt("iOrderState");
		return (state == 7 || state == 8) && !o.optBoolean("bIsRefundApplied");
	}

	/**
	 * Puts an order's goods line g as the order and return screens show it into row: sGoodsName,
	 * sGoodsImg, sGoodsNum (num pieces), iActivityWay, dPrice, dPrice1, dPrice2 and the standard's
	 * names and values; answers row.
	 */
	private static JSONObject goodsJson(JSONObject g, int num, JSONObject row) throws Exception {
		row.put("sGoodsName", g.optString("sGoodsName"));
		row.put("sGoodsImg", g.optString("sGoodsImg"));
		row.put("sGoodsNum", num);
		row.put("iActivityWay", g.optInt("iActivityWay"));
		row.put("dPrice", g.optString("dPrice"));
		row.put("dPrice1", g.optString("dPrice1"));
		row.put("dPrice2", g.optString("dPrice2"));
		Store.copyStandardNames(g, row);
		return row;
	}

	/** The goods lines as the order screens read them (sGoodsID, sGoodsNum, …). */
	private static JSONArray lines(JSONObject o) throws Exception {
		JSONArray out = new JSONArray();
		JSONArray goods = o.getJSONArray("goods");
		for (int i = 0; i < goods.length(); i++) {
			JSONObject g = goods.getJSONObject(i);
			JSONObject d = new JSONObject();
			d.put("sOrderID", o.getString("sId"));
			d.put("sGoodsID", g.optString("sGoodsId"));
			d.put("sGoodsStandardID", g.optString("sStandardId"));
			d.put("dGoodsTotalPrice", g.optString("dGoodsTotalPrice"));
			out.put(goodsJson(g, g.optInt("iBuyNo"), d));
		}
		return out;
	}

	/**
	 * Whether member.orderlist.by.state lists the order under iState want and sSendType sendType
	 * ("" any): want -1 all, 4 states 2 to 6, 7 states 7 and 8, any other that state.
	 * member.personalcenter counts its order numbers with it too.
	 */
	static boolean listed(JSONObject o, int want, String sendType) {
		int state = o.optInt("iOrderState");
		boolean match;
		if (want == -1) {
			match = true;
		} else if (want == 4) {
			match = state >= 2 && state <= 6;
		} else if (want == 7) {
			match = state == 7 || state == 8;
		} else {
			match = state == want;
		}
		return match && (sendType.isEmpty() || sendType.equals(String.valueOf(o.optInt("iSendType"))));
	}

	/**
	 * member.orderlist.by.state {loginmemberId, iState, sSendType ("" any, "0", "1"), param:{rows,
	 * page}} → data {data: [MyOrder with detail], total}, newest first. iState -1 all, 0 待付款,
	 * 1 待发货, 2 待消费, 4 待收货 (states 2 to 6), 7 已完成 (7 and 8), any other that state.
	 */
	private JSONObject listByState(JSONObject req) throws Exception {
		String memberId = Methods.needMember(store, req).getString("sId");
		int want = req.optInt("iState", -1);
		String sendType = req.optString("sSendType").trim();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject o : ordersOf(store, memberId)) {
			if (!listed(o, want, sendType)) {
				continue;
			}
			int state = o.optInt("iOrderState");
			JSONObject r = new JSONObject();
			r.put("sId", o.getString("sId"));
			r.put("sOrderNo", o.optString("sOrderNo"));
			r.put("sBusinessID", o.optString("sBusinessID"));
			r.put("sStoreName", o.optString("sStoreName"));
			r.put("iOrderState", state);
			r.put("iSendType", o.optInt("iSendType"));
			r.put("dOrderPrice", money(o.optDouble("dOrderPrice", 0)));
			r.put("dCashPayPrice", o.optDouble("dCashPayPrice", 0));
			r.put("bIsCanComment", canComment(o));
			r.put("bIsCanRefund", canRefund(o));
			r.put("sYuJiTime", o.optString("sYuJiTime"));
			r.put("detail", lines(o));
			rows.add(r);
		}
		return Methods.ok("获取成功", Methods.page(req, rows));
	}

	/** member.order.exists {loginmemberId} → data {bIsOrderExists}. */
	private JSONObject exists(JSONObject req) throws Exception {
		String memberId = Methods.needMember(store, req).getString("sId");
		JSONObject data = new JSONObject();
		data.put("bIsOrderExists", !ordersOf(store, memberId).isEmpty());
		return Methods.ok("获取成功", data);
	}

	/** Gives the order's coupons back and its goods back to stock. */
	private void release(JSONObject o) throws Exception {
		for (String id : o.optString("sCouponIds").split(",")) {
			JSONObject mc = Store.byId(store.memberCoupons, id.trim());
			if (mc != null) {
				mc.put("bUsed", false);
			}
		}
		JSONArray goods = o.getJSONArray("goods");
		for (int i = 0; i < goods.length(); i++) {
			JSONObject g = store.goods(goods.getJSONObject(i).optString("sGoodsId"));
			JSONObject standard = g == null ? null : Store.standard(g, goods.getJSONObject(i).optString("sStandardId"));
			if (standard != null && standard.has("iStock")) {
				standard.put("iStock", standard.optInt("iStock") + goods.getJSONObject(i).optInt("iBuyNo"));
			}
		}
	}

	/**
	 * member.order.cancel {sId}: an unpaid order closes (12); a paid one the shop has not yet
	 * worked (1 待商家接单, or 2 待消费 in the shop) is paid back as integral and ends refunded (11).
	 */
	private JSONObject cancel(JSONObject req) throws Exception {
		JSONObject o = needOrder(req.optString("sId"));
		int state = o.optInt("iOrderState");
		boolean paidWaiting = state == 1 || (state == 2 && o.optInt("iSendType") == 0);
		if (o.optBoolean("bIsCancel") || (state != 0 && !paidWaiting)) {
			return Methods.fail("该订单当前不能取消");
		}
		release(o);
		o.put("bIsCancel", true);
		if (state == 0) {
			addProcess(o, 12, Methods.now());
			return Methods.ok("订单已取消", null);
		}
		JSONObject member = store.member(o.optString("sMemberId"));
		if (member != null) {
			IntegralForumMethods.changeIntegral(store, member, o.optDouble("iIntegral", 0), 1, "订单号：" + o.optString("sOrderNo"));
		}
		addProcess(o, 11, Methods.now());
		return Methods.ok("订单已取消，已退款到积分账户", null);
	}

	/** member.order.receive {sId}: the member confirms receipt of a delivered order on its way (2 to 6) → 7. */
	private JSONObject receive(JSONObject req) throws Exception {
		JSONObject o = needOrder(req.optString("sId"));
		int state = o.optInt("iOrderState");
		if (o.optBoolean("bIsCancel") || o.optInt("iSendType") != 1 || state < 2 || state > 6) {
			return Methods.fail("该订单当前不能确认收货");
		}
		String at = Methods.now();
		o.put("sReceiveTime", at);
		addProcess(o, 7, at);
		return Methods.ok("确认收货成功", null);
	}

	/** member.get.order.detail {sId} → data {order: MyOrderDetail, orderDetail: [goods], orderStateProcess: [{iOrderState, dCreatTime}]}. */
	private JSONObject detail(JSONObject req) throws Exception {
		JSONObject o = needOrder(req.optString("sId"));
		JSONObject order = new JSONObject();
		for (String key : new String[] { "sId", "sOrderNo", "sCDKEY", "sReceiverName", "sReceiverPhone", "sReceiverAddress",
				"dDeliveryTime", "sReceiveTime", "sStoreName", "sServicePhone", "RiderName", "RiderPhone", "dBookTime",
				"sBookRemark" }) {
			order.put(key, o.optString(key));
		}
		order.put("iSendType", o.optInt("iSendType"));
		order.put("iOrderState", o.optInt("iOrderState"));
		order.put("iPayType", o.opt("iPayType"));
		order.put("dTotalFreightPrice", money(o.optDouble("dTotalFreightPrice", 0)));
		order.put("dGoodsTotalPrice", money(o.optDouble("dGoodsTotalPrice", 0)));
		order.put("dDiscountCouponsPrice", money(o.optDouble("dDiscountCouponsPrice", 0)));
		order.put("dOrderPrice", money(o.optDouble("dOrderPrice", 0)));
		order.put("dPresentIntegral", money(o.optDouble("dPresentIntegral", 0)));
		order.put("dBagPrice", o.optDouble("dBagPrice", 0));
		order.put("dLunchBoxPrice", o.optDouble("dLunchBoxPrice", 0));
		// the split is shown for an order paid partly in cash: a cash part only counts once paid
		boolean paid = !o.optString("iPayType").isEmpty();
		order.put("dCashPayPrice", paid ? o.optDouble("dCashPayPrice", 0) : 0);
		order.put("dIntegralPayPrice", o.optDouble("dIntegralPayPrice", 0));
		JSONObject data = new JSONObject();
		data.put("order", order);
		data.put("orderDetail", lines(o));
		data.put("orderStateProcess", o.getJSONArray("orderStateProcess"));
		return Methods.ok("获取成功", data);
	}

	// ---- evaluate ----

	/** member.get.order.detail.forcomment {sId} → data {orderDetail: [goods with sOrderID, sGoodsStandardID]}. */
	private JSONObject detailForComment(JSONObject req) throws Exception {
		JSONObject o = needOrder(req.optString("sId"));
		if (!canComment(o)) {
			return Methods.fail("该订单不能评价");
		}
		JSONObject data = new JSONObject();
		data.put("orderDetail", lines(o));
		return Methods.ok("获取成功", data);
	}

	/** The goods line of the order with that goods and standard, or null. */
	private static JSONObject lineOf(JSONObject o, String goodsId, String standardId) throws Exception {
		JSONArray goods = o.getJSONArray("goods");
		for (int i = 0; i < goods.length(); i++) {
			JSONObject g = goods.getJSONObject(i);
			if (g.optString("sGoodsId").equals(goodsId) && g.optString("sStandardId").equals(standardId)) {
				return g;
			}
		}
		return null;
	}

	/**
	 * member.order.comment {commentList: [{sOrderID, sGoodsID, sStandardID, sContent, iScore,
	 * sCommentImg}]}: each goods' comment goes to the goods comments (goods.comment.list reads
	 * them); the orders become 8 (已评论).
	 */
	private JSONObject comment(JSONObject req) throws Exception {
		JSONArray list = req.optJSONArray("commentList");
		if (list == null || list.length() == 0) {
			return Methods.fail("请选择商品");
		}
		List<JSONObject> orders = new ArrayList<JSONObject>();
		for (int i = 0; i < list.length(); i++) {
			JSONObject c = list.getJSONObject(i);
			JSONObject o = needOrder(c.optString("sOrderID"));
			if (!canComment(o)) {
				return Methods.fail("该订单不能评价");
			}
			if (lineOf(o, c.optString("sGoodsID"), c.optString("sStandardID")) == null) {
				return Methods.fail("订单中没有该商品");
			}
			if (c.optString("sContent").trim().isEmpty()) {
				return Methods.fail("请填写文字评价");
			}
			int score = c.optInt("iScore", 0);
			if (score < 1 || score > 5) {
				return Methods.fail("请选择评分");
			}
			if (!orders.contains(o)) {
				orders.add(o);
			}
		}
		String at = Methods.now();
		for (int i = 0; i < list.length(); i++) {
			JSONObject c = list.getJSONObject(i);
			JSONObject o = order(c.optString("sOrderID"));
			JSONObject member = store.member(o.optString("sMemberId"));
			JSONObject row = new JSONObject();
			row.put("sId", store.newId("gc"));
			row.put("sGoodsId", c.optString("sGoodsID"));
			row.put("sStandardId", c.optString("sStandardID"));
			row.put("sOrderId", o.getString("sId"));
			row.put("sMemberId", o.optString("sMemberId"));
			row.put("sName", member == null ? "" : member.optString("sNickName"));
			row.put("sHeadImg", member == null ? "" : member.optString("sHeadImg"));
			row.put("sContent", c.optString("sContent").trim());
			row.put("iScore", c.optInt("iScore"));
			row.put("dCreatTime", at);
			row.put("sReplyContent", "");
			row.put("sCommentImg", c.optString("sCommentImg"));
			store.table("goodsComments").add(row);
		}
		for (JSONObject o : orders) {
			o.put("bIsCommented", true);
			addProcess(o, 8, at);
		}
		return Methods.ok("评价成功", null);
	}

	// ---- returns ----

	/** What a goods line paid: its total less its share of the order's coupon. */
	private static double linePaid(JSONObject o, JSONObject g) {
		double goodsTotal = o.optDouble("dGoodsTotalPrice", 0);
		double line = Double.parseDouble(g.optString("dGoodsTotalPrice", "0"));
		double off = goodsTotal > 0 ? o.optDouble("dDiscountCouponsPrice", 0) * line / goodsTotal : 0;
		return r2(Math.max(0, line - off));
	}

	/**
	 * member.get.order.detail.forrefund {sId} → data {orderDetail: [goods with sOrderID,
	 * sGoodsStandardID, dPayPrice, dFreightPrice, dRefundPrice (paid for one piece)]}.
	 */
	private JSONObject detailForRefund(JSONObject req) throws Exception {
		JSONObject o = needOrder(req.optString("sId"));
		if (!canRefund(o)) {
			return Methods.fail("该订单不能申请退货");
		}
		JSONArray rows = lines(o);
		JSONArray goods = o.getJSONArray("goods");
		for (int i = 0; i < rows.length(); i++) {
			double paid = linePaid(o, goods.getJSONObject(i));
			rows.getJSONObject(i).put("dPayPrice", money(paid));
			rows.getJSONObject(i).put("dFreightPrice", money(o.optDouble("dTotalFreightPrice", 0)));
			rows.getJSONObject(i).put("dRefundPrice", money(paid / goods.getJSONObject(i).optInt("iBuyNo")));
		}
		JSONObject data = new JSONObject();
		data.put("orderDetail", rows);
		return Methods.ok("获取成功", data);
	}

	/**
	 * member.order.refund {loginmemberId, refund: {sOrderId, dRefundReason, dRefundImg},
	 * refunddetail: [{sOrderId, sGoodsId, sStandardId, iNum}]} → data {sRefundNo}: keeps the
	 * application (0 待审核) for the shop; an order takes one application.
	 */
	private JSONObject refund(JSONObject req) throws Exception {
		String memberId = Methods.needMember(store, req).getString("sId");
		JSONObject form = req.optJSONObject("refund");
		JSONArray detail = req.optJSONArray("refunddetail");
		JSONObject o = form == null ? null : order(form.optString("sOrderId"));
		if (o == null || !o.optString("sMemberId").equals(memberId)) {
			return Methods.fail("订单不存在");
		}
		if (!canRefund(o)) {
			return Methods.fail("该订单不能申请退货");
		}
		if (detail == null || detail.length() == 0) {
			return Methods.fail("请选择商品");
		}
		String reason = form.optString("dRefundReason").trim();
		if (reason.isEmpty()) {
			return Methods.fail("请输入退货原因");
		}
		double money = 0;
		JSONArray lines = new JSONArray();
		for (int i = 0; i < detail.length(); i++) {
			JSONObject d = detail.getJSONObject(i);
			JSONObject g = lineOf(o, d.optString("sGoodsId"), d.optString("sStandardId"));
			if (g == null || !d.optString("sOrderId", o.getString("sId")).equals(o.getString("sId"))) {
				return Methods.fail("订单中没有该商品");
			}
			int n = d.optInt("iNum", 0);
			if (n <= 0 || n > g.optInt("iBuyNo")) {
				return Methods.fail("退货数量错误");
			}
			money += linePaid(o, g) * n / g.optInt("iBuyNo");
			JSONObject l = new JSONObject();
			l.put("sGoodsId", g.optString("sGoodsId"));
			l.put("sStandardId", g.optString("sStandardId"));
			l.put("iNum", n);
			lines.put(l);
		}
		JSONObject row = new JSONObject();
		row.put("sId", store.newId("rf"));
		row.put("sRefundNo", "T" + Methods.stamp() + store.newId(""));
		row.put("sOrderId", o.getString("sId"));
		row.put("sOrderNo", o.optString("sOrderNo"));
		row.put("sMemberId", memberId);
		row.put("iState", 0);
		row.put("dRefundMoney", money(money));
		row.put("sRefundReason", reason);
		row.put("sRefundImg", form.optString("dRefundImg"));
		row.put("detail", lines);
		row.put("dCreatTime", Methods.now());
		store.table("refunds").add(row);
		o.put("bIsRefundApplied", true);
		JSONObject data = new JSONObject();
		data.put("sRefundNo", row.getString("sRefundNo"));
		return Methods.ok("申请已提交", data);
	}

	/**
	 * member.refundlist {loginmemberId, param:{rows, page}} → data {refund: [{sId, sRefundNo,
	 * sOrderNo, iState, dRefundMoney, detail: [goods]}], total}, newest first.
	 */
	private JSONObject refundList(JSONObject req) throws Exception {
		String memberId = Methods.needMember(store, req).getString("sId");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		List<JSONObject> all = store.table("refunds");
		for (int i = all.size() - 1; i >= 0; i--) {
			JSONObject rf = all.get(i);
			if (!rf.optString("sMemberId").equals(memberId)) {
				continue;
			}
			JSONObject o = Store.byId(store.table("orders"), rf.optString("sOrderId"));
			JSONArray goods = new JSONArray();
			JSONArray detail = rf.getJSONArray("detail");
			for (int k = 0; k < detail.length(); k++) {
				JSONObject d = detail.getJSONObject(k);
				JSONObject g = o == null ? null : lineOf(o, d.optString("sGoodsId"), d.optString("sStandardId"));
				if (g == null) {
					continue;
				}
				goods.put(goodsJson(g, d.optInt("iNum"), new JSONObject()));
			}
			JSONObject row = new JSONObject();
			row.put("sId", rf.getString("sId"));
			row.put("sRefundNo", rf.optString("sRefundNo"));
			row.put("sOrderNo", rf.optString("sOrderNo"));
			row.put("iState", rf.optInt("iState"));
			row.put("dRefundMoney", rf.optString("dRefundMoney"));
			row.put("detail", goods);
			rows.add(row);
		}
		JSONObject page = Methods.page(req, rows);
		JSONObject data = new JSONObject();
		data.put("refund", page.getJSONArray("data"));
		data.put("total", page.getInt("total"));
		return Methods.ok("获取成功", data);
	}
}
