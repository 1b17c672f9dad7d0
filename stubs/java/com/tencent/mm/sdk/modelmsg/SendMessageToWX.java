// Stand-in for com.tencent.mm.sdk.modelmsg.SendMessageToWX of the WeChat SDK (libammsdk, not served
// by any registry): sharing a message to a chat or to Moments, type 2.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendMessageToWX {

	private SendMessageToWX() {
	}

	public static class Req extends BaseReq {

		public static final int WXSceneSession = 0;
		/**
		 * The SDK also defines WXSceneFavorite, 2, but this stub has only these two scenes.
		 */
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;

		@Override
		public int getType() {
			return 2;
		}
	}

	public static class Resp extends BaseResp {

		@Override
		public int getType() {
			return 2;
		}
	}
}
