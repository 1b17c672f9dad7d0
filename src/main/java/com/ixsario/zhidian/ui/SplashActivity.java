/*
 * Shows a full-screen splash and posts goNext with a delay. goNext opens MainActivity once the
 * guide has been seen, or WelcomeActivity otherwise, and finishes the splash so that back does not
 * return to it. onDestroy removes the pending callback.
 */
package com.ixsario.zhidian.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.utils.Utils;

/**
 * 启动页：停留片刻后，首次运行进入引导页(WelcomeActivity)，否则进入主页面。
 */
public class SplashActivity extends Activity {
	/**
	 * Whether a location has been obtained; the home pages use the stored coordinates only
	 * when it is true and their own fallback coordinates otherwise. Nothing locates, so it stays
	 * false.
	 */
	public static boolean isLocation = false;

	/**
	 * Delay in milliseconds before goNext runs.
	 */
	private static final long SPLASH_DELAY = 1500;

	private Handler handler = new Handler();

	private Runnable goNext = new Runnable() {
		@Override
		public void run() {
			// WelcomeActivity stores "true" under SP_ISFIRST once its guide pages have been seen.
			if ("true".equals(Utils.getStringSharedPreferences(SplashActivity.this, "SP_ISFIRST"))) {
				startActivity(new Intent(SplashActivity.this, MainActivity.class));
			} else {
				startActivity(new Intent(SplashActivity.this, WelcomeActivity.class));
			}
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 去除状态栏
		int mode = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		// Passing FLAG_FULLSCREEN as both value and mask hides the status bar. The window feature
		// above must be requested before setContentView.
		getWindow().setFlags(mode, mode);
		setContentView(R.layout.activity_splash);
		MyApplication.addActivity(this);
		// goNext runs on the main thread after the delay, unless onDestroy removes it first.
		handler.postDelayed(goNext, SPLASH_DELAY);
	}

	@Override
	protected void onDestroy() {
		// Leaving the splash with back must not open the next page afterwards.
		handler.removeCallbacks(goNext);
		super.onDestroy();
	}
}
