/*
 * Stands in for the shop's server, which can't be had: the methods for integral, forum, traffic-violation query.
 *
 * Tables this file keeps (store.table(name)); other groups may append rows of the same shape:
 *
 * "integralRecords" – one row per change of a member's integral (the member's "iIntegral", the
 *   usable balance), newest last; member.pay.integral.get.list shows them newest first:
 *     sId              "ir…" (store.newId("ir"))
 *     sMemberId        the member's sId
 *     iSource          int, as MyIntegralIncomeAdapter labels it: 0 订单赠送, 1 取消订单, 2 退货,
 *                      3 积分支付, 4 充值, 5 提现, 6 平台赠送, 7 商家赠送, 8 会员注册, 9 干洗赠送,
 *                      10 购买干洗会员赠送, 11 购买干洗券赠送, 12 邀请好友
 *     sSourceText      the text shown under the label, e.g. "订单号：o1005"
 *     dOptionIntegral  number, the signed change (+ income, - spent)
 *     dCreateTime      "yyyy-MM-dd HH:mm:ss"
 *   The simplest way to change a balance and write its row in one step is
 *   IntegralForumMethods.changeIntegral(store, member, amount, iSource, sSourceText).
 *
 * "withdrawals" – integral withdrawal applications: sId, sMemberId, iDrawIntegral (number),
 *   sDrawWay (0 支付宝, 1 微信, 2 银行卡), sReceiveCarID, sReceiveName, iState (0 待审核 on apply),
 *   dCreatTime. The integral leaves iIntegral when applied for; rows still in state 0 are the
 *   member's "FreezeIntegral".
 *
 * "invitations" – forum posts (seeded from seed.json "invitations"): sId, sPublisherID ("" for a
 *   platform post), sTitle, sContent, sImg (comma-separated paths), iType (0 a member's post,
 *   1 a platform post, HTML), bIsRecommended, iState (0 审核中, 1 已通过, 2 已拒绝), dCreatTime,
 *   lPostedAt (ms, a new post's), likes (member ids), reports (member ids).
 * "invitationComments" – (seeded from seed.json "invitationComments") sId, sInvitationId, sMemberId, sContent, dCreatTime, sReplayConent
 *   (the publisher's reply, "" until given).
 * "forumBlocks" – sMemberId, sBlockedId: the blocked publisher's posts no longer show to the member.
 *
 * The back office, which can't be had, reviews new posts; in its place a post waiting for review
 * passes (iState 1) settings.forumReviewSeconds after it was posted, brought up to date whenever
 * posts are read.
 */
