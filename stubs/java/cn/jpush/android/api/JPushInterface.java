// Stand-in for cn.jpush.android.api.JPushInterface of the JPush (极光推送) client SDK (not served by
// any registry). No push service is reached: setAlias keeps the device's alias (an empty alias
// clears it) in the app's shared preferences "jpush_stub", key "alias", and answers success (0) on
// the main thread.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JPushInterface {

	private static final String PREFS = "jpush_stub";
	private static final String KEY_ALIAS = "alias";

	public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
		if (alias != null) {
			context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_ALIAS, alias).commit();
		}
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.gotResult(0, alias, null);
				}
			});
		}
	}
}
