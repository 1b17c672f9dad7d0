/*
 * Pages the guide views exactly as MyViewPagerAdapter does and adds no behaviour of its own.
 */
package com.ixsario.zhidian.adapter;

import android.view.View;

import java.util.List;

/**
 * 引导页适配器：每页是一张已经填好图片的引导页 View，与 MyViewPagerAdapter 相同。
 */
public class WelcomeAdapter extends MyViewPagerAdapter {

	public WelcomeAdapter(List<View> views) {
		super(views);
	}
}
