/*
 * Shows one shop's details. When the view is first created it posts a signed "business.detail"
 * request, and successCallback with tag 0 fills the text views, the rating, the web description
 * and the collect icon from the reply. On the first such reply it also builds an auto-rotating
 * banner pager. A background thread advances the shared index what, hands it to viewHandler on the
 * UI thread, and pauses while isContinue is false during touches. The collect button sends a
 * second request with tag 1 that flips isCollection. The share buttons need the business object
 * that the detail reply stores, so sharing does nothing until that reply has arrived.
 */
package com.ixsario.zhidian.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.bumptech.glide.Glide;
import com.ixsario.zhidian.R;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.entity.Business;
import com.ixsario.zhidian.ui.ConsultationActivity;
import com.ixsario.zhidian.ui.LoginActivity;
import com.ixsario.zhidian.ui.ShopActivity;
import com.ixsario.zhidian.utils.HttpUtilHelper;
import com.ixsario.zhidian.utils.UtilJSONHelper;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.widget.AlertDialogShare;
import com.ixsario.zhidian.widget.InsideViewPager;
import com.ixsario.zhidian.widget.LoadingDialog;
import com.lidroid.xutils.http.RequestParams;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class FragmentShopContent extends Fragment implements HttpUtilHelper.HttpUtilHelperCallback,AlertDialogShare.OnClickAlertDialogListener{
	
	/**
	 * The layout is inflated once and kept, so the fragment can be shown again without a new
	 * inflation or a new detail request.
	 */
	private View view;
	private InsideViewPager shop_detail_vp;
	//广告栏图片集合
	private List<String> bannerLists = new ArrayList<String>();
	
	/**
	 * Cleared by the pager's touch listener while a finger is down or moving, which pauses
	 * rotation. It is volatile because the rotation thread reads it.
	 */
	private volatile boolean isContinue = true;
	/** Set when the fragment is destroyed so the rotation thread ends. */
	private volatile boolean isDestroyed = false;
	/**
	 * Index of the banner page to show. The rotation thread advances it, GuidePageChangeListener
	 * overwrites it on swipes, and viewHandler receives it as msg.what.
	 */
	private AtomicInteger what = new AtomicInteger(0);
	// 轮播图片的广告栏
	@SuppressLint("HandlerLeak")
	private final Handler viewHandler = new Handler() {
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			shop_detail_vp.setCurrentItem(msg.what);
			super.handleMessage(msg);
		};
	};
	
	private ImageView img_shop_share,img_shop_collect;
	
	private TextView tv_shop_detail_zxkf,tv_shop_detail_name,tv_shop_goods,tv_shop_address,tv_shop_score,tv_shop_sale_count;
	
	private RatingBar rb_shop_score;
	
	private WebView wv_shop_detail;
	
	private HttpUtilHelper utilHelper;
	
	private LoadingDialog dialog;
	
	private String sBusinessId;
	
	private Business business;
	
	/**
	 * Mirrors the server's collected flag. The detail reply sets it, and each successful collect
	 * reply inverts it, which decides the icon shown.
	 */
	private boolean isCollection = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		if (view==null) {
			view = inflater.inflate(R.layout.fragment_shop_content, null);
			inintView(view);
		}
		//缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除
		ViewGroup parent = (ViewGroup)view.getParent();
		// A view can have only one parent, so a cached view still attached to an old container
		// must be detached before it is returned, or adding it again throws IllegalStateException.
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}
	
	/**
	 * Reads the shop id from ShopActivity's static field, so that field must be set before this
	 * view is inflated. It then wires the buttons and starts the detail load.
	 */
	private void inintView(View view) {
		utilHelper = new HttpUtilHelper(getActivity(), this);
		dialog = new LoadingDialog(getActivity());
		
		sBusinessId = ShopActivity.sBusinessId;
		shop_detail_vp = (InsideViewPager) view.findViewById(R.id.shop_detail_vp);
		tv_shop_detail_zxkf = (TextView) view.findViewById(R.id.tv_shop_detail_zxkf);
		img_shop_collect = (ImageView) view.findViewById(R.id.img_shop_collect);
		img_shop_share = (ImageView) view.findViewById(R.id.img_shop_share);
		tv_shop_detail_name = (TextView) view.findViewById(R.id.tv_shop_detail_name);
		tv_shop_goods = (TextView) view.findViewById(R.id.tv_shop_goods);
		tv_shop_address = (TextView) view.findViewById(R.id.tv_shop_address);
		rb_shop_score = (RatingBar) view.findViewById(R.id.rb_shop_score);
		tv_shop_score = (TextView) view.findViewById(R.id.tv_shop_score);
		tv_shop_sale_count = (TextView) view.findViewById(R.id.tv_shop_sale_count);
		wv_shop_detail = (WebView) view.findViewById(R.id.wv_shop_detail);
		
		img_shop_share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AlertDialogShare(FragmentShopContent.this).showDialogShare(getActivity());
			}
		});
		
		img_shop_collect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a login no request is sent and the user is taken to the login screen.
				if (MyApplication.isLogin) {
					collectShops(Utils.getUserId(getActivity()), sBusinessId);
				} else {
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
			}
		});
		
		tv_shop_detail_zxkf.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), ConsultationActivity.class).putExtra("sBusinessId", sBusinessId));
			}
		});
		
		// The reply comes back in successCallback with tag 0, which is why the dialog and the
		// helper must exist before this call.
		getShopDetail(sBusinessId, Utils.getUserId(getActivity()), Utils.getLongitude(getActivity()),Utils.getLatitude(getActivity()));
		
	}
	
	/**
	 * Builds the request envelope from a method name, app key, timestamp, 10-character nonce and
	 * the query fields. Utils.setSign turns the whole JSON text into the body. Any exception is
	 * printed and no request is sent.
	 */
	private void getShopDetail(String sBusinessId,String sMemberId,String lng,String lat){
		try{
			RequestParams params = new RequestParams("UTF-8");
			JSONObject object = new JSONObject();
			object.put("method", "business.detail");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			object.put("sBusinessId", sBusinessId);
			object.put("sMemberId", sMemberId);
			object.put("lng", lng);
			object.put("lat", lat);
			String strSignString = object.toString();
			params.setBodyEntity(new StringEntity(Utils.setSign(strSignString), "UTF-8"));  
			params.setContentType("applicatin/json");  
			// The loading dialog is dismissed in both successCallback and errorCallback.
			dialog.show();
			utilHelper.doCommandHttpJson(params, 0);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Advances the page index with wraparound, then sleeps to pace rotation on the background
	 * thread. Example with 3 banners: what 2 becomes 3, 3 > 2, so 3 is reduced by 3 to give 0.
	 */
	private void whatOption() {
		what.incrementAndGet();
		if (what.get() > bannerLists.size() - 1) {
			what.getAndAdd(-bannerLists.size());
		}
		try {
			Thread.sleep(2500);
		} catch (InterruptedException e) {}
	}

	/**
	 * 初始化Viewpager页
	 */
	private void initViewPager() {
		// Builds one full-size ImageView per banner URL. Glide fills each one asynchronously and
		// uses a default drawable if a load fails.
		List<View> advPics = new ArrayList<View>();
		advPics.clear();
		for (int i = 0; i < bannerLists.size(); i++) {
			ImageView img = new ImageView(getActivity());
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			img.setLayoutParams(layoutParams);
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);

			Glide.with(getActivity()).load(bannerLists.get(i))
										 .error(R.drawable.img_default_w)
										 .into(img);
			advPics.add(img);
		}
		
		shop_detail_vp.setAdapter(new AdvAdapter(advPics));
		shop_detail_vp.setOnPageChangeListener(new GuidePageChangeListener());
		// Returning false leaves the pager free to handle the swipe itself. Up, cancel and any
		// other action resume rotation.
		shop_detail_vp.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					isContinue = false;
					break;
				case MotionEvent.ACTION_UP:
					isContinue = true;
					break;
				default:
					isContinue = true;
					break;
				}
				return false;
			}
		});

		// Runs until onDestroy sets isDestroyed. While rotation is on, it posts the current index
		// before advancing, so the first change is seen 2.5 s after start.
		new Thread(new Runnable() {

			@Override
			public void run() {
				while (!isDestroyed) {
					if (isContinue) {
						viewHandler.sendEmptyMessage(what.get());
						whatOption();
					}
				}
			}
		}).start();
	}
	
	/**
	 * Keeps what in step with manual swipes, so rotation resumes from the page the user left.
	 */
	private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			what.getAndSet(position);
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}
		@Override
		public void onPageScrollStateChanged(int arg0) {}
	}
	
	@SuppressWarnings("deprecation")
	private final class AdvAdapter extends PagerAdapter {
		private List<View> views = null;

		public AdvAdapter(List<View> views) {
			this.views = views;
		}

		/**
		 * Removes the same prebuilt view that instantiateItem added for this position.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public void finishUpdate(View container) {}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			((ViewPager) container).addView(views.get(position), 0);
			// Clicks on a banner do nothing.
			views.get(position).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
				}
			});
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so restoreState has nothing to read.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}
	
	/**
	 * Compared with the type passed to onClickShareAlertDialog. Any other value shares nothing.
	 */
	private static final int SHARE_QQ=1;
	private static final int SHARE_WX=2;
	private static final int SHARE_WX_FRIEND=3;
	
	/**
	 * 微信分享
	 * @param flag
	 * @param title
	 * @param content
	 * @param url
	 */
	private void wechatShare(int flag,String title,String content,String url) {
		// Sends a web-page message with a thumbnail decoded from an app resource through the
		// application-wide WeChat API. The current time in milliseconds serves as the transaction
		// id.
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = content;
		Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.share_logo);
		msg.setThumbImage(thumb);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// A flag of 0 sends to a chat session, and any other value sends to the timeline.
		req.scene = flag==0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		MyApplication.api.sendReq(req);
	}
	
	/**
	 * QQ分享
	 * @param title
	 * @param content
	 * @param url
	 */
	private void qqShare(String title,String content,String url){
		// Shares through ShareSDK's QQ platform with the given title, text and link and a fixed
		// logo image URL. The listener shows a toast for error, completion or cancel.
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(title);
		sp.setTitleUrl(url);
		sp.setText(content);
		sp.setImageUrl("http://www.mall.example/Content/logo.png");
		sp.setSiteUrl(url);
		Platform qq = ShareSDK.getPlatform(QQ.NAME);
		qq.setPlatformActionListener(new PlatformActionListener() {
			
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				Toast.makeText(getActivity(), "分享失败",Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
				Toast.makeText(getActivity(), "分享成功",Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onCancel(Platform arg0, int arg1) {
				Toast.makeText(getActivity(), "取消分享",Toast.LENGTH_SHORT).show();
			}
		});
		qq.share(sp);
	}
	
	/**
	 * Every target uses the store name as the title, a welcome line plus the store name as the
	 * text, and the same share page as the link.
	 */
	@Override
	public void onClickShareAlertDialog(int type) {
		// 商家详情尚未加载成功时无内容可分享
		if (business == null) {
			return;
		}
		switch (type) {
		case SHARE_QQ:
			qqShare(business.sStoreName, "欢迎光临"+business.sStoreName, "http://www.mall.example/Html/Share.html");
			break;
		case SHARE_WX:
			// Passing 0 selects a chat session, while the next case passes 1 for the timeline.
			wechatShare(0, business.sStoreName, "欢迎光临"+business.sStoreName, "http://www.mall.example/Html/Share.html");
			break;
		case SHARE_WX_FRIEND:
			wechatShare(1, business.sStoreName, "欢迎光临"+business.sStoreName, "http://www.mall.example/Html/Share.html");
			break;
		}
	}
	
	/**
	 * 收藏商家
	 * 
	 * @param loginmemberId
	 * @param sStoreId
	 */
	private void collectShops(String loginmemberId,String sStoreId){
		// Uses the same signed envelope as getShopDetail with a different method name. Tag 1
		// routes the reply to the collect branch of successCallback.
		try{
			RequestParams params = new RequestParams("UTF-8");
			JSONObject object = new JSONObject();
			object.put("method", "member.collection.store");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			object.put("loginmemberId", loginmemberId);
			object.put("sStoreId", sStoreId);
			String strSignString = object.toString();
			params.setBodyEntity(new StringEntity(Utils.setSign(strSignString), "UTF-8"));  
			params.setContentType("applicatin/json");  
			dialog.show();
			utilHelper.doCommandHttpJson(params, 1);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dismisses the dialog first, then acts only when code is 0 and success is true; otherwise it
	 * shows the server's message. A parse error is swallowed after the dialog is closed.
	 */
	@Override
	public void successCallback(int tag, String result) {
		try {
			dialog.dismiss();
			JSONObject object = new JSONObject(result);
			if (object.getInt("code")==0) {
				if (object.getBoolean("success")) {
					switch (tag) {
					case 0:
						JSONObject dataObject = object.getJSONObject("data");
						// Sets the icon from the server's state, so the later local flips start
						// from the right value.
						isCollection = dataObject.getBoolean("isCollection");
						if (isCollection) {
							img_shop_collect.setImageResource(R.drawable.img_collected);
						}else{
							img_shop_collect.setImageResource(R.drawable.img_collect);
						}
						business = UtilJSONHelper.getSingleBean(dataObject.getString("business"), Business.class);
						//轮播图
						if (bannerLists.size()==0) {
							String[] strPic = business.bannerImg.split(",");
							for (int i = 0; i < strPic.length; i++) {
								bannerLists.add(strPic[i]);
							}
							initViewPager();
						}
						//店铺名称
						tv_shop_detail_name.setText(business.sStoreName);
						//主要商品
						tv_shop_goods.setText(business.sMainProducts);
						//商家地址
						tv_shop_address.setText("商家地址："+business.sAddress);
						//商家评分
						rb_shop_score.setRating((float) Math.ceil(business.iScore));
						// The rating bar above rounds any fractional score up with Math.ceil,
						// while this text shows the unrounded value.
						tv_shop_score.setText(business.iScore+"分");
						tv_shop_sale_count.setText("已售"+business.iSaleNumber+"件");
						//加载商家描述
						wv_shop_detail.loadDataWithBaseURL(null, Utils.getNewContent(business.sBusniessDescribe), "text/html", "UTF-8", null);
						break;
					case 1:
						// A further success check on the raw reply text. If it passes, the icon
						// and flag flip from their previous value, so a collected shop shows as
						// uncollected.
						if (UtilJSONHelper.isSuccess(result)) {
							Utils.showToast(getActivity(), object.getString("message"));
							if (isCollection) {
								img_shop_collect.setImageResource(R.drawable.img_collect);
								isCollection=false;
							}else{
								img_shop_collect.setImageResource(R.drawable.img_collected);
								isCollection=true;
							}
						}
						break;
					}
				}else{
					Utils.showToast(getActivity(), object.getString("message"));
				}
			}else{
				Utils.showToast(getActivity(), object.getString("message"));
			}
		} catch (Exception e) {}
	}

	@Override
	public void errorCallback(int tag) {
		// Any failed request, detail or collect, gets the same generic toast, and the collect
		// state is left unchanged.
		dialog.dismiss();
		Utils.showToast(getActivity(), "服务器异常，请稍后再试！");
	}

	@Override
	public void onDestroy() {
		// The rotation thread sees this flag at its next loop check, after at most one 2.5 s
		// sleep. Removing queued messages keeps the handler from moving the pager after
		// destruction.
		isDestroyed = true;
		viewHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
