/*
 * Stands in for the shop's server, which can't be had: the methods for register, log in, passwords.
 * app.validcode, member.reg, member.regagreement and member.login are in Methods.java. Passwords
 * come as the app's MD5 hex; the member keeps them as sent (sPwd, sPayPwd) and they are compared
 * without letter case.
 */
package com.ixsario.zhidian.server;

import org.json.JSONObject;

public class AccountMethods {

	private final Methods methods;
	private final Store store;

	public AccountMethods(Methods methods, Store store) {
		this.methods = methods;
		this.store = store;
		methods.put("member.findpwd", this::findPwd);
		methods.put("member.pwd.edit", this::pwdEdit);
		methods.put("member.pay.pwd.edit", this::payPwdEdit);
		methods.put("member.pay.pwd.find", this::payPwdFind);
	}

	/** Whether a sent password (MD5 hex) is the stored one; the hash's letter case is the app's choice. */
	static boolean samePwd(String stored, String sent) {
		return !sent.isEmpty() && stored.equalsIgnoreCase(sent);
	}

	/** Checks the member's pay password against a sent one: null when it matches, else the refusal's message. */
	static String payPwdWrong(JSONObject member, String sent) {
		String stored = member.optString("sPayPwd");
		if (stored.isEmpty()) {
			return "请先设置支付密码";
		}
		return samePwd(stored, sent.trim()) ? null : "支付密码错误";
	}

	/** Keeps a new login password; answers data {sId}. */
	private static JSONObject setPwd(JSONObject member, String pwd, String message) throws Exception {
		member.put("sPwd", pwd);
		JSONObject data = new JSONObject();
		data.put("sId", member.getString("sId"));
		return Methods.ok(message, data);
	}

	/** Keeps a new pay password. */
	private static JSONObject setPayPwd(JSONObject member, String pwd, String message) throws Exception {
		member.put("sPayPwd", pwd);
		return Methods.ok(message, null);
	}

	/** member.findpwd {sPhone, sPwd (MD5), sCode (an SMS code of type 1)} → data {sId}: a new login password. */
	private JSONObject findPwd(JSONObject req) throws Exception {
		String phone = req.optString("sPhone").trim();
		String pwd = req.optString("sPwd").trim();
		String code = req.optString("sCode").trim();
		JSONObject member = store.memberByPhone(phone);
		if (member == null) {
			return Methods.fail("该手机号未注册");
		}
		if (pwd.isEmpty()) {
			return Methods.fail("请输入密码");
		}
		if (code.isEmpty()) {
			return Methods.fail("请输入短信验证码");
		}
		String wrong = methods.useCode(1, phone, code);
		if (wrong != null) {
			return Methods.fail(wrong);
		}
		return setPwd(member, pwd, "密码已重置，请重新登录");
	}

	/** member.pwd.edit {loginmemberId, oldPwd, newPwd (MD5)} → data {sId}. */
	private JSONObject pwdEdit(JSONObject req) throws Exception {
		JSONObject member = Methods.needMember(store, req);
		String oldPwd = req.optString("oldPwd").trim();
		String newPwd = req.optString("newPwd").trim();
		if (newPwd.isEmpty()) {
			return Methods.fail("请输入新密码");
		}
		if (!samePwd(member.optString("sPwd"), oldPwd)) {
			return Methods.fail("原密码错误");
		}
		return setPwd(member, newPwd, "登录密码修改成功");
	}

	/**
	 * member.pay.pwd.edit {loginmemberId, newPwd (MD5), Type, oldPwd}: Type 1 sets the first pay
	 * password, Type 2 changes it and needs the old one.
	 */
	private JSONObject payPwdEdit(JSONObject req) throws Exception {
		JSONObject member = Methods.needMember(store, req);
		String newPwd = req.optString("newPwd").trim();
		String stored = member.optString("sPayPwd");
		int type = req.optInt("Type", 0);
		if (newPwd.isEmpty()) {
			return Methods.fail("请输入支付密码");
		}
		if (type == 1) {
			if (!stored.isEmpty()) {
				return Methods.fail("已设置支付密码，请修改支付密码");
			}
			return setPayPwd(member, newPwd, "支付密码设置成功");
		}
		if (type == 2) {
			if (stored.isEmpty()) {
				return Methods.fail("尚未设置支付密码");
			}
			if (!samePwd(stored, req.optString("oldPwd").trim())) {
				return Methods.fail("原支付密码错误");
			}
			return setPayPwd(member, newPwd, "支付密码修改成功");
		}
		return Methods.fail("操作类型错误");
	}

	/** member.pay.pwd.find {loginmemberId, newPwd (MD5), sCode (an SMS code of type 2 to the member's phone)}. */
	private JSONObject payPwdFind(JSONObject req) throws Exception {
		JSONObject member = Methods.needMember(store, req);
		String newPwd = req.optString("newPwd").trim();
		String code = req.optString("sCode").trim();
		if (code.isEmpty()) {
			return Methods.fail("请输入短信验证码");
		}
		if (newPwd.isEmpty()) {
			return Methods.fail("请输入支付密码");
		}
		String wrong = methods.useCode(2, member.getString("sPhone"), code);
		if (wrong != null) {
			return Methods.fail(wrong);
		}
		return setPayPwd(member, newPwd, "支付密码重置成功");
	}
}
