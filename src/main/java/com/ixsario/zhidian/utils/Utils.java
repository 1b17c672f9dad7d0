/*
 * Static helpers shared by the app's screens: toasts, opening the login screen, and reading and
 * writing one private preferences file (user id, stored location, numbers and text). Others handle
 * money and date formatting, phone and network checks, and request signing. For signing, callers
 * fill a JSON request using getTimestamp and getRandomString, and setSign then appends the MD5 of
 * that text as its last field. getNewContent rewrites HTML so that images fit a WebView.
 */
package com.ixsario.zhidian.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsario.zhidian.ui.LoginActivity;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 公用工具类
 */
public class Utils {

	/** The preferences file the app keeps its settings and login in. */
	private static final String SP_NAME = "ixsario";

	/** Coordinates used while none has been stored (the same as the home page's fallback). */
	private static final String DEFAULT_LATITUDE = "30.480214";
	private static final String DEFAULT_LONGITUDE = "106.646724";

	private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private static final Random RANDOM = new SecureRandom();

	/**
	 * Matches a whole opening img tag, from "<img" up to the first ">". The \b keeps tags such as
	 * "<imgx" from matching.
	 */
	private static final Pattern IMG_TAG = Pattern.compile("<img\\b[^>]*>", Pattern.CASE_INSENSITIVE);
	/**
	 * Matches one width, height or style attribute with its value (double-quoted, single-quoted or
	 * bare), together with the whitespace before it, so removing it leaves no gap.
	 */
	private static final Pattern IMG_SIZE_ATTR = Pattern.compile(
			"\\s(width|height|style)\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>]+)", Pattern.CASE_INSENSITIVE);

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** True for null or "". */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** The logged-in user's id, "" when nobody is logged in. */
	public static String getUserId(Context context) {
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString("userId", "");
	}

	/** An amount with two decimals, rounded half up: 55.0 → "55.00", 5.204 → "5.20". */
	public static String doubleTwo(double d) {
		// Going through Double.toString keeps the decimal as printed, so half-up rounding works on
		// the digits the user sees. For example, 5.205 stays 5.205 rather than the binary value
		// just below it, and gives "5.21".
		return new BigDecimal(Double.toString(d)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/** Seconds since the epoch, for the request's "timestamp". */
	public static String getTimestamp() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/** A random string of letters and digits, for the request's "noncestr". */
	public static String getRandomString(int length) {
		// A length of 0 gives an empty string.
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(RANDOM_CHARS.charAt(RANDOM.nextInt(RANDOM_CHARS.length())));
		}
		return sb.toString();
	}

	/** The signature of a request's JSON text: the MD5 of the text. */
	public static String buildSign(String json) {
		return MD5Utils.MD5(json);
	}

	/** The request JSON with a last field "signature" built by buildSign over the given text: {"a":1} → {"a":1,"signature":"…"}. */
	public static String setSign(String json) {
		// The hash is taken over the whole input before the field is added. substring drops the
		// input's last character, which must be "}", and the appended text restores it.
		return json.substring(0, json.length() - 1) + ",\"signature\":\"" + buildSign(json) + "\"}";
	}

	/** Opens the login screen. */
	public static void intentLogin(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);
	}

	public static String getLatitude(Context context) {
		// Both coordinates are kept as text and fall back to the built-in values until something
		// is stored.
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString("latitude", DEFAULT_LATITUDE);
	}

	public static String getLongitude(Context context) {
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString("longitude", DEFAULT_LONGITUDE);
	}

	/**
	 * Rewrites HTML content for a WebView: every image is shown at the full width of the page
	 * with its height in proportion.
	 */
	public static String getNewContent(String htmltext) {
		if (htmltext == null) {
			return "";
		}
		Matcher matcher = IMG_TAG.matcher(htmltext);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			// First strips any width, height or style attributes already on the matched tag, so
			// the ones added below are the only ones.
			String tag = IMG_SIZE_ATTR.matcher(matcher.group()).replaceAll("");
			// Inserts the new attributes right after the first four characters, which the pattern
			// guarantees are "<img" in some case. For example, <img src="a.png" width="50">
			// becomes <img width="100%" height="auto" style="width:100%;height:auto" src="a.png">.
			tag = tag.substring(0, 4) + " width=\"100%\" height=\"auto\" style=\"width:100%;height:auto\"" + tag.substring(4);
			// quoteReplacement stops any $ or \ inside the tag from being read by
			// appendReplacement as a group reference.
			matcher.appendReplacement(sb, Matcher.quoteReplacement(tag));
		}
		// Copies the text after the last image tag; with no tags, the input comes back unchanged.
		matcher.appendTail(sb);
		return sb.toString();
	}

	public static void putIntegerSharedPreferences(Context context, String key, int value) {
		// commit writes synchronously before returning.
		context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
	}

	/** The stored number, 0 when none is stored. */
	public static int getIntegerSharedPreferences(Context context, String key) {
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getInt(key, 0);
	}

	public static void putStringSharedPreferences(Context context, String key, String value) {
		context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/** The stored text, "" when none is stored. */
	public static String getStringSharedPreferences(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}

	/** Shows text with the characters from start (inclusive) to end (exclusive) in the given colour, e.g. "#FFB319". */
	public static void setTextViewColor(TextView textView, String text, String color, int start, int end) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		// start and end index into text. Positions outside it make setSpan throw, and a colour
		// string that Color.parseColor cannot read throws IllegalArgumentException.
		builder.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(builder);
	}

	/** An image address as the server gave it, with Windows path separators turned into "/". */
	public static String replaceImgUrl(String url) {
		if (url == null) {
			return null;
		}
		return url.trim().replace("\\", "/");
	}

	/** A mainland mobile number: 11 digits starting with 1 and then 3 to 9. */
	public static boolean isValidPhoneNum(String phone) {
		// The pattern is anchored to the whole string, so spaces, a leading +86 or extra digits
		// fail: "13800000000" passes, "12800000000" does not.
		return phone != null && phone.matches("^1[3-9]\\d{9}$");
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service counts as no connection.
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Opens the dialler with the number filled in. */
	public static void callPhone(Context context, String phone) {
		// ACTION_DIAL only fills in the number; the user still presses call, so no call permission
		// is needed.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		context.startActivity(intent);
	}

	/** Today's date as yyyyMMdd. */
	public static String getNowDate() {
		return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
	}
}
