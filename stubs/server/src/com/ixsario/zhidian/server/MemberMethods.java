/*
 * Stands in for the shop's server, which can't be had: the methods for personal data, user centre, messages, help, consultation.
 *
 * Messages: the system notices of seed.json's "messages" (sMemberId "" for every member, or one
 * member's id) are the table "messages"; what each member has read or deleted is kept per member
 * in the table "messageStates" (msgId, sMemberId, bIsRead, bDeleted).
 */
package com.ixsario.zhidian.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberMethods {

	private final Store store;

	public MemberMethods(Methods methods, Store store) {
		this.store = store;
		methods.put("member.personal.data.get", this::personalDataGet);
		methods.put("member.personal.data.edit", this::personalDataEdit);
		methods.put("member.personalcenter", this::personalCenter);
		methods.put("member.message.get.list", this::messageList);
		methods.put("member.message.get.detail", this::messageDetail);
		methods.put("member.message.delete", this::messageDelete);
		methods.put("helpcenter.get.detail", this::helpDetail);
		methods.put("admin.consulting.info", this::consultingInfo);
		try {
			store.table("messages").addAll(Store.list(store.seed.optJSONArray("messages")));
		} catch (Exception e) {
			throw new IllegalStateException("seed.json: " + e.getMessage(), e);
		}
	}

	/** member.personal.data.get {loginmemberId} → data {sHeadImg, sNickName, IsPayPwd}. */
	private JSONObject personalDataGet(JSONObject req) throws Exception {
		JSONObject member = Methods.needMember(store, req);
		JSONObject data = new JSONObject();
		data.put("sHeadImg", member.optString("sHeadImg"));
		data.put("sNickName", member.optString("sNickName"));
		data.put("IsPayPwd", !member.optString("sPayPwd").isEmpty());
		return Methods.ok("获取成功", data);
	}

	/** member.personal.data.edit {loginmemberId, sHeadImg, sNickName}: keeps both. */
	private JSONObject personalDataEdit(JSONObject req) throws Exception {
		JSONObject member = Methods.needMember(store, req);
		String headImg = req.optString("sHeadImg").trim();
		String nickName = req.optString("sNickName").trim();
		if (headImg.isEmpty()) {
			return Methods.fail("请上传头像");
		}
		if (nickName.isEmpty()) {
			return Methods.fail("请输入昵称");
		}
		member.put("sHeadImg", headImg);
		member.put("sNickName", nickName);
		return Methods.ok("保存成功", null);
	}

	/**
	 * member.personalcenter {loginmemberId} → data {waitpay, waituse, waitreceive, coupon, msg,
	 * iclaenwaitget, icleanwash, iIntegral, member {sPhone, sHeadImg, sNickName}}. The orders are
	 * first brought up to date with the shop's and the dry-cleaning store's clocks, then counted
	 * as the order screens' tabs list them: waitpay as member.orderlist.by.state's 待付款 tab
	 * (iState 0), waituse as 待消费 (iState 2, sSendType "0"), waitreceive as 待收货 (iState 4,
	 * sSendType "1"); iclaenwaitget and icleanwash as clean.orderlist.by.state's tabs 0 and 1.
	 * coupon counts the coupons member.coupons.get.list shows as unused, msg the unread messages.
	 */
	private JSONObject personalCenter(JSONObject req) throws Exception {
		JSONObject member = Methods.needMember(store, req);
		String memberId = member.getString("sId");
		int waitpay = 0;
		int waituse = 0;
		int waitreceive = 0;
		for (JSONObject o : OrderMethods.ordersOf(store, memberId)) {
			waitpay += OrderMethods.listed(o, 0, "") ? 1 : 0;
			waituse += OrderMethods.listed(o, 2, "0") ? 1 : 0;
			waitreceive += OrderMethods.listed(o, 4, "1") ? 1 : 0;
		}
		int waitget = 0;
		int wash = 0;
		for (JSONObject o : CleanMethods.ordersOf(store, memberId)) {
			waitget += CleanMethods.listed(o, 0) ? 1 : 0;
			wash += CleanMethods.listed(o, 1) ? 1 : 0;
		}
		int coupons = 0;
		for (JSONObject mc : store.memberCoupons) {
			if (memberId.equals(mc.optString("sMemberId")) && CartMethods.couponState(mc) == 0) {
				coupons++;
			}
		}
		int unread = 0;
		for (JSONObject m : messagesOf(memberId)) {
			if (!findState(m.getString("msgId"), memberId, false).optBoolean("bIsRead")) {
				unread++;
			}
		}
		JSONObject who = new JSONObject();
		who.put("sPhone", member.optString("sPhone"));
		who.put("sHeadImg", member.optString("sHeadImg"));
		who.put("sNickName", member.optString("sNickName"));
		JSONObject data = new JSONObject();
		data.put("waitpay", waitpay);
		data.put("waituse", waituse);
		data.put("waitreceive", waitreceive);
		data.put("coupon", coupons);
		data.put("msg", unread);
		data.put("iclaenwaitget", waitget);
		data.put("icleanwash", wash);
		data.put("iIntegral", member.optInt("iIntegral"));
		data.put("member", who);
		return Methods.ok("获取成功", data);
	}

	/** The messages a member sees (not deleted), newest first. */
	private List<JSONObject> messagesOf(String memberId) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject m : store.table("messages")) {
			String to = m.optString("sMemberId");
			if ((to.isEmpty() || to.equals(memberId)) && !findState(m.optString("msgId"), memberId, false).optBoolean("bDeleted")) {
				rows.add(m);
			}
		}
		Collections.sort(rows, (a, b) -> b.optString("dCreatTime").compareTo(a.optString("dCreatTime")));
		return rows;
	}

	/** The member's read/deleted state of a message, kept from now on. */
	private JSONObject state(String msgId, String memberId) throws Exception {
		return findState(msgId, memberId, true);
	}

	private JSONObject findState(String msgId, String memberId, boolean keep) throws Exception {
		for (JSONObject s : store.table("messageStates")) {
			if (s.optString("msgId").equals(msgId) && s.optString("sMemberId").equals(memberId)) {
				return s;
			}
		}
		JSONObject s = new JSONObject();
		s.put("msgId", msgId);
		s.put("sMemberId", memberId);
		s.put("bIsRead", false);
		s.put("bDeleted", false);
		if (keep) {
			store.table("messageStates").add(s);
		}
		return s;
	}

	/** The message by id if the member sees it, else the refusal the message screens show. */
	private JSONObject message(String msgId, String memberId) throws Exception {
		for (JSONObject m : messagesOf(memberId)) {
			if (m.optString("msgId").equals(msgId)) {
				return m;
			}
		}
		throw new Methods.Failure("消息不存在或已删除");
	}

	/** A message as the message screens read it: {msgId, sTitle, sContent, dCreatTime}. */
	private static JSONObject messageJson(JSONObject m) throws Exception {
		JSONObject o = new JSONObject();
		o.put("msgId", m.optString("msgId"));
		o.put("sTitle", m.optString("sTitle"));
		o.put("sContent", m.optString("sContent"));
		o.put("dCreatTime", m.optString("dCreatTime"));
		return o;
	}

	/**
	 * member.message.get.list {loginmemberId, param {rows, page}} → data {data: [{msgId, sTitle,
	 * sContent, dCreatTime, bIsRead}], total}.
	 */
	private JSONObject messageList(JSONObject req) throws Exception {
		String memberId = Methods.needMember(store, req).getString("sId");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject m : messagesOf(memberId)) {
			JSONObject row = messageJson(m);
			row.put("bIsRead", findState(m.optString("msgId"), memberId, false).optBoolean("bIsRead"));
			rows.add(row);
		}
		return Methods.ok("获取成功", Methods.page(req, rows));
	}

	/** member.message.get.detail {loginmemberId, msgId} → data {msgId, sTitle, sContent, dCreatTime}; marks it read. */
	private JSONObject messageDetail(JSONObject req) throws Exception {
		String memberId = Methods.needMember(store, req).getString("sId");
		JSONObject m = message(req.optString("msgId"), memberId);
		state(m.getString("msgId"), memberId).put("bIsRead", true);
		return Methods.ok("获取成功", messageJson(m));
	}

	/** member.message.delete {loginmemberId, msgId}: the message is gone for this member. */
	private JSONObject messageDelete(JSONObject req) throws Exception {
		String memberId = Methods.needMember(store, req).getString("sId");
		JSONObject m = message(req.optString("msgId"), memberId);
		state(m.getString("msgId"), memberId).put("bDeleted", true);
		return Methods.ok("删除成功", null);
	}

	/** helpcenter.get.detail {sId} → data {data: {sId, sTitle, stype, dCreateTime, sNoHtmlContent (the article's HTML)}}. */
	private JSONObject helpDetail(JSONObject req) throws Exception {
		JSONObject h = Store.byId(store.help, req.optString("sId"));
		if (h == null) {
			return Methods.fail("文章不存在");
		}
		JSONObject article = new JSONObject();
		article.put("sId", h.getString("sId"));
		article.put("sTitle", h.optString("sTitle"));
		article.put("stype", h.optString("stype"));
		article.put("dCreateTime", h.optString("dCreateTime"));
		article.put("sNoHtmlContent", h.optString("sContent"));
		JSONObject data = new JSONObject();
		data.put("data", article);
		return Methods.ok("获取成功", data);
	}

	/** admin.consulting.info → data {serviceTel, serviceQQ: [{sQQNum, sServiceName}]}. */
	private JSONObject consultingInfo(JSONObject req) throws Exception {
		JSONObject data = new JSONObject();
		data.put("serviceTel", store.settings.optString("serviceTel"));
		JSONArray qq = store.settings.optJSONArray("serviceQQ");
		data.put("serviceQQ", qq == null ? new JSONArray() : qq);
		return Methods.ok("获取成功", data);
	}
}
