/*
 * Stands in for the shop's server, which can't be had: the methods for cart, addresses, my coupons.
 *
 * Addresses live in store.table("addresses"), one row per address with the app's entity/Address
 * field names: sId, sMemberID (the member who owns it), sName, sPhone, sProvince, sCity, sRegion,
 * sAddress, bIsDefault (true on at most one row of a member: the default address), bIsDeleted
 * (always false: a deleted address is removed from the table), dCreateTime, lng, lat (strings).
 * A member's first address becomes the default.
 *
 * Member coupons are store.memberCoupons (see Store), the coupon itself store.coupons: used when
 * bUsed, expired when not used and dEndTime is before today, unused otherwise.
 */
package com.ixsario.zhidian.server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers handlers for cart, address and member-coupon requests on the Methods registry; each
 * handler first resolves the member through Methods.needMember, then reads or changes rows held in
 * the shared Store. Cart rows are joined with their goods and standard on every read, and rows
 * whose goods or standard is gone are skipped; the activity fields come from OrderMethods.
 * Addresses keep at most one default per member: makeDefault sets the flag on one row and clears
 * it on all the others. A new address becomes the default when none of the member's rows is
 * default or when the form asks for it. The static helpers (addressesOf, addressOf, fullAddress,
 * couponState, inDates, couponJson) are also called by CleanMethods. Coupon state is worked out on
 * each read from bUsed and the date part of dEndTime, so an unused coupon turns expired once its
 * last day has passed.
 */
public class CartMethods {

	private final Store store;

	public CartMethods(Methods methods, Store store) {
		this.store = store;
		methods.put("cart.get.data", this::cartData);
		methods.put("cart.edit", this::cartEdit);
		methods.put("cart.delete", this::cartDelete);
		methods.put("member.address.get.list", this::addressList);
		methods.put("member.address.add", this::addressAdd);
		methods.put("member.address.edit", this::addressEdit);
		methods.put("member.address.get.single", this::addressSingle);
		methods.put("member.address.delete", this::addressDelete);
		methods.put("member.address.update.default", this::addressDefault);
		methods.put("member.coupons.get.list", this::couponList);
	}

	/** The id of the member a request names, or a refusal that sends the user to log in. */
	private String needMember(JSONObject req) throws Exception {
		return Methods.needMember(store, req).getString("sId");
	}

	// ---- cart ----

	/** The member's cart row of that id, or null. */
	private JSONObject cartRow(String memberId, String cartId) {
		for (JSONObject row : store.cartOf(memberId)) {
			if (row.optString("CartId").equals(cartId)) {
				return row;
			}
		}
		return null;
	}

	/**
	 * cart.get.data {loginmemberId} → data [{CartId, sGoodsId, sGoodsName, sGoodsADImg, iBuyNo,
	 * iSendType, dPrice, dPrice1, dPrice2 (strings), sStandardName1..3, sStandardValue1..3,
	 * iActivityWay, iActivityLimit, iHasBuyNum}]. A discount (way 1) counts only while it runs;
	 * otherwise the row has way 0 and limit 0, priced at dPrice.
	 */
	private JSONObject cartData(JSONObject req) throws Exception {
		String memberId = needMember(req);
		JSONArray data = new JSONArray();
		for (JSONObject row : store.cartOf(memberId)) {
			JSONObject goods = store.goods(row.optString("sGoodsId"));
			JSONObject standard = goods == null ? null : Store.standard(goods, row.optString("sStandardId"));
			if (standard == null) {
				continue;
			}
			int way = OrderMethods.activityWay(goods);
			JSONObject o = new JSONObject();
			o.put("CartId", row.getString("CartId"));
			o.put("sGoodsId", goods.getString("sId"));
			o.put("sGoodsName", goods.optString("sGoodsName"));
			o.put("sGoodsADImg", goods.optString("sGoodsADImg"));
			o.put("iBuyNo", row.optInt("iBuyNo"));
			o.put("iSendType", row.optInt("iSendType"));
			o.put("dPrice", String.valueOf(standard.optDouble("dPrice", 0)));
			o.put("dPrice1", String.valueOf(standard.optDouble("dPrice1", 0)));
			o.put("dPrice2", String.valueOf(standard.optDouble("dPrice2", 0)));
			Store.copyStandardNames(standard, o);
			o.put("iActivityWay", way);
			o.put("iActivityLimit", OrderMethods.activityLimit(goods, way));
			o.put("iHasBuyNum", OrderMethods.boughtUnits(store, memberId, goods.getString("sId")));
			data.put(o);
		}
		return Methods.ok("获取成功", data);
	}

