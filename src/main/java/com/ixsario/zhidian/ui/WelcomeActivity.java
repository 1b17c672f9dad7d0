/*
 * Shows a full-screen pager of three welcome images and leaves it on the first tap. onCreate
 * removes the title and status bars, sets the layout, registers the activity with MyApplication
 * and then builds the pages. inintView first injects the pager, then fills the page list through
 * addView, and only then hands that list to the adapter. Any tap stores "true" under SP_ISFIRST,
 * starts MainActivity and finishes this screen.
 */
package com.ixsario.zhidian.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixsario.zhidian.R;
import com.ixsario.zhidian.adapter.WelcomeAdapter;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends Activity implements View.OnClickListener {
	@ViewInject(R.id.vp_welcome)
	private ViewPager vp;
	private WelcomeAdapter adapter;
	/**
	 * Page views in display order. The adapter receives this same list, so the list must be
	 * complete before the adapter is built.
	 */
	private List<View> views = new ArrayList<View>();
	private ImageView img_one;
	private ImageView img_two;
	private ImageView img_three;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int mode = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		// 去除状态栏
		Window win = this.getWindow();
		win.setFlags(mode, mode);
		// Comes after requestWindowFeature, because the window accepts feature requests only
		// before its content is set.
		this.setContentView(R.layout.activity_welcome);
		MyApplication.addActivity(this);
		inintView();
	}

	/**
	 * 初始化数据
	 */
	private void inintView() {
		// Fills the ViewInject field vp, which is null until this runs, so it must come before
		// addView, which uses it.
		ViewUtils.inject(this);
		addView();
		adapter = new WelcomeAdapter(views);
		vp.setAdapter(adapter);
	}

	/**
	 * 布局文件里添加图片到vp里
	 */
	private void addView() {
		LayoutInflater mInflater = getLayoutInflater();
		// Inflated without a parent, so the layout params on the XML root are not applied.
		View viewOne = mInflater.inflate(R.layout.welcome_one, null);
		img_one = (ImageView) viewOne.findViewById(R.id.img_one);
		Glide.with(this).load(R.drawable.welcome_one).into(img_one);

		View viewTwo = mInflater.inflate(R.layout.welcome_two, null);
		img_two = (ImageView) viewTwo.findViewById(R.id.img_two);
		Glide.with(this).load(R.drawable.welcome_two).into(img_two);

		View viewTh = mInflater.inflate(R.layout.welcome_the, null);
		img_three = (ImageView) viewTh.findViewById(R.id.img_three);
		Glide.with(this).load(R.drawable.welcome_three).into(img_three);

		// All three pages share one listener, so a tap on any page ends the welcome flow, not just
		// a tap on the last page.
		viewOne.setOnClickListener(this);
		viewTwo.setOnClickListener(this);
		viewTh.setOnClickListener(this);
		
		views.add(viewOne);
		views.add(viewTwo);
		views.add(viewTh);
		
		vp.setCurrentItem(0);
	}


	@Override
	public void onClick(View view) {
		// Marks the welcome pages as seen. The value is stored as the string "true", so code that
		// reads it must compare strings.
		Utils.putStringSharedPreferences(WelcomeActivity.this, "SP_ISFIRST", "true");
		startActivity(new Intent(WelcomeActivity.this,MainActivity.class));
		finish();
	}

}
