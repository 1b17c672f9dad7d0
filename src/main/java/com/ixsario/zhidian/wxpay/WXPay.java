/*
 * Wraps the shared WeChat API for payments. myWxPay copies the server-issued fields of a
 * WxPayEntity into a PayReq, adds a fixed package value and extra data, and sends it. isWxPay
 * reports whether the installed WeChat's supported API level reaches a fixed threshold.
 */
package com.ixsario.zhidian.wxpay;

import android.annotation.SuppressLint;

import com.ixsario.zhidian.command.MyApplication;
import com.tencent.mm.sdk.modelpay.PayReq;

@SuppressLint("DefaultLocale")
public class WXPay {

	/**
	 * 调用微信支付
	 * 
	 * @param wxPayEntity
	 *            WxPayEntity 微信支付所传递的实体类对象
	 */
	public void myWxPay(WxPayEntity wxPayEntity) {
		PayReq req = new PayReq();
		req.appId = wxPayEntity.appid; // 微信支付平台颁发给app的appid
		req.partnerId = wxPayEntity.partnerid; // 微信支付平台颁发给app的partnerId
		req.prepayId = wxPayEntity.prepayid; // 预付款id
		req.nonceStr = wxPayEntity.nonceStr; // 随机字符串
		req.timeStamp = wxPayEntity.timestamp; // 时间戳
		// Fixed here rather than taken from the entity.
		req.packageValue = "Sign=WXPay"; // 扩展字段
		req.sign = wxPayEntity.sign; // 签名
		req.extData = "app data"; // optional
		MyApplication.api.sendReq(req);

	}

	/**
	 * 获得当前api版本是否支持微信支付
	 * 
	 * @return boolean 返回值（true：支持，false:不支持）
	 */
	public boolean isWxPay() {
		boolean isSupport = false;
		if (MyApplication.api.getWXAppSupportAPI() >= 570425345)
			isSupport = true;
		return isSupport;
	}
}
