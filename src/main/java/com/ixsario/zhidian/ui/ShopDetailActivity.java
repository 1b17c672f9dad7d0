/*
 * Shows one shop, named by the "sBusinessId" intent extra, with a header, an auto-advancing
 * banner, an HTML description tab and a paged goods grid that can be sorted, searched and filtered
 * by a three-level category popup. Each request helper builds a signed JSON body and hands it to
 * HttpUtilHelper with a tag constant, and successCallback or errorCallback switches on that tag to
 * update the screen. The paging and filter fields (page, sort, order, keyword, sCategoryID) are
 * shared state: every control that changes them resets page to 1 before calling getGoodsList
 * again. A background thread advances the banner by posting page indexes to viewHandler.
 */
package com.ixsario.zhidian.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.bumptech.glide.Glide;
import com.ixsario.zhidian.R;
import com.ixsario.zhidian.adapter.AllGoodsAdapter;
import com.ixsario.zhidian.adapter.CategoryListAdapter;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.entity.Business;
import com.ixsario.zhidian.entity.Category;
import com.ixsario.zhidian.entity.Goods;
import com.ixsario.zhidian.utils.HttpUtilHelper;
import com.ixsario.zhidian.utils.HttpUtilHelper.HttpUtilHelperCallback;
import com.ixsario.zhidian.utils.UtilJSONHelper;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.widget.AlertDialogShare;
import com.ixsario.zhidian.widget.AlertDialogShare.OnClickAlertDialogListener;
import com.ixsario.zhidian.widget.InsideViewPager;
import com.ixsario.zhidian.widget.LoadingDialog;
import com.ixsario.zhidian.widget.NoScrollGridView;
import com.ixsario.zhidian.widget.PullToRefreshBase;
import com.ixsario.zhidian.widget.PullToRefreshBase.Mode;
import com.ixsario.zhidian.widget.PullToRefreshBase.OnRefreshListener2;
import com.ixsario.zhidian.widget.PullToRefreshScrollView;
import com.ixsario.zhidian.widget.ScrollViewExtend;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks, the share dialog's choice and the HTTP callbacks, so the helper and the
 * dialog both report back to this instance.
 */
