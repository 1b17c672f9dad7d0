package com.ixsario.zhidian.ui;

import static com.ixsario.zhidian.TestSupport.awaitServer;
import static com.ixsario.zhidian.TestSupport.call;
import static com.ixsario.zhidian.TestSupport.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.ixsario.zhidian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** Job 2, its first step: the agreement text that the server holds. */
@RunWith(RobolectricTestRunner.class)
public class UserProtocolActivityTest {

	@Test
	public void showsTheAgreementFetchedFromTheServer() throws Exception {
		awaitServer();
		String agreement = call("member.regagreement").getJSONObject("data").getString("sContent");
		UserProtocolActivity activity = Robolectric.buildActivity(UserProtocolActivity.class).setup().get();
		WebView web = activity.findViewById(R.id.wv_protocol);
		ShadowWebView shadow = shadowOf(web);
		waitFor(() -> shadow.getLastLoadDataWithBaseURL() != null);
		String shown = shadow.getLastLoadDataWithBaseURL().data;
		assertTrue(shown, shown.contains(agreement.replaceAll("<[^>]+>", "").substring(0, 10)));
	}
}