	/** cart.edit {loginmemberId, sCartId, iBuyNo} → data {CartId, iBuyNo}: sets the row's count. */
	private JSONObject cartEdit(JSONObject req) throws Exception {
		String memberId = needMember(req);
		JSONObject row = cartRow(memberId, req.optString("sCartId"));
		if (row == null) {
			return Methods.fail("购物车中没有该商品");
		}
		int buyNo = req.optInt("iBuyNo", 0);
		if (buyNo <= 0) {
			return Methods.fail("商品购买数量必须大于0");
		}
		JSONObject goods = store.goods(row.optString("sGoodsId"));
		JSONObject standard = goods == null ? null : Store.standard(goods, row.optString("sStandardId"));
		if (standard == null) {
			return Methods.fail("商品不存在");
		}
		if (standard.has("iStock") && buyNo > standard.optInt("iStock")) {
			return Methods.fail("库存不足");
		}
		row.put("iBuyNo", buyNo);
		JSONObject data = new JSONObject();
		data.put("CartId", row.getString("CartId"));
		data.put("iBuyNo", buyNo);
		return Methods.ok("修改成功", data);
	}

	/** cart.delete {loginmemberId, ids (comma-separated CartIds)}: removes those rows of the member. */
	private JSONObject cartDelete(JSONObject req) throws Exception {
		String memberId = needMember(req);
		Set<String> ids = new HashSet<String>(Arrays.asList(req.optString("ids").split(",")));
		int removed = 0;
		for (Iterator<JSONObject> it = store.cart.iterator(); it.hasNext();) {
			JSONObject row = it.next();
			if (row.optString("sMemberId").equals(memberId) && ids.contains(row.optString("CartId"))) {
				it.remove();
				removed++;
			}
		}
		if (removed == 0) {
			return Methods.fail("请选中需要删除的商品！");
		}
		return Methods.ok("删除成功", null);
	}

	// ---- addresses ----

