// Stand-in for cn.jpush.android.api.TagAliasCallback of the JPush (极光推送) client SDK (not served
// by any registry): hears how setting an alias ended; responseCode 0 is success.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

	void gotResult(int responseCode, String alias, Set<String> tags);
}
