/*
 * Stands in for the shop's server, which can't be had: the methods for home page, floors, categories, goods and shop lists.
 */
package com.ixsario.zhidian.server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrowseMethods {

	private final Methods methods;
	private final Store store;

	public BrowseMethods(Methods methods, Store store) {
		this.methods = methods;
		this.store = store;
		methods.put("home.get.floordetail", this::floorDetail);
		methods.put("home.get.allcategory", this::allCategory);
		methods.put("goods.category.get", this::goodsCategory);
		methods.put("home.countydata", this::countyData);
		methods.put("goods.query.list", this::goodsList);
		methods.put("business.query.list", this::shopsList);
	}

	// ---- helpers ----

	/** The distance in km between two points, or -1 when a coordinate can't be read. */
	private static double distance(String lng1, String lat1, Object lng2, Object lat2) {
		try {
			return Methods.distanceKm(Double.parseDouble(lat1.trim()), Double.parseDouble(lng1.trim()),
					Double.parseDouble(String.valueOf(lat2)), Double.parseDouble(String.valueOf(lng2)));
		} catch (RuntimeException e) {
			return -1;
		}
	}

	/**
	 * The shop's distance from the request's lng/lat as the shop and goods screens show it
	 * ("1.23"), "" when unknown.
	 */
	static String distanceText(JSONObject req, JSONObject shop) {
		double d = distance(req.optString("lng"), req.optString("lat"), shop.opt("lng"), shop.opt("lat"));
		return d < 0 ? "" : String.format("%.2f", d);
	}

	/** Sort key for distances: unknown ones go last. */
	private static double distanceKey(String text) {
		return text.isEmpty() ? Double.MAX_VALUE : Double.parseDouble(text);
	}

	private static String plain(double value) {
		return new BigDecimal(String.valueOf(value)).stripTrailingZeros().toPlainString();
	}

	/** Child category id → parent category id, for every level of store.categories. */
	private Map<String, String> parents() {
		Map<String, String> parents = new HashMap<String, String>();
		addParents(store.categories, "", parents);
		return parents;
	}

	private static void addParents(List<JSONObject> level, String parent, Map<String, String> parents) {
		for (JSONObject c : level) {
			parents.put(c.optString("sId"), parent);
			try {
				addParents(Store.list(c.optJSONArray("Children")), c.optString("sId"), parents);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Whether the category lies in (or is) the wanted one; an empty wanted id takes all. */
	private static boolean inCategory(String categoryId, String wanted, Map<String, String> parents) {
		if (wanted.isEmpty()) {
			return true;
		}
		for (String c = categoryId; c != null && !c.isEmpty(); c = parents.get(c)) {
			if (c.equals(wanted)) {
				return true;
			}
		}
		return false;
	}

	/** The county (settings.counties: id, text) whose name the shop's address holds. */
	private boolean inCounty(JSONObject shop, String countyId) {
		if (countyId.isEmpty()) {
			return true;
		}
		JSONArray counties = store.settings.optJSONArray("counties");
		for (int i = 0; counties != null && i < counties.length(); i++) {
			JSONObject county = counties.optJSONObject(i);
			if (county.optString("id").equals(countyId)) {
				return shop.optString("sAddress").contains(county.optString("text"));
			}
		}
		return false;
	}

	private static boolean matches(String text, String keyword) {
		return keyword.isEmpty() || text.toLowerCase().contains(keyword.toLowerCase());
	}

	/** The lowest price among the goods' standards. */
	private static double lowestPrice(JSONObject goods) throws Exception {
		double price = Double.MAX_VALUE;
		for (JSONObject s : Store.list(goods.optJSONArray("standard"))) {
			price = Math.min(price, s.optDouble("dPrice"));
		}
		return price == Double.MAX_VALUE ? 0 : price;
	}

	/** Orders rows by param.sort (one of their keys, read as a number) and param.order (asc/desc). */
	private static void sort(List<JSONObject> rows, JSONObject req, String defaultSort) {
		JSONObject param = req.optJSONObject("param");
		String sort = param == null ? defaultSort : param.optString("sort", defaultSort);
		boolean desc = param != null && "desc".equalsIgnoreCase(param.optString("order"));
		final String key = sort.isEmpty() ? defaultSort : sort;
		Comparator<JSONObject> byKey = Comparator.comparingDouble(r -> "distance".equals(key)
				? distanceKey(r.optString("distance")) : r.optDouble(key, 0));
		rows.sort(desc ? byKey.reversed() : byKey);
	}

	private static String keyword(JSONObject req) {
		JSONObject param = req.optJSONObject("param");
		return param == null ? "" : param.optString("keyword").trim();
	}

	// ---- methods ----

	/**
	 * home.get.floordetail {sId, lng, lat, sMemberId} → data {FloorList: [{sFloorId, sId (shop),
	 * sStoreName, sStoreLogo, sMainProducts, lng, lat, score, distance}] (the shops of the floor's
	 * goods, nearest first), iscouponfloor, sMemberLoginMsg, isshowcoupon, coupondetail}. On the
	 * coupon floor a logged-in member is handed the home coupons he doesn't hold yet.
	 */
	private JSONObject floorDetail(JSONObject req) throws Exception {
		JSONObject floor = Store.byId(store.floors, req.optString("sId"));
		if (floor == null) {
			return Methods.fail("楼层不存在");
		}
		Map<String, JSONObject> shops = new LinkedHashMap<String, JSONObject>();
		JSONArray goodsIds = floor.optJSONArray("goods");
		for (int i = 0; goodsIds != null && i < goodsIds.length(); i++) {
			JSONObject goods = store.goods(goodsIds.optString(i));
			if (goods == null || !Store.onShelf(goods)) {
				continue;
			}
			JSONObject shop = Store.byId(store.shops, goods.optString("sBusinessId"));
			if (shop == null || shops.containsKey(shop.getString("sId"))) {
				continue;
			}
			JSONObject row = new JSONObject();
			row.put("sFloorId", floor.getString("sId"));
			row.put("sId", shop.getString("sId"));
			row.put("sStoreName", shop.optString("sStoreName"));
			row.put("sStoreLogo", shop.optString("sStoreLogo"));
			row.put("sMainProducts", shop.optString("sMainProducts"));
			row.put("lng", String.valueOf(shop.opt("lng")));
			row.put("lat", String.valueOf(shop.opt("lat")));
			row.put("score", (int) Math.round(shop.optDouble("iScore", 0)));
			row.put("distance", distanceText(req, shop));
			shops.put(shop.getString("sId"), row);
		}
		List<JSONObject> rows = new ArrayList<JSONObject>(shops.values());
		rows.sort(Comparator.comparingDouble(r -> distanceKey(r.optString("distance"))));

		boolean couponFloor = floor.optBoolean("bCouponFloor");
		JSONObject data = new JSONObject();
		data.put("FloorList", new JSONArray(rows));
		data.put("iscouponfloor", couponFloor ? 1 : 0);
		data.put("sMemberLoginMsg", couponFloor ? "登录后即可领取专区优惠券" : "");
		data.put("isshowcoupon", false);
		if (couponFloor && store.member(req.optString("sMemberId")) != null) {
			JSONObject send = new JSONObject();
			send.put("method", "home.send.couponsdata");
			send.put("sMemberId", req.optString("sMemberId"));
			JSONObject sent = methods.dispatch(send).optJSONObject("data");
			if (sent != null && sent.optBoolean("isshowcoupon")) {
				data.put("isshowcoupon", true);
				data.put("coupondetail", sent.getJSONObject("coupondetail"));
			}
		}
		return Methods.ok("获取成功", data);
	}

	/**
	 * home.get.allcategory → data {HotList: [{sId, sName}] (the categories marked bHot),
	 * OtherList: [{sId, sName, sImg, Children: [{sId, sName}]}] (the top-level categories)}.
	 */
	private JSONObject allCategory(JSONObject req) throws Exception {
		JSONArray hot = new JSONArray();
		JSONArray other = new JSONArray();
		for (JSONObject c : store.categories) {
			JSONArray children = new JSONArray();
			for (JSONObject child : Store.list(c.optJSONArray("Children"))) {
				JSONObject o = new JSONObject();
				o.put("sId", child.optString("sId"));
				o.put("sName", child.optString("sName"));
				children.put(o);
				if (child.optBoolean("bHot")) {
					hot.put(new JSONObject(o.toString()));
				}
			}
			JSONObject o = new JSONObject();
			o.put("sId", c.optString("sId"));
			o.put("sName", c.optString("sName"));
			o.put("sImg", c.optString("sImg"));
			o.put("Children", children);
			other.put(o);
		}
		JSONObject data = new JSONObject();
		data.put("HotList", hot);
		data.put("OtherList", other);
		return Methods.ok("获取成功", data);
	}

	private static JSONArray categoryTree(List<JSONObject> level) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject c : level) {
			JSONObject o = new JSONObject();
			o.put("sId", c.optString("sId"));
			o.put("sName", c.optString("sName"));
			o.put("Child", categoryTree(Store.list(c.optJSONArray("Children"))));
			out.put(o);
		}
		return out;
	}

	/** goods.category.get → data [{sId, sName, Child: [{sId, sName, Child: […]}]}] (the category tree). */
	private JSONObject goodsCategory(JSONObject req) throws Exception {
		return Methods.ok("获取成功", categoryTree(store.categories));
	}

	/** home.countydata → data [{id, text}]: the counties the shops are searched by. */
	private JSONObject countyData(JSONObject req) throws Exception {
		JSONArray counties = store.settings.optJSONArray("counties");
		return Methods.ok("获取成功", counties == null ? new JSONArray() : counties);
	}

	/**
	 * goods.query.list {param: {rows, page, sort (dPrice, distance, iScore, iSaleNumber), order
	 * (asc/desc), keyword}, sCategoryID, CountyID, lng, lat, sBusinessId?, sNotSearchGoodsId?} →
	 * data {data: [{sId, sGoodsName, iActivityWay, sGoodsADImg, dPrice (lowest), iSaleNumber, IDX}],
	 * total}: the goods on shelf that match.
	 */
	private JSONObject goodsList(JSONObject req) throws Exception {
		String keyword = keyword(req);
		String categoryId = req.optString("sCategoryID").trim();
		String countyId = req.optString("CountyID").trim();
		String businessId = req.optString("sBusinessId").trim();
		String notGoodsId = req.optString("sNotSearchGoodsId").trim();
		Map<String, String> parents = parents();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject g : store.goods) {
			JSONObject shop = Store.byId(store.shops, g.optString("sBusinessId"));
			if (shop == null || !Store.onShelf(g) || g.optString("sId").equals(notGoodsId)
					|| (!businessId.isEmpty() && !businessId.equals(shop.optString("sId")))
					|| !matches(g.optString("sGoodsName"), keyword)
					|| !inCategory(g.optString("sCategoryId"), categoryId, parents)
					|| !inCounty(shop, countyId)) {
				continue;
			}
			JSONObject row = new JSONObject();
			row.put("sId", g.getString("sId"));
			row.put("sGoodsName", g.optString("sGoodsName"));
			row.put("iActivityWay", g.optInt("iActivityWay"));
			row.put("sGoodsADImg", g.optString("sGoodsADImg"));
			row.put("dPrice", plain(lowestPrice(g)));
			row.put("iSaleNumber", g.optString("iSaleNumber"));
			row.put("iScore", g.optDouble("iScore", 0));
			row.put("distance", distanceText(req, shop));
			rows.add(row);
		}
		sort(rows, req, "dPrice");
		for (int i = 0; i < rows.size(); i++) {
			rows.get(i).put("IDX", String.valueOf(i + 1));
		}
		return Methods.ok("获取成功", Methods.page(req, rows));
	}

	/**
	 * business.query.list {param: {rows, page, sort (distance, iScore, iSaleNumber), order,
	 * keyword}, sCategoryID, CountyID, lng, lat} → data {data: [{sId, sStoreName, iScore,
	 * iDiscountPrice, iManJian, distance, sAddress, sStoreLogo, IDX}], total}: the shops that match
	 * by name or main products, in the county, selling goods of the category.
	 */
	private JSONObject shopsList(JSONObject req) throws Exception {
		String keyword = keyword(req);
		String categoryId = req.optString("sCategoryID").trim();
		String countyId = req.optString("CountyID").trim();
		Map<String, String> parents = parents();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject shop : store.shops) {
			if (!inCounty(shop, countyId)
					|| !(matches(shop.optString("sStoreName"), keyword) || matches(shop.optString("sMainProducts"), keyword))) {
				continue;
			}
			boolean sells = categoryId.isEmpty();
			int sales = 0;
			for (JSONObject g : GoodsMethods.goodsOfShop(store, shop.optString("sId"))) {
				sales += GoodsMethods.saleNumber(g);
				sells |= inCategory(g.optString("sCategoryId"), categoryId, parents);
			}
			if (!sells) {
				continue;
			}
			JSONObject row = new JSONObject();
			row.put("sId", shop.getString("sId"));
			row.put("sStoreName", shop.optString("sStoreName"));
			row.put("iScore", shop.optDouble("iScore", 0));
			row.put("iDiscountPrice", shop.optString("iDiscountPrice"));
			row.put("iManJian", shop.optString("iManJian"));
			row.put("distance", distanceText(req, shop));
			row.put("sAddress", shop.optString("sAddress"));
			row.put("sStoreLogo", shop.optString("sStoreLogo"));
			row.put("iSaleNumber", sales);
			rows.add(row);
		}
		sort(rows, req, "distance");
		for (int i = 0; i < rows.size(); i++) {
			rows.get(i).put("IDX", String.valueOf(i + 1));
		}
		return Methods.ok("获取成功", Methods.page(req, rows));
	}
}
