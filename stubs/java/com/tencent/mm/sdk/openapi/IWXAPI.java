// Stand-in for com.tencent.mm.sdk.openapi.IWXAPI of the WeChat SDK (libammsdk, not served by any
// registry): the app's handle on WeChat. See WXAPIFactory for what this stand-in does.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Only four calls are here, whereas the SDK's IWXAPI also has isWXAppInstalled, openWXApp,
 * unregisterApp and more.
 */
public interface IWXAPI {

	boolean registerApp(String appId);

	int getWXAppSupportAPI();

	boolean sendReq(BaseReq req);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
