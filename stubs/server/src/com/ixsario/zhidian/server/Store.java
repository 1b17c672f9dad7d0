/*
 * Stands in for the shop's server, which can't be had: the stub server's state. It is seeded once
 * from stubs/server/seed.json and then lives in memory only; every method handler reads and changes
 * it while holding the store's lock.
 */
package com.ixsario.zhidian.server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Store {

	/** An SMS code kept for one phone and one purpose (the request's "type"). */
	public static class SmsCode {
		public final String code;
		public final long expires;

		SmsCode(String code, long expires) {
			this.code = code;
			this.expires = expires;
		}
	}

	/** How long a sent SMS code stays valid. */
	public static final long CODE_LIFETIME_MS = 10 * 60 * 1000L;

	public final File home;
	/** The whole seed, for the parts the method groups load themselves (messages, clean, …). */
	public final JSONObject seed;
	public final JSONObject settings;
	public final List<JSONObject> members;
	public final List<JSONObject> shops;
	public final List<JSONObject> categories;
	public final List<JSONObject> goods;
	public final List<JSONObject> banners;
	public final List<JSONObject> floors;
	public final List<JSONObject> help;
	public final List<JSONObject> cleanStores;
	public final List<JSONObject> coupons;
	public final JSONObject violationCities;

	/** Cart rows: CartId, sMemberId, sGoodsId, sStandardId, iSendType, iBuyNo. */
	public final List<JSONObject> cart = new ArrayList<JSONObject>();
	/** Coupons handed to members: sId, sCouponId, sMemberId, dStartTime, dEndTime, bUsed. */
	public final List<JSONObject> memberCoupons = new ArrayList<JSONObject>();
	/** Further tables of rows, by name, that the method groups keep (orders, addresses, …). */
	private final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();
	/** Key: type + ":" + phone. */
	public final Map<String, SmsCode> smsCodes = new HashMap<String, SmsCode>();

	private final SecureRandom random = new SecureRandom();
	private int seq = 1000;

	private Store(File home, JSONObject seed) throws JSONException {
		this.home = home;
		this.seed = seed;
		settings = seed.getJSONObject("settings");
		members = list(seed.optJSONArray("members"));
		shops = list(seed.getJSONArray("shops"));
		categories = list(seed.getJSONArray("categories"));
		goods = list(seed.getJSONArray("goods"));
		banners = list(seed.getJSONArray("banners"));
		floors = list(seed.getJSONArray("floors"));
		help = list(seed.getJSONArray("help"));
		cleanStores = list(seed.getJSONArray("cleanStores"));
		coupons = list(seed.getJSONArray("coupons"));
		violationCities = seed.getJSONObject("violationCities");
	}

	/** Reads the seed file; its folder is the server's home (images/ lies beside it). */
	public static Store load(File seedFile) throws Exception {
		String text = new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8);
		return new Store(seedFile.getAbsoluteFile().getParentFile(), new JSONObject(text));
	}

	public static List<JSONObject> list(JSONArray array) throws JSONException {
		List<JSONObject> result = new ArrayList<JSONObject>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				result.add(array.getJSONObject(i));
			}
		}
		return result;
	}

	/** The table of that name, made empty on first use. */
	public List<JSONObject> table(String name) {
		List<JSONObject> rows = tables.get(name);
		if (rows == null) {
			rows = new ArrayList<JSONObject>();
			tables.put(name, rows);
		}
		return rows;
	}

	/** A new id, unique within this server's run, e.g. "m1001". */
	public String newId(String prefix) {
		return prefix + (++seq);
	}

	/** A random code of the given number of digits. */
	public String randomDigits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	public static JSONObject byId(List<JSONObject> rows, String id) {
		if (id == null || id.isEmpty()) {
			return null;
		}
		for (JSONObject row : rows) {
			if (id.equals(row.optString("sId"))) {
				return row;
			}
		}
		return null;
	}

	public JSONObject member(String id) {
		return byId(members, id);
	}

	public JSONObject memberByPhone(String phone) {
		for (JSONObject m : members) {
			if (m.optString("sPhone").equals(phone)) {
				return m;
			}
		}
		return null;
	}

	public JSONObject goods(String id) {
		return byId(goods, id);
	}

	/** Whether the goods is on the shelf (iShelvesState "2" is off it). */
	public static boolean onShelf(JSONObject goods) {
		return !"2".equals(goods.optString("iShelvesState"));
	}

	public JSONObject coupon(String id) {
		return byId(coupons, id);
	}

	/** The standard of a goods by its id, or null when the goods has no such standard. */
	public static JSONObject standard(JSONObject goods, String standardId) throws JSONException {
		return byId(list(goods.optJSONArray("standard")), standardId);
	}

	/** Copies a standard's names and values (sStandardName1..3, sStandardValue1..3) from one row to another. */
	public static void copyStandardNames(JSONObject from, JSONObject to) throws JSONException {
		for (int i = 1; i <= 3; i++) {
			to.put("sStandardName" + i, from.optString("sStandardName" + i));
			to.put("sStandardValue" + i, from.optString("sStandardValue" + i));
		}
	}

	public List<JSONObject> cartOf(String memberId) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject row : cart) {
			if (row.optString("sMemberId").equals(memberId)) {
				rows.add(row);
			}
		}
		return rows;
	}

	/** The number of pieces in the member's cart. */
	public int cartPieces(String memberId) {
		int count = 0;
		for (JSONObject row : cartOf(memberId)) {
			count += row.optInt("iBuyNo");
		}
		return count;
	}

	/** Ids of the coupon templates a member already holds. */
	public Set<String> couponIdsOf(String memberId) {
		Set<String> ids = new HashSet<String>();
		for (JSONObject mc : memberCoupons) {
			if (mc.optString("sMemberId").equals(memberId)) {
				ids.add(mc.optString("sCouponId"));
			}
		}
		return ids;
	}

	/**
	 * Copies a JSON value, turning every string that is a path of this server (/images/…,
	 * /api/upload/…, alone or comma-separated) into a full URL on base, e.g.
	 * "/images/a.png" into "http://127.0.0.1:18092/images/a.png".
	 */
	public static Object absolute(Object value, String base) throws JSONException {
		if (value instanceof JSONObject) {
			JSONObject in = (JSONObject) value;
			JSONObject out = new JSONObject();
			java.util.Iterator<String> keys = in.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				out.put(key, absolute(in.get(key), base));
			}
			return out;
		}
		if (value instanceof JSONArray) {
			JSONArray in = (JSONArray) value;
			JSONArray out = new JSONArray();
			for (int i = 0; i < in.length(); i++) {
				out.put(absolute(in.get(i), base));
			}
			return out;
		}
		if (value instanceof String) {
			String s = (String) value;
			if (!s.startsWith("/images/") && !s.startsWith("/api/upload/")) {
				return s;
			}
			String[] parts = s.split(",");
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < parts.length; i++) {
				if (i > 0) {
					sb.append(',');
				}
				sb.append(parts[i].startsWith("/") ? base + parts[i] : parts[i]);
			}
			return sb.toString();
		}
		return value;
	}
}
