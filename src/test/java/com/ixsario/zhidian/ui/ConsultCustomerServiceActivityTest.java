/*
 * Compares the consult screen with the admin.consulting.info reply. The screen must show one QQ
 * row per serviceQQ entry, named by sServiceName. The phone button must start a dial intent for
 * serviceTel, and a QQ row must start a view intent with an mqqwpa chat URI carrying sQQNum. The
 * back bar must finish the screen.
 */
package com.ixsario.zhidian.ui;

import static com.ixsario.zhidian.TestSupport.awaitServer;
import static com.ixsario.zhidian.TestSupport.call;
import static com.ixsario.zhidian.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsario.zhidian.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The platform's service phone and QQ contacts, from the user centre. */
@RunWith(RobolectricTestRunner.class)
public class ConsultCustomerServiceActivityTest {

	@Test
	public void phoneAndQqContactsOpenTheirApps() throws Exception {
		awaitServer();
		JSONObject info = call("admin.consulting.info").getJSONObject("data");
		JSONArray qq = info.getJSONArray("serviceQQ");
		assertTrue(qq.length() > 0);

		ConsultCustomerServiceActivity activity = Robolectric.buildActivity(ConsultCustomerServiceActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.nslv_qq_list);
		// Counts child views, so this depends on the list laying out every row; the rows are then
		// read by index in the server's order.
		waitFor(() -> list.getChildCount() == qq.length());
		for (int i = 0; i < qq.length(); i++) {
			assertEquals(qq.getJSONObject(i).getString("sServiceName"),
					((TextView) list.getChildAt(i).findViewById(R.id.tv_qq_zx)).getText().toString());
		}

		activity.findViewById(R.id.tv_phone_call).performClick();
		// getNextStartedActivity takes the intent off the queue, so the later check sees only the
		// intent from the QQ tap.
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + info.getString("serviceTel"), dial.getDataString());

		View last = list.getChildAt(qq.length() - 1);
		// Uses the last row so an off-by-one shows up; with 3 contacts, position 2 must carry the
		// third sQQNum.
		list.performItemClick(last, qq.length() - 1, 0);
		Intent chat = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, chat.getAction());
		assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=" + qq.getJSONObject(qq.length() - 1).getString("sQQNum"), chat.getDataString());

		activity.findViewById(R.id.ll_title_bar_back).performClick();
		assertTrue(activity.isFinishing());
	}
}
