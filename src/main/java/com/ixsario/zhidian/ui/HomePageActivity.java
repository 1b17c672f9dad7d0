/*
 * Builds the home screen from two signed JSON requests, one for banners, three fixed advertisement
 * slots and category entries, and one for recommendation floors, which are inflated under
 * ll_parent as shop lists, goods grids or horizontal goods rows. Both requests are sent from
 * initView and again on pull-down refresh, and their results come back through successCallback,
 * told apart by the GET_BANNER_INFO or GET_HOME_FLOOR_INFO tag. A background thread posts page
 * indexes to viewHandler to advance the banner ViewPager on its own. The shared AtomicInteger what
 * and the volatile isContinue flag are read by that thread and written by the touch and
 * page-change listeners on the UI thread. Taps on banners, ads, categories and floor items open
 * other activities, and several link types send users who are not logged in to LoginActivity.
 */
package com.ixsario.zhidian.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.ixsario.zhidian.R;
import com.ixsario.zhidian.adapter.GridviewVAdapter;
import com.ixsario.zhidian.adapter.RecommendShopAdapter;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.entity.Banner;
import com.ixsario.zhidian.entity.HomeCategory;
import com.ixsario.zhidian.entity.Recommend;
import com.ixsario.zhidian.entity.RecommendDetail;
import com.ixsario.zhidian.utils.HttpUtilHelper;
import com.ixsario.zhidian.utils.HttpUtilHelper.HttpUtilHelperCallback;
import com.ixsario.zhidian.utils.UtilJSONHelper;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.widget.GlideCircleTransform;
import com.ixsario.zhidian.widget.InsideViewPager;
import com.ixsario.zhidian.widget.LoadingDialog;
import com.ixsario.zhidian.widget.NoScrollGridView;
import com.ixsario.zhidian.widget.NoScrollListView;
import com.ixsario.zhidian.widget.PullToRefreshBase;
import com.ixsario.zhidian.widget.PullToRefreshBase.Mode;
import com.ixsario.zhidian.widget.PullToRefreshBase.OnRefreshListener2;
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
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class HomePageActivity extends Activity implements OnClickListener, HttpUtilHelperCallback {

    // 框架
    @ViewInject(R.id.ll_parent)
    private LinearLayout ll_parent;
    /**
     * Pull-to-refresh container around the whole page; both successCallback and errorCallback call
     * onRefreshComplete on it, so a refresh ends as soon as either response arrives.
     */
    @ViewInject(R.id.prsv_home_page)
    private PullToRefreshScrollView prsv_home_page;
    // vp
    @ViewInject(R.id.viewGroup)
    private LinearLayout group;
    /**
     * Banner carousel; its adapter, dots and page listener are rebuilt by initViewPager on every
     * successful banner response.
     */
    @ViewInject(R.id.homepage_vp)
    private InsideViewPager homepage_vp;
    /**
     * Wrapper of the carousel, hidden when a banner response holds no iImgType 0 entries.
     */
    @ViewInject(R.id.rl_vp)
    private RelativeLayout rl_vp;
    // 分类条目
    @ViewInject(R.id.ll_type)
    private LinearLayout ll_type;
    // 广告数据
    @ViewInject(R.id.ll_advertise)
    private LinearLayout ll_advertise;
    /**
     * The three advertisement slots are filled by iImgType 1, 2 and 3 in initAdvertise, and
     * onClick uses the same numbers to find each slot's link.
     */
    @ViewInject(R.id.img_advertise_one)
    private ImageView img_advertise_one;
    @ViewInject(R.id.img_advertise_two)
    private ImageView img_advertise_two;
    @ViewInject(R.id.img_advertise_three)
    private ImageView img_advertise_three;
    // 无数据
    @ViewInject(R.id.ll_nodata)
    private LinearLayout ll_nodata;

    /**
     * Cleared while a finger is down or moving on the carousel so the auto-advance thread stops
     * posting pages. It is volatile because the background thread reads it while the UI thread
     * writes it.
     */
    private volatile boolean isContinue = true;

    /**
     * One indicator dot per banner page; its length is also the wrap-around bound used by
     * whatOption.
     */
    private ImageView[] imageViews = null;
    /**
     * Holds only the most recently created dot while initViewPager builds the array.
     */
    private ImageView imageView = null;
    /**
     * Index of the next page the auto-advance thread will post. It is wrapped into the dot range
     * by whatOption and overwritten by onPageSelected, so a manual swipe moves the automatic
     * sequence to the swiped page.
     */
    private AtomicInteger what = new AtomicInteger(0);

    /**
     * Sends both home requests and reports results to successCallback and errorCallback with the
     * tag given per request.
     */
    private HttpUtilHelper utilHelper;
    /**
     * Loading dialog, shown before a request only while isShow is true and dismissed in both
     * callbacks.
     */
    private LoadingDialog dialog;
    /**
     * Glide manager bound to this activity, used for category icons and floor header icons.
     */
    private RequestManager glideRequest;

    /**
     * The auto-advance thread; initViewPager starts it only while this is null, so later banner
     * refreshes reuse the single running thread.
     */
    private Thread runThread;
    private OnRefreshListener2<ScrollViewExtend> onRefreshListener2;
    /**
     * Coordinates are kept as strings and sent to the floor request exactly as read or as the
     * fixed fallback pair.
     */
    private String lng;
    private String lat;

    // 请求接口获得的banner图
    private Banner banner;
    /**
     * Banner entries with iImgType 0; a page's position in the carousel equals its index here,
     * which the page click handler relies on.
     */
    private ArrayList<Banner> bannerLists = new ArrayList<Banner>();
    /**
     * Every banner entry whose iImgType is not 0; each entry is matched to a slot by its iImgType.
     */
    private ArrayList<Banner> advertiseLists = new ArrayList<Banner>();

    /**
     * Scratch object refilled for each category while the banner response is parsed.
     */
    private HomeCategory homeCategory;
    /**
     * Category entries in response order; each category view stores its index here as its view id.
     */
    private ArrayList<HomeCategory> typeLists = new ArrayList<HomeCategory>();

    private Recommend recommend;
    /**
     * Parsed floors of the latest floor response, cleared before each new parse.
     */
    private List<Recommend> recommendLists = new ArrayList<Recommend>();

    private RecommendDetail recommendDetail;
    // 存放推荐数据的集合
    private List<RecommendDetail> recommendDianpuLists = new ArrayList<RecommendDetail>();
    /**
     * Items of the most recently built horizontal floor, refilled per floor by initViewGoodsH.
     */
    private List<RecommendDetail> recommendHGoodLists = new ArrayList<RecommendDetail>();
    /**
     * Reusable buffer for one floor's detail items. It is cleared at the start of each floor and
     * copied into that floor's own RecommendShopLists before the next floor clears it.
     */
    private List<RecommendDetail> recommendDetailLists = new ArrayList<RecommendDetail>();

    /**
     * Time of the last back press that showed the exit toast; starting at 0 means the first press
     * always shows the toast.
     */
    private long exitTime = 0;

    // 标志位 判断是否加载等待框
    private boolean isShow = true;
    // 判断是否需要初始化三种数据框
    private boolean initShop = false;
    /**
     * These flags record whether a floor of each kind was inflated. A floor of that kind with no
     * items sets its flag false, and they are not reset before a new response, so a value carries
     * over from earlier responses until a floor of that kind sets it again.
     */
    private boolean initHgoods = false;
    private boolean initVgoods = false;

    // 获得数据类型
    private static final int GET_BANNER_INFO = 1;
    /**
     * Request tags passed to doCommandHttpJson and returned in the callbacks to choose the parsing
     * branch.
     */
    private static final int GET_HOME_FLOOR_INFO = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView, because view injection looks up the @ViewInject
        // ids in the content view.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);
        // Registers this activity with the application object before any views are set up.
        MyApplication.addActivity(this);

        this.initView();
    }

    @Override
    public void onClick(View view) {
        // Each ad slot scans advertiseLists and acts on every entry whose iImgType matches the
        // slot, so two entries with the same slot type each start an activity. Link types 1 to 5
        // are handled, and other values do nothing.
        switch (view.getId()) {
            case R.id.img_advertise_one:
                for (int i = 0; i < advertiseLists.size(); i++) {
                    // Link type 1 opens goods detail, 2 a shop, 3 the illegal-query screen, 4 a
                    // post and 5 news detail with type 2. Types 3 and 4 require
                    // MyApplication.isLogin and open LoginActivity otherwise.
                    if (advertiseLists.get(i).iImgType == 1) {
                        if (advertiseLists.get(i).iLinkType == 1) {
                            // 单品详情
                            startActivity(new Intent(this, GoodsDetailActivity.class).putExtra("sGoodsId",
                                    advertiseLists.get(i).sLinkToId));
                        } else if (advertiseLists.get(i).iLinkType == 2) {
                            // 店铺
                            startActivity(new Intent(this, ShopActivity.class).putExtra("sBusinessId",
                                    advertiseLists.get(i).sLinkToId));
                        } else if (advertiseLists.get(i).iLinkType == 3) {
                            // 违章查询
                            if (MyApplication.isLogin) {
                                startActivity(new Intent(HomePageActivity.this, IllegalQueryActivity.class));
                            } else {
                                startActivity(new Intent(HomePageActivity.this, LoginActivity.class));
                            }
                        } else if (advertiseLists.get(i).iLinkType == 4) {
                            // 帖子
                            if (MyApplication.isLogin) {
                                startActivity(new Intent(HomePageActivity.this, PostDetailActivity.class).putExtra(
                                        "sId", advertiseLists.get(i).sLinkToId));
                            } else {
                                startActivity(new Intent(HomePageActivity.this, LoginActivity.class));
                            }
                        } else if (advertiseLists.get(i).iLinkType == 5) {
                            startActivity(new Intent(this, NewsDetailActivity.class)
                                    .putExtra("sId", advertiseLists.get(i).sLinkToId).putExtra("type", 2));
                        }
                    }
                }
                break;
            case R.id.img_advertise_two:
                for (int i = 0; i < advertiseLists.size(); i++) {
                    // Same dispatch as the first slot, keyed on iImgType 2.
                    if (advertiseLists.get(i).iImgType == 2) {
                        if (advertiseLists.get(i).iLinkType == 1) {
                            // 单品详情
                            startActivity(new Intent(this, GoodsDetailActivity.class).putExtra("sGoodsId",
                                    advertiseLists.get(i).sLinkToId));
                        } else if (advertiseLists.get(i).iLinkType == 2) {
                            // 店铺
                            startActivity(new Intent(this, ShopActivity.class).putExtra("sBusinessId",
                                    advertiseLists.get(i).sLinkToId));
                        } else if (advertiseLists.get(i).iLinkType == 3) {
                            // 违章查询
                            if (MyApplication.isLogin) {
                                startActivity(new Intent(HomePageActivity.this, IllegalQueryActivity.class));
                            } else {
                                startActivity(new Intent(HomePageActivity.this, LoginActivity.class));
                            }
                        } else if (advertiseLists.get(i).iLinkType == 4) {
                            // 帖子
                            if (MyApplication.isLogin) {
                                startActivity(new Intent(HomePageActivity.this, PostDetailActivity.class).putExtra(
                                        "sId", advertiseLists.get(i).sLinkToId));
                            } else {
                                startActivity(new Intent(HomePageActivity.this, LoginActivity.class));
                            }
                        } else if (advertiseLists.get(i).iLinkType == 5) {
                            startActivity(new Intent(this, NewsDetailActivity.class)
                                    .putExtra("sId", advertiseLists.get(i).sLinkToId).putExtra("type", 2));
                        }
                    }
                }
                break;
            case R.id.img_advertise_three:
                for (int i = 0; i < advertiseLists.size(); i++) {
                    // Same dispatch again, keyed on iImgType 3.
                    if (advertiseLists.get(i).iImgType == 3) {
                        if (advertiseLists.get(i).iLinkType == 1) {
                            // 单品详情
                            startActivity(new Intent(this, GoodsDetailActivity.class).putExtra("sGoodsId",
                                    advertiseLists.get(i).sLinkToId));
                        } else if (advertiseLists.get(i).iLinkType == 2) {
                            // 店铺
                            startActivity(new Intent(this, ShopActivity.class).putExtra("sBusinessId",
                                    advertiseLists.get(i).sLinkToId));
                        } else if (advertiseLists.get(i).iLinkType == 3) {
                            // 违章查询
                            if (MyApplication.isLogin) {
                                startActivity(new Intent(HomePageActivity.this, IllegalQueryActivity.class));
                            } else {
                                startActivity(new Intent(HomePageActivity.this, LoginActivity.class));
                            }
                        } else if (advertiseLists.get(i).iLinkType == 4) {
                            // 帖子
                            if (MyApplication.isLogin) {
                                startActivity(new Intent(HomePageActivity.this, PostDetailActivity.class).putExtra(
                                        "sId", advertiseLists.get(i).sLinkToId));
                            } else {
                                startActivity(new Intent(HomePageActivity.this, LoginActivity.class));
                            }
                        } else if (advertiseLists.get(i).iLinkType == 5) {
                            startActivity(new Intent(this, NewsDetailActivity.class)
                                    .putExtra("sId", advertiseLists.get(i).sLinkToId).putExtra("type", 2));
                        }
                    }
                }
                break;
        }
    }

    // 初始化控件
    private void initView() {
        // Fills every @ViewInject field from the content view; all field use below depends on this
        // running first.
        ViewUtils.inject(this);
        // This activity, which implements HttpUtilHelperCallback, is handed to the helper so that
        // responses can reach successCallback and errorCallback.
        utilHelper = new HttpUtilHelper(this, this);
        dialog = new LoadingDialog(this);
        // 资源没有,隐藏图设置不可见
        ll_nodata.setVisibility(View.GONE);

        // The no-data view starts hidden, and only floor results or floor failures show it.
        glideRequest = Glide.with(this);

        // 下拉刷新设置
        prsv_home_page.setMode(Mode.PULL_FROM_START);
        // Only pull-down is enabled by the mode set above, so the pull-up handler has no work.
        onRefreshListener2 = new OnRefreshListener2<ScrollViewExtend>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollViewExtend> refreshView) {
                // Pull-down refreshes run without the loading dialog; isShow is never set back to
                // true in this class, so after the first pull no later request shows it.
                isShow = false;
                getBannerInfo();
                // With SplashActivity.isLocation set, the coordinates come from Utils; otherwise a
                // fixed fallback pair is sent.
                if (SplashActivity.isLocation) {
                    lng = Utils.getLongitude(HomePageActivity.this);
                    lat = Utils.getLatitude(HomePageActivity.this);
                } else {
                    lng = "106.646724";
                    lat = "30.480214";
                }
                // The floor request is sent right after the banner request, and each response is
                // handled on its own by its tag.
                getFloorInfo(lng, lat);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollViewExtend> refreshView) {

            }
        };
        // The listener is also kept in a field, although this class uses it only through this
        // registration.
        prsv_home_page.setOnRefreshListener(onRefreshListener2);

        // 请求首页分类链接banner
        this.getBannerInfo();

        // Same coordinate choice as the refresh path, for the first load.
        if (SplashActivity.isLocation) {
            lng = Utils.getLongitude(this);
            lat = Utils.getLatitude(this);
        } else {
            lng = "106.646724";
            lat = "30.480214";
        }
        // Together with getBannerInfo above, this is the first load, and both requests are issued
        // from onCreate.
        this.getFloorInfo(lng, lat);
    }

    // 初始化轮播图（ViewPager）
    private void initViewPager() {
        // Builds one full-size, center-cropped page view per banner, in bannerLists order, and
        // loads each image with login_logo as the error image.
        List<View> advPics = new ArrayList<View>();
        advPics.clear();
        for (int i = 0; i < bannerLists.size(); i++) {
            ImageView img = new ImageView(this);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            img.setLayoutParams(layoutParams);
            // 设置图片的伸缩类型
            img.setScaleType(ScaleType.CENTER_CROP);
            Glide.with(this).load(bannerLists.get(i).sImgSrc).error(R.drawable.login_logo).into(img);
            advPics.add(img);
        }
        // 设置view数量的小点（定义一个动态的数组长度与图片长度一致）
        imageViews = new ImageView[advPics.size()];
        // 清除旧的小点
        group.removeAllViews();
        // 循环新建小点
        for (int i = 0; i < advPics.size(); i++) {
            // Creates one dot per page and replaces the old dots, which group.removeAllViews
            // cleared, so the dot count always matches the new page count.
            imageView = new ImageView(this);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // 左边 上边 右边 下边
            layoutParams.setMargins(15, 0, 15, 0);
            // 设置layoutParams
            imageView.setLayoutParams(layoutParams);

            imageViews[i] = imageView;
            // The current page is drawn with page_indicator and the rest with
            // page_indicator_focused; onPageSelected uses the same pairing, so page 0 starts
            // marked.
            if (i == 0) {
                // 选中
                // 默认选中第一张图片
                imageViews[i].setBackgroundResource(R.drawable.page_indicator);
            } else {
                // 未选中
                imageViews[i].setBackgroundResource(R.drawable.page_indicator_focused);
            }
            group.addView(imageViews[i]);
        }
        // 设置单独的Viewpager的速度
        ViewPagerScroller scroller = new ViewPagerScroller(this);
        // Sets a 500 ms page-change animation through the custom scroller, applied to this pager
        // only.
        scroller.setScrollDuration(500);
        scroller.initViewPagerScroll(homepage_vp);

        // A new adapter replaces the previous pages on every banner refresh.
        homepage_vp.setAdapter(new AdvAdapter(advPics));
        homepage_vp.setOnPageChangeListener(new GuidePageChangeListener());

        // Auto-advance stops while a finger is down or moving and resumes on up and on any other
        // action, such as cancel. Returning false lets the pager still handle the swipe.
        homepage_vp.setOnTouchListener(new OnTouchListener() {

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

        // Only the first banner load starts the thread. Later loads change imageViews, which the
        // thread reads again on each step, so a new banner count takes effect without a restart.
        if (runThread == null) {
            run();
        }
    }

    /**
     * The Handler is created with the activity on the main thread, so handleMessage runs there and
     * can touch the pager. The page index travels in msg.what.
     */
    @SuppressLint("HandlerLeak")
    private final Handler viewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Moves the carousel to the index posted by the auto-advance thread.
            homepage_vp.setCurrentItem(msg.what);
            super.handleMessage(msg);
        }
    };

    // 轮播图循环播放逻辑
    public void run() {
        // The background loop posts the current index and then calls whatOption, which advances
        // the index and sleeps. With 3 banners it shows pages 0, 1, 2, 0 and so on, about 1.5 s
        // apart.
        runThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // Interruption ends the loop: onDestroy interrupts it, and an interrupt that lands
                // during the sleep is restored by whatOption so this check sees it.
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

    private void whatOption() {
        // Advances and wraps the index. With 3 dots and what at 2, incrementing gives 3, which is
        // greater than 2, so 3 is subtracted and the next page is 0.
        what.incrementAndGet();
        if (what.get() > imageViews.length - 1) {
            what.getAndAdd(-imageViews.length);
        }
        try {
            // This sleep sets the pace of auto-advance, and the pace does not depend on the 500 ms
            // scroll animation.
            Thread.sleep(1500);
        } catch (InterruptedException e) {
            // Restoring the interrupt flag makes the loop condition in run false, so the thread
            // exits after onDestroy.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Serves the fixed list of page views, one per banner; position N always maps to bannerLists
     * index N.
     */
    private final class AdvAdapter extends PagerAdapter {
        private List<View> views = null;

        public AdvAdapter(List<View> views) {
            this.views = views;
        }

        /**
         * Only detaches the page; the view stays in the list, so a later instantiateItem
         * reattaches the same view.
         */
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
         * Adds the page at child index 0 and returns the view itself as the page key, which
         * isViewFromObject compares by identity. The click listener is set again each time the
         * page is instantiated.
         */
        @Override
        public Object instantiateItem(View container, final int position) {
            ((ViewPager) container).addView(views.get(position), 0);
            views.get(position).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The link is read from bannerLists at click time. Types 1 to 5 open the same
                    // screens as the ad slots; 6, 7 and 8 need login and open MainActivity,
                    // BuyGanXiQuanActivity or BuyMemberActivity.
                    if (bannerLists.get(position).iLinkType == 1) {
                        // 单品详情
                        startActivity(new Intent(HomePageActivity.this, GoodsDetailActivity.class).putExtra(
                                "sGoodsId", bannerLists.get(position).sLinkToId));
                    } else if (bannerLists.get(position).iLinkType == 2) {
                        // 店铺
                        startActivity(new Intent(HomePageActivity.this, ShopActivity.class).putExtra("sBusinessId",
                                bannerLists.get(position).sLinkToId));
                    } else if (bannerLists.get(position).iLinkType == 3) {
                        // 违章查询
                        if (MyApplication.isLogin) {
                            startActivity(new Intent(HomePageActivity.this, IllegalQueryActivity.class));
                        } else {
                            startActivity(new Intent(HomePageActivity.this, LoginActivity.class));
                        }
                    } else if (bannerLists.get(position).iLinkType == 4) {
                        // 帖子
                        if (MyApplication.isLogin) {
                            startActivity(new Intent(HomePageActivity.this, PostDetailActivity.class).putExtra("sId",
                                    bannerLists.get(position).sLinkToId));
                        } else {
                            startActivity(new Intent(HomePageActivity.this, LoginActivity.class));
                        }
                    } else if (bannerLists.get(position).iLinkType == 5) {
                        startActivity(new Intent(HomePageActivity.this, NewsDetailActivity.class)
                                .putExtra("sId", bannerLists.get(position).sLinkToId).putExtra("type", 2));
                    } else if (bannerLists.get(position).iLinkType == 6) {
                        if (MyApplication.isLogin) {
                            // Set on the application before MainActivity starts, so that activity
                            // can read it when it opens.
                            MyApplication.isGanXiservice = true;
                            startActivity(new Intent(HomePageActivity.this, MainActivity.class));
                        } else {
                            startActivity(new Intent(HomePageActivity.this, LoginActivity.class));
                        }
                    } else if (bannerLists.get(position).iLinkType == 7) {
                        if (MyApplication.isLogin) {
                            startActivity(new Intent(HomePageActivity.this, BuyGanXiQuanActivity.class));
                        } else {
                            startActivity(new Intent(HomePageActivity.this, LoginActivity.class));
                        }
                    } else if (bannerLists.get(position).iLinkType == 8) {
                        // 购买会员
                        if (MyApplication.isLogin) {
                            startActivity(new Intent(HomePageActivity.this, BuyMemberActivity.class));
                        } else {
                            startActivity(new Intent(HomePageActivity.this, LoginActivity.class));
                        }
                    }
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

        /**
         * Returning null means the pager saves no adapter state, and restoreState ignores what it
         * is given.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {

        }

    }

    private final class GuidePageChangeListener implements OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Moves the auto-advance index to the page the user selected, so the automatic
            // sequence continues from there.
            what.getAndSet(position);
            // Marks the selected dot with page_indicator and every other dot with
            // page_indicator_focused. For position 1 of 3 pages, dot 1 gets page_indicator and
            // dots 0 and 2 get page_indicator_focused.
            for (int i = 0; i < imageViews.length; i++) {
                imageViews[position].setBackgroundResource(R.drawable.page_indicator);
                if (position != i) {
                    imageViews[i].setBackgroundResource(R.drawable.page_indicator_focused);
                }
            }
        }
    }

    // 初始化分类
    private void initViewType() {
        // Old category views are removed first so a refresh does not duplicate them.
        ll_type.removeAllViews();
        for (int i = 0; i < typeLists.size(); i++) {
            final View view_type = LayoutInflater.from(this).inflate(R.layout.item_type, ll_type, false);
            // The view id holds the index into typeLists, and the click listener uses it to find
            // the category.
            view_type.setId(i);
            view_type.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 跳转到全部商品界面并传入分类id
                    MainActivity.sCategoryID = typeLists.get(view_type.getId()).sId;
                    // The category id was written to a static field of MainActivity just above.
                    // These static tab widgets are then restyled by hand to mark the all-goods tab
                    // in 0xFFFFBB33 and the other tabs in 0xFFAAAAAA.
                    MainActivity.tv_home_page.setTextColor(0xFFAAAAAA);
                    MainActivity.tv_all_goods.setTextColor(0xFFFFBB33);
                    MainActivity.tv_shopping_cart.setTextColor(0xFFAAAAAA);
                    MainActivity.tv_user_center.setTextColor(0xFFAAAAAA);
                    MainActivity.tv_main_gxfw.setTextColor(0xFFAAAAAA);
                    MainActivity.iv_mian_gxfw.setImageResource(R.drawable.img_main_noganxi);
                    MainActivity.img_home_page.setImageResource(R.drawable.img_home_noselect);
                    MainActivity.img_all_goods.setImageResource(R.drawable.img_all_goods_select);
                    MainActivity.img_shopping_cart.setImageResource(R.drawable.img_shopping_cart_noselect);
                    MainActivity.img_user_center.setImageResource(R.drawable.img_user_center_noselect);
                    // Tab index 1 is the all-goods tab whose text and image were highlighted
                    // above; the switch comes after the category id is stored.
                    MainActivity.tabHost.setCurrentTab(1);
                }
            });

            ImageView img = (ImageView) view_type.findViewById(R.id.img_type_icon);
            TextView tv_type_name = (TextView) view_type.findViewById(R.id.tv_type_name);

            // Category icons are drawn circular, with img_comment_icon when loading fails.
            glideRequest.load(typeLists.get(i).sImg).error(R.drawable.img_comment_icon)
                    .transform(new GlideCircleTransform(this)).into(img);

            tv_type_name.setText(typeLists.get(i).sName);

            ll_type.addView(view_type);
        }

    }

    // 初始化广告图片
    private void initAdvertise() {
        // Loads each ad entry into the slot given by its iImgType; types other than 1 to 3 are
        // ignored, and a later entry for the same slot replaces an earlier one. Slots with no
        // entry keep the placeholders set in successCallback.
        for (int i = 0; i < advertiseLists.size(); i++) {
            if (advertiseLists.get(i).iImgType == 1) {
                Glide.with(this).load(advertiseLists.get(i).sImgSrc).error(R.drawable.login_logo)
                        .into(img_advertise_one);
            } else if (advertiseLists.get(i).iImgType == 2) {
                Glide.with(this).load(advertiseLists.get(i).sImgSrc).error(R.drawable.login_logo)
                        .into(img_advertise_two);
            } else if (advertiseLists.get(i).iImgType == 3) {
                Glide.with(this).load(advertiseLists.get(i).sImgSrc).error(R.drawable.login_logo)
                        .into(img_advertise_three);
            }
        }
    }

    // 初始化V商品推荐
    private void initViewGoodsV(final Recommend recommendShop) {
        // Grid floor: the header icon is circular, and both the adapter and the click handler use
        // this floor's own item list, so a grid position maps straight to an item.
        initVgoods = true;
        // Inflated with no parent and then appended to ll_parent, so floors appear in response
        // order.
        View view_grid = LayoutInflater.from(this).inflate(R.layout.include_gridview, null);
        ImageView img_floor_icon_v = (ImageView) view_grid.findViewById(R.id.img_floor_icon_v);
        TextView tv_floor_name_v = (TextView) view_grid.findViewById(R.id.tv_floor_name_v);
        NoScrollGridView nsgrid = (NoScrollGridView) view_grid.findViewById(R.id.nsgrid_floor_v);

        glideRequest.load(recommendShop.sImg).error(R.drawable.share_logo).transform(new GlideCircleTransform(this))
                .into(img_floor_icon_v);
        tv_floor_name_v.setText(recommendShop.sFloorName);
        GridviewVAdapter adapter = new GridviewVAdapter(this, recommendShop.RecommendShopLists);
        nsgrid.setAdapter(adapter);
        nsgrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(HomePageActivity.this, GoodsDetailActivity.class).putExtra("sGoodsId",
                        recommendShop.RecommendShopLists.get(position).sId));
            }
        });
        ll_parent.addView(view_grid);
    }

    // 初始化H商品推荐
    private void initViewGoodsH(final Recommend recommendShop) {
        // Horizontal floor: builds one item view per goods entry inside ll_floor_h, with name,
        // price, image and an activity badge.
        initHgoods = true;
        View view_h = LayoutInflater.from(this).inflate(R.layout.include_gallery, null);
        LinearLayout ll_floor_h = (LinearLayout) view_h.findViewById(R.id.ll_floor_h);
        ImageView img_floor_icon_h = (ImageView) view_h.findViewById(R.id.img_floor_icon_h);
        TextView tv_floor_name_h = (TextView) view_h.findViewById(R.id.tv_floor_name_h);

        glideRequest.load(recommendShop.sImg).error(R.drawable.share_logo).transform(new GlideCircleTransform(this))
                .into(img_floor_icon_h);
        tv_floor_name_h.setText(recommendShop.sFloorName);

        // Refilled for each horizontal floor. The item view ids set below index into the floor's own list.
        recommendHGoodLists.clear();
        recommendHGoodLists.addAll(recommendShop.RecommendShopLists);

        for (int i = 0; i < recommendHGoodLists.size(); i++) {
            final View view = LayoutInflater.from(this).inflate(R.layout.item_gallery, ll_floor_h, false);
            // The index is stored as the view id so the click handler can find the item in this
            // floor's own list.
            view.setId(i);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(HomePageActivity.this, GoodsDetailActivity.class).putExtra("sGoodsId",
                            recommendShop.RecommendShopLists.get(view.getId()).sId));
                }
            });
            TextView tv_floor_goods_name_h = (TextView) view.findViewById(R.id.tv_floor_goods_name_h);
            TextView tv_floor_goods_price_h = (TextView) view.findViewById(R.id.tv_floor_goods_price_h);
            ImageView img_floor_goods_icon_h = (ImageView) view.findViewById(R.id.img_floor_goods_icon_h);
            ImageView img_floor_goods_type = (ImageView) view.findViewById(R.id.img_floor_goods_type);
            tv_floor_goods_name_h.setText(recommendHGoodLists.get(i).sGoodsName);
            // The price is formatted by Utils.doubleTwo and prefixed with the yuan sign.
            tv_floor_goods_price_h.setText("¥" + Utils.doubleTwo(recommendHGoodLists.get(i).price));

            Glide.with(this).load(recommendHGoodLists.get(i).sGoodsADImg).error(R.drawable.share_logo)
                    .into(img_floor_goods_icon_h);

            // Badge by iActivityWay: 0 hides it, 1 shows img_discount and 2 shows img_manjian. Any
            // other value leaves the badge as the layout inflated it.
            if (recommendHGoodLists.get(i).iActivityWay == 0) {
                img_floor_goods_type.setVisibility(View.GONE);
            } else if (recommendHGoodLists.get(i).iActivityWay == 1) {
                img_floor_goods_type.setVisibility(View.VISIBLE);
                img_floor_goods_type.setImageResource(R.drawable.img_discount);
            } else if (recommendHGoodLists.get(i).iActivityWay == 2) {
                img_floor_goods_type.setVisibility(View.VISIBLE);
                img_floor_goods_type.setImageResource(R.drawable.img_manjian);
            }
            ll_floor_h.addView(view);
        }
        ll_parent.addView(view_h);
    }

    // 初始化店铺推荐
    private void initViewRecommendShop(final Recommend recommendShop) {
        // Shop floor: a non-scrolling list of shops whose clicks open ShopActivity with the item's
        // sId as sBusinessId.
        initShop = true;
        View view_recommend_shop = LayoutInflater.from(this).inflate(R.layout.include_recommend_shop, null);
        ImageView img_recommend_shop_icon = (ImageView) view_recommend_shop.findViewById(R.id.img_recommend_shop_icon);
        TextView tv_recommend_shop_name = (TextView) view_recommend_shop.findViewById(R.id.tv_recommend_shop_name);
        NoScrollListView nslv_recommend_shop = (NoScrollListView) view_recommend_shop
                .findViewById(R.id.nslv_recommend_shop);

        // Holds the latest shop floor's items. The adapter and the item click listener use the
        // floor's own list.
        recommendDianpuLists.clear();
        recommendDianpuLists.addAll(recommendShop.RecommendShopLists);

        tv_recommend_shop_name.setText(recommendShop.sFloorName);
        glideRequest.load(recommendShop.sImg).error(R.drawable.share_logo).transform(new GlideCircleTransform(this))
                .into(img_recommend_shop_icon);

        // The adapter gets the floor's own list rather than the shared field, so a later shop
        // floor refilling recommendDianpuLists does not change the items shown here.
        RecommendShopAdapter recommendShopAdapter = new RecommendShopAdapter(this, recommendShop.RecommendShopLists);
        nslv_recommend_shop.setAdapter(recommendShopAdapter);
        nslv_recommend_shop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(HomePageActivity.this, ShopActivity.class).putExtra("sBusinessId",
                        recommendShop.RecommendShopLists.get(position).sId));
            }
        });
        ll_parent.addView(view_recommend_shop);
    }

    @Override
    public void successCallback(int tag, String result) {
        // Each response ends the pull refresh and closes the dialog before it is parsed, even when
        // the other request is still pending.
        prsv_home_page.onRefreshComplete();
        dialog.dismiss();
        try {
            JSONObject object = new JSONObject(result);
            // A code other than 0 shows the server message. For code 0 the chosen branch also
            // needs UtilJSONHelper.isSuccess before it parses anything.
            int code = object.getInt("code");
            if (code == 0) {
                switch (tag) {
                    case GET_BANNER_INFO:
                        if (UtilJSONHelper.isSuccess(result)) {
                            // On Android, getString returns the text form of a nested value, so
                            // re-parsing it accepts data given either as an object or as a JSON
                            // string.
                            JSONObject dataObject = new JSONObject(object.getString("data"));
                            JSONArray bannerArray = new JSONArray(dataObject.getString("banner"));
                            JSONArray categoryArray = new JSONArray(dataObject.getString("category"));

                            // 清除上次保存的数据
                            bannerLists.clear();
                            // Both lists are cleared before parsing so a refresh does not pile up
                            // old entries.
                            advertiseLists.clear();
                            // 重置广告位的占位图
                            Glide.with(this).load("").error(R.drawable.zwt2).into(img_advertise_one);
                            // The first slot's placeholder is zwt2, while the other two use zwt.
                            Glide.with(this).load("").error(R.drawable.zwt).into(img_advertise_two);
                            Glide.with(this).load("").error(R.drawable.zwt).into(img_advertise_three);

                            // Entries with iImgType 0 become carousel pages and all others become
                            // ads. For example, types 0, 0, 1, 3 give two pages and fill ad slots
                            // one and three, while slot two keeps its placeholder.
                            for (int i = 0; i < bannerArray.length(); i++) {
                                banner = new Banner();
                                banner.iImgType = bannerArray.getJSONObject(i).getInt("iImgType");
                                banner.sImgSrc = bannerArray.getJSONObject(i).getString("sImgSrc");
                                banner.iLinkType = bannerArray.getJSONObject(i).getInt("iLinkType");
                                banner.sLinkToId = bannerArray.getJSONObject(i).getString("sLinkToId");
                                if (banner.iImgType == 0) {
                                    bannerLists.add(banner);
                                } else {
                                    advertiseLists.add(banner);
                                }
                            }
                            // Categories are rebuilt from scratch on each banner response.
                            typeLists.clear();
                            for (int i = 0; i < categoryArray.length(); i++) {
                                homeCategory = new HomeCategory();
                                homeCategory.sId = categoryArray.getJSONObject(i).getString("sId");
                                homeCategory.sName = categoryArray.getJSONObject(i).getString("sName");
                                homeCategory.sImg = categoryArray.getJSONObject(i).getString("sImg");
                                typeLists.add(homeCategory);
                            }
                            // 获得数据后
                            if (bannerLists.size() == 0) {
                                // Each section is hidden when its list is empty and otherwise
                                // shown and rebuilt; the empty sections keep their old child views
                                // but are not visible.
                                rl_vp.setVisibility(View.GONE);
                            } else {
                                rl_vp.setVisibility(View.VISIBLE);
                                initViewPager();
                            }
                            if (typeLists.size() == 0) {
                                ll_type.setVisibility(View.GONE);
                            } else {
                                ll_type.setVisibility(View.VISIBLE);
                                initViewType();
                            }
                            if (advertiseLists.size() == 0) {
                                ll_advertise.setVisibility(View.GONE);
                            } else {
                                ll_advertise.setVisibility(View.VISIBLE);
                                initAdvertise();
                            }
                        }
                        break;
                    case GET_HOME_FLOOR_INFO:
                        if (UtilJSONHelper.isSuccess(result)) {
                            // An empty floor array hides ll_parent and shows the no-data view.
                            JSONArray dataArray = new JSONArray(object.getString("data"));
                            if (dataArray.length() == 0) {
                                ll_parent.setVisibility(View.GONE);
                                ll_nodata.setVisibility(View.VISIBLE);
                            } else {
                                ll_parent.setVisibility(View.VISIBLE);
                                ll_nodata.setVisibility(View.GONE);
                                // Each floor reads its header fields, then its detail items into
                                // the shared buffer.
                                recommendLists.clear();
                                for (int i = 0; i < dataArray.length(); i++) {
                                    recommend = new Recommend();
                                    recommend.iFloorType = dataArray.getJSONObject(i).getInt("iFloorType");
                                    recommend.sFloorName = dataArray.getJSONObject(i).getString("sFloorName");
                                    recommend.iShowWay = dataArray.getJSONObject(i).getInt("iShowWay");
                                    recommend.sImg = dataArray.getJSONObject(i).getString("sImg");

                                    JSONArray detailArray = new JSONArray(dataArray.getJSONObject(i).getString("detail"));
                                    // The buffer is cleared per floor so each floor gets only its
                                    // own items.
                                    recommendDetailLists.clear();
                                    for (int j = 0; j < detailArray.length(); j++) {
                                        recommendDetail = new RecommendDetail();
                                        recommendDetail.sFloorId = detailArray.getJSONObject(j).getString("sFloorId");
                                        recommendDetail.sId = detailArray.getJSONObject(j).getString("sId");
                                        // Floor type 0 reads shop fields and type 1 reads goods
                                        // fields; other types keep only sFloorId and sId.
                                        if (recommend.iFloorType == 0) {
                                            recommendDetail.sStoreName = detailArray.getJSONObject(j).getString(
                                                    "sStoreName");
                                            recommendDetail.sStoreLogo = detailArray.getJSONObject(j).getString(
                                                    "sStoreLogo");
                                            recommendDetail.sMainProducts = detailArray.getJSONObject(j).getString(
                                                    "sMainProducts");
                                            recommendDetail.score = detailArray.getJSONObject(j).getDouble("score");
                                            recommendDetail.distance = detailArray.getJSONObject(j)
                                                    .getString("distance");
                                        } else if (recommend.iFloorType == 1) {
                                            recommendDetail.sGoodsName = detailArray.getJSONObject(j).getString(
                                                    "sGoodsName");
                                            recommendDetail.sGoodsADImg = detailArray.getJSONObject(j).getString(
                                                    "sGoodsADImg");
                                            recommendDetail.iActivityWay = detailArray.getJSONObject(j).getInt(
                                                    "iActivityWay");
                                            recommendDetail.price = detailArray.getJSONObject(j).getDouble("price");
                                            recommendDetail.salenum = detailArray.getJSONObject(j).getString("salenum");
                                        }
                                        recommendDetailLists.add(recommendDetail);
                                    }
                                    // Appends the buffer's items to the floor's own list, so
                                    // clearing the buffer for the next floor leaves this floor's
                                    // items intact.
                                    recommend.RecommendShopLists.addAll(recommendDetailLists);
                                    recommendLists.add(recommend);
                                }
                                // 加载之前清除父布局持有的所有子布局
                                ll_parent.removeAllViews();

                                // Type 0 floors become shop lists, and type 1 floors become grids
                                // for iShowWay 0 or horizontal rows for iShowWay 1. Other
                                // combinations are skipped, and a floor with no items only clears
                                // its flag.
                                for (int i = 0; i < recommendLists.size(); i++) {
                                    if (recommendLists.get(i).iFloorType == 0) {
                                        if (recommendLists.get(i).RecommendShopLists.size() > 0) {
                                            initViewRecommendShop(recommendLists.get(i));
                                        } else {
                                            initShop = false;
                                        }
                                    } else if (recommendLists.get(i).iFloorType == 1) {
                                        if (recommendLists.get(i).iShowWay == 0) {
                                            if (recommendLists.get(i).RecommendShopLists.size() > 0) {
                                                initViewGoodsV(recommendLists.get(i));
                                            } else {
                                                initVgoods = false;
                                            }
                                        } else if (recommendLists.get(i).iShowWay == 1) {
                                            if (recommendLists.get(i).RecommendShopLists.size() > 0) {
                                                initViewGoodsH(recommendLists.get(i));
                                            } else {
                                                initHgoods = false;
                                            }
                                        }
                                    }
                                }
                                // The no-data view appears when none of the three flags is set.
                                // For example, a shop floor with 2 items followed by an empty grid
                                // floor leaves initShop true, so the view stays hidden.
                                if (initShop || initHgoods || initVgoods) {
                                    ll_nodata.setVisibility(View.GONE);
                                } else {
                                    ll_nodata.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        break;
                }

            } else {
                // A non-zero code shows the server message. Only the floor request switches to the
                // no-data view; a banner failure leaves the current banner, category and ad
                // content in place.
                Utils.showToast(this, object.getString("message"));
                if (tag == GET_HOME_FLOOR_INFO) {
                    ll_parent.setVisibility(View.GONE);
                    ll_nodata.setVisibility(View.VISIBLE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A parse error on the floor response shows the no-data view; a parse error on the
            // banner response changes no visibility.
            if (tag == GET_HOME_FLOOR_INFO) {
                ll_parent.setVisibility(View.GONE);
                ll_nodata.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void errorCallback(int tag) {
        // A network failure only ends the refresh and the dialog; the page keeps whatever it was
        // showing.
        prsv_home_page.onRefreshComplete();
        dialog.dismiss();
    }

    // 获取首页分类链接；
    private void getBannerInfo() {
        // Builds the request object with method, appkey, timestamp and a 10-character random
        // nonce. The serialized JSON is passed through Utils.setSign, and the result is sent as
        // the UTF-8 body.
        try {
            RequestParams params = new RequestParams(HTTP.UTF_8);
            JSONObject object = new JSONObject();
            object.put("method", "home.get.pagedata");
            object.put("appkey", "YOUR_APP_KEY");
            object.put("timestamp", Utils.getTimestamp());
            object.put("noncestr", Utils.getRandomString(10));
            String strSignString = object.toString();
            params.setBodyEntity(new StringEntity(Utils.setSign(strSignString), HTTP.UTF_8));
            params.setContentType("applicatin/json");
            // The dialog appears only on requests made while isShow is still true.
            if (isShow) {
                dialog.show();
            }
            // The GET_BANNER_INFO tag brings the response back to the banner branch of
            // successCallback.
            utilHelper.doCommandHttpJson(params, GET_BANNER_INFO);
        } catch (Exception e) {
            // Any exception while building or sending the request is only printed.
            e.printStackTrace();
        }

    }

    // 获得推荐楼层信息；
    private void getFloorInfo(String lng, String lat) {
        // Same envelope as getBannerInfo, with the lng and lat strings added before signing, so
        // the signed text includes the coordinates.
        try {
            RequestParams params = new RequestParams(HTTP.UTF_8);
            JSONObject object = new JSONObject();
            object.put("method", "home.get.floordata");
            object.put("appkey", "YOUR_APP_KEY");
            object.put("timestamp", Utils.getTimestamp());
            object.put("noncestr", Utils.getRandomString(10));
            object.put("lng", lng);
            object.put("lat", lat);
            String strSignString = object.toString();
            params.setBodyEntity(new StringEntity(Utils.setSign(strSignString), HTTP.UTF_8));
            params.setContentType("applicatin/json");
            if (isShow) {
                dialog.show();
            }
            // The GET_HOME_FLOOR_INFO tag sends the response to the floor branch of
            // successCallback.
            utilHelper.doCommandHttpJson(params, GET_HOME_FLOOR_INFO);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        if (runThread != null) {
            // Interrupting stops the loop whether the thread is sleeping or checking the flag.
            runThread.interrupt();
        }
        // Drops any page-change messages already queued so none reach the pager after destruction.
        viewHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press shows a toast and records the time, and a second press within 2000
        // ms finishes the activity. For example, presses at t and t+1500 ms finish it, while a
        // second press at t+2500 ms shows the toast again.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - exitTime > 2000) {
                Toast.makeText(HomePageActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            // The back press is consumed here, so the default back handling never runs on its own.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
