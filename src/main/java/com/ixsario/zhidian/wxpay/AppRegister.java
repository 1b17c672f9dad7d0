/*
 * Registers the app id with WeChat through a fresh API instance each time the broadcast is
 * received.
 */
package com.ixsario.zhidian.wxpay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    	// 将该APP注册到微信
    	WXAPIFactory.createWXAPI(context, null).registerApp("YOUR_WX_APP_ID");
    }
}
