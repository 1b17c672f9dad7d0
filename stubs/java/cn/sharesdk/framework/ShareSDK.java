// Stand-in for cn.sharesdk.framework.ShareSDK of ShareSDK (not served by any registry): looks up a
// sharing platform by name. Only QQ is known; any other name gives null, as ShareSDK does for a
// platform it does not carry.
package cn.sharesdk.framework;

import cn.sharesdk.tencent.qq.QQ;

public class ShareSDK {

	public static Platform getPlatform(String name) {
		if (QQ.NAME.equals(name)) {
			return new QQ();
		}
		return null;
	}
}