package com.ixsario.zhidian.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IntegralForumMethods {

	private final Store store;
	/** Seeded cars of the violation query: hphm, classno (frame number), engineno, lists. */
	private final List<JSONObject> violationCars;

	public IntegralForumMethods(Methods methods, Store store) {
		this.store = store;
		JSONObject seed = store.seed;
		List<JSONObject> cars = new ArrayList<JSONObject>();
		try {
			store.table("invitations").addAll(Store.list(seed.optJSONArray("invitations")));
			store.table("invitationComments").addAll(Store.list(seed.optJSONArray("invitationComments")));
			cars = Store.list(seed.optJSONArray("violationCars"));
		} catch (Exception e) {
			throw new IllegalStateException("seed.json: " + e.getMessage(), e);
		}
		violationCars = cars;

		methods.put("member.integral.get", this::integralGet);
		methods.put("member.pay.integral.get.list", this::integralList);
		methods.put("member.withdrawal.integral.get.list", this::withdrawalList);
		methods.put("member.drawmoney.apply", this::drawMoneyApply);

		methods.put("invitation.data", this::invitationData);
		methods.put("invitation.add", this::invitationAdd);
		methods.put("invitation.detail", this::invitationDetail);
		methods.put("invitation.commentdata", this::invitationComments);
		methods.put("invitation.pinglun", this::invitationComment);
		methods.put("invitation.huifupinglun", this::invitationReply);
		methods.put("invitation.operation", this::invitationOperation);
		methods.put("invitation.lahei", this::invitationBlock);
		methods.put("invitation.mydata", this::invitationMine);
		methods.put("invitation.delmydata", this::invitationDelete);

		methods.put("member.getcarviolationcity", this::violationCities);
		methods.put("member.searchcarviolation", this::searchViolation);
	}

	// ---- helpers ----

	/** A whole number as a long (shown "260"), any other as a double. */
	static Number number(double value) {
		if (value == Math.rint(value) && Math.abs(value) < 1e15) {
			return (long) value;
		}
		return value;
	}

	/**
	 * Changes a member's usable integral (iIntegral) by amount and writes its integralRecords row;
	 * answers the row.
	 */
	public static JSONObject changeIntegral(Store store, JSONObject member, double amount, int iSource,
			String sSourceText) throws Exception {
		member.put("iIntegral", number(member.optDouble("iIntegral", 0) + amount));
		JSONObject row = new JSONObject();
		row.put("sId", store.newId("ir"));
		row.put("sMemberId", member.getString("sId"));
		row.put("iSource", iSource);
		row.put("sSourceText", sSourceText);
		row.put("dOptionIntegral", number(amount));
		row.put("dCreateTime", Methods.now());
		store.table("integralRecords").add(row);
		return row;
	}

	/** The rows of a table that belong to a member, newest first. */
	private List<JSONObject> rowsOf(String table, String memberId) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject row : store.table(table)) {
			if (memberId.equals(row.optString("sMemberId"))) {
				rows.add(row);
			}
		}
		Collections.reverse(rows);
		return rows;
	}

	// ---- integral ----

	/**
	 * member.integral.get {loginmemberId} → data {CanUseIntegral (the member's iIntegral),
	 * FreezeIntegral (applied for withdrawal, not yet reviewed), IsPayPwd}.
	 */
	private JSONObject integralGet(JSONObject req) throws Exception {
		JSONObject member = Methods.needMember(store, req);
		double freeze = 0;
		for (JSONObject w : rowsOf("withdrawals", member.getString("sId"))) {
			if (w.optInt("iState") == 0) {
				freeze += w.optDouble("iDrawIntegral", 0);
			}
		}
		JSONObject data = new JSONObject();
		data.put("CanUseIntegral", number(member.optDouble("iIntegral", 0)));
		data.put("FreezeIntegral", number(freeze));
		data.put("IsPayPwd", !member.optString("sPayPwd").isEmpty());
		return Methods.ok("获取成功", data);
	}

	/**
	 * member.pay.integral.get.list {loginmemberId, param:{rows,page}} → data {data:[{iSource,
	 * sSourceText, dOptionIntegral, dCreateTime}], total}: the member's integral changes, newest first.
	 */
	private JSONObject integralList(JSONObject req) throws Exception {
		JSONObject member = Methods.needMember(store, req);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject r : rowsOf("integralRecords", member.getString("sId"))) {
			JSONObject o = new JSONObject();
			o.put("sId", r.optString("sId"));
			o.put("iSource", r.optInt("iSource"));
			o.put("sSourceText", r.optString("sSourceText"));
			o.put("dOptionIntegral", number(r.optDouble("dOptionIntegral", 0)));
			o.put("dCreateTime", r.optString("dCreateTime"));
			rows.add(o);
		}
		return Methods.ok("获取成功", Methods.page(req, rows));
	}

	/**
	 * member.withdrawal.integral.get.list {loginmemberId, param:{rows,page}} → data {data:[{sId,
	 * iDrawIntegral, sDrawWay, iState, dCreatTime}], total}, newest first.
	 */
	private JSONObject withdrawalList(JSONObject req) throws Exception {
		JSONObject member = Methods.needMember(store, req);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject w : rowsOf("withdrawals", member.getString("sId"))) {
			JSONObject o = new JSONObject();
			o.put("sId", w.optString("sId"));
			o.put("iDrawIntegral", number(w.optDouble("iDrawIntegral", 0)));
			o.put("sDrawWay", w.optInt("sDrawWay"));
			o.put("iState", w.optInt("iState"));
			o.put("dCreatTime", w.optString("dCreatTime"));
			rows.add(o);
		}
		return Methods.ok("获取成功", Methods.page(req, rows));
	}

	/**
	 * member.drawmoney.apply {loginmemberId, payPwd (MD5), draw:{iDrawIntegral, sDrawWay
	 * (0 支付宝, 1 微信, 2 银行卡), sReceiveCarID, sReceiveName}}: takes the integral off the usable
	 * balance and keeps the application for review.
	 */
	private JSONObject drawMoneyApply(JSONObject req) throws Exception {
		JSONObject member = Methods.needMember(store, req);
		JSONObject draw = req.optJSONObject("draw");
		if (draw == null) {
			return Methods.fail("请填写提现信息");
		}
		double amount;
		try {
			amount = Double.parseDouble(draw.optString("iDrawIntegral").trim());
		} catch (NumberFormatException e) {
			return Methods.fail("请输入要提现的积分数");
		}
		if (!(amount > 0)) {
			return Methods.fail("提现积分必须大于0");
		}
		int way = draw.optInt("sDrawWay", -1);
		if (way < 0 || way > 2) {
			return Methods.fail("请选择提现方式");
		}
		String account = draw.optString("sReceiveCarID").trim();
		String name = draw.optString("sReceiveName").trim();
		if (account.isEmpty()) {
			return Methods.fail("请输入账号或卡号");
		}
		if (name.isEmpty()) {
			return Methods.fail("请输入姓名");
		}
		String wrongPwd = AccountMethods.payPwdWrong(member, req.optString("payPwd"));
		if (wrongPwd != null) {
			return Methods.fail(wrongPwd);
		}
		if (amount > member.optDouble("iIntegral", 0)) {
			return Methods.fail("可用积分不足");
		}
		JSONObject w = new JSONObject();
		w.put("sId", store.newId("wd"));
		w.put("sMemberId", member.getString("sId"));
		w.put("iDrawIntegral", number(amount));
		w.put("sDrawWay", way);
		w.put("sReceiveCarID", account);
		w.put("sReceiveName", name);
		w.put("iState", 0);
		w.put("dCreatTime", Methods.now());
		store.table("withdrawals").add(w);
		changeIntegral(store, member, -amount, 5, "提现申请：" + w.getString("sId"));
		return Methods.ok("提现申请已提交，请等待审核", null);
	}

	// ---- forum ----

	/** The posts, those waiting for review passed once the review clock has run (see the top). */
	private List<JSONObject> invitations() throws Exception {
		long delay = store.settings.optLong("forumReviewSeconds", 3) * 1000L;
		for (JSONObject post : store.table("invitations")) {
			if (post.optInt("iState") == 0 && System.currentTimeMillis() - post.optLong("lPostedAt") >= delay) {
				post.put("iState", 1);
			}
		}
		return store.table("invitations");
	}

	private JSONObject invitation(String id) throws Exception {
		return Store.byId(invitations(), id);
	}

	/** An approved post by its id, or a refusal the screen shows. */
	private JSONObject approvedInvitation(String id) throws Exception {
		JSONObject post = invitation(id);
		if (post == null || post.optInt("iState") != 1) {
			throw new Methods.Failure("帖子不存在或未通过审核");
		}
		return post;
	}

	private static boolean contains(JSONArray array, String value) {
		if (array == null) {
			return false;
		}
		for (int i = 0; i < array.length(); i++) {
			if (value.equals(array.optString(i))) {
				return true;
			}
		}
		return false;
	}

	private static JSONArray array(JSONObject row, String key) throws Exception {
		JSONArray a = row.optJSONArray(key);
		if (a == null) {
			a = new JSONArray();
			row.put(key, a);
		}
		return a;
	}

	private int commentCount(String invitationId) {
		int n = 0;
		for (JSONObject c : store.table("invitationComments")) {
			if (invitationId.equals(c.optString("sInvitationId"))) {
				n++;
			}
		}
		return n;
	}

	/** The text of HTML content, tags dropped and entities of spaces undone. */
	private static String noHtml(String content) {
		return content.replaceAll("(?s)<[^>]*>", "").replace("&nbsp;", " ").trim();
	}

	/** The publisher's shown name and head image ("平台" for a platform post). */
	private void putPublisher(JSONObject o, JSONObject post) throws Exception {
		JSONObject publisher = store.member(post.optString("sPublisherID"));
		if (publisher == null) {
			o.put("sNickName", post.optInt("iType") == 1 ? "平台" : "贴友");
			o.put("sHeadImg", "");
		} else {
			o.put("sNickName", publisher.optString("sNickName"));
			o.put("sHeadImg", publisher.optString("sHeadImg"));
		}
	}

	/** Image paths of this server keep only their path, so they follow the host of each reply. */
	private static String ownPaths(String images) {
		StringBuilder sb = new StringBuilder();
		for (String part : images.split(",")) {
			String p = part.trim();
			if (p.isEmpty()) {
				continue;
			}
			int at = p.indexOf("/api/upload/");
			if (at < 0) {
				at = p.indexOf("/images/");
			}
			if (at > 0 && p.startsWith("http")) {
				p = p.substring(at);
			}
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(p);
		}
		return sb.toString();
	}

	private boolean blocked(String memberId, String publisherId) {
		for (JSONObject b : store.table("forumBlocks")) {
			if (b.optString("sMemberId").equals(memberId) && b.optString("sBlockedId").equals(publisherId)) {
				return true;
			}
		}
		return false;
	}

	/** Posts newest first. */
	private List<JSONObject> newestFirst(List<JSONObject> posts) {
		List<JSONObject> sorted = new ArrayList<JSONObject>(posts);
		Collections.sort(sorted, (a, b) -> b.optString("dCreatTime").compareTo(a.optString("dCreatTime")));
		return sorted;
	}

	/**
	 * invitation.data {loginmemberId (may be empty), param:{rows,page}} → data {data:[{sId,
	 * sPublisherID, sTitle, sContentNoHtml, bIsRecommended, iDianZanNum, iPinglunNum, dCreatTime,
	 * iType, bIsSelf, bIsJuBao, bIsDianZan (ints), sHeadImg, sNickName}], total}: approved posts,
	 * newest first, without those of publishers the member blocked.
	 */
	private JSONObject invitationData(JSONObject req) throws Exception {
		JSONObject member = store.member(req.optString("loginmemberId"));
		String memberId = member == null ? "" : member.getString("sId");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject post : newestFirst(invitations())) {
			if (post.optInt("iState") != 1) {
				continue;
			}
			String publisher = post.optString("sPublisherID");
			if (member != null && !publisher.isEmpty() && blocked(memberId, publisher)) {
				continue;
			}
			JSONObject o = new JSONObject();
			o.put("sId", post.getString("sId"));
			o.put("sPublisherID", publisher);
			o.put("sTitle", post.optString("sTitle"));
			o.put("sContentNoHtml", noHtml(post.optString("sContent")));
			o.put("bIsRecommended", post.optBoolean("bIsRecommended"));
			o.put("iDianZanNum", array(post, "likes").length());
			o.put("iPinglunNum", commentCount(post.getString("sId")));
			o.put("dCreatTime", post.optString("dCreatTime"));
			o.put("iType", post.optInt("iType"));
			o.put("bIsSelf", member != null && memberId.equals(publisher) ? 1 : 0);
			o.put("bIsJuBao", contains(post.optJSONArray("reports"), memberId) ? 1 : 0);
			o.put("bIsDianZan", contains(post.optJSONArray("likes"), memberId) ? 1 : 0);
			putPublisher(o, post);
			rows.add(o);
		}
		return Methods.ok("获取成功", Methods.page(req, rows));
	}

	/**
	 * invitation.add {loginmemberId, info:{sTitle (4 to 25 characters), sContent, sImg (comma-separated
	 * image URLs)}}: a new post, waiting for review (iState 0).
	 */
	private JSONObject invitationAdd(JSONObject req) throws Exception {
		JSONObject member = Methods.needMember(store, req);
		JSONObject info = req.optJSONObject("info");
		if (info == null) {
			return Methods.fail("请完善帖子内容");
		}
		String title = info.optString("sTitle").trim();
		String content = info.optString("sContent").trim();
		if (title.isEmpty() || content.isEmpty()) {
			return Methods.fail("请完善帖子内容");
		}
		if (title.length() < 4) {
			return Methods.fail("标题太短");
		}
		if (title.length() > 25) {
			return Methods.fail("标题太长");
		}
		JSONObject post = new JSONObject();
		post.put("sId", store.newId("inv"));
		post.put("sPublisherID", member.getString("sId"));
		post.put("sTitle", title);
		post.put("sContent", content);
		post.put("sImg", ownPaths(info.optString("sImg")));
		post.put("iType", 0);
		post.put("bIsRecommended", false);
		post.put("iState", 0);
		post.put("dCreatTime", Methods.now());
		post.put("lPostedAt", System.currentTimeMillis());
		post.put("likes", new JSONArray());
		post.put("reports", new JSONArray());
		store.table("invitations").add(post);
		JSONObject data = new JSONObject();
		data.put("sId", post.getString("sId"));
		return Methods.ok("发帖成功，等待审核", data);
	}

	/**
	 * invitation.detail {loginmemberId, sInvitationId} → data {detail:{sId, sTitle, sContent,
	 * sImg, iType, bIsRecommended, dCreatTime, iDianZanNum, iPinglunNum, bIsSelf, bIsDianZan,
	 * sNickName, sHeadImg}}.
	 */
	private JSONObject invitationDetail(JSONObject req) throws Exception {
		JSONObject member = store.member(req.optString("loginmemberId"));
		String memberId = member == null ? "" : member.getString("sId");
		JSONObject post = approvedInvitation(req.optString("sInvitationId"));
		JSONObject d = new JSONObject();
		d.put("sId", post.getString("sId"));
		d.put("sTitle", post.optString("sTitle"));
		d.put("sContent", post.optString("sContent"));
		d.put("sImg", post.optString("sImg"));
		d.put("iType", post.optInt("iType"));
		d.put("bIsRecommended", post.optBoolean("bIsRecommended"));
		d.put("dCreatTime", post.optString("dCreatTime"));
		d.put("iDianZanNum", array(post, "likes").length());
		d.put("iPinglunNum", commentCount(post.getString("sId")));
		d.put("bIsSelf", member != null && memberId.equals(post.optString("sPublisherID")) ? 1 : 0);
		d.put("bIsDianZan", contains(post.optJSONArray("likes"), memberId) ? 1 : 0);
		putPublisher(d, post);
		JSONObject data = new JSONObject();
		data.put("detail", d);
		return Methods.ok("获取成功", data);
	}

	/**
	 * invitation.commentdata {sInvitationId, param:{rows,page}} → data {data:[{sId, sHeadImg,
	 * sNickName, dCreatTime, sContent, sReplayConent}], total}, newest first.
	 */
	private JSONObject invitationComments(JSONObject req) throws Exception {
		String id = req.optString("sInvitationId");
		approvedInvitation(id);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject c : store.table("invitationComments")) {
			if (!id.equals(c.optString("sInvitationId"))) {
				continue;
			}
			JSONObject o = new JSONObject();
			o.put("sId", c.getString("sId"));
			JSONObject author = store.member(c.optString("sMemberId"));
			o.put("sNickName", author == null ? "贴友" : author.optString("sNickName"));
			o.put("sHeadImg", author == null ? "" : author.optString("sHeadImg"));
			o.put("dCreatTime", c.optString("dCreatTime"));
			o.put("sContent", c.optString("sContent"));
			o.put("sReplayConent", c.optString("sReplayConent"));
			rows.add(o);
		}
		Collections.reverse(rows);
		return Methods.ok("获取成功", Methods.page(req, rows));
	}

	/** invitation.pinglun {loginmemberId, sInvitationId, sContent (at most 100 characters)}. */
	private JSONObject invitationComment(JSONObject req) throws Exception {
		JSONObject member = Methods.needMember(store, req);
		JSONObject post = approvedInvitation(req.optString("sInvitationId"));
		String content = req.optString("sContent").trim();
		if (content.isEmpty()) {
			return Methods.fail("请输入评论内容");
		}
		if (content.length() > 100) {
			return Methods.fail("评论内容不能超过100个字符");
		}
		JSONObject c = new JSONObject();
		c.put("sId", store.newId("ic"));
		c.put("sInvitationId", post.getString("sId"));
		c.put("sMemberId", member.getString("sId"));
		c.put("sContent", content);
		c.put("dCreatTime", Methods.now());
		c.put("sReplayConent", "");
		store.table("invitationComments").add(c);
		return Methods.ok("评论成功", null);
	}

	/**
	 * invitation.huifupinglun {loginmemberId, sId (the comment), sReplayConent (at most 100
	 * characters)}: the post's publisher answers a comment, once.
	 */
	private JSONObject invitationReply(JSONObject req) throws Exception {
		JSONObject member = Methods.needMember(store, req);
		JSONObject c = Store.byId(store.table("invitationComments"), req.optString("sId"));
		if (c == null) {
			return Methods.fail("评论不存在");
		}
		JSONObject post = invitation(c.optString("sInvitationId"));
		if (post == null || !member.getString("sId").equals(post.optString("sPublisherID"))) {
			return Methods.fail("只有楼主可以回复评论");
		}
		if (!c.optString("sReplayConent").isEmpty()) {
			return Methods.fail("该评论已回复");
		}
		String content = req.optString("sReplayConent").trim();
		if (content.isEmpty()) {
			return Methods.fail("请输入回复内容");
		}
		if (content.length() > 100) {
			return Methods.fail("回复内容不能超过100个字符");
		}
		c.put("sReplayConent", content);
		return Methods.ok("回复成功", null);
	}

	/**
	 * invitation.operation {loginmemberId, sInvitationId, iType}: iType 0 reports the post (once),
	 * 1 likes it or, when already liked, takes the like back.
	 */
	private JSONObject invitationOperation(JSONObject req) throws Exception {
		JSONObject member = Methods.needMember(store, req);
		String memberId = member.getString("sId");
		JSONObject post = approvedInvitation(req.optString("sInvitationId"));
		int type = req.optInt("iType", -1);
		if (type == 0) {
			JSONArray reports = array(post, "reports");
			if (contains(reports, memberId)) {
				return Methods.fail("您已举报过该帖子");
			}
			reports.put(memberId);
			return Methods.ok("举报成功", null);
		}
		if (type == 1) {
			JSONArray likes = array(post, "likes");
			for (int i = 0; i < likes.length(); i++) {
				if (memberId.equals(likes.optString(i))) {
					likes.remove(i);
					return Methods.ok("已取消赞", null);
				}
			}
			likes.put(memberId);
			return Methods.ok("点赞成功", null);
		}
		return Methods.fail("操作类型错误");
	}

	/** invitation.lahei {loginmemberId, sInvitationId, sPublisherId}: hides that publisher's posts. */
	private JSONObject invitationBlock(JSONObject req) throws Exception {
		JSONObject member = Methods.needMember(store, req);
		String memberId = member.getString("sId");
		JSONObject post = invitation(req.optString("sInvitationId"));
		String publisher = req.optString("sPublisherId");
		if (post == null || publisher.isEmpty() || !publisher.equals(post.optString("sPublisherID"))) {
			return Methods.fail("帖子不存在");
		}
		if (publisher.equals(memberId)) {
			return Methods.fail("不能拉黑自己");
		}
		if (!blocked(memberId, publisher)) {
			JSONObject b = new JSONObject();
			b.put("sMemberId", memberId);
			b.put("sBlockedId", publisher);
			b.put("dCreatTime", Methods.now());
			store.table("forumBlocks").add(b);
		}
		return Methods.ok("拉黑成功", null);
	}

	/**
	 * invitation.mydata {loginmemberId, param:{rows,page}} → data {data:[{sId, sTitle, iState,
	 * dCreatTime, sContentNoHtml, iDianZanNum, bIsDianZan, iPinglunNum}], total}: the member's own
	 * posts in every review state, newest first.
	 */
	private JSONObject invitationMine(JSONObject req) throws Exception {
		JSONObject member = Methods.needMember(store, req);
		String memberId = member.getString("sId");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject post : newestFirst(invitations())) {
			if (!memberId.equals(post.optString("sPublisherID"))) {
				continue;
			}
			JSONObject o = new JSONObject();
			o.put("sId", post.getString("sId"));
			o.put("sTitle", post.optString("sTitle"));
			o.put("iState", post.optInt("iState"));
			o.put("dCreatTime", post.optString("dCreatTime"));
			o.put("sContentNoHtml", noHtml(post.optString("sContent")));
			o.put("iDianZanNum", array(post, "likes").length());
			o.put("bIsDianZan", contains(post.optJSONArray("likes"), memberId) ? 1 : 0);
			o.put("iPinglunNum", commentCount(post.getString("sId")));
			rows.add(o);
		}
		return Methods.ok("获取成功", Methods.page(req, rows));
	}

	/** invitation.delmydata {loginmemberId, sInvitationId}: deletes one's own post and its comments. */
	private JSONObject invitationDelete(JSONObject req) throws Exception {
		JSONObject member = Methods.needMember(store, req);
		JSONObject post = invitation(req.optString("sInvitationId"));
		if (post == null) {
			return Methods.fail("帖子不存在");
		}
		if (!member.getString("sId").equals(post.optString("sPublisherID"))) {
			return Methods.fail("只能删除自己的帖子");
		}
		store.table("invitations").remove(post);
		Iterator<JSONObject> it = store.table("invitationComments").iterator();
		while (it.hasNext()) {
			if (post.getString("sId").equals(it.next().optString("sInvitationId"))) {
				it.remove();
			}
		}
		return Methods.ok("删除成功", null);
	}

	// ---- traffic-violation query ----

	/**
	 * member.getcarviolationcity → data {PROVINCE_CODE: {province, province_code, citys:[{city_name,
	 * city_code, abbr, engine, engineno, class, classa, classno, regist, registno}]}}, the cities
	 * the query serves (a province with several cities lists the province itself first).
	 */
	private JSONObject violationCities(JSONObject req) throws Exception {
		return Methods.ok("获取成功", new JSONObject(store.violationCities.toString()));
	}

	/** The city of a city code, or null. */
	private JSONObject city(String code) {
		Iterator<String> keys = store.violationCities.keys();
		while (keys.hasNext()) {
			JSONArray citys = store.violationCities.optJSONObject(keys.next()).optJSONArray("citys");
			for (int i = 0; citys != null && i < citys.length(); i++) {
				if (code.equals(citys.optJSONObject(i).optString("city_code"))) {
					return citys.optJSONObject(i);
				}
			}
		}
		return null;
	}

	/**
	 * Whether a typed number matches the car's: the whole number when the city asks for it all
	 * (digits "0"), else its last digits characters; letter case does not count.
	 */
	private static boolean matches(String typed, String actual, String digits) {
		int n;
		try {
			n = Integer.parseInt(digits);
		} catch (NumberFormatException e) {
			n = 0;
		}
		String want = n <= 0 || n >= actual.length() ? actual : actual.substring(actual.length() - n);
		return want.equalsIgnoreCase(typed);
	}

	/**
	 * member.searchcarviolation {city (city code), hphm (plate), classno (frame number, its last
	 * digits as the city asks; only where the city's "class" is not "0"), engineno (the same for the
	 * engine number)} → data {hphm, city, lists:[{date, area, act, code, fen, money, handled}]}:
	 * the car's records in that city. A car not on record, or numbers that don't match it, are refused.
	 */
	private JSONObject searchViolation(JSONObject req) throws Exception {
		String cityCode = req.optString("city").trim();
		JSONObject city = city(cityCode);
		if (city == null) {
			return Methods.fail("暂不支持该城市的违章查询");
		}
		String hphm = req.optString("hphm").trim().toUpperCase();
		if (hphm.isEmpty()) {
			return Methods.fail("请输入车牌号码");
		}
		JSONObject car = null;
		for (JSONObject c : violationCars) {
			if (c.optString("hphm").equalsIgnoreCase(hphm)) {
				car = c;
			}
		}
		if (car == null) {
			return Methods.fail("车辆信息不正确");
		}
		if (!"0".equals(city.optString("class"))
				&& !matches(req.optString("classno").trim(), car.optString("classno"), city.optString("classno"))) {
			return Methods.fail("车架号码不正确");
		}
		if (!"0".equals(city.optString("engine"))
				&& !matches(req.optString("engineno").trim(), car.optString("engineno"), city.optString("engineno"))) {
			return Methods.fail("发动机号码不正确");
		}
		JSONArray lists = new JSONArray();
		JSONArray records = car.optJSONArray("lists");
		for (int i = 0; records != null && i < records.length(); i++) {
			JSONObject r = records.getJSONObject(i);
			if (!cityCode.equals(r.optString("city"))) {
				continue;
			}
			JSONObject o = new JSONObject();
			o.put("date", r.optString("date"));
			o.put("area", r.optString("area"));
			o.put("act", r.optString("act"));
			o.put("code", r.optString("code"));
			o.put("fen", r.optString("fen"));
			o.put("money", r.optString("money"));
			o.put("handled", r.optString("handled"));
			lists.put(o);
		}
		JSONObject data = new JSONObject();
		data.put("hphm", car.optString("hphm"));
		data.put("city", cityCode);
		data.put("lists", lists);
		return Methods.ok("查询成功", data);
	}
}
