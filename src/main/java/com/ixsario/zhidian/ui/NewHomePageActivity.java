/*
 * Builds a home screen that fills itself from four signed JSON requests (version, coupon,
 * banner/category/help data, floors), all answered through successCallback, which routes by the
 * request tag. The banner response rebuilds two image carousels, a paged category grid with
 * indicator dots, a help list and a coupon-floor image; the floor response fills four fixed image
 * slots. A background thread advances the first carousel by posting page indexes to viewHandler,
 * pausing while isContinue is false. Taps on categories or search write into static MainActivity
 * fields and switch its tab rather than starting a new screen.
 */
package com.ixsario.zhidian.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ixsario.zhidian.R;
import com.ixsario.zhidian.adapter.FloorAdapter;
import com.ixsario.zhidian.adapter.HomeHelpCenterAdapter;
import com.ixsario.zhidian.adapter.MyGridViewAdapter;
import com.ixsario.zhidian.adapter.MyViewPagerAdapter;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.entity.Banner;
import com.ixsario.zhidian.entity.HelpCenter;
import com.ixsario.zhidian.entity.HomeCategory;
import com.ixsario.zhidian.entity.HomeFloor;
import com.ixsario.zhidian.utils.HttpUtilHelper;
import com.ixsario.zhidian.utils.UtilJSONHelper;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.widget.InsideViewPager;
import com.ixsario.zhidian.widget.LoadingDialog;
import com.ixsario.zhidian.widget.NoScrollGridView;
import com.ixsario.zhidian.widget.PopDialog;
import com.ixsario.zhidian.widget.PullToRefreshBase;
import com.ixsario.zhidian.widget.PullToRefreshScrollView;
import com.ixsario.zhidian.widget.ScrollViewExtend;
import com.ixsario.zhidian.widget.ViewPagerScroller;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  新首页
 */
public class NewHomePageActivity extends Activity implements View.OnClickListener, ViewPager.OnPageChangeListener,HttpUtilHelper.HttpUtilHelperCallback{

	@ViewInject(R.id.edit_home_search)
	private EditText edit_home_search;
	
	@ViewInject(R.id.tv_choose_type)
	private TextView tv_choose_type;
	
	@ViewInject(R.id.new_viewGroup)
	private LinearLayout group;// 广告的

	@ViewInject(R.id.new_mid_viewGroup)//第二个banner
	private LinearLayout midgroup;
	
	@ViewInject(R.id.grid_floor_one)
	private ImageView grid_floor_one;

	@ViewInject(R.id.grid_floor_two)
	private ImageView grid_floor_two;

	@ViewInject(R.id.grid_floor_three)
	private ImageView grid_floor_three;

	@ViewInject(R.id.grid_floor_four)
	private ImageView grid_floor_four;
	
	@ViewInject(R.id.img_invite_friend)
	private ImageView img_invite_friend;
	
	@ViewInject(R.id.prsv_new_home_page)
	private PullToRefreshScrollView prsv_home_page;
	
	@ViewInject(R.id.ptrlv_help_center)
	private ListView ptrlv_help_center;
	
	@ViewInject(R.id.rl_new_vp)
	private RelativeLayout rl_vp;//第一个banner，banner
	
	@ViewInject(R.id.rl_new_mid_vp)
	private RelativeLayout rl_mid_vp;//第二个banner
	
	@ViewInject(R.id.homepage_new_mid_vp)//第二个banner
	private InsideViewPager homepage_mid_vp;
	
	@ViewInject(R.id.homepage_new_vp)
	private InsideViewPager homepage_vp;//"first banner"
	
	@ViewInject(R.id.iv_home_couponfloor)
	private ImageView iv_home_couponfloor;
	
	/**
	 * Holds only 0 or 1, flipped in showWindow; it picks the text offered in the popup and the
	 * text written back into tv_choose_type.
	 */
	private int catrgoryType=0;

	private HttpUtilHelper utilHelper;
	private LoadingDialog dialog;

	/**
	 * These tags go to doCommandHttpJson and come back unchanged to successCallback, whose switch
	 * uses them to pick the parser for each response.
	 */
	private static final int GET_BANNER_INFO = 1;
	private static final int GET_FLOOR_INFO = 2;
	private static final int GET_SERVICE_VERSION_INFO = 3;
	private static final int GET_COUPONS_INFO = 4;
	private String sMemberId;
	private PullToRefreshBase.OnRefreshListener2<ScrollViewExtend> onRefreshListener2;
	private PopupWindow popupWindow;
	private View view;
	private TextView tView;
	
	private String lng;
	private String lat;
	
	/**
	 * points, ivPoints, totalPage, mPageSize, viewPager and currentPage belong to the category
	 * pager built in iniCategory; mPageSize is the number of grid cells per page.
	 */
	private ViewGroup points;				// 小圆点的容器
	private ImageView[] ivPoints;			// 小圆点图片的集合
	private int totalPage; 					// 总的页数
	private int mPageSize = 10; 			// 每页显示的最大的数量
    private List<View> viewPagerList; 		// GridView作为一个View对象添加到ViewPager集合中
    private ViewPager viewPager; 			// 显示的viewpager
    /**
     * Set by onPageSelected and read by the grid click listener to turn a cell position into an
     * index in categoryLists.
     */
    private int currentPage; 				// 当前页
    /**
     * Filled by inintTop from couponFloorBanner and passed as extras when the coupon-floor image
     * is tapped.
     */
    private String couponfloorid;
    private String couponfloorName;
    private boolean bInviteSendIntegral;
	private Banner banner;
	private PopDialog couponDialog;
	private TextView couponprice;
	private TextView couponexpdate;
	//第一个轮播
	private volatile boolean isContinue = true;
	/**
	 * Indicator dots of the first carousel; whatOption uses its length to wrap the page index back
	 * to 0.
	 */
	private ImageView[] imageViews = null;
	private ImageView imageView = null;
	/**
	 * Next page index for the first carousel; atomic because the rotation thread advances it while
	 * GuidePageChangeListener resets it on the UI thread.
	 */
	private AtomicInteger what = new AtomicInteger(0);
	//第二个轮播
	private ImageView[] midimageViews = null;
	private AtomicInteger midwhat = new AtomicInteger(0);
	
