// Stand-in for com.tencent.mm.sdk.modelbase.BaseReq of the WeChat SDK (libammsdk, not served by any
// registry): a request sent to WeChat.
package com.tencent.mm.sdk.modelbase;

/**
 * No checkArgs, toBundle or fromBundle is here, unlike the SDK's BaseReq.
 */
public abstract class BaseReq {

	public String transaction;

	/** The command type: 2 send a message, 5 pay. */
	public abstract int getType();
}
