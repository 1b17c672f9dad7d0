// Stand-in for com.tencent.mm.sdk.openapi.WXAPIFactory of the WeChat SDK (libammsdk, not served by
// any registry). The IWXAPI it makes plays a WeChat that the user always leaves without finishing:
// every share or payment request is answered "cancelled" (errCode -2, ERR_USER_CANCEL), delivered as
// WeChat does, by starting the app's own entry activity (wxapi.WXPayEntryActivity for a payment,
// wxapi.WXEntryActivity for a share, if the app declares it) with the answer in the Intent's extras,
// where handleIntent reads it and passes it to the activity's onResp. Nothing is ever paid.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXApi(context, appId);
	}

	private static class WXApi implements IWXAPI {

		/** The API level from which WeChat supports payment; this WeChat reports it. */
		private static final int PAY_SUPPORTED_SDK_INT = 570425345;
		private static final int TYPE_SEND_MESSAGE = 2;
		private static final int TYPE_PAY = 5;

		private final Context context;
		private String appId;

		WXApi(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			this.appId = appId;
			// Always true here, whereas the SDK's registerApp returns false when WeChat is not
			// installed.
			return true;
		}

		@Override
		public int getWXAppSupportAPI() {
			// A fixed level here, whereas the SDK reads it from the installed WeChat and gives 0
			// when there is none.
			return PAY_SUPPORTED_SDK_INT;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			BaseResp resp;
			String entry;
			if (req.getType() == TYPE_PAY) {
				resp = new PayResp();
				entry = ".wxapi.WXPayEntryActivity";
			} else if (req.getType() == TYPE_SEND_MESSAGE) {
				resp = new SendMessageToWX.Resp();
				entry = ".wxapi.WXEntryActivity";
			} else {
				return false;
			}
			resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
			resp.transaction = req.transaction;

			Bundle extras = new Bundle();
			resp.toBundle(extras);
			String packageName = context.getPackageName();
			Intent intent = new Intent().setClassName(packageName, packageName + entry).putExtras(extras);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			// An app without the entry activity never hears back, as with WeChat itself.
			if (context.getPackageManager().resolveActivity(intent, 0) != null) {
				context.startActivity(intent);
			}
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			Bundle extras = intent == null ? null : intent.getExtras();
			if (extras == null) {
				return false;
			}
			BaseResp resp;
			switch (extras.getInt("_wxapi_command_type")) {
			case TYPE_PAY:
				resp = new PayResp();
				break;
			case TYPE_SEND_MESSAGE:
				resp = new SendMessageToWX.Resp();
				break;
			default:
				return false;
			}
			resp.fromBundle(extras);
			// Only onResp is ever called here, whereas the SDK's handleIntent also hands WeChat's
			// requests to onReq.
			handler.onResp(resp);
			return true;
		}
	}
}