	//保存banner，category，floor信息
	private ArrayList<Banner> bannerLists = new ArrayList<Banner>();  //第一个banner
	private ArrayList<Banner> midbannerLists = new ArrayList<Banner>(); //第二个banner
	private ArrayList<HomeCategory> categoryLists = new ArrayList<HomeCategory>();
	private ArrayList<HomeFloor> floorLists = new ArrayList<HomeFloor>(); 
	private long exitTime=0;
	/**
	 * True only until the first pull-to-refresh; it decides whether getBannerInfo and getFloorInfo
	 * show the loading dialog.
	 */
	private boolean isShow=true;
	private HomeHelpCenterAdapter helpCenterAdapter;
	private HelpCenter helpCenter;
	private HomeCategory homeCategory;
	private HomeFloor homeFloor;

	private List<HelpCenter> helpCenterLists=new ArrayList<HelpCenter>();
	private FloorAdapter floorAdapter;
	private PopDialog updataDialog;
	
	private String NewVersion;
	private int NewVersionCode;
	private String oldVersion;
	private int oldVersionCode;
	private String versionmsg;
	private TextView tvmsg;
	private String url;
	private TextView tvcode;

	private int versioncode;

	private String versionName = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Version name and code are read before initView so that oldVersionCode is set when the
		// version response is compared against it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_home_page);
		oldVersion=getAppVersionName(this);
		oldVersionCode=getVersionCode(this);
		MyApplication.addActivity(this);
		initView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// onResume runs the whole setup again, so each return to this screen re-injects the views
		// and re-sends the version, coupon, banner and floor requests.
		initView();
	}

	@Override
	protected void onDestroy() {
		// Interrupting ends the rotation loop in run; clearing the handler drops page changes
		// already queued, so none reach the pager after destroy.
		if (runThread != null) runThread.interrupt();
		viewHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	private void initView(){
		// Injection must come first, since every later step in this method uses the injected
		// views.
		ViewUtils.inject(this);
		utilHelper = new HttpUtilHelper(this,this);
		// The loading dialog is created once and reused on every later call.
		if (dialog == null) dialog = new LoadingDialog(this);
		GetServiceVersion();
		// The member id is read before sendcoupons, which puts it into its request body.
		sMemberId=Utils.getUserId(this);
		//领取优惠券
		sendcoupons();
		
		// 设置下拉刷新模式
		prsv_home_page.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		//下拉刷新
		onRefreshListener2=new PullToRefreshBase.OnRefreshListener2<ScrollViewExtend>() {
			
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollViewExtend> refreshView) {
				
			}
			
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollViewExtend> refreshView) {
				// Setting isShow to false here keeps the loading dialog hidden for this and all
				// later requests.
				isShow=false;
				sendcoupons();
				getBannerInfo();
				getFloorInfo();
				// The location from Utils is used only when SplashActivity.isLocation is set;
				// otherwise fixed fallback coordinates are stored, and both are forwarded with
				// floor taps.
				if (SplashActivity.isLocation) {
					lng = Utils.getLongitude(NewHomePageActivity.this);
					lat = Utils.getLatitude(NewHomePageActivity.this);
				} else {
					lng = "106.646724";
					lat = "30.480214";
				}
			}
		};
		prsv_home_page.setOnRefreshListener(onRefreshListener2);
		
		//首页轮播图
		getBannerInfo();
		//首页楼层
		getFloorInfo();
		if (SplashActivity.isLocation) {
			lng = Utils.getLongitude(NewHomePageActivity.this);
			lat = Utils.getLatitude(NewHomePageActivity.this);
		} else {
			lng = "106.646724";
			lat = "30.480214";
		}
	}
	
	@SuppressWarnings("deprecation")
	private void iniHelpcenter(List<HelpCenter> helpCenterLists){
		// A new adapter is made on every banner response, so the list shows whatever
		// helpCenterLists holds at that moment.
		helpCenterAdapter=new HomeHelpCenterAdapter(this, helpCenterLists);
		ptrlv_help_center.setAdapter(helpCenterAdapter);
	}
	
	@SuppressWarnings("deprecation")
	private void iniCategory(final List<HomeCategory> categoryLists){
		// Splits the categories into pages of mPageSize grid cells, one NoScrollGridView per page,
		// and adds one dot per page that tracks the selected page.
		viewPager = (ViewPager) this.findViewById(R.id.fl_viewPager);
		
		points = (ViewGroup) this.findViewById(R.id.fl_points);
		points.removeAllViews();
		
		LayoutInflater inflater = LayoutInflater.from(this);
		// 根据当前有多少条条目
        totalPage = (int) Math.ceil(categoryLists.size() * 1.0 / mPageSize);
        viewPagerList = new ArrayList<View>();
        // 依次遍历多少个页面
        for (int i = 0; i < totalPage; i++) {
            NoScrollGridView gridView = (NoScrollGridView) inflater.inflate(R.layout.gridview_layout, viewPager, false);
            // Each grid gets the whole list plus its page index and size, so MyGridViewAdapter
            // picks which slice to show.
            gridView.setAdapter(new MyGridViewAdapter(this, categoryLists, i, mPageSize));
	        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
					// The page comes from currentPage, not the loop index: a tap on cell 1 while
					// page 1 is showing gives 1 + 1 * 10 = 11.
					int pos=position+currentPage*mPageSize;
					// The last index is the synthetic entry appended in successCallback, so it
					// opens the full category list instead of filtering.
					if (pos==categoryLists.size()-1) {
						startActivity(new Intent(NewHomePageActivity.this,AllCategoryActivity.class));
					}else {
						// Any other category sets MainActivity's static flag and category id,
						// recolors its tab labels and icons, and switches its tab host to tab 1.
						MainActivity.flag = "shops";
						MainActivity.sCategoryID=categoryLists.get(pos).sId;
						MainActivity.tv_home_page.setTextColor(-5592406);
						MainActivity.tv_all_goods.setTextColor(-17613);
						MainActivity.tv_shopping_cart.setTextColor(-5592406);
						MainActivity.tv_user_center.setTextColor(-5592406);
						MainActivity.img_home_page.setImageResource(R.drawable.img_home_noselect);
						MainActivity.img_all_goods.setImageResource(R.drawable.img_all_goods_select);
						MainActivity.img_shopping_cart.setImageResource(R.drawable.img_shopping_cart_noselect);
						MainActivity.img_user_center.setImageResource(R.drawable.img_user_center_noselect);
						MainActivity.tabHost.setCurrentTab(1);
					}
				}
			});
	        viewPagerList.add(gridView);
        }

        viewPager.setAdapter(new MyViewPagerAdapter(viewPagerList));

        ivPoints = new ImageView[totalPage];
        for (int i = 0; i < ivPoints.length; i++) {
            ImageView imageView = new ImageView(this);
			// Dots are 10 by 10 pixels; only the first starts with the selected drawable, and
			// setImageBackground moves the selection later.
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(10, 10);
            imageView.setLayoutParams(layoutParams);
            if (i == 0) {
                imageView.setBackgroundResource(R.drawable.page__selected_indicator);
            } else {
                imageView.setBackgroundResource(R.drawable.page__normal_indicator);
            }
            ivPoints[i] = imageView;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			lp.leftMargin = 20;
			lp.rightMargin = 20;
			points.addView(imageView, lp);
        }
        // Registers this activity, so onPageSelected updates the dots and currentPage for this
        // pager only.
        viewPager.setOnPageChangeListener(this);
	}

	@Override
	public void onClick(View view) {
		// One intent is built up front and only the floor and coupon-floor cases fill and start
		// it.
		Intent intent = new Intent(this,FloorListActivity.class);
		switch (view.getId()) {
		case R.id.img_search:
			MainActivity.homeSearch=true;
			// Only the two known label texts change MainActivity.flag; any other text leaves the
			// previous flag in place.
			if(tv_choose_type.getText().toString().trim().equals("商品")){
				MainActivity.flag = "goods";
			}else if(tv_choose_type.getText().toString().trim().equals("商家")){
				MainActivity.flag = "shops";
			}
			MainActivity.keyword=edit_home_search.getText().toString().trim();
			MainActivity.tv_home_page.setTextColor(-5592406);
			MainActivity.tv_all_goods.setTextColor(-17613);
			MainActivity.tv_shopping_cart.setTextColor(-5592406);
			MainActivity.tv_user_center.setTextColor(-5592406);
			MainActivity.img_home_page.setImageResource(R.drawable.img_home_noselect);
			MainActivity.img_all_goods.setImageResource(R.drawable.img_all_goods_select);
			MainActivity.img_shopping_cart.setImageResource(R.drawable.img_shopping_cart_noselect);
			MainActivity.img_user_center.setImageResource(R.drawable.img_user_center_noselect);
			MainActivity.tabHost.setCurrentTab(1);
			break;
		case R.id.img_invite_friend:
			// Inviting friends needs a login; without one the login screen opens instead.
			if(MyApplication.isLogin){
				startActivity(new Intent(this,InviteFriendActivity.class));
			}else {
				startActivity(new Intent(this,LoginActivity.class));
			}
			break;
		case R.id.tv_choose_type:
			showWindow(view);
			break;
		case R.id.iv_home_couponfloor://优惠券专区
			intent.putExtra("sId",couponfloorid);
			intent.putExtra("lng", lng);
			intent.putExtra("lat",lat);
			intent.putExtra("sFloorName",couponfloorName);
			startActivity(intent);
			break;
		case R.id.grid_floor_one://楼层1
			// Each floor slot does nothing until the floor response has supplied at least that
			// many floors.
			if (floorLists.size() < 1) break;
			intent.putExtra("sId",floorLists.get(0).sId);
			intent.putExtra("lng", lng);
			intent.putExtra("lat",lat);
			intent.putExtra("sFloorName",floorLists.get(0).sFloorName);
			startActivity(intent);
			break;
		case R.id.grid_floor_two://楼层2
			if (floorLists.size() < 2) break;
			intent.putExtra("sId",floorLists.get(1).sId);
			intent.putExtra("lng", lng);
			intent.putExtra("lat",lat);
			intent.putExtra("sFloorName",floorLists.get(1).sFloorName);
			startActivity(intent);
			break;
		case R.id.grid_floor_three://楼层3
			if (floorLists.size() < 3) break;
			intent.putExtra("sId",floorLists.get(2).sId);
			intent.putExtra("lng", lng);
			intent.putExtra("lat",lat);
			intent.putExtra("sFloorName",floorLists.get(2).sFloorName);
			startActivity(intent);
			break;
		case R.id.grid_floor_four://楼层4
			if (floorLists.size() < 4) break;
			intent.putExtra("sId",floorLists.get(3).sId);
			intent.putExtra("lng", lng);
			intent.putExtra("lat",lat);
			intent.putExtra("sFloorName",floorLists.get(3).sFloorName);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Builds one full-size image page per banner and one dot per page, installs a 500 ms scroller
	 * and the adapter, and pauses rotation while the pager is touched.
	 */
	private void initViewPager() {
		List<View> advPics = new ArrayList<View>();
		advPics.clear();
		for (int i = 0; i < bannerLists.size(); i++) {
			ImageView img = new ImageView(this);

			LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			img.setLayoutParams(layoutParams);
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);

			// Glide loads each image asynchronously and shows login_logo when loading fails.
			Glide.with(this)
					.load(bannerLists.get(i).sImgSrc)
					.error(R.drawable.login_logo)
					.into(img);
			
			advPics.add(img);
		}
		
		// In this carousel the current page uses page_indicator and the others
		// page_indicator_focused; GuidePageChangeListener keeps the same scheme.
		imageViews = new ImageView[advPics.size()];
		group.removeAllViews();
		for (int i = 0; i < advPics.size(); i++) {
			imageView = new ImageView(NewHomePageActivity.this);
			LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(15, 0, 15, 0);
			imageView.setLayoutParams(layoutParams);

			imageViews[i] = imageView;
			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.page_indicator);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.page_indicator_focused);
			}

			group.addView(imageViews[i]);
		}
		ViewPagerScroller scroller = new ViewPagerScroller(this);
	    scroller.setScrollDuration(500);
	    scroller.initViewPagerScroll(homepage_vp);
		homepage_vp.setAdapter(new AdvAdapter(advPics));
		homepage_vp.setOnPageChangeListener(new GuidePageChangeListener());
		// Down and move pause rotation, up and other actions resume it; returning false lets the
		// pager still handle the swipe.
		homepage_vp.setOnTouchListener(new View.OnTouchListener() {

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

		// The rotation thread is started only once; later refreshes keep it, and it reads the new
		// imageViews array on its next step.
		if (runThread == null) {
			run();
		}
	}

	private Thread runThread;

	/**
	 * The loop posts the current index to viewHandler, then advances and sleeps 1500 ms in
	 * whatOption; the interrupt from onDestroy or from the sleep ends it.
	 */
	public void run() {
		runThread = new Thread(new Runnable() {
			public void run() {
				while (!Thread.currentThread().isInterrupted()) {
					if (isContinue) {
						viewHandler.sendEmptyMessage(what.get());
						whatOption();
					}
				}
			}

		});
		runThread.start();
	}
	
	@SuppressLint("HandlerLeak")
	private final Handler viewHandler = new Handler() {
		public void handleMessage(Message msg) {
			homepage_vp.setCurrentItem(msg.what);
			super.handleMessage(msg);
		};
	};
	
	//第二个轮播
	private void initViewPagerMid() {
		List<View> advPics = new ArrayList<View>();
		advPics.clear();
		for (int i = 0; i < midbannerLists.size(); i++) {
			ImageView img = new ImageView(this);

			LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			img.setLayoutParams(layoutParams);
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			Glide.with(this)
					.load(midbannerLists.get(i).sImgSrc)
					.error(R.drawable.login_logo)
					.into(img);
			
			advPics.add(img);
		}
		
		midimageViews = new ImageView[advPics.size()];
		midgroup.removeAllViews();
		for (int i = 0; i < advPics.size(); i++) {
			imageView = new ImageView(NewHomePageActivity.this);
			LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(15, 0, 15, 0);
			imageView.setLayoutParams(layoutParams);

			midimageViews[i] = imageView;
			if (i == 0) {
				midimageViews[i].setBackgroundResource(R.drawable.page_indicator);
			} else {
				midimageViews[i].setBackgroundResource(R.drawable.page_indicator_focused);
			}

			midgroup.addView(midimageViews[i]);
		}
		ViewPagerScroller scroller = new ViewPagerScroller(this);
	    scroller.setScrollDuration(500);
	    scroller.initViewPagerScroll(homepage_mid_vp);
		homepage_mid_vp.setAdapter(new AdvAdapterMid(advPics));
		homepage_mid_vp.setOnPageChangeListener(new MidGuidePageChangeListener());
		homepage_mid_vp.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					// Writes the same isContinue flag as the first carousel, so touching this
					// banner also pauses the first banner's rotation.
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
	}

	private Thread midrunThread;

	/**
	 * Same pattern as run for the second carousel, posting midwhat to midviewHandler and sleeping
	 * 1500 ms through midwhatOption.
	 */
	public void midrun() {
		midrunThread = new Thread(new Runnable() {
			public void run() {
				while (true) {
					if (isContinue) {
						midviewHandler.sendEmptyMessage(midwhat.get());
						midwhatOption();
					}
				}
			}

		});
		midrunThread.start();
	}
	
	@SuppressLint("HandlerLeak")
	private final Handler midviewHandler = new Handler() {
		public void handleMessage(Message msg) {
			homepage_mid_vp.setCurrentItem(msg.what);
			super.handleMessage(msg);
		};
	};
	
	/**first Banner
	 * ADAPER
	 * 
	 */
	private final class AdvAdapter extends PagerAdapter {
		private List<View> views = null;

		public AdvAdapter(List<View> views) {
			this.views = views;
		}

		/**
		 * Views are kept in the list after removal, so when the pager recreates a page the same
		 * view is attached again.
		 */
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		public void finishUpdate(View container) {
		}

		public int getCount() {
			return views.size();
		}

		/**
		 * Adds the view at index 0 of the container and attaches a click handler that routes by
		 * the banner's iLinkType; any value outside 1 to 9 does nothing.
		 */
		public Object instantiateItem(View container, final int position) {
			((ViewPager) container).addView(views.get(position), 0);
			views.get(position).setOnClickListener(new View.OnClickListener() {//设置banner点击事件
				
				@Override
				public void onClick(View v) {
					// Types 1 and 2 pass sLinkToId as a goods or business id; types 3, 4, 6, 7 and
					// 8 need a login and otherwise open the login screen; type 5 opens news detail
					// with type 2.
					if (bannerLists.get(position).iLinkType == 1) {//商品
							startActivity(new Intent(NewHomePageActivity.this, GoodsDetailActivity.class).putExtra("sGoodsId", bannerLists.get(position).sLinkToId));
					}else if (bannerLists.get(position).iLinkType == 2) {//商家
						startActivity(new Intent(NewHomePageActivity.this, ShopActivity.class).putExtra("sBusinessId", bannerLists.get(position).sLinkToId));
					}else if (bannerLists.get(position).iLinkType == 3) {//违章查询
						if(MyApplication.isLogin){
							startActivity(new Intent(NewHomePageActivity.this, IllegalQueryActivity.class));
						}else {
							startActivity(new Intent(NewHomePageActivity.this,LoginActivity.class));
						}
					}else if (bannerLists.get(position).iLinkType == 4) {//话题详情
						if (MyApplication.isLogin) {
							startActivity(new Intent(NewHomePageActivity.this, PostDetailActivity.class).putExtra("sId", bannerLists.get(position).sLinkToId));
						}else {
							startActivity(new Intent(NewHomePageActivity.this, LoginActivity.class));
						}
					}else if (bannerLists.get(position).iLinkType == 5) {//公告
						startActivity(new Intent(NewHomePageActivity.this, NewsDetailActivity.class).putExtra("sId", bannerLists.get(position).sLinkToId).putExtra("type", 2));
					}else if (bannerLists.get(position).iLinkType == 6) {//赶喜省钱服务
						if (MyApplication.isLogin) {
							// Sets the static isGanXiservice flag before starting MainActivity.
							MyApplication.isGanXiservice=true;
							startActivity(new Intent(NewHomePageActivity.this, MainActivity.class));
						}else {
							startActivity(new Intent(NewHomePageActivity.this, LoginActivity.class));
						}
					}else if (bannerLists.get(position).iLinkType == 7) {//购买赶喜券
						if (MyApplication.isLogin) {
							startActivity(new Intent(NewHomePageActivity.this, BuyGanXiQuanActivity.class));
						}else {
							startActivity(new Intent(NewHomePageActivity.this, LoginActivity.class));
						}
					}else if (bannerLists.get(position).iLinkType == 8) {//购买会员
						if (MyApplication.isLogin) {
							startActivity(new Intent(NewHomePageActivity.this, BuyMemberActivity.class));
						}else {
							startActivity(new Intent(NewHomePageActivity.this, LoginActivity.class));
						}
					}else if (bannerLists.get(position).iLinkType == 9) {//QQ打开
			            // Type 9 starts a fixed external component; if that throws for any reason,
			            // a fixed web page is opened with ACTION_VIEW.
			            try {
			                Intent intent = new Intent();
			                intent.setComponent(new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.SplashActivity"));
			                intent.setAction(Intent.ACTION_VIEW);
			                startActivity(intent);
			            } catch (Exception e) {
			                // 打开应用失败   
			                String url = "https://im.qq.com/mobileqq/";
			                Intent intent = new Intent(Intent.ACTION_VIEW);
			                intent.setData(Uri.parse(url));
			                startActivity(intent);
			            }
					}
				}
			});
			return views.get(position);
		}

		/**
		 * instantiateItem returns the view itself, so identity is enough to match a page to its
		 * key.
		 */
		public boolean isViewFromObject(View view, Object object) {
			return (view == object);
		}

		public void restoreState(Parcelable p, ClassLoader c) {
		}

		/**
		 * Returns null, so the adapter saves no state of its own.
		 */
		public Parcelable saveState() {
			return null;
		}

		public void startUpdate(View container) {
		}
	}
	
	/**Second Banner
	 * ADAPER
	 *
	 */
	private final class AdvAdapterMid extends PagerAdapter {
		private List<View> views = null;

		public AdvAdapterMid(List<View> views) {
			this.views = views;
		}

		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		public void finishUpdate(View container) {
		}

		public int getCount() {
			return views.size();
		}

		public Object instantiateItem(View container, final int position) {
			((ViewPager) container).addView(views.get(position), 0);
			views.get(position).setOnClickListener(new View.OnClickListener() {//设置banner点击事件
				
				@Override
				public void onClick(View v) {
					if (midbannerLists.get(position).iLinkType == 1) {//商品
							startActivity(new Intent(NewHomePageActivity.this, GoodsDetailActivity.class).putExtra("sGoodsId", midbannerLists.get(position).sLinkToId));
					}else if (midbannerLists.get(position).iLinkType == 2) {//商家
						startActivity(new Intent(NewHomePageActivity.this, ShopActivity.class).putExtra("sBusinessId", midbannerLists.get(position).sLinkToId));
					}else if (midbannerLists.get(position).iLinkType == 3) {//违章查询
						if(MyApplication.isLogin){
							startActivity(new Intent(NewHomePageActivity.this, IllegalQueryActivity.class));
						}else {
							startActivity(new Intent(NewHomePageActivity.this,LoginActivity.class));
						}
					}else if (midbannerLists.get(position).iLinkType == 4) {//话题详情
						if (MyApplication.isLogin) {
							startActivity(new Intent(NewHomePageActivity.this, PostDetailActivity.class).putExtra("sId", midbannerLists.get(position).sLinkToId));
						}else {
							startActivity(new Intent(NewHomePageActivity.this, LoginActivity.class));
						}
					}else if (midbannerLists.get(position).iLinkType == 5) {//公告
						startActivity(new Intent(NewHomePageActivity.this, NewsDetailActivity.class).putExtra("sId", midbannerLists.get(position).sLinkToId).putExtra("type", 2));
					}else if (midbannerLists.get(position).iLinkType == 6) {//赶喜省钱服务
						if (MyApplication.isLogin) {
							MyApplication.isGanXiservice=true;
							startActivity(new Intent(NewHomePageActivity.this, MainActivity.class));
						}else {
							startActivity(new Intent(NewHomePageActivity.this, LoginActivity.class));
						}
					}else if (midbannerLists.get(position).iLinkType == 7) {//购买赶喜券
						if (MyApplication.isLogin) {
							startActivity(new Intent(NewHomePageActivity.this, BuyGanXiQuanActivity.class));
						}else {
							startActivity(new Intent(NewHomePageActivity.this, LoginActivity.class));
						}
					}else if (midbannerLists.get(position).iLinkType == 8) {//购买会员
						if (MyApplication.isLogin) {
							startActivity(new Intent(NewHomePageActivity.this, BuyMemberActivity.class));
						}else {
							startActivity(new Intent(NewHomePageActivity.this, LoginActivity.class));
						}
					}else if (midbannerLists.get(position).iLinkType == 9) {//打开外部应用
						try {
							Intent intent = new Intent();
							intent.setComponent(new ComponentName( "vip.chinazt.ztuser" ,  "vip.chinazt.ztuser.LeadActivity" ));
							intent.setAction("android.intent.action.VIEW");
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
						}
					}
				}
			});
			return views.get(position);
		}

		public boolean isViewFromObject(View view, Object object) {
			return (view == object);
		}

		public void restoreState(Parcelable p, ClassLoader c) {
		}

		public Parcelable saveState() {
			return null;
		}

		public void startUpdate(View container) {
		}
	}
	
	/**
	 * Wraps the index by subtracting the dot count: with 3 banners, 2 becomes 3, which is above 2,
	 * so it goes back to 0. The interrupt flag is set again so the loop in run sees it and stops.
	 */
	private void whatOption() {
		what.incrementAndGet();
		if (what.get() > imageViews.length - 1) {
			what.getAndAdd(-imageViews.length);
		}
		try {
			Thread.sleep(1500);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
	
	/**
	 * Same wrap as whatOption using midimageViews; an interrupt during the sleep is ignored, so
	 * the loop keeps going.
	 */
	private void midwhatOption() {
		midwhat.incrementAndGet();
		if (midwhat.get() > midimageViews.length - 1) {
			midwhat.getAndAdd(-midimageViews.length);
		}
		try {
			Thread.sleep(1500);
		} catch (InterruptedException e) {
		}
	}
	
	@Override
	public void successCallback(int tag, String result) {
		// Every response, whatever its tag, first ends the pull-to-refresh and closes the loading
		// dialog.
		prsv_home_page.onRefreshComplete();
		dialog.dismiss();
		try {
			JSONObject object = new JSONObject(result);
			int code = object.getInt("code");
			// The code field must be 0 and UtilJSONHelper.isSuccess must also accept the result
			// before a tag's data is used.
			if (code == 0) {
				switch (tag) {
				case GET_BANNER_INFO:
					if (UtilJSONHelper.isSuccess(result)) {
						// data is read as a string and parsed again; a missing key makes getString
						// or getBoolean throw, and the catch below skips the rest of this
						// response.
						JSONObject dataObject = new JSONObject(object.getString("data"));
						JSONArray bannerArray = new JSONArray(dataObject.getString("banner"));
						JSONArray midbannerArray = new JSONArray(dataObject.getString("midbanner"));
						JSONArray catrgoryArray = new JSONArray(dataObject.getString("category"));
						JSONArray helpArray = new JSONArray(dataObject.getString("helpcenter"));
						bInviteSendIntegral=dataObject.getBoolean("bInviteSendIntegral");
						if (bInviteSendIntegral) {
							img_invite_friend.setVisibility(View.VISIBLE);
						}else {
							img_invite_friend.setVisibility(View.INVISIBLE);
						}
						//第一个banner
						bannerLists.clear();
						for (int i = 0; i < bannerArray.length(); i++) {
							banner = new Banner();
							banner.iImgType=bannerArray.getJSONObject(i).getInt("iImgType");
							banner.sImgSrc=bannerArray.getJSONObject(i).getString("sImgSrc");
							banner.iLinkType=bannerArray.getJSONObject(i).getInt("iLinkType");
							banner.sLinkToId=bannerArray.getJSONObject(i).getString("sLinkToId");
							bannerLists.add(banner);
						}
						// With no banners the whole carousel area is hidden and initViewPager is
						// skipped, so no dots or rotation thread are made for it.
						if(bannerLists.size()==0){
							rl_vp.setVisibility(View.GONE);
						}else {
							rl_vp.setVisibility(View.VISIBLE);
							initViewPager();
						}		
						
						//第二个banner
						midbannerLists.clear();
						for (int i = 0; i < midbannerArray.length(); i++) {
							banner = new Banner();
							banner.iImgType=midbannerArray.getJSONObject(i).getInt("iImgType");
							banner.sImgSrc=midbannerArray.getJSONObject(i).getString("sImgSrc");
							banner.iLinkType=midbannerArray.getJSONObject(i).getInt("iLinkType");
							banner.sLinkToId=midbannerArray.getJSONObject(i).getString("sLinkToId");
							midbannerLists.add(banner);
						}
						if(midbannerLists.size()==0){
							rl_mid_vp.setVisibility(View.GONE);
						}else {
							rl_mid_vp.setVisibility(View.VISIBLE);
							initViewPagerMid();
						}
						//帮助中心
						helpCenterLists.clear();
						for (int i = 0; i < helpArray.length(); i++) {
							helpCenter = new HelpCenter();
							helpCenter.sId=helpArray.getJSONObject(i).getString("sId");
							helpCenter.sTitle=helpArray.getJSONObject(i).getString("sName");
							helpCenterLists.add(helpCenter);
						}
						iniHelpcenter(helpCenterLists);
						//分类
						categoryLists.clear();
						for (int i = 0; i < catrgoryArray.length(); i++) {
							homeCategory = new HomeCategory();
							homeCategory.sId=catrgoryArray.getJSONObject(i).getString("sId");
							homeCategory.sName=catrgoryArray.getJSONObject(i).getString("sName");
							homeCategory.sImg=catrgoryArray.getJSONObject(i).getString("sImg");
							categoryLists.add(homeCategory);
						}
						// Appends a fixed last entry with an empty id; iniCategory's click
						// listener treats the last index as the full category list.
						homeCategory = new HomeCategory();
						homeCategory.sId="";
						homeCategory.sName="全部";
						homeCategory.sImg="";
						categoryLists.add(homeCategory);
						//添加到页面上
						iniCategory(categoryLists);
						// couponFloorBanner is read with getJSONObject, so a missing object throws
						// here, after the categories are already shown.
						inintTop(dataObject.getJSONObject("couponFloorBanner"));
					}
					break;
				case GET_FLOOR_INFO:
					
					if (UtilJSONHelper.isSuccess(result)) {
						JSONArray dataArray = new JSONArray(object.getString("data"));
						floorLists.clear();
						for (int i = 0; i < dataArray.length(); i++) {
							homeFloor = new HomeFloor();
							homeFloor.sId=dataArray.getJSONObject(i).getString("sId");
							homeFloor.sFloorName=dataArray.getJSONObject(i).getString("sFloorName");
							homeFloor.sImg=dataArray.getJSONObject(i).getString("sImg");
							floorLists.add(homeFloor);
						}
						//楼层布局
						if (floorLists.size() > 0) Glide.with(this)
								.load(floorLists.get(0).sImg)
								.error(R.drawable.login_logo)
								.into(grid_floor_one);
						if (floorLists.size() > 1) Glide.with(this)
								.load(floorLists.get(1).sImg)
								.error(R.drawable.login_logo)
								.into(grid_floor_two);
						if (floorLists.size() > 2) Glide.with(this)
								.load(floorLists.get(2).sImg)
								.error(R.drawable.login_logo)
								.into(grid_floor_three);
						if (floorLists.size() > 3) Glide.with(this)
								.load(floorLists.get(3).sImg)
								.error(R.drawable.login_logo)
								.into(grid_floor_four);
					}
					break;
				case GET_SERVICE_VERSION_INFO:
					if (UtilJSONHelper.isSuccess(result)) {
						JSONObject dataObject = object.getJSONObject("data");
						JSONObject AndroidVersion = dataObject.getJSONObject("AndroidVersion");
						NewVersion=AndroidVersion.getString("version");
						NewVersionCode=AndroidVersion.getInt("code");
						versionmsg=AndroidVersion.getString("msg");
						url=AndroidVersion.getString("url");
						// Expects at least one "-" in the message. The first two pieces become two
						// lines, so "a-b-c" shows "a\nb". Without a "-", the message is shown as it
						// is.
						String[] n=versionmsg.split("-");
						versionmsg=n.length > 1 ? n[0]+"\n"+n[1] : n[0];
						// The update dialog appears only when the server's code is greater than
						// the installed version code; its confirm button opens url with
						// ACTION_VIEW.
						if (oldVersionCode<NewVersionCode) {
							View view = LayoutInflater.from(this).inflate(R.layout.dialog_version, null);
				        	tvmsg=(TextView)view.findViewById(R.id.updataversion_msg);
				        	tvcode=(TextView)view.findViewById(R.id.updataversioncode);
				        	tvcode.setText(NewVersion);
				        	tvmsg.setText(versionmsg);
				        	updataDialog = new PopDialog(this, R.layout.dialog_version, new int[] { R.id.dialog_sure });
				        	updataDialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				        	updataDialog.setOnCenterItemClickListener(new PopDialog.OnCenterItemClickListener() {
								
								@Override
								public void OnCenterItemClick(PopDialog dialog, View view) {
									switch (view.getId()) {
									case R.id.dialog_sure:
										Intent intent = new Intent();        
								        intent.setAction("android.intent.action.VIEW");    
								        Uri content_url = Uri.parse(url);   
								        intent.setData(content_url);  
								        startActivity(intent);
										break;

									default:
										break;
									}
								}
							});
				        	updataDialog.show();
						    }
					}
					break;
					
				case GET_COUPONS_INFO:
					if (UtilJSONHelper.isSuccess(result)) {
						JSONObject dataObject=object.getJSONObject("data");
						// The coupon dialog is built only when isshowcoupon is true; price and
						// expiry are read from data.coupondetail.
						Boolean isshow=dataObject.getBoolean("isshowcoupon");
						if (isshow) {
							View view = LayoutInflater.from(this).inflate(R.layout.dialog_couponfloor, null);
							couponprice=(TextView) view.findViewById(R.id.coupon_price);
							couponexpdate=(TextView) view.findViewById(R.id.coupon_expdate);
							couponprice.setText(object.getJSONObject("data").
									getJSONObject("coupondetail").getString("Price")+"元 专区优惠券");
							couponexpdate.setText("使用期限："+object.getJSONObject("data").
									getJSONObject("coupondetail").getString("ExpDate"));
							couponDialog = new PopDialog(this, R.layout.dialog_couponfloor, new int[] { R.id.dialog_sure });
							couponDialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
							couponDialog.setOnCenterItemClickListener(new PopDialog.OnCenterItemClickListener() {

								@Override
								public void OnCenterItemClick(PopDialog dialog, View view) {
									switch (view.getId()) {
									case R.id.dialog_sure:
										// The confirm button only closes the dialog.
										couponDialog.dismiss();
										break;

									default:
										break;
									}
								}
							});
							couponDialog.show();
						}
					}
					
					break;
				}
			}else {
				// A non-zero code shows the server's message as a toast and no data is parsed.
				Utils.showToast(this, object.getString("message"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void errorCallback(int tag) {
		// Failures only end the refresh and close the dialog; lists and views keep their previous
		// content.
		prsv_home_page.onRefreshComplete();
		dialog.dismiss();
	}
	
	/**
	 * 获取首页轮播图信息
	 */
	private void getBannerInfo(){
		// Every request sends method, appkey, timestamp and a 10-character nonce; Utils.setSign
		// turns that JSON into the body, and the tag picks the parser in successCallback.
		try {
			RequestParams params = new RequestParams("UTF-8");
			JSONObject object = new JSONObject();
			object.put("method", "home.get.pagedata");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			String strSignString=object.toString();
			params.setBodyEntity(new StringEntity(Utils.setSign(strSignString), "UTF-8"));
			params.setContentType("applicatin/json");
			// The dialog is shown only before the first pull-to-refresh, because isShow stays
			// false afterward.
			if (isShow) {
				dialog.show();
			}
			utilHelper.doCommandHttpJson(params, GET_BANNER_INFO);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取首页楼层信息
	 */
	private void getFloorInfo(){
		try {
			RequestParams params = new RequestParams("UTF-8");
			JSONObject object = new JSONObject();
			object.put("method", "home.get.floordata");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			String strSignString=object.toString();
			params.setBodyEntity(new StringEntity(Utils.setSign(strSignString), "UTF-8"));
			params.setContentType("applicatin/json");
			if (isShow) {
				dialog.show();
			}
			utilHelper.doCommandHttpJson(params, GET_FLOOR_INFO);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//优惠券领取
	private void sendcoupons(){
		// Unlike the other requests this one also sends sMemberId and never shows the loading
		// dialog.
		try {
			RequestParams params = new RequestParams("UTF-8");
			JSONObject object = new JSONObject();
			object.put("method", "home.send.couponsdata");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			object.put("sMemberId", sMemberId);
			String strSignString=object.toString();
			params.setBodyEntity(new StringEntity(Utils.setSign(strSignString), "UTF-8"));
			params.setContentType("applicatin/json");
			utilHelper.doCommandHttpJson(params, GET_COUPONS_INFO);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置底部小点的图片
	 */
	private void setImageBackground(int selectItems) {
		// Exactly one dot, the one at selectItems, gets the selected drawable; all others are
		// reset.
		for (int i = 0; i < ivPoints.length; i++) {
			if (i == selectItems) {
				ivPoints[i].setBackgroundResource(R.drawable.page__selected_indicator);
			} else {
				ivPoints[i].setBackgroundResource(R.drawable.page__normal_indicator);
			}
		}
	}

	@Override
	public void onPageScrolled(int i, float v, int i2) {

	}

	@Override
	public void onPageSelected(int i) {
		// Fires only for the category pager; storing the page lets the grid click listener compute
		// list indexes.
		setImageBackground(i);
		currentPage = i;
	}

	@Override
	public void onPageScrollStateChanged(int i) {

	}
	
	private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		public void onPageSelected(int position) {
			// Resetting what to the swiped page makes automatic rotation continue from where the
			// user stopped.
			what.getAndSet(position);
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[position].setBackgroundResource(R.drawable.page_indicator);
				if (position != i) {
					imageViews[i].setBackgroundResource(R.drawable.page_indicator_focused);
				}
			}
		}

	}
	
	private final class MidGuidePageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		public void onPageSelected(int position) {
			midwhat.getAndSet(position);
			for (int i = 0; i < midimageViews.length; i++) {
				midimageViews[position].setBackgroundResource(R.drawable.page_indicator);
				if (position != i) {
					midimageViews[i].setBackgroundResource(R.drawable.page_indicator_focused);
				}
			}
		}

	}
	
	/**弹出框
	 * @param parent
	 */
	private void showWindow(View parent) {
		// The popup is built once, with the width of the view it was first opened from and a
		// height of 110 pixels, and then reused.
		if (popupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.view_popu, null);
			tView = (TextView) view.findViewById(R.id.tv_popu_title);
			popupWindow = new PopupWindow(view, parent.getWidth(), 110);
		}
		// The popup offers the option that is not currently chosen: with type 0 it offers the
		// shops label and with type 1 the goods label.
		if (catrgoryType==0) {
			tView.setText("商家");
		}else if (catrgoryType==1) {
			tView.setText("商品");
		}
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(parent, 0, 0);
		tView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Tapping flips the type and writes the chosen label into tv_choose_type: starting
				// at 0, a tap gives 1 and the shops label, and the next opening offers goods.
				if (catrgoryType==0) {
					catrgoryType=1;
				}else {
					catrgoryType=0;
				}
				if (catrgoryType==0) {
					tv_choose_type.setText("商品");
				}else if (catrgoryType==1) {
					tv_choose_type.setText("商家");
				}
				if(popupWindow!=null)popupWindow.dismiss();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent paramKeyEvent) {
		// Handles only the back key (code 4) on key down; a second press within 2000 ms finishes
		// the activity, for example presses at t and t+1500 exit, but t+2500 shows the toast
		// again.
		if ((keyCode == 4) && (paramKeyEvent.getAction() == 0)) {
			if ((System.currentTimeMillis() - this.exitTime) > 2000L) {// System.currentTimeMillis()无论何时调用，肯定大于2000
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, paramKeyEvent);
	}

	/**
	 * Shows the coupon-floor image and keeps its id and name only when sImg is non-empty; any
	 * exception is swallowed, leaving the image and fields as they were.
	 */
	private void inintTop(JSONObject object) {
		try {
			if (!Utils.isEmpty(object.getString("sImg"))) {
				couponfloorid=object.getString("sId");
				couponfloorName=object.getString("sFloorName");
				Glide.with(this).load(object.getString("sImg")).error(R.drawable.cfbanner).into(iv_home_couponfloor);
				iv_home_couponfloor.setVisibility(View.VISIBLE);
			}else {
				iv_home_couponfloor.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Sends the version request without showing the loading dialog; the response may open the
	 * update dialog.
	 */
	private void GetServiceVersion(){
		try {
			RequestParams params = new RequestParams("UTF-8");
			JSONObject object = new JSONObject();
			object.put("method", "home.get.service.version");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			String strSignString=object.toString();
			params.setBodyEntity(new StringEntity(Utils.setSign(strSignString), "UTF-8"));
			params.setContentType("applicatin/json");
			utilHelper.doCommandHttpJson(params, GET_SERVICE_VERSION_INFO);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Also stores the version code in versioncode; it returns "" for a null or empty name, and
	 * after an exception it returns whatever versionName already held.
	 */
	public String getAppVersionName(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(),0);
			versionName = pi.versionName;
			versioncode = pi.versionCode;
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionName;
	}
	
	/**
	 * Returns 0 when the package reports a code of 0 or less; after an exception it returns the
	 * versioncode field, which getAppVersionName may already have set.
	 */
	private int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			versioncode = pi.versionCode;
			if (versioncode <= 0) {
				return versionCode;
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		versionCode = versioncode;
		return versionCode;
	}
}
