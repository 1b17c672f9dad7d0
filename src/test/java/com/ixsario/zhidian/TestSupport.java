package com.ixsario.zhidian;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.ui.MainActivity;
import com.ixsario.zhidian.ui.NewHomePageActivity;
import com.ixsario.zhidian.ui.PersonInfoActivity;
import com.ixsario.zhidian.ui.ShopActivity;
import com.ixsario.zhidian.utils.MD5Utils;
import com.ixsario.zhidian.widget.PullToRefreshListView;
import com.ixsario.zhidian.widget.TagListView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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

	/** A condition to wait for; it may ask the server. */
	public interface Condition {
		boolean holds() throws Exception;
	}

	/** Runs the main looper, letting the app's background requests come back, until cond holds. */
	public static void waitFor(Condition cond) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (cond.holds()) {
					return;
				}
			} catch (RuntimeException | Error e) {
				throw e;
			} catch (Exception e) {
				throw new AssertionError(e);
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
		logIn(memberId, phone);
		return memberId;
	}

	/** Keeps the member's login as LoginActivity does (the "ixsario" preferences and MyApplication). */
	public static void logIn(String memberId, String phone) {
		RuntimeEnvironment.getApplication().getSharedPreferences("ixsario", 0).edit()
				.putString("userId", memberId).putString("phoneNum", phone).commit();
		MyApplication.userId = memberId;
		MyApplication.phoneNum = phone;
		MyApplication.isLogin = true;
	}

	/** Whether the server takes the login password pwd for the phone. */
	public static boolean logsIn(String phone, String pwd) throws Exception {
		return call("member.login", "sPhone", phone, "sPwd", MD5Utils.MD5(pwd)).getBoolean("success");
	}

	/** An SMS code that is not code. */
	public static String otherCode(String code) {
		return code.equals("000000") ? "111111" : "000000";
	}

	/** Sets the member's pay password to 123456 on the server. */
	public static void setPayPwd(String memberId) throws Exception {
		JSONObject r = call("member.pay.pwd.edit", "loginmemberId", memberId, "newPwd", MD5Utils.MD5("123456"), "Type", 1, "oldPwd", "");
		if (!r.getBoolean("success")) {
			fail(r.toString());
		}
	}

	/** Adds a default address (张三, 建设路1号) for the member on the server; answers its id. */
	public static String addAddress(String memberId) throws Exception {
		JSONObject address = new JSONObject().put("sName", "张三").put("sPhone", "13912345678").put("sProvince", "四川省")
				.put("sCity", "广安市").put("sRegion", "广安区").put("sAddress", "建设路1号").put("bIsDefault", true)
				.put("lng", "106.64").put("lat", "30.47");
		return call("member.address.add", "loginmemberId", memberId, "address", address).getJSONObject("data").getString("sId");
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

	/** The next activity of that class the screen started, skipping others (e.g. a login the reply asked for). */
	public static Intent started(Activity from, Class<?> type) {
		Intent next;
		while ((next = shadowOf(from).getNextStartedActivity()) != null) {
			if (type.getName().equals(next.getComponent().getClassName())) {
				return next;
			}
		}
		throw new AssertionError(from.getClass().getSimpleName() + " started no " + type.getSimpleName());
	}

	/** The intent of the main screen's tab (TAB01 … TAB05). */
	public static Intent tabIntent(TabHost tabs, String tag) {
		return shadowOf(shadowOf(tabs).getSpecByTag(tag)).getContentAsIntent();
	}

	/** The main screen, then its home tab's screen from the tab's intent. */
	public static NewHomePageActivity openHome() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		return Robolectric.buildActivity(NewHomePageActivity.class, tabIntent(main.getTabHost(), "TAB01")).setup().get();
	}

	/** The screen the (last opened) main screen's tab shows, from the tab's intent. */
	public static <T extends Activity> T openTab(Class<T> type, String tag) {
		return Robolectric.buildActivity(type, tabIntent(MainActivity.tabHost, tag)).setup().get();
	}

	/** The screen as the personal data screen's entry (row id) opens it. */
	public static <T extends Activity> T fromPersonInfo(int row, Class<T> type) {
		PersonInfoActivity person = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
		person.findViewById(row).performClick();
		return Robolectric.buildActivity(type, started(person, type)).setup().get();
	}

	/** The shop's screen as a shop list opens it, once its goods rows are shown. */
	public static ShopActivity openShop(String shopId) {
		ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, new Intent().putExtra("sBusinessId", shopId)).setup().get();
		waitFor(() -> shop.findViewById(R.id.ll_fragment_shop_goods) != null
				&& ((ViewGroup) shop.findViewById(R.id.ll_fragment_shop_goods)).getChildCount() > 0);
		return shop;
	}

	/** The goods row of that name in a list of item_shop_goods rows. */
	public static View shopGoodsRow(ViewGroup rows, String name) {
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			if (name.equals(text(row, R.id.tv_item_shop_goods_name))) {
				return row;
			}
		}
		throw new AssertionError("no goods row " + name);
	}

	/** The "+" of a shop goods row (the rows' views carry their row index as id). */
	public static View plus(View row) {
		EditText count = findView(row, EditText.class);
		ViewGroup box = (ViewGroup) count.getParent();
		return box.getChildAt(box.indexOfChild(count) + 1);
	}

	/** The first view of that type under view, or null. */
	public static <T extends View> T findView(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = findView(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Types the text into the screen's EditText. */
	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Waits until the latest toast shows that text. */
	public static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Taps the view and waits for the toast that answers it; answers its text. */
	public static String clickForToast(Activity activity, int id) {
		ShadowToast.reset();
		activity.findViewById(id).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** The shown dialog holding the view id, or null. */
	public static Dialog shownDialogWith(int id) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(id) != null) {
				return d;
			}
		}
		return null;
	}

	/** The visible TextView under root showing exactly that text, or null. */
	public static TextView findText(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the view showing that text in the latest dialog. */
	public static void clickInDialog(String text) {
		TextView v = findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
		if (v == null) {
			fail("no " + text + " in the dialog");
		}
		v.performClick();
	}

	/** Taps 从相册选择 in the picture dialog and hands the screen a real JPEG, as the album does. */
	public static void pickFromAlbum(Activity activity) throws Exception {
		clickInDialog("从相册选择");
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg(64, 48))));
	}

	/** A real JPEG in the app's cache. */
	public static File jpeg(int w, int h) throws Exception {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				image.setRGB(x, y, (x * 255 / w) << 16 | (y * 255 / h) << 8 | 0x80);
			}
		}
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture_" + System.nanoTime() + ".jpg");
		if (!ImageIO.write(image, "jpg", file)) {
			fail("no JPEG writer");
		}
		return file;
	}

	/** The list's item rows (without headers and footers); -1 before it has an adapter. */
	public static int rows(ListView list) {
		return list.getAdapter() == null ? -1 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	public static int rows(PullToRefreshListView list) {
		return rows(list.getRefreshableView());
	}

	/** The row view the list shows for item position (after its headers), laid out as on a 480x2000 screen. */
	public static View shownRow(ListView list, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		return list.getChildAt(list.getHeaderViewsCount() + position - list.getFirstVisiblePosition());
	}

	/** Taps the tag of that title. */
	public static void tapTag(TagListView tags, String title) {
		for (int i = 0; i < tags.getChildCount(); i++) {
			if (title.equals(((TextView) tags.getChildAt(i)).getText().toString())) {
				tags.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("no tag " + title);
	}

	/** A finger drag over the view, from and to a fraction of its height. */
	public static void drag(View view, float from, float to) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		float h = view.getHeight();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, h * from, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, h * (from + (to - from) * i / 10), 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, h * to, 0));
	}

	/** A finger's tap on the view (some views tell a tap from a change made in code). */
	public static void tap(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
