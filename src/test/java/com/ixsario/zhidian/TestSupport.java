package com.ixsario.zhidian;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

/**
 * Drives the app under Robolectric against the stub server that the build started
 * (system property zhidian.server).
 */
public final class TestSupport {

	private TestSupport() {
	}

	/** Waits until the stub server that the build started answers. */
	public static void awaitServer() throws Exception {
		URL url = new URL(System.getProperty("zhidian.server"));
		for (int i = 0; i < 300; i++) {
			try (java.net.Socket s = new java.net.Socket(url.getHost(), url.getPort())) {
				return;
			} catch (java.io.IOException e) {
				Thread.sleep(50);
			}
		}
		fail("stub server not up at " + url);
	}

	/** Runs the main looper, letting the app's background requests come back, until cond holds. */
	public static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("condition not reached in 15 s");
	}

	/** Calls the stub server directly, as the app does, and answers its JSON. */
	public static JSONObject call(String method, Object... keysAndValues) throws Exception {
		JSONObject json = new JSONObject();
		json.put("method", method);
		for (int i = 0; i < keysAndValues.length; i += 2) {
			json.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return new JSONObject(post("/api/jsonroute/Post", json.toString()));
	}

	/** The last SMS code the stub server's gateway sent to the phone, read from its console log. */
	public static String smsCode(String phone) throws Exception {
		String code = null;
		for (String line : java.nio.file.Files.readAllLines(java.nio.file.Paths.get(System.getProperty("stub.log")))) {
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("sms to " + phone + ".*?(\\d{6})").matcher(line);
			if (m.find()) {
				code = m.group(1);
			}
		}
		return code;
	}

	/** A phone number no earlier run has used. */
	public static String newPhone() {
		return String.format("139%08d", (System.nanoTime() / 1000) % 100000000L);
	}

	/** Registers a fresh member through the server's SMS code, as RegisterActivity does; answers its id. */
	public static String register(String phone) throws Exception {
		call("app.validcode", "sPhone", phone, "type", 0);
		JSONObject reg = call("member.reg", "sPhone", phone, "sPwd", com.ixsario.zhidian.utils.MD5Utils.MD5("123456"), "sCode", smsCode(phone));
		return reg.getJSONObject("data").getString("sId");
	}

	/**
	 * Registers a fresh member and keeps the login as LoginActivity does (the "ixsario" preferences
	 * and MyApplication); answers the member's id.
	 */
	public static String loginNewMember() throws Exception {
		String phone = newPhone();
		String memberId = register(phone);
		org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("ixsario", 0).edit()
				.putString("userId", memberId).putString("phoneNum", phone).commit();
		com.ixsario.zhidian.command.MyApplication.userId = memberId;
		com.ixsario.zhidian.command.MyApplication.phoneNum = phone;
		com.ixsario.zhidian.command.MyApplication.isLogin = true;
		return memberId;
	}

	public static String post(String path, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("zhidian.server") + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The texts a user sees on the activity's screen, in layout order. */
	public static String visibleText(Activity activity) {
		StringBuilder sb = new StringBuilder();
		collect(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				sb.append(t).append('\n');
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}
}
