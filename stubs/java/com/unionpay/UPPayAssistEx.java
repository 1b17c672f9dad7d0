// Stand-in for com.unionpay.UPPayAssistEx of the UnionPay (银联) payment plugin SDK (not served by
// any registry). The UnionPay payment plugin is not installed and cannot be: startPay answers
// PLUGIN_NOT_FOUND (-1), and installUPPayPlugin finds no plugin to install. Nothing is ever paid.
package com.unionpay;

import android.content.Context;

public class UPPayAssistEx {

	public static final int PLUGIN_NOT_FOUND = -1;

	public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
		// Always -1 here, whereas the SDK starts an installed plugin and returns PLUGIN_VALID, 0.
		return PLUGIN_NOT_FOUND;
	}

	/** Returns whether the plugin's installer could be started; there is none here. */
	public static boolean installUPPayPlugin(Context context) {
		return false;
	}
}
