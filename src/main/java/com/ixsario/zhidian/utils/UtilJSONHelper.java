/*
 * Turns server JSON replies into values and beans, using org.json to reach a top-level field and
 * one shared Gson to map it. Most readers catch their own parse errors and return null, "" or
 * false instead of throwing, so callers must check the result.
 */
package com.ixsario.zhidian.utils;

import com.ixsario.zhidian.entity.CenterInfoEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析json的工具类
 */
public class UtilJSONHelper {
	private final static Gson gson = new Gson();
	
	/**
	 * True only when result parses as an object whose success field is the boolean true. Bad JSON,
	 * a missing or non-boolean field and any other throwable all yield false.
	 */
	public static boolean isSuccess(String result) {
		try {
			boolean isRult = false;
			try {
				JSONObject obj = new JSONObject(result);
				if (obj.getBoolean("success")) {
					isRult = true;
				} else {
					isRult = false;
				}
			} catch (JSONException e) {
				isRult = false;
				e.printStackTrace();
			}

			return isRult;
		} catch (Throwable e) {
			return false;
		}
	}

	/**
	 * 获取单个model
	 */
	public static <T> T getSingleBean(String jsonStr, String key,Class<T> cls) throws Exception {
		T t = null;

		try {
			JSONObject obj = new JSONObject(jsonStr);
			// optString gives "" for a missing key, which Gson maps to null, so a missing key and
			// a parse failure both return null.
			t = gson.fromJson(obj.optString(key), cls);
		} catch (Exception e) {
			t = null;
			e.printStackTrace();
		}

		return t;
	}

	public static <T> T getSingleBean(String jsonStr, Class<T> cls) {
		// Unlike the keyed overload, this one lets Gson's exceptions reach the caller.
		return gson.fromJson(jsonStr, cls);
	}

	public static String getString(String jsonStr, String key) throws Exception {
		String result = "";
		try {
			JSONObject obj = new JSONObject(jsonStr);
			// A missing key yields "" here, and unparsable input yields "" through the catch.
			String json = obj.optString(key);
			if (json != null) {
				result = new String(json.getBytes(), "UTF-8");
			} else {
				result = "";
			}
		} catch (Exception e) {
			result = "";
			e.printStackTrace();
		}

		return result;
	}



	/**
	 * 获取model list集合
	 */
	public static <T> List<T> getList(String jsonStr, String key, Class<T> cls, TypeToken<?> token) throws Exception {
		List<T> list = null;
		try {
			JSONObject obj = new JSONObject(jsonStr);
			// The element type comes only from token, for example new
			// TypeToken<List<Foo>>(){}.getType(); a missing key or bad JSON returns null.
			list = gson.fromJson(obj.optString(key), token.getType());
		} catch (Exception e) {
			list = null;
			e.printStackTrace();
		}

		return list;
	}

	public static <T> List<T> getList(String jsonStr, TypeToken<?> token) throws Exception {
		List<T> list = null;
		try {
			list = gson.fromJson(jsonStr, token.getType());
		} catch (Exception e) {
			list = null;
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * 转化成json字符串
	 */
	public static String toJson(Object object) {
		// Null gives null rather than Gson's "null" text.
		if (object == null) {
			return null;
		}
		return gson.toJson(object);
	}
	
	/**
	 * 提取用户信息
	 * @param strValues
	 * @return
	 */
	public static CenterInfoEntity getCenterInfoEntity(String strValues){
		// Fields are read in order, and the first missing or non-integer one silently stops the
		// rest. The result is therefore never null but may be only partly filled. Phone and head
		// image are kept only when Utils.isEmpty reports them non-empty.
		CenterInfoEntity centerInfoEntity = null;
		try {
			centerInfoEntity = new CenterInfoEntity();
			JSONObject obj = new JSONObject(strValues);
			centerInfoEntity.waitpay = obj.getInt("waitpay");// 待付款
			centerInfoEntity.waituse = obj.getInt("waituse");// 待服务
			centerInfoEntity.waitreceive = obj.getInt("waitreceive");// 待收货
			centerInfoEntity.coupon = obj.getInt("coupon");// 优惠劵
			centerInfoEntity.msg = obj.getInt("msg");// 消息
			centerInfoEntity.iclaenwaitget = obj.getInt("iclaenwaitget");// 待取洗衣服
			centerInfoEntity.icleanwash = obj.getInt("icleanwash");// 判断是否洗过衣服
			if (!Utils.isEmpty(obj.getJSONObject("member").getString("sPhone"))) {
				centerInfoEntity.sPhone = obj.getJSONObject("member").getString("sPhone");// 电话
			}
			if (!Utils.isEmpty(obj.getJSONObject("member").getString("sHeadImg"))) {
				centerInfoEntity.sHeadImg = obj.getJSONObject("member").getString("sHeadImg");// 头像
			}
		} catch (Exception e) {
		}
		return centerInfoEntity;
	}
	
	
}
