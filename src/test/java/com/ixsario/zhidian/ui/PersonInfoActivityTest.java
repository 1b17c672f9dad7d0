/*
 * Drives the personal-data screen against a live server and checks what the server holds
 * afterwards. The first test loads the member's profile and opens the screen. It feeds back a
 * cropped JPEG path as the picker's result, waits for the upload dialog to close, then saves a new
 * nickname. It then checks both the saved nickname and the uploaded bytes. The second test checks
 * the save refusals in order: first without an image, then without a nickname. It ends with a
 * stored member id the server does not know, which leads to the login screen.
 */
package com.ixsario.zhidian.ui;

import static com.ixsario.zhidian.TestSupport.awaitServer;
import static com.ixsario.zhidian.TestSupport.call;
import static com.ixsario.zhidian.TestSupport.jpeg;
import static com.ixsario.zhidian.TestSupport.loginNewMember;
import static com.ixsario.zhidian.TestSupport.started;
import static com.ixsario.zhidian.TestSupport.waitFor;
import static com.ixsario.zhidian.TestSupport.waitForToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ixsario.zhidian.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Personal data, edited with a new head image uploaded to the server. */
@RunWith(RobolectricTestRunner.class)
public class PersonInfoActivityTest {

	@Test
	public void newHeadImageAndNickNameAreSaved() throws Exception {
		awaitServer();
		String memberId = loginNewMember();
		// The server's nickname is read before the screen opens, so the filled field can be
		// compared with it.
		String shown = profile(memberId).getString("sNickName");
		PersonInfoActivity activity = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
		EditText nick = activity.findViewById(R.id.edt_person_info_nick_name);
		// The screen fills its fields asynchronously, so this polls until the field shows the
		// server's value.
		waitFor(() -> shown.equals(nick.getText().toString()));
		// no pay password yet: the screen offers to set one
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_person_info_set_pay_pwd).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.ll_person_info_have_pay_pwd).getVisibility());

		activity.findViewById(R.id.rl_person_info_headview).performClick();
		// Tapping the head view starts the picker for a result. The next assertions check that the
		// crop width asked for is 1000, matching the 1000×1000 JPEG made below.
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(CarmerActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals(1000, pick.getIntExtra("CROP_X", 0));
		// what CarmerActivity answers after the camera or album: the cropped JPEG's path
		File jpeg = jpeg(1000, 1000);
		// The path goes back under the key "protraitPath", spelled as the screen reads it.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("protraitPath", jpeg.getPath()));
		// The latest dialog is taken right after the result, so waiting for it to close means the
		// upload has finished before the save below.
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());

		nick.setText("小明");
		activity.findViewById(R.id.tv_person_info_save).performClick();
		waitFor(activity::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		JSONObject saved = profile(memberId);
		assertEquals("小明", saved.getString("sNickName"));
		String head = saved.getString("sHeadImg");
		// The saved value is a URL under /api/upload/ ending in .jpg. Reading it back and
		// comparing every byte shows the server stored the file unchanged.
		assertTrue(head, head.contains("/api/upload/") && head.endsWith(".jpg"));
		try (InputStream in = new URL(head).openStream()) {
			assertArrayEquals(Files.readAllBytes(jpeg.toPath()), in.readAllBytes());
		}
	}

	@Test
	public void refusalsAreShownAndTheScreenStays() throws Exception {
		awaitServer();
		loginNewMember();
		PersonInfoActivity activity = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
		EditText nick = activity.findViewById(R.id.edt_person_info_nick_name);
		// The test only needs some nickname to be loaded here, not a specific one.
		waitFor(() -> nick.getText().length() > 0);

		// a new member has no head image yet
		activity.findViewById(R.id.tv_person_info_save).performClick();
		assertEquals("请上传头像", ShadowToast.getTextOfLatestToast());
		// Each refusal shows its toast and keeps the activity open, so the next case runs on the
		// same screen.
		assertFalse(activity.isFinishing());

		// with an image but no nickname
		activity.findViewById(R.id.rl_person_info_headview).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("protraitPath", jpeg(10, 10).getPath()));
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
		// The field is emptied after the image upload, so the only thing missing is the nickname.
		nick.setText("");
		activity.findViewById(R.id.tv_person_info_save).performClick();
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		// a member the server does not know is sent to log in
		RuntimeEnvironment.getApplication().getSharedPreferences("ixsario", 0).edit().putString("userId", "m-gone").commit();
		PersonInfoActivity stranger = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
		waitForToast("请先登录");
		started(stranger, LoginActivity.class);
	}

	private static JSONObject profile(String memberId) throws Exception {
		// Returns the "data" object of the server's personal-data reply for that member.
		return call("member.personal.data.get", "loginmemberId", memberId).getJSONObject("data");
	}
}
