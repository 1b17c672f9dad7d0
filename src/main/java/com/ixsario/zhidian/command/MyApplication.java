/*
 * Process-wide state lives in public static fields that any screen reads and writes directly, with
 * no synchronisation. onCreate runs before any activity: it builds the image loader, creates the
 * WeChat API object and registers the app with it, and restores userId and phoneNum from the
 * preferences. When the process is recreated, every static returns to its default, so flags that
 * are not stored in preferences are lost.
 */
package com.ixsario.zhidian.command;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixsario.zhidian.entity.ProvinceEntity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The application: holds the state that the screens share (the login, flags passed between
 * screens, the located address, the traffic-violation city choice) and restores the login that
 * LoginActivity and RegisterActivity stored in the preferences "ixsario".
 */
public class MyApplication extends Application {

	/** 微信 AppId, the same one AppRegister registers. */
	private static final String WX_APP_ID = "YOUR_WX_APP_ID";

	/** 登录用户 id，未登录为 "" */
	public static String userId = "";
	/**
	 * Derived from userId in onCreate. Code that logs in or out has to keep the two in step.
	 */
	public static boolean isLogin = false;
	/** 登录或注册用的手机号 */
	public static String phoneNum = "";
	/** Set by RegisterActivity when it opens MainActivity right after registering. */
	public static boolean isRegister = false;
	/** Set after a payment to send MainActivity back to shopping. */
	public static boolean isContinueBuy = false;
	/** Set by the home page to open the dry-cleaning tab. */
	public static boolean isGanXiservice = false;

	/** 违章查询的省份城市 and the chosen entries. */
	public static List<ProvinceEntity> provinceEntities = new ArrayList<ProvinceEntity>();
	public static int iProvinceItem = 0;
	public static int iCityItem = 0;
	public static String provinceStr;

	/** 定位地址，未定位为 "" */
	public static String locationProvence = "";
	public static String locationCity = "";
	public static String locationDistrict = "";
	public static String locationStreet = "";

	/** Loads list images. */
	public static ImageLoader loader;
	/** 微信 */
	public static IWXAPI api;

	/** Every activity opened, in order. */
	private static List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		// Both objects are assigned here, before any activity runs, so screens use loader and api
		// without null checks.
		loader = new ImageLoader();
		api = WXAPIFactory.createWXAPI(this, WX_APP_ID);
		// Registering once at start-up lets later sendReq calls through api reach WeChat, such as
		// the shares in InviteFriendActivity.
		api.registerApp(WX_APP_ID);

		// 恢复登录状态
		SharedPreferences sharedPreferences = getSharedPreferences("ixsario", MODE_PRIVATE);
		userId = sharedPreferences.getString("userId", "");
		phoneNum = sharedPreferences.getString("phoneNum", "");
		// An empty userId, including one that was never saved, means logged out.
		isLogin = userId.length() > 0;
	}

	/**
	 * Finishing activities are pruned only here, so the last ones closed stay referenced until the
	 * next screen registers. Iterator.remove is used because removing inside a for-each loop would
	 * throw ConcurrentModificationException.
	 */
	public static void addActivity(Activity activity) {
		// 移除已结束的 activity
		for (Iterator<Activity> it = activities.iterator(); it.hasNext();) {
			if (it.next().isFinishing()) {
				it.remove();
			}
		}
		activities.add(activity);
	}

	/**
	 * Shows a network image in an ImageView.
	 */
	public static class ImageLoader {

		public void displayImage(String url, ImageView imageView) {
			// Glide binds the request to the ImageView, so a newer call for the same view replaces
			// an earlier one.
			Glide.with(imageView.getContext()).load(url).into(imageView);
		}
	}
}
