// Stand-in for com.tencent.mm.sdk.modelmsg.WXWebpageObject of the WeChat SDK (libammsdk, not served
// by any registry): a web page to share.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	/**
	 * No checkArgs limit on the URL's length is here, unlike the SDK.
	 */
	public String webpageUrl;
}