public class ShopDetailActivity extends Activity implements OnClickListener, 
	OnClickAlertDialogListener, HttpUtilHelperCallback{
	@ViewInject(R.id.img_shop_collect)
	private ImageView img_shop_collect;
	@ViewInject(R.id.tv_shop_detail_name)
	private TextView tv_shop_detail_name;
	@ViewInject(R.id.tv_shop_goods)
	private TextView tv_shop_goods;
	@ViewInject(R.id.tv_title_bar_title)
	private TextView tv_title_bar_title;
	@ViewInject(R.id.tv_shop_detail_score_tip)
	private TextView tv_shop_detail_score_tip;
	@ViewInject(R.id.rb_shop_score)
	private RatingBar rb_shop_score;
	@ViewInject(R.id.tv_shop_score)
	private TextView tv_shop_score;
	@ViewInject(R.id.tv_shop_sale_count)
	private TextView tv_shop_sale_count;
	@ViewInject(R.id.tv_shop_address)
	private TextView tv_shop_address;
	@ViewInject(R.id.tv_shop_distance)
	private TextView tv_shop_distance;
	@ViewInject(R.id.wv_shop_detail)
	private WebView wv_shop_detail;
	@ViewInject(R.id.shop_detail_vp)
	private InsideViewPager shop_detail_vp;
	@ViewInject(R.id.ll_shop_detail_goods)
	private LinearLayout ll_shop_detail_goods;
	@ViewInject(R.id.tv_shop_detail)
	private TextView tv_shop_detail;
	@ViewInject(R.id.tv_other_goods)
	private TextView tv_other_goods;
	@ViewInject(R.id.view_shop_detail)
	private View view_shop_detail;
	@ViewInject(R.id.view_other_goods)
	private View view_other_goods;
	@ViewInject(R.id.et_shop_detail_search)
	private EditText et_shop_detail_search;
	@ViewInject(R.id.rl_shop_detail_vp)
	private RelativeLayout rl_shop_detail_vp;
	@ViewInject(R.id.tv_shop_current_position)
	private TextView tv_current_position;
	@ViewInject(R.id.tv_shop_current_total)
	private TextView tv_current_total;
	@ViewInject(R.id.view_line_x)
	private View view_line_x;
	@ViewInject(R.id.nsgv_shop_goods)
	private NoScrollGridView nsgv_shop_goods;
	@ViewInject(R.id.rl_select_by_fenlei)
	private RelativeLayout rl_select_by_fenlei;
	@ViewInject(R.id.rl_layout)
	private RelativeLayout rl_layout;
	@ViewInject(R.id.prsv_shop_detail)
	private PullToRefreshScrollView prsv_shop_detail;
	/**
	 * Only pull-up does anything: it requests the next page with the current filters.
	 */
	private OnRefreshListener2<ScrollViewExtend> onRefreshListener2;
	private Goods goods;
	/**
	 * Backs the goods grid; page 1 replaces its contents and later pages append to it.
	 */
	private List<Goods> goodsLists = new ArrayList<Goods>();
	private AllGoodsAdapter goodsAdapter;
	private List<String> bannerLists = new ArrayList<String>();//广告图片的路径
	/**
	 * Cleared while a finger is on the banner so the banner thread stops posting page changes.
	 */
	private boolean isContinue = true;
	/**
	 * Tracks whether the score tip text is showing, so the same button can toggle it.
	 */
	private boolean isLook = false;
	/**
	 * Index of the next banner page to show; written by the banner thread and by the page listener
	 * on the main thread, hence the atomic type.
	 */
	private AtomicInteger what = new AtomicInteger(0);
	private Thread bannerThread;
	/**
	 * Mirrors the server's collected flag for this shop and picks the collect icon.
	 */
	private boolean isCollection = false;
	/**
	 * Page size sent with every goods request.
	 */
	private int rows = 6;
	/**
	 * 1-based page number; pull-up increments it, and a failed goods request above page 1 rolls it
	 * back.
	 */
	private int page = 1;
	/**
	 * Total goods count reported by the server; pull-up is disabled once goodsLists reaches it.
	 */
	private int total;
	/**
	 * Sort column and direction; the comment and price buttons switch the column or flip the
	 * direction.
	 */
	private String sort = "iSaleNumber";
	private String order = "desc";
	/**
	 * Search text and category filter; both empty means no filter.
	 */
	private String keyword = "";
	private String sCategoryID = "";
	private String sBusinessId;
	/**
	 * Set by the first pull-up and never cleared, after which getShopDetail stops showing the
	 * loading dialog.
	 */
	private boolean isLoad = false;
	
	/**
	 * Tags that route each response through successCallback and errorCallback; the share values
	 * match the literals in onClickShareAlertDialog.
	 */
	private static final int SHARE_QQ = 1;
	private static final int SHARE_WX = 2;
	private static final int SHARE_WX_FRIEND = 3;
	private static final int GET_SHOPS_DETAIL = 4;
	private static final int GET_GOODS_LIST = 5;
	private static final int COLLECT_SHOPS = 6;
	private static final int GOODS_CATEGORY_GETBYBUSINESS = 7;
	private HttpUtilHelper utilHelper;
	private LoadingDialog dialog;
	private Business business;
	
	private PopupWindow mPopWin;
	private ListView lv_first;
	private ListView lv_second;
	private ListView lv_third;
	private LinearLayout layout;
	private CategoryListAdapter cla_first;
	private CategoryListAdapter cla_second;
	private CategoryListAdapter cla_third;
	/**
	 * Scratch object reused while building category rows; each row gets a fresh instance.
	 */
	private Category category;
	private List<Category> firstLists = new ArrayList<Category>();
	private List<Category> secondLists = new ArrayList<Category>();
	private List<Category> thirdLists = new ArrayList<Category>();
	/**
	 * Created on the main thread, so the banner thread's messages run there; msg.what is the page
	 * index to show.
	 */
	@SuppressLint("HandlerLeak") 
	private final Handler viewHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			shop_detail_vp.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}
	};
	/**
	 * Selected row per popup level, -1 for none; kept across popup openings so the previous choice
	 * is highlighted again.
	 */
	private int firstClickPosition = -1;
	private int secondClickPosition = -1;
	private int thirdClickPosition = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_detail);
		MyApplication.addActivity(this);
		initView();
		initViewPager();
	}
	/**
	 * Injects the annotated views first, since every later step uses them; goods and categories
	 * load only when a business id was passed.
	 */
	private void initView() {
		ViewUtils.inject(this);
		utilHelper = new HttpUtilHelper(this, this);
		dialog = new LoadingDialog(this);
		// May be null; the goods and category requests are skipped in that case.
		sBusinessId = getIntent().getStringExtra("sBusinessId");
		rl_shop_detail_vp.setFocusable(true);
		rl_shop_detail_vp.setFocusableInTouchMode(true);
		tv_title_bar_title.setText("店家详情");
		// Pull-down is a no-op because the view is only put in PULL_FROM_END mode.
		onRefreshListener2 = new OnRefreshListener2<ScrollViewExtend>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollViewExtend> refreshView) {
				
			}

			// Sets isLoad before the request, so later resumes no longer show the dialog for the
			// shop detail request.
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollViewExtend> refreshView) {
				page ++;
				isLoad = true;
				getGoodsList(rows, page, sort, order, keyword, sCategoryID, "",
						Utils.getLongitude(ShopDetailActivity.this), 
						Utils.getLatitude(ShopDetailActivity.this), sBusinessId);
			}
		};
		prsv_shop_detail.setMode(Mode.PULL_FROM_END);
		prsv_shop_detail.setOnRefreshListener(onRefreshListener2);
		goodsAdapter = new AllGoodsAdapter(this, goodsLists);
		nsgv_shop_goods.setAdapter(goodsAdapter);
		// Opens the tapped product using the item at the same index in goodsLists.
		nsgv_shop_goods.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				startActivity(new Intent(ShopDetailActivity.this, GoodsDetailActivity.class)
					.putExtra("sGoodsId", goodsLists.get(position).sId));
			}
		});
		if(!Utils.isEmpty(sBusinessId)){
			getGoodsList(rows, page, sort, order, keyword, sCategoryID, "",
					Utils.getLongitude(this), Utils.getLatitude(this), sBusinessId);
			getGoodsClass(sBusinessId);
		}
	}
	/**
	 * Reloads shop details on every resume, so the collected state and header refresh after
	 * returning from login or other screens.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getShopDetail(sBusinessId, Utils.getUserId(this), 
				Utils.getLongitude(this), Utils.getLatitude(this));
	}
	/**
	 * Interrupting ends the banner loop, which checks the interrupt flag on each pass.
	 */
	@Override
	protected void onDestroy() {
		if (bannerThread != null) {
			bannerThread.interrupt();
		}
		super.onDestroy();
	}
	/**
	 * Click handling is dispatched by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The popup size comes from the container: 4/5 of its height here, then 2/3 of that inside
		// showPopupWindow.
		case R.id.rl_select_by_fenlei:
			showPopupWindow(rl_layout.getWidth(), rl_layout.getHeight() / 5 * 4);
			break;
		// Sort toggle: pressing the active column flips asc/desc; pressing a new column starts at
		// desc. From the default iSaleNumber, one tap gives iScore desc and a second tap gives
		// iScore asc.
		case R.id.rl_select_by_comment:
			page = 1;
			if(sort.equals("iScore")){
				if(order.equals("desc")){
					order = "asc";
				}else{
					order = "desc";
				}
			}else{
				order = "desc";
				sort = "iScore";
			}
			getGoodsList(rows, page, sort, order, keyword, sCategoryID, "",
					Utils.getLongitude(this), Utils.getLatitude(this), sBusinessId);
			break;
		// The two tabs swap the highlighted label, the underline view and which of the goods block
		// or the web view is visible.
		case R.id.rl_other_goods://商品选项卡
			tv_other_goods.setTextColor(0xffffb319);
			view_other_goods.setVisibility(View.VISIBLE);
			tv_shop_detail.setTextColor(0xff333333);
			view_shop_detail.setVisibility(View.INVISIBLE);
			ll_shop_detail_goods.setVisibility(View.VISIBLE);
			wv_shop_detail.setVisibility(View.GONE);
			break;
		case R.id.tv_shop_detail_zxkf:
			startActivity(new Intent(this, ConsultationActivity.class)
				.putExtra("sBusinessId", sBusinessId));
			break;
		case R.id.img_shop_share:
			new AlertDialogShare(this).showDialogShare(this);
			break;
		// Collecting needs a logged-in user; otherwise the login screen opens instead.
		case R.id.img_shop_collect:
			if(MyApplication.isLogin){
				collectShops(Utils.getUserId(this), sBusinessId);
			}else{
				startActivity(new Intent(this, LoginActivity.class));
			}
			break;
		// Toggles the score explanation text and keeps isLook in step with its visibility.
		case R.id.img_look_shop_score_tip:
			if(!isLook){
				tv_shop_detail_score_tip.setVisibility(View.VISIBLE);
				isLook = true;
			}else{
				tv_shop_detail_score_tip.setVisibility(View.GONE);
				isLook = false;
			}
			break;
		case R.id.rl_shop_detail://详情选项卡
			tv_other_goods.setTextColor(0xff333333);
			view_other_goods.setVisibility(View.INVISIBLE);
			tv_shop_detail.setTextColor(0xffffb319);
			view_shop_detail.setVisibility(View.VISIBLE);
			ll_shop_detail_goods.setVisibility(View.GONE);
			wv_shop_detail.setVisibility(View.VISIBLE);
			break;
		// A new search starts from page 1 with the trimmed text, keeping the current sort and
		// category.
		case R.id.img_shop_detail_search:
			page = 1;
			keyword = et_shop_detail_search.getText().toString().trim();
			getGoodsList(rows, page, sort, order, keyword, sCategoryID, "",
					Utils.getLongitude(this), Utils.getLatitude(this), sBusinessId);
			break;
		// Same toggle rule as the comment sort, applied to the dPrice column.
		case R.id.rl_select_by_price:
			page = 1;
			if(sort.equals("dPrice")){
				if(order.equals("desc")){
					order = "asc";
				}else{
					order = "desc";
				}
			}else{
				order = "desc";
				sort = "dPrice";
			}
			getGoodsList(rows, page, sort, order, keyword, sCategoryID, "",
					Utils.getLongitude(this), Utils.getLatitude(this), sBusinessId);
			break;
		case R.id.ll_title_bar_back:
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Rebuilds the banner from bannerLists. It runs once from onCreate while the list is still
	 * empty and again after shop details arrive.
	 */
	private void initViewPager() {
		List<View> advPics = new ArrayList<View>();
		advPics.clear();
		ImageView img;
		// One centre-cropped ImageView per banner URL; Glide shows img_default_w if a load fails.
		for (int i = 0; i < bannerLists.size(); i++) {
			img = new ImageView(this);
			LayoutParams layoutParams = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT, 
					LinearLayout.LayoutParams.MATCH_PARENT);
			img.setLayoutParams(layoutParams);
			img.setScaleType(ScaleType.CENTER_CROP);
			Glide.with(this).load(bannerLists.get(i)).error(R.drawable.img_default_w).into(img);
			advPics.add(img);
		}
		// Counter starts at page 1 of N, with N the number of banner views.
		tv_current_position.setText("1");
		tv_current_total.setText(advPics.size() + "");
		shop_detail_vp.setAdapter(new AdvAdapter(advPics));
		shop_detail_vp.setOnPageChangeListener(new GuidePageChangeListener());
		// Returns false so the pager still handles the swipe; the listener only pauses
		// auto-advance between down and up.
		shop_detail_vp.setOnTouchListener(new OnTouchListener() {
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
		// Stops any earlier banner thread so that rebuilding never leaves two threads posting
		// pages.
		if (bannerThread != null) {
			bannerThread.interrupt();
		}
		// Each pass with isContinue set posts the current index, then whatOption advances it and
		// sleeps; while paused the loop keeps checking the flags without sleeping.
		bannerThread = new Thread(new Runnable() {
			public void run() {
				while (!Thread.currentThread().isInterrupted()) {
					if (isContinue) {
						viewHandler.sendEmptyMessage(what.get());
						whatOption();
					}
				}
			}
		});
		bannerThread.start();
	}
	/**
	 * Keeps the shared index and the position counter in step with manual swipes.
	 */
	private final class GuidePageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		/**
		 * Storing the selected position makes auto-advance continue from the page the user swiped
		 * to; the label is 1-based, so position 0 shows "1".
		 */
		@Override
		public void onPageSelected(int position) {
			what.getAndSet(position);
			tv_current_position.setText(position + 1 + "");
		}
	}
	/**
	 * Serves a fixed list of prebuilt views; each page is identified by the view object itself.
	 */
	private final class AdvAdapter extends PagerAdapter {
		private List<View> views = null;
		public AdvAdapter(List<View> views) {
			this.views = views;
		}
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}
		@Override
		public void finishUpdate(View container) {
		}
		@Override
		public int getCount() {
			return views.size();
		}
		/**
		 * Adds the prebuilt view for this position to the pager and returns it as the page key.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position), 0);
			// 为每条广告设置点击监听器
			views.get(position).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			return views.get(position);
		}
		/**
		 * The key returned by instantiateItem is the view itself, so identity comparison is
		 * enough.
		 */
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}
		/**
		 * Returns null, so the pager keeps no saved adapter state.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}
		@Override
		public void startUpdate(View arg0) {
		}
	}
	/**
	 * 广告循环切换方法
	 */
	private void whatOption() {
		// Advances the index and wraps past the end: with 3 banners, 2 becomes 3, which is above
		// 2, so 3 is subtracted to give 0.
		what.incrementAndGet();
		if (what.get() > bannerLists.size() - 1) {
			what.getAndAdd(-bannerLists.size());
		}
		// The pause between banner pages is 2.5 seconds.
		try {
			Thread.sleep(2500);
		} catch (InterruptedException e) {
			// Sleep clears the interrupt flag when it throws, so it is set again here to let the
			// run loop see it and exit.
			Thread.currentThread().interrupt();
		}
	}
	/**
	 * Type 1 shares to QQ, 2 to a WeChat chat and 3 to the WeChat timeline, all with the same
	 * title, greeting text and link.
	 */
	@Override
	public void onClickShareAlertDialog(int type) {
		// Nothing is shared until shop details have loaded and set business.
		if(business == null){
			return;
		}
		switch (type) {
		case 1:
			qqShare(business.sStoreName, "欢迎光临" + business.sStoreName, "http://www.sample-store.example/Html/Share.html");
			break;
		case 2:
			wechatShare(0, business.sStoreName, "欢迎光临" + business.sStoreName, "http://www.sample-store.example/Html/Share.html");
			break;
		case 3:
			wechatShare(1, business.sStoreName, "欢迎光临" + business.sStoreName, "http://www.sample-store.example/Html/Share.html");
			break;

		default:
			break;
		}
	}
	/**
	 * Runs for every tagged response. The refresh indicator and dialog are closed first, and any
	 * nonzero code shows the server message and goes to Utils.intentLogin, whatever the tag.
	 */
	@Override
	public void successCallback(int tag, String result) {
		prsv_shop_detail.onRefreshComplete();
		dialog.dismiss();
		try {
			JSONObject object = new JSONObject(result);
			int code = object.getInt("code");
			if(code == 0){
				switch (tag) {
				case GET_SHOPS_DETAIL://获取店铺详情
					// The response data holds the collected flag and a nested business object.
					if(UtilJSONHelper.isSuccess(result)){
						JSONObject dataObject = new JSONObject(object.getString("data"));
						isCollection = dataObject.getBoolean("isCollection");
						if(isCollection){
							img_shop_collect.setImageResource(R.drawable.img_collected);
						}else{
							img_shop_collect.setImageResource(R.drawable.img_collect);
						}
						business = UtilJSONHelper.getSingleBean(
								dataObject.getString("business"), Business.class);
						// The banner is built only the first time, because this response repeats
						// on every onResume.
						if(bannerLists.size() == 0){
							// bannerImg holds comma-separated image URLs, one banner page each.
							String[] strPic = business.bannerImg.split(",");
							for(int i = 0; i < strPic.length; i++){
								bannerLists.add(strPic[i]);
							}
							initViewPager();
						}
						tv_shop_detail_name.setText(business.sStoreName);
						tv_shop_goods.setText(business.sMainProducts);
						tv_shop_address.setText("商家地址：" + business.sAddress);
						// Math.ceil rounds any fraction up, so a score of 4.2 fills 5 stars while
						// the text still shows 4.2.
						rb_shop_score.setRating((float)Math.ceil(business.iScore));
						tv_shop_score.setText(business.iScore + "分");
						tv_shop_sale_count.setText("已售" + business.iSaleNumber + "件");
						tv_shop_distance.setText(business.distance + "km");
						wv_shop_detail.setBackgroundResource(R.color.page_bg);
						// The later transparent colour replaces the resource background set just
						// before.
						wv_shop_detail.setBackgroundColor(Color.argb(0, 0, 0, 0));
						// The description is loaded as HTML text with no base URL, after passing
						// through Utils.getNewContent.
						wv_shop_detail.loadDataWithBaseURL(null, Utils.getNewContent(business.sBusniessDescribe),  
								"text/html", "UTF-8", null);
					}else{
						Utils.showToast(this, object.getString("message"));
					}
					break;
				case GET_GOODS_LIST://获取商品列表
					if(UtilJSONHelper.isSuccess(result)){
						// Page 1 replaces the list; later pages append to it.
						if(page == 1){
							goodsLists.clear();
						}
						JSONObject dataObject = new JSONObject(object.getString("data"));
						total = dataObject.getInt("total");
						JSONArray dataArray = new JSONArray(dataObject.getString("data"));
						// An empty page ends here: pull-up is disabled only when the whole list is
						// empty, and otherwise keeps its current mode.
						if(dataArray.length() == 0){
							if(goodsLists.size() == 0){
								prsv_shop_detail.setMode(Mode.DISABLED);
							}
							goodsAdapter.notifyDataSetChanged();
							break;
						}
						for(int i = 0; i < dataArray.length(); i++){
							goods = UtilJSONHelper.getSingleBean(
									dataArray.getJSONObject(i).toString(), Goods.class);
							goodsLists.add(goods);
						}
						goodsAdapter.notifyDataSetChanged();
						// Pull-up stays on until the list holds total items; with 6 rows and a
						// total of 14, pages give 6, 12 and then 14, which disables it.
						if(goodsLists.size() == total){
							prsv_shop_detail.setMode(Mode.DISABLED);
						}else{
							prsv_shop_detail.setMode(Mode.PULL_FROM_END);
						}
						goodsAdapter.notifyDataSetChanged();
					}
					break;
				// On success the server only returns a message, so the local flag and icon are
				// flipped instead of read back.
				case COLLECT_SHOPS://收藏店铺
					if(UtilJSONHelper.isSuccess(result)){
						Utils.showToast(this, object.getString("message"));
						if(isCollection){
							img_shop_collect.setImageResource(R.drawable.img_collect);
							isCollection = false;
						}else{
							img_shop_collect.setImageResource(R.drawable.img_collected);
							isCollection = true;
						}
					}
					break;
				case GOODS_CATEGORY_GETBYBUSINESS://获取商品分类信息
					// Builds the first popup level; an empty category array leaves the earlier
					// list untouched.
					if(UtilJSONHelper.isSuccess(result)){
						JSONArray dataArray = new JSONArray(object.getString("data"));
						if(dataArray.length() == 0){
							Utils.showToast(this, "分类信息获取失败");
							break;
						}
						firstLists.clear();
						// Starting at -1 puts a synthetic "all" row with an empty sId at index 0,
						// so the server's categories follow from index 1.
						for(int i = -1; i < dataArray.length(); i++){
							category = new Category();
							if(i == -1){
								category.sId = "";
								category.sName = "全部";
								category.Child = "";
							}else{
								category.sId = dataArray.getJSONObject(i).getString("sId");
								category.sName = dataArray.getJSONObject(i).getString("sName");
								// Child keeps the sub-categories as a JSON array string, parsed
								// only when the row is tapped.
								category.Child = dataArray.getJSONObject(i).getString("Child");
							}
							firstLists.add(category);
						}
					}
					break;

				default:
					break;
				}
			}else{
				Utils.showToast(this, object.getString("message"));
				Utils.intentLogin(this);
			}
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
	}
	/**
	 * Closes the refresh indicator and dialog for any failed request.
	 */
	@Override
	public void errorCallback(int tag) {
		prsv_shop_detail.onRefreshComplete();
		// Rolling back a failed pull-up page means the next pull-up asks for the same page again.
		if(tag == GET_GOODS_LIST && page > 1){
			page--;
		}
		dialog.dismiss();
		Utils.showToast(this, "服务器连接失败！");
	}
	/**
	 * Like every request builder here, it fills method, appkey, timestamp and a 10-character
	 * nonce, adds its own fields, runs the whole JSON string through Utils.setSign and posts the
	 * result as the body.
	 */
	private void getShopDetail(String sBusinessId, String sMemberId, String lng, String lat){
		try {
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
			// The dialog shows only before any pull-up has happened.
			if(!isLoad){
				dialog.show();
			}
			utilHelper.doCommandHttpJson(params, GET_SHOPS_DETAIL);
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}
	/**
	 * CountyID is passed as an empty string by every caller in this class.
	 */
	private void getGoodsList(int rows, int page, String sort, String order, 
			String keyword, String sCategoryID, String CountyID, 
			String lng, String lat, String sBusinessId){
		try {
			RequestParams params = new RequestParams("UTF-8");
			JSONObject object = new JSONObject();
			object.put("method", "goods.query.list");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			// Paging, sort and keyword go in a nested "param" object, while the category, location
			// and shop filters sit at the top level.
			JSONObject paramObject = new JSONObject();
			paramObject.put("rows", rows);
			paramObject.put("page", page);
			paramObject.put("sort", sort);
			paramObject.put("order", order);
			paramObject.put("keyword", keyword);
			object.put("param", paramObject);
			object.put("sCategoryID", sCategoryID);
			object.put("CountyID", CountyID);
			object.put("lng", lng);
			object.put("lat", lat);
			object.put("sBusinessId", sBusinessId);
			String strSignString = object.toString();
			params.setBodyEntity(new StringEntity(Utils.setSign(strSignString), "UTF-8"));
			params.setContentType("applicatin/json");
			dialog.show();
			utilHelper.doCommandHttpJson(params, GET_GOODS_LIST);
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}
	/**
	 * Loads this shop's category tree; the response fills firstLists for the popup.
	 */
	private void getGoodsClass(String sBusinessId){
		try {
			RequestParams params = new RequestParams("UTF-8");
			JSONObject object = new JSONObject();
			object.put("method", "goods.category.getbybusiness");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			object.put("sBusinessId", sBusinessId);
			String strSignString = object.toString();
			params.setBodyEntity(new StringEntity(Utils.setSign(strSignString), "UTF-8"));
			params.setContentType("applicatin/json");
			dialog.show();
			utilHelper.doCommandHttpJson(params, GOODS_CATEGORY_GETBYBUSINESS);
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}
	/**
	 * Sends the collect request; the response handler then flips the local collected state.
	 */
	private void collectShops(String loginmemberId, String sStoreId){
		try {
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
			utilHelper.doCommandHttpJson(params, COLLECT_SHOPS);
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}
	/**
	 * flag 0 sends to a WeChat chat, and any other value to the timeline; the thumbnail comes from
	 * the share_logo drawable.
	 */
	private void wechatShare(int flag, String title, String content, String url) {  
	    WXWebpageObject webpage = new WXWebpageObject();
	    webpage.webpageUrl = url;  
	    WXMediaMessage msg = new WXMediaMessage(webpage);  
		msg.title = title;
		msg.description = content;
		Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.share_logo);
		msg.setThumbImage(thumb);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
	    // The current time in milliseconds serves as the transaction id.
	    req.transaction = String.valueOf(System.currentTimeMillis());
	    req.message = msg;
	    req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
	    MyApplication.api.sendReq(req); 
	} 
	/**
	 * Shares a link card through ShareSDK's QQ platform and shows a toast for error, success or
	 * cancel.
	 */
	private void qqShare(String title, String content, String url) {  
		ShareParams sp = new ShareParams();
		sp.setTitle(title);
		sp.setTitleUrl(url);// 标题的超链接
		sp.setText(content);
		sp.setImageUrl("http://www.sample-store.example/Content/logo.png");
		sp.setSiteUrl(url); 
		Platform qq = ShareSDK.getPlatform (QQ.NAME);
		qq.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform platform, int action, Throwable t) {
				
				Toast.makeText(ShopDetailActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> res) {
				
				Toast.makeText(ShopDetailActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onCancel(Platform platform, int action) {
				
				Toast.makeText(ShopDetailActivity.this, "取消分享", Toast.LENGTH_SHORT).show();
			}
		});
	    qq.share(sp);  
	}
	/**
	 * Inflates a new popup with three list levels each time; the click listeners fill level 2 and
	 * level 3 from the Child JSON of the chosen row.
	 */
	private void showPopupWindow(int width, int height) {
		layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.popup_category, null);
		lv_first = (ListView) layout.findViewById(R.id.lv_first);
		lv_second = (ListView) layout.findViewById(R.id.lv_second);
		lv_third = (ListView) layout.findViewById(R.id.lv_third);
		// Highlights the first-level row chosen last time, because onDismiss cleared every
		// highlight.
		if(firstClickPosition >= 0){
			firstLists.get(firstClickPosition).bgColor = 0xfff7f7f7;
			firstLists.get(firstClickPosition).isSelect = true;
		}
		cla_first = new CategoryListAdapter(this, firstLists);
		lv_first.setAdapter(cla_first);
		cla_first.notifyDataSetChanged();
		// With the values from onClick, a 1500-pixel-high container gives 1500 / 5 * 4 = 1200 and
		// then 1200 * 2 / 3 = 800 pixels.
		mPopWin = new PopupWindow(layout, width, height * 2 / 3, true);
		mPopWin.setTouchable(true);
		mPopWin.setFocusable(true);
		mPopWin.setBackgroundDrawable(new BitmapDrawable());
		mPopWin.setOutsideTouchable(true);
		// A touch outside the popup closes it and is consumed.
		mPopWin.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					mPopWin.dismiss();
					return true;
				}
				return false;
			}
		});
		mPopWin.showAsDropDown(rl_select_by_fenlei, 5, 1);
		mPopWin.update();
		// Shows the shared overlay view in MainActivity while the popup is open; onDismiss hides
		// it again.
		MainActivity.view_layer_main.setVisibility(View.VISIBLE);
		// Resets every row to its level's default colour and unselected state, while the click
		// positions are kept for next time.
		mPopWin.setOnDismissListener(new OnDismissListener(){
			@Override
			public void onDismiss() {
				MainActivity.view_layer_main.setVisibility(View.GONE);
				for(int i = 0; i < firstLists.size(); i++){
					firstLists.get(i).bgColor = 0xffffffff;
					firstLists.get(i).isSelect = false;
				}
				for(int i = 0; i < secondLists.size(); i++){
					secondLists.get(i).bgColor = 0xfff2f2f2;
					secondLists.get(i).isSelect = false;
				}
				for(int i = 0; i < thirdLists.size(); i++){
					thirdLists.get(i).bgColor = 0xfff6f6f6;
					thirdLists.get(i).isSelect = false;
				}
			}
		});
		lv_first.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The "all" row clears the category filter and reloads from page 1 at once,
				// without opening a second level.
				if(position == 0){
					firstClickPosition = 0;
					firstLists.get(firstClickPosition).bgColor = 0xfff7f7f7;
					firstLists.get(firstClickPosition).isSelect = true;
					mPopWin.dismiss();
					sCategoryID = "";
					page = 1;
					getGoodsList(rows, page, sort, order, keyword, sCategoryID, "",
							Utils.getLongitude(ShopDetailActivity.this), 
							Utils.getLatitude(ShopDetailActivity.this), sBusinessId);
					return;
				}
				for (int i = 0; i < firstLists.size(); i++) {
					if (i == position) {
						// Choosing a different first-level row drops the second- and third-level
						// selections, because those indexes referred to the previous child lists.
						if(firstClickPosition <0 || firstClickPosition == i){
							firstClickPosition = i;
						}else{
							firstClickPosition = i;
							secondClickPosition = -1;
							thirdClickPosition = -1;
						}
						firstLists.get(i).bgColor = 0xfff7f7f7;
						firstLists.get(i).isSelect = true;
						try {
							// A row whose Child array is empty is a leaf: the popup closes and
							// goods are filtered by that row's sId.
							JSONArray secondArray = new JSONArray(firstLists.get(i).Child);
							if(secondArray.length() == 0){
								mPopWin.dismiss();
								for(int j = 0; j < firstLists.size(); j++){
									if(j == position){
										page = 1;
										sCategoryID = firstLists.get(j).sId;
										getGoodsList(rows, page, sort, order, keyword, sCategoryID, "",
												Utils.getLongitude(ShopDetailActivity.this), 
												Utils.getLatitude(ShopDetailActivity.this), sBusinessId);
									}
								}
								return;
							}
							secondLists.clear();
							for (int j = 0; j < secondArray.length(); j++) {
								category = new Category();
								category.sId = secondArray.getJSONObject(j)
										.getString("sId");
								category.sName = secondArray.getJSONObject(j)
										.getString("sName");
								category.Child = secondArray.getJSONObject(j)
										.getString("Child");
								secondLists.add(category);
							}
							// Highlights the previously chosen second-level row again, when the
							// same first-level row is picked.
							if(secondClickPosition >= 0){
								secondLists.get(secondClickPosition).isSelect = true;
								secondLists.get(secondClickPosition).bgColor = 0xfff7f7f7;
							}
						} catch (JSONException e) {
							
							e.printStackTrace();
						}
					} else {
						firstLists.get(i).bgColor = 0xffffffff;
						firstLists.get(i).isSelect = false;
					}
				}
				cla_first.notifyDataSetChanged();
				// Rebinds level 2 to the new list and empties level 3, since its rows belonged to
				// the old parent.
				cla_second = new CategoryListAdapter(ShopDetailActivity.this, secondLists);
				lv_second.setAdapter(cla_second);
				cla_second.notifyDataSetChanged();
				if(cla_third != null){
					thirdLists.clear();
					cla_third.notifyDataSetChanged();
				}
			}
		});
		// Same pattern one level down: a leaf filters at once, and otherwise level 3 is filled
		// from Child.
		lv_second.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				for (int i = 0; i < secondLists.size(); i++) {
					if (i == position) {
						// Changing the second-level row drops the third-level choice, whose index
						// referred to the old list.
						if(secondClickPosition < 0 || secondClickPosition == i){
							secondClickPosition = i;
						}else{
							secondClickPosition = i;
							thirdClickPosition = -1;
						}
						secondLists.get(i).bgColor = 0xfff7f7f7;
						secondLists.get(i).isSelect = true;
						try {
							JSONArray thirdArray = new JSONArray(secondLists.get(i).Child);
							if(thirdArray.length() == 0){
								mPopWin.dismiss();
								for(int j = 0; j < secondLists.size(); j++){
									if(j == position){
										page = 1;
										sCategoryID = secondLists.get(j).sId;
										getGoodsList(rows, page, sort, order, keyword, sCategoryID, "",
												Utils.getLongitude(ShopDetailActivity.this), 
												Utils.getLatitude(ShopDetailActivity.this), sBusinessId);
									}
								}
								return;
							}
							thirdLists.clear();
							for (int j = 0; j < thirdArray.length(); j++) {
								category = new Category();
								category.sId = thirdArray.getJSONObject(j)
										.getString("sId");
								category.sName = thirdArray.getJSONObject(j)
										.getString("sName");
								category.Child = thirdArray.getJSONObject(j)
										.getString("Child");
								thirdLists.add(category);
							}
						} catch (JSONException e) {
							
							e.printStackTrace();
						}
					} else {
						secondLists.get(i).bgColor = 0xfff2f2f2;
						secondLists.get(i).isSelect = false;
					}
				}
				cla_second.notifyDataSetChanged();
				// Highlights the previous third-level choice when this second-level row is picked
				// again.
				if(thirdClickPosition >= 0){
					thirdLists.get(thirdClickPosition).bgColor = 0xfff7f7f7;
					thirdLists.get(thirdClickPosition).isSelect = true;
				}
				cla_third = new CategoryListAdapter(ShopDetailActivity.this, thirdLists);
				lv_third.setAdapter(cla_third);
			}
		});
		// Every third-level row is treated as a leaf: the popup closes and goods are filtered by
		// its sId from page 1.
		lv_third.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mPopWin.dismiss();
				for (int i = 0; i < thirdLists.size(); i++) {
					if (i == position) {
						thirdClickPosition = i;
						sCategoryID = thirdLists.get(i).sId;
						page = 1;
						getGoodsList(rows, page, sort, order, keyword, sCategoryID,"",
								Utils.getLongitude(ShopDetailActivity.this), 
								Utils.getLatitude(ShopDetailActivity.this), sBusinessId);
					}
				}
			}
		});
	}
}
