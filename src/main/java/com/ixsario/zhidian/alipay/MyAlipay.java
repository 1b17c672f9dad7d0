/*
 * Runs an Alipay payment. pay signs the order string with an RSA private key, appends the
 * URL-encoded signature and the sign type, and passes the result to the SDK's PayTask on a worker
 * thread. The SDK's answer comes back to the main thread through mHandler. payResult reads
 * resultStatus from it and shows a toast. On success, showPaySuccess opens PaySuccessActivity with
 * an id taken from a static field of the paying screen and finishes the current activity.
 */
package com.ixsario.zhidian.alipay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;
import com.ixsario.zhidian.ui.BuyGanXiQuanActivity;
import com.ixsario.zhidian.ui.BuyMemberActivity;
import com.ixsario.zhidian.ui.GanXiPayActivity;
import com.ixsario.zhidian.ui.PayMethodActivity;
import com.ixsario.zhidian.ui.PaySuccessActivity;
import com.ixsario.zhidian.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝支付：签名服务器下发的订单信息，交给支付宝 SDK 支付，并把结果告诉用户。
 * The paying screen stores ZHIDIAN2_PAY_TYPE before pay is called; on success the result page opens
 * with that type and the paid order's id, as WXPayEntryActivity does for WeChat.
 */
public class MyAlipay {

	/**
	 * The only message code mHandler acts on; any other message is ignored.
	 */
	private static final int SDK_PAY_FLAG = 1;

	private Activity activity;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SDK_PAY_FLAG) {
				payResult((String) msg.obj);
			}
		}
	};

	public MyAlipay(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 调用支付宝支付
	 * 
	 * @param privateKey
	 *            商户私钥（PKCS8，Base64）
	 * @param orderInfo
	 *            订单信息
	 */
	public void pay(String privateKey, String orderInfo) {
		// sign returns null on any key or encoding failure. In that case nothing is sent to the
		// SDK.
		String sign = sign(orderInfo, privateKey);
		if (sign == null) {
			Utils.showToast(activity, "订单签名失败，无法支付");
			return;
		}
		try {
			// A Base64 signature can contain '+', '/' and '=', so it is percent-encoded before it
			// goes into the quoted sign field.
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported, so this catch should not run. If it did, the unencoded
			// signature would be sent.
			e.printStackTrace();
		}
		// 完整的符合支付宝参数规范的订单信息
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";

		// 支付宝 SDK 的 pay 不能在主线程调用，结果交回主线程
		new Thread(new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(activity);
				// This call blocks the worker thread until the SDK returns its result string.
				String result = alipay.pay(payInfo, true);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 9000 支付成功，8000 支付结果确认中，6001 用户取消，其他为支付失败。
	 */
	private void payResult(String result) {
		// A null or malformed answer gives null here. Null matches none of the codes below, so it
		// is reported as a failure.
		String resultStatus = getValue(result, "resultStatus");
		if ("9000".equals(resultStatus)) {
			Utils.showToast(activity, "支付成功");
			showPaySuccess();
		} else if ("8000".equals(resultStatus)) {
			Utils.showToast(activity, "支付结果确认中");
		} else if ("6001".equals(resultStatus)) {
			Utils.showToast(activity, "取消支付");
		} else {
			Utils.showToast(activity, "支付失败");
		}
	}

	// 开通会员（1），购买干洗券(2)，干洗订单(3)，订单(0)
	private void showPaySuccess() {
		// The type is read only when the payment succeeds, so the paying screen must store it
		// before pay is called. Any value other than 1, 2 or 3 is handled as an ordinary order.
		int payType = Utils.getIntegerSharedPreferences(activity, "ZHIDIAN2_PAY_TYPE");
		Intent intent = new Intent(activity, PaySuccessActivity.class);
		if (payType == 1) {
			// These ids are read from static fields of the paying screens, so those fields must
			// still hold the paid order when the SDK answers.
			intent.putExtra("sId", BuyMemberActivity.sId);
		} else if (payType == 2) {
			intent.putExtra("sId", BuyGanXiQuanActivity.sId);
		} else if (payType == 3) {
			intent.putExtra("sId", GanXiPayActivity.sId);
		} else {
			intent.putExtra("orderNum", PayMethodActivity.sOrderNo);
		}
		activity.startActivity(intent);
		// The screen that started the payment is closed, so pressing back on the success page does
		// not return to it.
		activity.finish();
	}

	/**
	 * Reads key={value} out of the SDK's answer, e.g. "resultStatus={6001};memo={...};result={}".
	 */
	private static String getValue(String result, String key) {
		if (result == null) {
			return null;
		}
		// Example: for the key resultStatus and the answer
		// "resultStatus={9000};memo={};result={}", the first part matches, and substring(14, 18)
		// of "resultStatus={9000}" gives "9000". A value that itself contains ';' is split apart
		// and no longer ends with '}', so its key is not found.
		for (String part : result.split(";")) {
			if (part.startsWith(key + "={") && part.endsWith("}")) {
				return part.substring(key.length() + 2, part.length() - 1);
			}
		}
		return null;
	}

	/**
	 * RSA (SHA1WithRSA) signature of content with the Base64 PKCS8 private key, Base64 encoded;
	 * null when the key cannot sign.
	 */
	private static String sign(String content, String privateKey) {
		try {
			// The key string is Base64 of a PKCS8 encoding. Bad Base64 or a key that is not RSA
			// throws, the catch below handles it, and the method returns null.
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP keeps the signature free of line breaks, which would otherwise end up inside
			// the parameter string.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
