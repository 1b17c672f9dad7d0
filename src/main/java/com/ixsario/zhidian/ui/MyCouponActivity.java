/*
 * Shows the user's coupons in three tabs (not expired, expired, used), each a fragment swapped
 * into one content frame. The intent extra "type" picks the starting tab: 10, 11 or 12, default
 * 10. Tapping a tab header replaces the fragment, shows only that tab's pink underline and colors
 * only its label pink. The back header closes the activity.
 */
package com.ixsario.zhidian.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.fragment.FragmentMyCouponExpire;
import com.ixsario.zhidian.fragment.FragmentMyCouponNotExpire;
import com.ixsario.zhidian.fragment.FragmentMyCouponUsed;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 我的优惠券
 * 
 */
@SuppressLint("NewApi")public class MyCouponActivity extends Activity implements View.OnClickListener {

	@ViewInject(R.id.ll_title_bar_back)
	private LinearLayout ll_title_bar_back;
	@ViewInject(R.id.tv_title_bar_title)
	private TextView tvTitle;

	@ViewInject(R.id.rl_my_coupon_not_expire)
	private RelativeLayout rl_my_coupon_not_expire;
	@ViewInject(R.id.rl_my_coupon_expire)
	private RelativeLayout rl_my_coupon_expire;
	@ViewInject(R.id.rl_my_coupon_used)
	private RelativeLayout rl_my_coupon_used;

	@ViewInject(R.id.tv_my_coupon_not_expire)
	private TextView tv_my_coupon_not_expire;
	@ViewInject(R.id.tv_my_coupon_expire)
	private TextView tv_my_coupon_expire;
	@ViewInject(R.id.tv_my_coupon_used)
	private TextView tv_my_coupon_used;

	@ViewInject(R.id.view_pink_line_not_expire)
	private View view_pink_line_not_expire;
	@ViewInject(R.id.view_pink_line_expire)
	private View view_pink_line_expire;
	@ViewInject(R.id.view_pink_line_used)
	private View view_pink_line_used;

	private FragmentMyCouponNotExpire notExpireFragment;
	private FragmentMyCouponExpire expireFragment;
	private FragmentMyCouponUsed usedFragment;
	
	/**
	 * Starting tab read from the intent. Tab clicks do not update it.
	 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_coupon);
		MyApplication.addActivity(this);

		initView();
	}

	private void initView() {
		// Must run before the annotated views are used, or they are still null.
		ViewUtils.inject(this);
		
		tvTitle.setText("我的优惠券");
		
		// Values other than 10, 11 or 12 leave the frame empty and no tab highlighted until a
		// header is tapped.
		type = getIntent().getIntExtra("type", 10);
		
		// The three fragments are created once and reused, so switching tabs swaps the same
		// instances in and out of the frame.
		notExpireFragment = new FragmentMyCouponNotExpire();
		expireFragment = new FragmentMyCouponExpire();
		usedFragment = new FragmentMyCouponUsed();
		
		if (type == 10) {
			// replace removes whatever fragment the frame holds, so only one tab's content is
			// attached at a time.
			getFragmentManager().beginTransaction()
			.replace(R.id.fl_my_coupon_content, notExpireFragment).commit();
			
			// The underline and the label color together mark the selected tab. Each branch sets
			// all three of both, so no earlier highlight is left behind.
			view_pink_line_not_expire.setVisibility(View.VISIBLE);
			view_pink_line_expire.setVisibility(View.GONE);
			view_pink_line_used.setVisibility(View.GONE);
			
			tv_my_coupon_not_expire.setTextColor(getResources().getColor(R.color.pink));
			tv_my_coupon_expire.setTextColor(getResources().getColor(R.color.text_black));
			tv_my_coupon_used.setTextColor(getResources().getColor(R.color.text_black));
		} else if (type == 11) {
			// Expired tab: same steps, with only the middle underline and label highlighted.
			getFragmentManager().beginTransaction()
			.replace(R.id.fl_my_coupon_content, expireFragment).commit();
			
			view_pink_line_not_expire.setVisibility(View.GONE);
			view_pink_line_expire.setVisibility(View.VISIBLE);
			view_pink_line_used.setVisibility(View.GONE);
			
			tv_my_coupon_not_expire.setTextColor(getResources().getColor(R.color.text_black));
			tv_my_coupon_expire.setTextColor(getResources().getColor(R.color.pink));
			tv_my_coupon_used.setTextColor(getResources().getColor(R.color.text_black));
		} else if (type == 12) {
			// Used tab: same steps, with only the last underline and label highlighted.
			getFragmentManager().beginTransaction()
			.replace(R.id.fl_my_coupon_content, usedFragment).commit();
			
			view_pink_line_not_expire.setVisibility(View.GONE);
			view_pink_line_expire.setVisibility(View.GONE);
			view_pink_line_used.setVisibility(View.VISIBLE);
			
			tv_my_coupon_not_expire.setTextColor(getResources().getColor(R.color.text_black));
			tv_my_coupon_expire.setTextColor(getResources().getColor(R.color.text_black));
			tv_my_coupon_used.setTextColor(getResources().getColor(R.color.pink));
		}
		
		ll_title_bar_back.setOnClickListener(this);
		
		rl_my_coupon_not_expire.setOnClickListener(this);
		rl_my_coupon_expire.setOnClickListener(this);
		rl_my_coupon_used.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_bar_back:
			this.finish();
			break;
		case R.id.rl_my_coupon_not_expire:
			// Repeats the type 10 setup from initView. Both places must change together to keep
			// the tab look consistent.
			getFragmentManager().beginTransaction()
			.replace(R.id.fl_my_coupon_content, notExpireFragment).commit();
			
			view_pink_line_not_expire.setVisibility(View.VISIBLE);
			view_pink_line_expire.setVisibility(View.GONE);
			view_pink_line_used.setVisibility(View.GONE);
			
			tv_my_coupon_not_expire.setTextColor(getResources().getColor(R.color.pink));
			tv_my_coupon_expire.setTextColor(getResources().getColor(R.color.text_black));
			tv_my_coupon_used.setTextColor(getResources().getColor(R.color.text_black));
			break;
		case R.id.rl_my_coupon_expire:
			// Repeats the type 11 setup from initView.
			getFragmentManager().beginTransaction()
			.replace(R.id.fl_my_coupon_content, expireFragment).commit();
			
			view_pink_line_not_expire.setVisibility(View.GONE);
			view_pink_line_expire.setVisibility(View.VISIBLE);
			view_pink_line_used.setVisibility(View.GONE);
			
			tv_my_coupon_not_expire.setTextColor(getResources().getColor(R.color.text_black));
			tv_my_coupon_expire.setTextColor(getResources().getColor(R.color.pink));
			tv_my_coupon_used.setTextColor(getResources().getColor(R.color.text_black));
			break;
		case R.id.rl_my_coupon_used:
			// Repeats the type 12 setup from initView.
			getFragmentManager().beginTransaction()
			.replace(R.id.fl_my_coupon_content, usedFragment).commit();
			
			view_pink_line_not_expire.setVisibility(View.GONE);
			view_pink_line_expire.setVisibility(View.GONE);
			view_pink_line_used.setVisibility(View.VISIBLE);
			
			tv_my_coupon_not_expire.setTextColor(getResources().getColor(R.color.text_black));
			tv_my_coupon_expire.setTextColor(getResources().getColor(R.color.text_black));
			tv_my_coupon_used.setTextColor(getResources().getColor(R.color.pink));
			break;
		default:
			break;
		}
	}

}
