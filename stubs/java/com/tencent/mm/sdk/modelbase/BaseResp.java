// Stand-in for com.tencent.mm.sdk.modelbase.BaseResp of the WeChat SDK (libammsdk, not served by
// any registry): WeChat's answer to a request, carried back to the app in an Intent's extras.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {

	/**
	 * The SDK's ErrCode also has ERR_COMM -1, ERR_SENT_FAILED -3, ERR_AUTH_DENIED -4 and more, but
	 * this stub has only these two.
	 */
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
	}

	public int errCode;
	public String transaction;

	/** The command type of the request answered: 2 send a message, 5 pay. */
	public abstract int getType();

	public void toBundle(Bundle bundle) {
		bundle.putInt("_wxapi_command_type", getType());
		bundle.putInt("_wxapi_baseresp_errcode", errCode);
		bundle.putString("_wxapi_baseresp_transaction", transaction);
	}

	public void fromBundle(Bundle bundle) {
		errCode = bundle.getInt("_wxapi_baseresp_errcode");
		transaction = bundle.getString("_wxapi_baseresp_transaction");
	}
}
