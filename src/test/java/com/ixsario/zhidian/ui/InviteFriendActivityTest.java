/*
 * Follows the home page's invite image to the invite screen and checks the two WeChat shares it
 * sends. The static MyApplication.api is swapped for a wrapper that records each request and
 * passes every call on to the saved one, and it is put back in a finally block so a failing click
 * cannot leave the wrapper for other tests. The recorded requests are then checked for scene,
 * title, link and thumbnail, and the logged-out path is checked last.
 */
package com.ixsario.zhidian.ui;

import static com.ixsario.zhidian.TestSupport.awaitServer;
import static com.ixsario.zhidian.TestSupport.loginNewMember;
import static com.ixsario.zhidian.TestSupport.started;
import static com.ixsario.zhidian.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.command.MyApplication;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Invite a friend from the home page's invite image, sharing through WeChat. */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendActivityTest {

	@Test
	public void inviteSharesTheShopLinkToWeChat() throws Exception {
		awaitServer();
		loginNewMember();
		NewHomePageActivity home = Robolectric.buildActivity(NewHomePageActivity.class).setup().get();
		View invite = home.findViewById(R.id.img_invite_friend);
		// The invite image appears only after the home page has loaded, so the test waits before
		// tapping it.
		waitFor(() -> invite.getVisibility() == View.VISIBLE);
		invite.performClick();
		Intent open = started(home, InviteFriendActivity.class);

		InviteFriendActivity activity = Robolectric.buildActivity(InviteFriendActivity.class, open).setup().get();
		// Saved so the wrapper can delegate to it and the finally block can restore it.
		IWXAPI wechat = MyApplication.api;
		List<SendMessageToWX.Req> sent = new ArrayList<SendMessageToWX.Req>();
		MyApplication.api = new IWXAPI() {
			public boolean registerApp(String appId) {
				return wechat.registerApp(appId);
			}

			public int getWXAppSupportAPI() {
				return wechat.getWXAppSupportAPI();
			}

			public boolean sendReq(BaseReq req) {
				// The cast holds because the invite screen sends SendMessageToWX requests; they
				// are recorded before being passed on.
				sent.add((SendMessageToWX.Req) req);
				return wechat.sendReq(req);
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				return wechat.handleIntent(intent, handler);
			}
		};
		try {
			activity.findViewById(R.id.ll_wx_friend).performClick();
			activity.findViewById(R.id.ll_wx_moment).performClick();
		} finally {
			MyApplication.api = wechat;
		}
		// One request per button in click order: the chat share first, then moments.
		assertEquals(2, sent.size());
		assertEquals(SendMessageToWX.Req.WXSceneSession, sent.get(0).scene);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.get(1).scene);
		for (SendMessageToWX.Req req : sent) {
			assertEquals("邀请好友", req.message.title);
			// Only checks that the link is a web URL and that a thumbnail was attached, not their
			// exact content.
			assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.startsWith("http"));
			assertTrue(req.message.thumbData != null && req.message.thumbData.length > 0);
		}
		// WeChat's answer (cancelled) goes to a WXEntryActivity, which this app has not: the page stays as it was
		assertNull(shadowOf(activity).getNextStartedActivity());
		// The invite screen neither starts anything nor closes after sharing.
		assertFalse(activity.isFinishing());

		// logged out, the invite image asks to log in first
		MyApplication.isLogin = false;
		invite.performClick();
		started(home, LoginActivity.class);
	}
}
