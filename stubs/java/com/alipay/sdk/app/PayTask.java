// Stand-in for com.alipay.sdk.app.PayTask of the Alipay (支付宝) SDK (not served by any registry).
// There is no Alipay here: pay answers as when the user leaves Alipay without paying,
// resultStatus 6001. Only a test may make it answer otherwise, through setResultForTest.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static final String CANCELLED = "resultStatus={6001};memo={用户中途取消};result={}";

	private static volatile String resultForTest;

	public PayTask(Activity activity) {
	}

	/**
	 * Pays the signed order; call it off the main thread. Answers "resultStatus={...};memo={...};result={...}".
	 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		// Both arguments are ignored and nothing blocks, whereas Alipay's PayTask sends the order
		// and waits for the user.
		String result = resultForTest;
		return result != null ? result : CANCELLED;
	}

	/**
	 * For tests only: the answer every later pay gives, for example
	 * "resultStatus={9000};memo={};result={...}"; null restores the default (cancelled).
	 */
	public static void setResultForTest(String result) {
		resultForTest = result;
	}
}
