/*
 * Wraps JPush alias calls. setAlias registers the given alias for this device, and deleteAlias
 * clears it by setting an empty alias. Both report through one shared callback that only logs the
 * outcome.
 */
package com.ixsario.zhidian.jpush;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.Set;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

/**
 * 极光推送别名：登录时把服务器给的推送 id 设为本机别名，退出登录时删除。
 */
public class ExampleUtil {

	private static final String TAG = "JPush";

	private static final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			// Only code 0 counts as success. Failures are logged and not retried.
			if (code == 0) {
				Log.i(TAG, "Set alias success: " + alias);
			} else {
				Log.e(TAG, "Set alias failed, errorCode = " + code);
			}
		}
	};

	/**
	 * 设置别名
	 */
	public static void setAlias(Context context, String alias) {
		// The application context is passed so that the asynchronous SDK call holds no reference
		// to a screen.
		JPushInterface.setAlias(context.getApplicationContext(), alias, mAliasCallback);
	}

	/**
	 * 删除别名：设置空别名即清除；alias 为空说明本机没有设置过别名，不做处理。
	 */
	public static void deleteAlias(Context context, String alias) {
		if (TextUtils.isEmpty(alias)) {
			return;
		}
		// The alias argument only decides whether the call is made; the empty string is always
		// what gets sent.
		JPushInterface.setAlias(context.getApplicationContext(), "", mAliasCallback);
	}
}
