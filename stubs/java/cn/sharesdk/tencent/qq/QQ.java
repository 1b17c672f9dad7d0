// Stand-in for cn.sharesdk.tencent.qq.QQ of ShareSDK (not served by any registry): the QQ platform;
// its shares end cancelled (see Platform).
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {

	public static final String NAME = "QQ";
}
