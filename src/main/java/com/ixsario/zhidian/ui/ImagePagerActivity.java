/*
 * Reads a list of image URLs and a start index from the intent. An inner PagerAdapter inflates one
 * page per picture and loads it with Glide, and the indicator text follows the selected page. A
 * missing URL list becomes an empty list, so the pager shows no pages and the indicator reads 0/0.
 */
package com.ixsario.zhidian.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ixsario.zhidian.R;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * 查看大图：左右翻看 "image_urls" 里的图片，从第 "image_index" 张开始，底部显示 当前/总数。
 */
public class ImagePagerActivity extends Activity {
	/**
	 * Callers must use these extra names. Any other key leaves the list empty and the index at 0.
	 */
	private static final String EXTRA_IMAGE_URLS = "image_urls";
	private static final String EXTRA_IMAGE_INDEX = "image_index";

	@ViewInject(R.id.pager)
	private ViewPager pager;
	@ViewInject(R.id.indicator)
	private TextView indicator;

	private ArrayList<String> urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);
		MyApplication.addActivity(this);
		initView();
	}

	private void initView() {
		ViewUtils.inject(this);
		urls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);
		if (urls == null) {
			urls = new ArrayList<String>();
		}
		int index = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		pager.setAdapter(new ImagePagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setIndicator(position);
			}
		});
		pager.setCurrentItem(index);
		// ViewPager clamps an index past the end, and onPageSelected does not fire when the page
		// stays at 0. The indicator is therefore set once here from the current item rather than
		// from index.
		setIndicator(pager.getCurrentItem());
	}

	private void setIndicator(int position) {
		// Example: on the third of five pictures, position is 2 and the text reads 3/5. An empty
		// list reads 0/0 instead of 1/0.
		indicator.setText((urls.size() == 0 ? 0 : position + 1) + "/" + urls.size());
	}

	/**
	 * One page per picture: the picture loads with Glide while the progress bar shows.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page is inflated against the container with attachToRoot false, so it keeps its
			// layout parameters. It is added to the container by hand below.
			View view = LayoutInflater.from(ImagePagerActivity.this).inflate(R.layout.image_detail_fragment, container, false);
			ImageView image = (ImageView) view.findViewById(R.id.image);
			final ProgressBar loading = (ProgressBar) view.findViewById(R.id.loading);
			// The bar is shown at the start of every load and hidden by both listener methods, so
			// it goes away whether the load works or fails.
			loading.setVisibility(View.VISIBLE);
			Glide.with(ImagePagerActivity.this).load(Utils.replaceImgUrl(urls.get(position))).error(R.drawable.img_load_fail)
					.listener(new RequestListener<String, GlideDrawable>() {
						@Override
						public boolean onException(Exception e, String model, Target<GlideDrawable> target,
								boolean isFirstResource) {
							loading.setVisibility(View.GONE);
							// Returning false lets Glide go on to set the error drawable, or the
							// loaded image, on the target itself.
							return false;
						}

						@Override
						public boolean onResourceReady(GlideDrawable resource, String model,
								Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
							loading.setVisibility(View.GONE);
							return false;
						}
					}).into(image);
			// The page view is returned as its own key, which matches the identity check in
			// isViewFromObject.
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
