/*
 * Stands in for the shop's server, which can't be had: the methods for goods detail, shops, collections.
 */
package com.ixsario.zhidian.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsMethods {

	/**
	 * Comments on goods, oldest first, one row per goods of an evaluated order. A row is the
	 * app's entity/Comment (sName, sHeadImg, sContent, iScore, dCreatTime, sReplyContent,
	 * sCommentImg: comma-separated image paths) plus sId, sGoodsId, sMemberId and sOrderId.
	 * goods.comment.list answers these rows newest first; member.order.comment appends to it.
	 * Seeded from seed.json's "goodsComments".
	 */
	static final String COMMENTS = "goodsComments";
	/** Goods a member collected: sId, sMemberId, sGoodsID, dCreatTime; oldest first. */
	static final String GOODS_COLLECTIONS = "goodsCollections";
	/** Shops a member collected: sId, sMemberId, sBusniessID, dCreatTime; oldest first. */
	static final String STORE_COLLECTIONS = "storeCollections";

	private final Store store;

	public GoodsMethods(Methods methods, Store store) {
		this.store = store;
		methods.put("goods.detail", this::goodsDetail);
		methods.put("goods.comment.list", this::commentList);
		methods.put("member.collection.goods", this::collectGoods);
		methods.put("member.collection.store", this::collectStore);
		methods.put("member.collection.get.list", this::collectionList);
		methods.put("member.collection.cancel.goods", this::cancelGoods);
		methods.put("member.collection.cancel.store", this::cancelStore);
		methods.put("business.detail", this::businessDetail);
		methods.put("business.get.allgoods", this::businessAllGoods);
		methods.put("business.get.searchgoods", this::businessSearchGoods);
		methods.put("business.consulting.info", this::consultingInfo);
		methods.put("goods.category.getbybusiness", this::categoriesOfBusiness);
		seedComments();
	}

	private void seedComments() {
		try {
			store.table(COMMENTS).addAll(Store.list(store.seed.optJSONArray(COMMENTS)));
		} catch (Exception e) {
			throw new IllegalStateException("goodsComments of seed.json", e);
		}
	}

	// ---- helpers ----

	private JSONObject shop(String id) {
		return Store.byId(store.shops, id);
	}

	/** The goods' sales as a number (iSaleNumber is kept as text), 0 when it is none. */
	static int saleNumber(JSONObject goods) {
		try {
			return Integer.parseInt(goods.optString("iSaleNumber", "0"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The shop's goods on the shelf. */
	static List<JSONObject> goodsOfShop(Store store, String shopId) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject g : store.goods) {
			if (shopId.equals(g.optString("sBusinessId")) && Store.onShelf(g)) {
				rows.add(g);
			}
		}
		return rows;
	}

	/**
	 * One goods as the shop's goods lists read it (entity/ShopGoodsEntity with its standards):
	 * prices are the first standard's.
	 */
	private JSONObject shopGoodsJson(JSONObject g, String memberId) throws Exception {
		JSONArray standards = g.optJSONArray("standard");
		JSONObject first = standards != null && standards.length() > 0 ? standards.getJSONObject(0) : new JSONObject();
		JSONObject o = new JSONObject();
		o.put("sId", g.getString("sId"));
		o.put("sGoodsName", g.optString("sGoodsName"));
		o.put("sGoodsADImg", g.optString("sGoodsADImg"));
		o.put("dPrice", first.optDouble("dPrice", 0));
		o.put("dPrice1", first.optDouble("dPrice1", 0));
		o.put("iActivityWay", g.optInt("iActivityWay"));
		o.put("iActivityLimit", g.optInt("iActivityLimit", -1));
		o.put("iHasBuyNum", OrderMethods.boughtUnits(store, memberId, g.getString("sId")));
		o.put("iSaleNumber", saleNumber(g));
		o.put("bIsSend", g.optBoolean("bIsSend"));
		o.put("bIsInDoor", g.optBoolean("bIsInDoor"));
		o.put("standard", standards == null ? new JSONArray() : standards);
		return o;
	}

	/** The seeded category (top level or child) of that id, or null. */
	private JSONObject category(String id) {
		for (JSONObject c : store.categories) {
			if (id.equals(c.optString("sId"))) {
				return c;
			}
			JSONArray children = c.optJSONArray("Children");
			for (int i = 0; children != null && i < children.length(); i++) {
				if (id.equals(children.optJSONObject(i).optString("sId"))) {
					return children.optJSONObject(i);
				}
			}
		}
		return null;
	}

	private static Set<String> ids(String commaList) {
		Set<String> ids = new HashSet<String>();
		for (String id : Arrays.asList(commaList.split(","))) {
			if (!id.trim().isEmpty()) {
				ids.add(id.trim());
			}
		}
		return ids;
	}

	private static JSONObject rowOf(List<JSONObject> rows, String memberId, String key, String value) {
		for (JSONObject row : rows) {
			if (row.optString("sMemberId").equals(memberId) && row.optString(key).equals(value)) {
				return row;
			}
		}
		return null;
	}

	// ---- goods ----

	/**
	 * goods.detail {sGoodsId, sMemberId, lng, lat} → data {bIsClosed, sStoreLogo, sOrderStartTime,
	 * sOrderEndTime, isCollection, goods: entity/GoodsDetail, standard: [entity/GoodsStandard]}.
	 * bIsClosed is the shop's own rest switch (its row's bIsClosed); the hours are shown with it.
	 */
	private JSONObject goodsDetail(JSONObject req) throws Exception {
		JSONObject g = store.goods(req.optString("sGoodsId"));
		if (g == null) {
			return Methods.fail("商品不存在");
		}
		if (!Store.onShelf(g)) {
			return Methods.fail("商品已下架");
		}
		JSONObject shop = shop(g.optString("sBusinessId"));
		if (shop == null) {
			return Methods.fail("商家不存在");
		}
		String memberId = req.optString("sMemberId");
		JSONObject goods = new JSONObject();
		for (String key : new String[] { "sId", "sGoodsName", "iIntegral", "dActivityStartTime", "dActivityEndTime",
				"sGoodsMainFigure", "sGoodsDetail", "iShelvesState", "iSaleNumber", "sBusinessId" }) {
			goods.put(key, g.optString(key));
		}
		goods.put("iActivityWay", g.optInt("iActivityWay"));
		goods.put("bIsSend", g.optBoolean("bIsSend"));
		goods.put("bIsInDoor", g.optBoolean("bIsInDoor"));
		goods.put("iActivityLimit", g.optInt("iActivityLimit", -1));
		goods.put("iHasBuyNum", OrderMethods.boughtUnits(store, memberId, g.getString("sId")));
		goods.put("iScore", g.optDouble("iScore", 0));
		goods.put("sStoreName", shop.optString("sStoreName"));
		goods.put("sAddress", shop.optString("sAddress"));
		goods.put("distance", BrowseMethods.distanceText(req, shop));

		JSONObject data = new JSONObject();
		data.put("bIsClosed", shop.optBoolean("bIsClosed"));
		data.put("sStoreLogo", shop.optString("sStoreLogo"));
		data.put("sOrderStartTime", shop.optString("sOrderStartTime"));
		data.put("sOrderEndTime", shop.optString("sOrderEndTime"));
		data.put("isCollection", rowOf(store.table(GOODS_COLLECTIONS), memberId, "sGoodsID", g.getString("sId")) != null);
		data.put("goods", goods);
		JSONArray standards = g.optJSONArray("standard");
		data.put("standard", standards == null ? new JSONArray() : standards);
		return Methods.ok("获取成功", data);
	}

	/**
	 * goods.comment.list {sGoodsID, param:{rows, page}} → {data: [entity/Comment, newest first,
	 * IDX from 1], total}. Rows of store.table("goodsComments"): sId, sGoodsId, sMemberId, sOrderId,
	 * sName, sHeadImg, sContent, iScore, dCreatTime, sReplyContent, sCommentImg (see COMMENTS).
	 */
	private JSONObject commentList(JSONObject req) throws Exception {
		String goodsId = req.optString("sGoodsID");
		if (store.goods(goodsId) == null) {
			return Methods.fail("商品不存在");
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		List<JSONObject> comments = store.table(COMMENTS);
		for (int i = comments.size() - 1; i >= 0; i--) {
			JSONObject c = comments.get(i);
			if (!goodsId.equals(c.optString("sGoodsId"))) {
				continue;
			}
			JSONObject o = new JSONObject();
			o.put("IDX", String.valueOf(rows.size() + 1));
			o.put("sName", c.optString("sName"));
			o.put("sHeadImg", c.optString("sHeadImg"));
			o.put("sContent", c.optString("sContent"));
			o.put("iScore", c.optDouble("iScore", 5));
			o.put("dCreatTime", c.optString("dCreatTime"));
			o.put("sReplyContent", c.optString("sReplyContent"));
			o.put("sCommentImg", c.optString("sCommentImg"));
			rows.add(o);
		}
		return Methods.ok("获取成功", Methods.page(req, rows));
	}

	// ---- collections ----

	/** Collects the thing (its id under key in the table's rows) for the member, or cancels it when collected. */
	private JSONObject toggle(String memberId, String table, String key, String id, String idPrefix) throws Exception {
		List<JSONObject> rows = store.table(table);
		JSONObject row = rowOf(rows, memberId, key, id);
		if (row != null) {
			rows.remove(row);
			return Methods.ok("已取消收藏", null);
		}
		row = new JSONObject();
		row.put("sId", store.newId(idPrefix));
		row.put("sMemberId", memberId);
		row.put(key, id);
		row.put("dCreatTime", Methods.now());
		rows.add(row);
		return Methods.ok("收藏成功", null);
	}

	/** member.collection.goods {loginmemberId, sGoodsId}: collects the goods, or cancels it when collected. */
	private JSONObject collectGoods(JSONObject req) throws Exception {
		String memberId = Methods.needMember(store, req).getString("sId");
		JSONObject g = store.goods(req.optString("sGoodsId"));
		if (g == null) {
			return Methods.fail("商品不存在");
		}
		return toggle(memberId, GOODS_COLLECTIONS, "sGoodsID", g.getString("sId"), "gc");
	}

	/** member.collection.store {loginmemberId, sStoreId}: collects the shop, or cancels it when collected. */
	private JSONObject collectStore(JSONObject req) throws Exception {
		String memberId = Methods.needMember(store, req).getString("sId");
		JSONObject shop = shop(req.optString("sStoreId"));
		if (shop == null) {
			return Methods.fail("商家不存在");
		}
		return toggle(memberId, STORE_COLLECTIONS, "sBusniessID", shop.getString("sId"), "sc");
	}

	/**
	 * member.collection.get.list {loginmemberId, iType (0 goods, 1 shops), param:{rows, page}} →
	 * {data, total}, newest first: goods as entity/CollectionGood {sId, sGoodsID, IDX, sGoodsADImg,
	 * sGoodsName, iActivityWay, dCreatTime}, shops as entity/CollectionBusiness {sId, sBusniessID,
	 * IDX, sStoreLogo, sStoreName, Address, ComprehensiveScore, dCreatTime}. sId is the collection's.
	 */
	private JSONObject collectionList(JSONObject req) throws Exception {
		String memberId = Methods.needMember(store, req).getString("sId");
		int type = req.optInt("iType", -1);
		if (type != 0 && type != 1) {
			return Methods.fail("收藏类型错误");
		}
		List<JSONObject> table = store.table(type == 0 ? GOODS_COLLECTIONS : STORE_COLLECTIONS);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = table.size() - 1; i >= 0; i--) {
			JSONObject c = table.get(i);
			if (!memberId.equals(c.optString("sMemberId"))) {
				continue;
			}
			JSONObject o = new JSONObject();
			o.put("sId", c.getString("sId"));
			o.put("dCreatTime", c.optString("dCreatTime"));
			if (type == 0) {
				JSONObject g = store.goods(c.optString("sGoodsID"));
				if (g == null) {
					continue;
				}
				o.put("sGoodsID", g.getString("sId"));
				o.put("sGoodsADImg", g.optString("sGoodsADImg"));
				o.put("sGoodsName", g.optString("sGoodsName"));
				o.put("iActivityWay", g.optInt("iActivityWay"));
			} else {
				JSONObject shop = shop(c.optString("sBusniessID"));
				if (shop == null) {
					continue;
				}
				o.put("sBusniessID", shop.getString("sId"));
				o.put("sStoreLogo", shop.optString("sStoreLogo"));
				o.put("sStoreName", shop.optString("sStoreName"));
				o.put("Address", shop.optString("sAddress"));
				o.put("ComprehensiveScore", shop.optDouble("iScore", 0));
			}
			o.put("IDX", String.valueOf(rows.size() + 1));
			rows.add(o);
		}
		return Methods.ok("获取成功", Methods.page(req, rows));
	}

	/** Removes the member's collections whose ids (the collections' sId) are listed. */
	private JSONObject cancel(JSONObject req, String table, String idsKey) throws Exception {
		String memberId = Methods.needMember(store, req).getString("sId");
		Set<String> ids = ids(req.optString(idsKey));
		if (ids.isEmpty()) {
			return Methods.fail("请选择要取消的收藏");
		}
		int removed = 0;
		for (Iterator<JSONObject> it = store.table(table).iterator(); it.hasNext();) {
			JSONObject row = it.next();
			if (memberId.equals(row.optString("sMemberId")) && ids.contains(row.optString("sId"))) {
				it.remove();
				removed++;
			}
		}
		if (removed == 0) {
			return Methods.fail("收藏不存在");
		}
		return Methods.ok("取消收藏成功", null);
	}

	/** member.collection.cancel.goods {loginmemberId, sGoodsId: collection ids, comma-separated}. */
	private JSONObject cancelGoods(JSONObject req) throws Exception {
		return cancel(req, GOODS_COLLECTIONS, "sGoodsId");
	}

	/** member.collection.cancel.store {loginmemberId, sStoreId: collection ids, comma-separated}. */
	private JSONObject cancelStore(JSONObject req) throws Exception {
		return cancel(req, STORE_COLLECTIONS, "sStoreId");
	}

	// ---- shops ----

	/**
	 * business.detail {sBusinessId, sMemberId, lng, lat} → data {business: entity/Business with
	 * sStoreLogo, noticeList: [{sContent}] (the shop's offers), bIsClosed (the shop's rest
	 * switch), sOrderStartTime, sOrderEndTime, isCollection}.
	 */
	private JSONObject businessDetail(JSONObject req) throws Exception {
		JSONObject shop = shop(req.optString("sBusinessId"));
		if (shop == null) {
			return Methods.fail("商家不存在");
		}
		String shopId = shop.getString("sId");
		int sales = 0;
		for (JSONObject g : goodsOfShop(store, shopId)) {
			sales += saleNumber(g);
		}
		JSONObject business = new JSONObject();
		for (String key : new String[] { "sId", "sStoreName", "sStoreLogo", "sAddress", "sTel", "sBusniessDescribe",
				"sMainProducts", "iIntegral", "bannerImg" }) {
			business.put(key, shop.optString(key));
		}
		business.put("iScore", shop.optDouble("iScore", 0));
		business.put("iSaleNumber", String.valueOf(sales));
		business.put("distance", BrowseMethods.distanceText(req, shop));

		JSONArray notices = new JSONArray();
		for (String key : new String[] { "iManJian", "iDiscountPrice" }) {
			if (!shop.optString(key).isEmpty()) {
				notices.put(new JSONObject().put("sContent", shop.optString(key)));
			}
		}
		JSONObject data = new JSONObject();
		data.put("business", business);
		data.put("noticeList", notices);
		data.put("bIsClosed", shop.optBoolean("bIsClosed"));
		data.put("sOrderStartTime", shop.optString("sOrderStartTime"));
		data.put("sOrderEndTime", shop.optString("sOrderEndTime"));
		data.put("isCollection",
				rowOf(store.table(STORE_COLLECTIONS), req.optString("sMemberId"), "sBusniessID", shopId) != null);
		return Methods.ok("获取成功", data);
	}

	/**
	 * business.get.allgoods {sBusinessId, sMemberId} → data [{category: {sId, sName}, goods:
	 * [entity/ShopGoodsEntity with standard: [entity/GoodsStandard]]}], the shop's goods on the
	 * shelf by category, in the categories' order.
	 */
	private JSONObject businessAllGoods(JSONObject req) throws Exception {
		JSONObject shop = shop(req.optString("sBusinessId"));
		if (shop == null) {
			return Methods.fail("商家不存在");
		}
		List<JSONObject> goods = goodsOfShop(store, shop.getString("sId"));
		List<String> order = new ArrayList<String>();
		for (JSONObject c : store.categories) {
			order.add(c.optString("sId"));
			JSONArray children = c.optJSONArray("Children");
			for (int i = 0; children != null && i < children.length(); i++) {
				order.add(children.optJSONObject(i).optString("sId"));
			}
		}
		for (JSONObject g : goods) {
			if (!order.contains(g.optString("sCategoryId"))) {
				order.add(g.optString("sCategoryId"));
			}
		}
		JSONArray data = new JSONArray();
		for (String categoryId : order) {
			JSONArray items = new JSONArray();
			for (JSONObject g : goods) {
				if (categoryId.equals(g.optString("sCategoryId"))) {
					items.put(shopGoodsJson(g, req.optString("sMemberId")));
				}
			}
			if (items.length() == 0) {
				continue;
			}
			JSONObject c = category(categoryId);
			JSONObject entry = new JSONObject();
			entry.put("category", new JSONObject().put("sId", categoryId)
					.put("sName", c == null ? "其他" : c.optString("sName")));
			entry.put("goods", items);
			data.put(entry);
		}
		return Methods.ok("获取成功", data);
	}

	/**
	 * business.get.searchgoods {sBusinessId, keyword} → data [entity/ShopGoodsEntity with
	 * standard], the shop's goods on the shelf whose name holds the keyword.
	 */
	private JSONObject businessSearchGoods(JSONObject req) throws Exception {
		JSONObject shop = shop(req.optString("sBusinessId"));
		if (shop == null) {
			return Methods.fail("商家不存在");
		}
		String keyword = req.optString("keyword").trim().toLowerCase();
		JSONArray data = new JSONArray();
		for (JSONObject g : goodsOfShop(store, shop.getString("sId"))) {
			if (g.optString("sGoodsName").toLowerCase().contains(keyword)) {
				data.put(shopGoodsJson(g, req.optString("sMemberId")));
			}
		}
		return Methods.ok(data.length() == 0 ? "没有找到相关商品" : "获取成功", data);
	}

	/**
	 * business.consulting.info {sBusinessId} → data {serviceTel, serviceQQ: the JSON text of
	 * [{sQQNum, sServiceName}]}, the shop's own contacts.
	 */
	private JSONObject consultingInfo(JSONObject req) throws Exception {
		JSONObject shop = shop(req.optString("sBusinessId"));
		if (shop == null) {
			return Methods.fail("商家不存在");
		}
		JSONArray qq = shop.optJSONArray("serviceQQ");
		JSONObject data = new JSONObject();
		data.put("serviceTel", shop.optString("sTel"));
		data.put("serviceQQ", (qq == null ? new JSONArray() : qq).toString());
		return Methods.ok("获取成功", data);
	}

	/**
	 * goods.category.getbybusiness {sBusinessId} → data [{sId, sName, Child: [{sId, sName, Child:
	 * []}]}]: the top categories holding the shop's goods on the shelf, with those of their
	 * children that hold some.
	 */
	private JSONObject categoriesOfBusiness(JSONObject req) throws Exception {
		JSONObject shop = shop(req.optString("sBusinessId"));
		if (shop == null) {
			return Methods.fail("商家不存在");
		}
		Set<String> used = new HashSet<String>();
		for (JSONObject g : goodsOfShop(store, shop.getString("sId"))) {
			used.add(g.optString("sCategoryId"));
		}
		JSONArray data = new JSONArray();
		for (JSONObject c : store.categories) {
			JSONArray child = new JSONArray();
			JSONArray children = c.optJSONArray("Children");
			for (int i = 0; children != null && i < children.length(); i++) {
				JSONObject ch = children.optJSONObject(i);
				if (used.contains(ch.optString("sId"))) {
					child.put(new JSONObject().put("sId", ch.optString("sId")).put("sName", ch.optString("sName"))
							.put("Child", new JSONArray()));
				}
			}
			if (child.length() > 0 || used.contains(c.optString("sId"))) {
				data.put(new JSONObject().put("sId", c.optString("sId")).put("sName", c.optString("sName"))
						.put("Child", child));
			}
		}
		return Methods.ok("获取成功", data);
	}
}