	/** The member's addresses, oldest first. */
	static List<JSONObject> addressesOf(Store store, String memberId) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject row : store.table("addresses")) {
			if (row.optString("sMemberID").equals(memberId)) {
				rows.add(row);
			}
		}
		return rows;
	}

	/** The member's address of that id, or null. */
	static JSONObject addressOf(Store store, String memberId, String sId) {
		for (JSONObject row : addressesOf(store, memberId)) {
			if (row.optString("sId").equals(sId)) {
				return row;
			}
		}
		return null;
	}

	/** The address in one line, as orders keep it for the receiver: province, city, region, street. */
	static String fullAddress(JSONObject address) {
		return address.optString("sProvince") + address.optString("sCity") + address.optString("sRegion")
				+ address.optString("sAddress");
	}

	/** The member's address of that id, or the refusal the address screens show. */
	private JSONObject needAddress(String memberId, String sId) throws Methods.Failure {
		JSONObject row = addressOf(store, memberId, sId);
		if (row == null) {
			throw new Methods.Failure("地址不存在");
		}
		return row;
	}

	/** Makes row the member's only default address. */
	private void makeDefault(String memberId, JSONObject row) throws Exception {
		for (JSONObject r : addressesOf(store, memberId)) {
			r.put("bIsDefault", r == row);
		}
	}

	/** Copies the form's fields into row; null when they are complete, else the refusal's message. */
	private static String fill(JSONObject row, JSONObject form) throws Exception {
		String name = form.optString("sName").trim();
		String phone = form.optString("sPhone").trim();
		String address = form.optString("sAddress").trim();
		if (name.isEmpty() || phone.isEmpty() || address.isEmpty()) {
			return "请完善地址信息";
		}
		row.put("sName", name);
		row.put("sPhone", phone);
		row.put("sProvince", form.optString("sProvince"));
		row.put("sCity", form.optString("sCity"));
		row.put("sRegion", form.optString("sRegion"));
		row.put("sAddress", address);
		row.put("lng", number(form.optString("lng")));
		row.put("lat", number(form.optString("lat")));
		return null;
	}

	/** A coordinate as the app parses it back: a number's text, "0" when none. */
	private static String number(String s) {
		try {
			Double.parseDouble(s);
			return s;
		} catch (NumberFormatException e) {
			return "0";
		}
	}

	/** member.address.get.list {loginmemberId} → data {addressList: [address rows]}, the default first. */
	private JSONObject addressList(JSONObject req) throws Exception {
		String memberId = needMember(req);
		JSONArray list = new JSONArray();
		for (JSONObject row : addressesOf(store, memberId)) {
			if (row.optBoolean("bIsDefault")) {
				list.put(row);
			}
		}
		for (JSONObject row : addressesOf(store, memberId)) {
			if (!row.optBoolean("bIsDefault")) {
				list.put(row);
			}
		}
		JSONObject data = new JSONObject();
		data.put("addressList", list);
		return Methods.ok("获取成功", data);
	}

	/** member.address.add {loginmemberId, address: {sName, sPhone, sProvince, sCity, sRegion, sAddress, bIsDefault, lng, lat}} → data {sId}. */
	private JSONObject addressAdd(JSONObject req) throws Exception {
		String memberId = needMember(req);
		JSONObject form = req.optJSONObject("address");
		JSONObject row = new JSONObject();
		String wrong = form == null ? "请完善地址信息" : fill(row, form);
		if (wrong != null) {
			return Methods.fail(wrong);
		}
		boolean first = true;
		for (JSONObject r : addressesOf(store, memberId)) {
			first &= !r.optBoolean("bIsDefault");
		}
		row.put("sId", store.newId("addr"));
		row.put("sMemberID", memberId);
		row.put("bIsDefault", false);
		row.put("bIsSelect", false);
		row.put("bIsDeleted", false);
		row.put("dCreateTime", Methods.now());
		store.table("addresses").add(row);
		if (first || form.optBoolean("bIsDefault")) {
			makeDefault(memberId, row);
		}
		JSONObject data = new JSONObject();
		data.put("sId", row.getString("sId"));
		return Methods.ok("添加成功", data);
	}

	/** member.address.edit {loginmemberId, address: {sId, the add's fields}}. */
	private JSONObject addressEdit(JSONObject req) throws Exception {
		String memberId = needMember(req);
		JSONObject form = req.optJSONObject("address");
		JSONObject row = needAddress(memberId, form == null ? "" : form.optString("sId"));
		JSONObject changed = new JSONObject(row.toString());
		String wrong = fill(changed, form);
		if (wrong != null) {
			return Methods.fail(wrong);
		}
		for (Iterator<String> keys = changed.keys(); keys.hasNext();) {
			String key = keys.next();
			row.put(key, changed.get(key));
		}
		if (form.optBoolean("bIsDefault")) {
			makeDefault(memberId, row);
		} else {
			row.put("bIsDefault", false);
		}
		return Methods.ok("修改成功", null);
	}

	/** member.address.get.single {loginmemberId, sId} → data {address: row}. */
	private JSONObject addressSingle(JSONObject req) throws Exception {
		String memberId = needMember(req);
		JSONObject row = needAddress(memberId, req.optString("sId"));
		JSONObject data = new JSONObject();
		data.put("address", row);
		return Methods.ok("获取成功", data);
	}

	/** member.address.delete {loginmemberId, sId}: removes the address. */
	private JSONObject addressDelete(JSONObject req) throws Exception {
		String memberId = needMember(req);
		JSONObject row = needAddress(memberId, req.optString("sId"));
		store.table("addresses").remove(row);
		return Methods.ok("删除成功", null);
	}

	/** member.address.update.default {loginmemberId, sId}: makes it the member's default address. */
	private JSONObject addressDefault(JSONObject req) throws Exception {
		String memberId = needMember(req);
		JSONObject row = needAddress(memberId, req.optString("sId"));
		makeDefault(memberId, row);
		return Methods.ok("设置成功", null);
	}

	// ---- my coupons ----

	/** A member coupon's state as the coupon screen's tabs: 0 unused, 1 expired (not used, dEndTime before today), 2 used. */
	static int couponState(JSONObject mc) {
		String end = mc.optString("dEndTime");
		boolean expired = end.length() >= 10 && LocalDate.parse(end.substring(0, 10)).isBefore(LocalDate.now());
		return mc.optBoolean("bUsed") ? 2 : expired ? 1 : 0;
	}

	/** Whether today lies inside a member coupon's dates (dStartTime to dEndTime; an empty one does not limit). */
	static boolean inDates(JSONObject mc) {
		String today = Methods.now().substring(0, 10);
		String start = mc.optString("dStartTime");
		String end = mc.optString("dEndTime");
		return (start.isEmpty() || start.substring(0, 10).compareTo(today) <= 0)
				&& (end.isEmpty() || end.substring(0, 10).compareTo(today) >= 0);
	}

	/**
	 * A member coupon mc of the coupon c as the screens read it (entity Coupon): {sId (the member's
	 * coupon), sName, dPrice, dMeetPrice, iFounderType, sFounderName, sBusinessId, dStartTime,
	 * dEndTime}, with images also {dOverdueImg, dNotOverdueImg, dUseddueImg} (all "").
	 */
	static JSONObject couponJson(JSONObject mc, JSONObject c, boolean images) throws Exception {
		JSONObject o = new JSONObject();
		o.put("sId", mc.optString("sId"));
		o.put("sName", c.optString("sName"));
		o.put("dPrice", c.optString("dPrice"));
		o.put("dMeetPrice", c.optDouble("dMeetPrice", 0));
		o.put("iFounderType", c.optInt("iFounderType"));
		o.put("sFounderName", c.optString("sFounderName"));
		o.put("sBusinessId", c.optString("sBusinessId"));
		o.put("dStartTime", mc.optString("dStartTime"));
		o.put("dEndTime", mc.optString("dEndTime"));
		if (images) {
			o.put("dOverdueImg", "");
			o.put("dNotOverdueImg", "");
			o.put("dUseddueImg", "");
		}
		return o;
	}

	/**
	 * member.coupons.get.list {loginmemberId, Type (0 unused, 1 expired, 2 used), param: {rows,
	 * page}} → data {data: [{sId (the member's coupon), sName, dPrice, dMeetPrice, iFounderType,
	 * sFounderName, sBusinessId, dStartTime, dEndTime, dOverdueImg, dNotOverdueImg, dUseddueImg}],
	 * total}.
	 */
	private JSONObject couponList(JSONObject req) throws Exception {
		String memberId = needMember(req);
		int type = req.optInt("Type", -1);
		if (type < 0 || type > 2) {
			return Methods.fail("优惠券类型错误");
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject mc : store.memberCoupons) {
			JSONObject c = store.coupon(mc.optString("sCouponId"));
			if (!mc.optString("sMemberId").equals(memberId) || c == null || couponState(mc) != type) {
				continue;
			}
			rows.add(couponJson(mc, c, true));
		}
		return Methods.ok("获取成功", Methods.page(req, rows));
	}
}
