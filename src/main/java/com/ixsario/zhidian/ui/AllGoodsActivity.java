/*
 * Runs a two-tab browse screen that shows goods in a pull-to-refresh grid and shops in a
 * pull-to-refresh list, filtered by category, area, keyword and sort order. Start-up fetches the
 * category tree and the area list. When the area response arrives, the code selects the area that
 * matches the located district and requests the first page of both lists. Each request is a signed
 * JSON body sent through HttpUtilHelper with an integer tag, and successCallback or errorCallback
 * branch on that tag to fill the shared lists and adapters. The filter buttons, the three-level
 * category popup, the area dialog and the search bar change shared filter fields, reset the active
 * tab to page 1 and reload it, while isChangeCondition marks the other tab for a reload when it is
 * next shown.
 */
package com.ixsario.zhidian.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.adapter.AllGoodsAdapter;
import com.ixsario.zhidian.adapter.CategoryListAdapter;
import com.ixsario.zhidian.adapter.FindShopAdapter;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.entity.Area;
import com.ixsario.zhidian.entity.Category;
import com.ixsario.zhidian.entity.Goods;
import com.ixsario.zhidian.entity.Shops;
import com.ixsario.zhidian.utils.HttpUtilHelper;
import com.ixsario.zhidian.utils.HttpUtilHelper.HttpUtilHelperCallback;
import com.ixsario.zhidian.utils.UtilJSONHelper;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.widget.AlertDialogArea;
import com.ixsario.zhidian.widget.AlertDialogArea.SelectAreaCallback;
import com.ixsario.zhidian.widget.LoadingDialog;
import com.ixsario.zhidian.widget.PullToRefreshBase;
import com.ixsario.zhidian.widget.PullToRefreshBase.Mode;
import com.ixsario.zhidian.widget.PullToRefreshGridView;
import com.ixsario.zhidian.widget.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, area-dialog callback and HTTP callback, so every click
 * and every response lands here and works on the same fields. Filter state lives in fields, and
 * each fetch reads their current values when it is called.
 */
@SuppressLint("InflateParams")
/**
 * 用于显示所有商品的页面
 */
public class AllGoodsActivity extends Activity implements OnClickListener,
		SelectAreaCallback, HttpUtilHelperCallback {
	/**
	 * The ViewInject fields are filled by ViewUtils.inject at the start of initView and stay null
	 * until then.
	 */
	@ViewInject(R.id.edit_search_content)
	private EditText edit_search_content;
	@ViewInject(R.id.img_select_bottom_line)
	private ImageView line_one;
	@ViewInject(R.id.ll_all_goods_nodata)
	private LinearLayout ll_all_goods_nodata;
	@ViewInject(R.id.img_all_goods_nodata)
	private ImageView img_all_goods_nodata;
	@ViewInject(R.id.tv_all_goods_nodata)
	private TextView tv_all_goods_nodata;
	@ViewInject(R.id.rl_layout)
	private RelativeLayout rl_layout;
	@ViewInject(R.id.img_search)
	private ImageView img_search;
	@ViewInject(R.id.img_close_search)
	private ImageView img_close_search;
	@ViewInject(R.id.rl_search)
	private RelativeLayout rl_search;
	@ViewInject(R.id.rl_select_by_fenlei)
	private RelativeLayout rl_select_by_fenlei;
	@ViewInject(R.id.rl_select_by_distance)
	private RelativeLayout rl_select_by_distance;
	@ViewInject(R.id.rl_select_by_comment)
	private RelativeLayout rl_select_by_comment;
	@ViewInject(R.id.rl_select_by_sale)
	private RelativeLayout rl_select_by_sale;
	@ViewInject(R.id.tv_select_by_fenlei)
	private TextView tv_select_by_fenlei;
	@ViewInject(R.id.tv_select_by_distance)
	private TextView tv_select_by_distance;
	@ViewInject(R.id.tv_select_by_comment)
	private TextView tv_select_by_comment;
	@ViewInject(R.id.tv_select_by_sale)
	private TextView tv_select_by_sale;
	@ViewInject(R.id.tv_change_area)
	private TextView tv_change_area;
	@ViewInject(R.id.tv_select_goods)// 所有商品
	private TextView tv_select_goods;
	@ViewInject(R.id.tv_select_shops)// 所有店铺
	private TextView tv_select_shops;
	@ViewInject(R.id.prgv_all_goods)
	private PullToRefreshGridView prgv_all_goods;
	@ViewInject(R.id.prlv_all_shops)
	private PullToRefreshListView prlv_all_shops;

	/**
	 * Shown before a list or area fetch unless isRefreshLoad suppresses it, and dismissed at the
	 * start of both the success and the error callback.
	 */
	private LoadingDialog dialog;
	private PullToRefreshBase.OnRefreshListener2<GridView> onRefreshListenerGridView;
	private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListenerListView;
	/**
	 * Built with this activity as both context and callback, so every response returns to
	 * successCallback or errorCallback with the tag given to doCommandHttpJson.
	 */
	private HttpUtilHelper utilHelper;
	private AllGoodsAdapter goodsAdapter;
	private FindShopAdapter shopsAdapter;
	private PopupWindow mPopWin;
	/**
	 * Popup views and adapters are replaced on every showPopupWindow call; only the category data
	 * lists below persist between openings.
	 */
	private LinearLayout layout;
	private ListView lv_first, lv_second, lv_third;

	/**
	 * Scratch object, reassigned for each category parsed from JSON before it is added to a level
	 * list.
	 */
	private Category category;
	/**
	 * firstLists holds the top level with a synthetic entry named 全部 at index 0. secondLists and
	 * thirdLists are rebuilt from the Child JSON of the clicked parent item.
	 */
	private List<Category> firstLists = new ArrayList<Category>();
	private List<Category> secondLists = new ArrayList<Category>();
	private List<Category> thirdLists = new ArrayList<Category>();
	private CategoryListAdapter cla_first, cla_second, cla_third;
	private long exitTime = 0;// 记录上次按返回键的时间
	private boolean isSearch = false;// 搜索栏是否已显示
	// 记录被单击的关于分类的位置
	private int firstClickPosition = -1;
	/**
	 * -1 means nothing is chosen at that level. These values survive popup dismissal, so the last
	 * first-level choice is highlighted again when the popup reopens. A lower level is reset to -1
	 * whenever a level above it changes to a different item.
	 */
	private int secondClickPosition = -1;
	private int thirdClickPosition = -1;

	/**
	 * Filled by the GET_AREA response. An empty list makes a pull-down fetch areas again and makes
	 * the area button show a toast instead of the dialog.
	 */
	private List<Area> areaLists = new ArrayList<Area>();
	/**
	 * Keeps its value when no fetched area matches the located district, and is written back to
	 * tv_change_area when the area request fails.
	 */
	private String strArea = "其他";// 默认区域
	private List<Goods> goodsLists = new ArrayList<Goods>();
	private List<Shops> shopsLists = new ArrayList<Shops>();
	private Area area;
	private Goods goods;
	private Shops shops;
	private boolean isRefreshGoods = false; // 是否刷新商品列表
	private boolean isRefreshShops = false; // 是否刷新店铺列表
	private boolean isRefreshLoad = false;// 是否由下拉刷新或上拉加载触发（不显示加载框）
	private boolean isChangeCondition = false;// 搜索条件是否改变
	/**
	 * Item count reported by the latest goods or shops response. Both tabs share it, but each use
	 * reads it right after it is set, so it decides whether that list has more pages.
	 */
	private int total;
	/**
	 * Tags for doCommandHttpJson that the callbacks switch on; errorCallback and the JSON catch
	 * block compare against the literal 2, which equals GET_AREA.
	 */
	private final static int GOODS_CATEGORY = 1;
	private final static int GET_AREA = 2;
	private final static int GET_GOODS_LIST = 3;
	private final static int GET_SHOPS_LIST = 4;
	/**
	 * Page size. With a total of 25, pages 1, 2 and 3 bring the list to 10, 20 and 25 items, and
	 * at 25 pull-up is switched off.
	 */
	private int rows = 10;
	/**
	 * Pages are counted from 1; each tab keeps its own page so paging one list does not disturb
	 * the other.
	 */
	private int goodsPage = 1, shopsPage = 1;
	private String goodsSort = "dPrice";// 商品搜索条件（根据评论，价格、销量等等）
	private String shopsSort = "distance";// 店铺搜索条件（根据评论，价格、销量等等）
	private String order = "asc";// desc降序（按照数值的由大到小排序）;
	// asc升序（按照数值的由小到大排序）
	private String keyword = "";// 搜索关键词
	private String sCategoryID = "";// 分类id
	private String CountyID = "";// 区域id
	/**
	 * Holds either "goods" or "shops". It decides which list a filter change reloads and which
	 * no-data message a response may show.
	 */
	private String flag = "goods";// 全部商品与商家店铺用标志位区分

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_goods);
		// initView must run after setContentView so that the injection inside it finds the views.
		MyApplication.addActivity(this);
		initView();
	}

	// 初始化View
	private void initView() {
		// Must come first, because the listeners and adapters set up below dereference the
		// injected views.
		ViewUtils.inject(this);
		utilHelper = new HttpUtilHelper(this, this);
		dialog = new LoadingDialog(this);

		// 商品列表
		onRefreshListenerGridView = new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// A pull-down restarts at page 1 and sets isRefreshGoods so the next response
				// replaces the grid. Missing categories or areas are fetched again. When areas are
				// missing, the list load waits for the area response, which then requests both
				// lists.
				isRefreshLoad = true;
				isRefreshGoods = true;
				goodsPage = 1;
				// 需要更新分类
				if (firstLists.size() == 0)
					goodsCategory();
				// 需要更新区域
				if (areaLists.size() == 0)
					getArea();
				else {
					getGoodsList(rows, goodsPage, goodsSort, order, keyword,
							sCategoryID, CountyID, Utils.getLongitude(AllGoodsActivity.this),
							Utils.getLatitude(AllGoodsActivity.this));
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// A pull-up asks for the next page and leaves isRefreshGoods unchanged, so the
				// returned rows are appended.
				isRefreshLoad = true;
				goodsPage++;
				getGoodsList(rows, goodsPage, goodsSort, order, keyword,
						sCategoryID, CountyID, Utils.getLongitude(AllGoodsActivity.this),
						Utils.getLatitude(AllGoodsActivity.this));
			}
		};

		prgv_all_goods.setOnRefreshListener(onRefreshListenerGridView);
		// The adapter holds goodsLists itself, which is changed in place, so notifyDataSetChanged
		// in the callbacks is enough to redraw the grid.
		goodsAdapter = new AllGoodsAdapter(this, goodsLists);
		prgv_all_goods.setAdapter(goodsAdapter);
		prgv_all_goods.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The grid position indexes goodsLists directly.
				startActivity(new Intent(AllGoodsActivity.this,
						GoodsDetailActivity.class).putExtra("sGoodsId",
						goodsLists.get(position).sId));
			}
		});

		// 全部店铺
		onRefreshListenerListView = new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Same pattern as the goods grid, but it works on the shop page, the
				// isRefreshShops flag and getShopsList.
				isRefreshLoad = true;
				isRefreshShops = true;
				shopsPage = 1;
				// 需要更新分类
				if (firstLists.size() == 0)
					goodsCategory();
				// 需要更新区域
				if (areaLists.size() == 0)
					getArea();
				else {
					getShopsList(rows, shopsPage, shopsSort, order, keyword,
							sCategoryID, CountyID, Utils.getLongitude(AllGoodsActivity.this),
							Utils.getLatitude(AllGoodsActivity.this));
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				isRefreshLoad = true;
				shopsPage++;
				getShopsList(rows, shopsPage, shopsSort, order, keyword,
						sCategoryID, CountyID,Utils.getLongitude(AllGoodsActivity.this),
						Utils.getLatitude(AllGoodsActivity.this));
			}
		};

		// Bound to shopsLists, which the callbacks change in place before calling
		// notifyDataSetChanged.
		shopsAdapter = new FindShopAdapter(this, shopsLists);
		prlv_all_shops.setAdapter(shopsAdapter);
		prlv_all_shops.setOnRefreshListener(onRefreshListenerListView);
		prlv_all_shops.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// One is subtracted from the click position before indexing shopsLists, unlike the
				// goods grid above.
				startActivity(new Intent(AllGoodsActivity.this,
						ShopActivity.class).putExtra("sBusinessId",
						shopsLists.get(position - 1).sId));
			}
		});

		// Keeps keyword in step with every edit, so any reload triggered by a filter, area or
		// category uses the typed text even before search is pressed. Clearing the box also clears
		// keyword.
		edit_search_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				keyword = s.toString().trim();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 判断是否从首页搜索
		if (!(Utils.isEmpty(MainActivity.sCategoryID) && Utils.isEmpty(MainActivity.keyword) && !MainActivity.homeSearch)) {
			return;
		}

		// The category and area fetches run independently; the list requests wait for the area
		// response.
		goodsCategory();
		getArea();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 判断是否是从首页点击分类或者搜索进入
		if (!(Utils.isEmpty(MainActivity.sCategoryID) && Utils.isEmpty(MainActivity.keyword) && !MainActivity.homeSearch)) {
			isRefreshGoods = true;
			isRefreshShops = true;
			goodsPage = 1;
			shopsPage = 1;
			sCategoryID = MainActivity.sCategoryID;
			MainActivity.sCategoryID = "";
			keyword = MainActivity.keyword;
			MainActivity.keyword = "";
			// 根据首页传来的标志切换商品或店铺列表
			flag = MainActivity.flag;
			MainActivity.flag = "goods";
			MainActivity.homeSearch = false;
			if (flag.equals("shops")) {
				tv_select_goods.setBackgroundColor(Color.parseColor("#00FFFFFF"));
				tv_select_shops.setBackgroundColor(Color.parseColor("#FFB319"));
				tv_select_goods.setTextColor(Color.parseColor("#FFB319"));
				tv_select_shops.setTextColor(Color.WHITE);
				prgv_all_goods.setVisibility(View.GONE);
				prlv_all_shops.setVisibility(View.VISIBLE);
			}else {
				tv_select_goods.setBackgroundColor(Color.parseColor("#FFB319"));
				tv_select_shops.setBackgroundColor(Color.parseColor("#00FFFFFF"));
				tv_select_goods.setTextColor(Color.WHITE);
				tv_select_shops.setTextColor(Color.parseColor("#FFB319"));
				prgv_all_goods.setVisibility(View.VISIBLE);
				prlv_all_shops.setVisibility(View.GONE);
			}
			// Both lists are reloaded after the area response, which reads the page numbers reset
			// to 1 above.
			goodsCategory();
			getArea();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Switches the visible list and tab highlight. The no-data panel is shared by both tabs,
		// so its text and image are set for the goods tab here.
		case R.id.tv_select_goods:// 商品界面的显示
			flag = "goods";
			tv_select_goods.setBackgroundColor(Color.parseColor("#FFB319"));
			tv_select_shops.setBackgroundColor(Color.parseColor("#00FFFFFF"));
			tv_select_goods.setTextColor(Color.WHITE);
			tv_select_shops.setTextColor(Color.parseColor("#FFB319"));
			prgv_all_goods.setVisibility(View.VISIBLE);
			prlv_all_shops.setVisibility(View.GONE);
			
			if(goodsLists.size()==0){
				ll_all_goods_nodata.setVisibility(View.VISIBLE);
				tv_all_goods_nodata.setText("暂无商品");
				img_all_goods_nodata.setImageResource(R.drawable.img_nodata);
			}else
				ll_all_goods_nodata.setVisibility(View.GONE);
			
			if (!flag.equals(goods)) {
				// 搜索条件有变化才加载
				if (isChangeCondition) {
					// A filter changed since the last tab switch, so the grid reloads from page 1
					// and isChangeCondition is then cleared.
					goodsPage = 1;
					isRefreshGoods = true;
					getGoodsList(rows, goodsPage, goodsSort, order, keyword,
							sCategoryID, CountyID, Utils.getLongitude(this),
							Utils.getLatitude(this));
					isChangeCondition = false;
				}
			}
			break;
		case R.id.tv_select_shops:// 店铺界面的显示
			flag = "shops";
			tv_select_goods.setBackgroundColor(Color.parseColor("#00FFFFFF"));
			tv_select_shops.setBackgroundColor(Color.parseColor("#FFB319"));
			tv_select_goods.setTextColor(Color.parseColor("#FFB319"));
			tv_select_shops.setTextColor(Color.WHITE);
			prgv_all_goods.setVisibility(View.GONE);
			prlv_all_shops.setVisibility(View.VISIBLE);
			
			if(shopsLists.size()==0){
				ll_all_goods_nodata.setVisibility(View.VISIBLE);
				tv_all_goods_nodata.setText("该地区暂未开通");
				img_all_goods_nodata.setImageResource(R.drawable.img_no_shop);
			}else
				ll_all_goods_nodata.setVisibility(View.GONE);
			
			if (!flag.equals(shops)) {
				// 搜索条件有变化才加载
				if (isChangeCondition) {
					// Reloads the shop list from page 1 for a pending filter change, then clears
					// the marker.
					shopsPage = 1;
					isRefreshShops = true;
					getShopsList(rows, shopsPage, shopsSort, order, keyword,
							sCategoryID, CountyID, Utils.getLongitude(this),
							Utils.getLatitude(this));
					isChangeCondition = false;
				}
			}
			break;
		case R.id.img_search:// 顶部搜索按钮
			// The first tap only reveals the search bar. While isSearch is true, a tap reads the
			// box and reloads the active tab from page 1.
			if (!isSearch)
				rl_search.setVisibility(View.VISIBLE);
			else {
				keyword = edit_search_content.getText().toString().trim();
				isChangeCondition = true;
				if (flag.equals("goods")) {
					goodsPage = 1;
					isRefreshGoods = true;
					getGoodsList(rows, goodsPage, goodsSort, order, keyword,
							sCategoryID, CountyID, Utils.getLongitude(this),
							Utils.getLatitude(this));
				}else if (flag.equals("shops")) {
					shopsPage = 1;
					isRefreshShops = true;
					getShopsList(rows, shopsPage, shopsSort, order, keyword,
							sCategoryID, CountyID, Utils.getLongitude(this),
							Utils.getLatitude(this));
				}
			}
			isSearch = true;
			break;
		case R.id.img_close_search:// 关闭搜索按钮
			// Hides the bar and empties the box, which also empties keyword through the watcher,
			// but sends no request.
			rl_search.setVisibility(View.GONE);
			edit_search_content.setText("");
			isSearch = false;
			break;
		case R.id.rl_select_by_fenlei:// 点击“分类”
			// Highlights the category button while the popup is open; onDismiss restores the
			// normal look.
			line_one.setVisibility(View.VISIBLE);
			tv_select_by_fenlei.setTextColor(Color.parseColor("#FFBB33"));
			Drawable drawable1 = getResources().getDrawable(
					R.drawable.img_select_icon_pink);
			// / 这一步必须要做,否则不会显示.
			drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),
					drawable1.getMinimumHeight());
			tv_select_by_fenlei.setCompoundDrawables(null, null, drawable1,
					null);
			// 弹出分类列表popupwindow
			showPopupWindow(rl_layout.getWidth(), rl_layout.getHeight() / 5 * 4);
			break;
		// Each sort button sets both goodsSort and shopsSort, so the other tab uses the same sort
		// when it reloads. Distance sorts ascending; comment score and sales sort descending.
		case R.id.rl_select_by_distance:// 根据距离搜索
			isChangeCondition = true;
			order = "asc";// 升序
			tv_select_by_distance.setTextColor(Color.parseColor("#FFBB33"));
			tv_select_by_comment.setTextColor(Color.parseColor("#333333"));
			tv_select_by_sale.setTextColor(Color.parseColor("#333333"));
			if (flag.equals("goods")) {
				goodsSort = "distance";
				shopsSort = "distance";
				goodsPage = 1;
				isRefreshGoods = true;
				getGoodsList(rows, goodsPage, goodsSort, order, keyword,
						sCategoryID, CountyID, Utils.getLongitude(this),
						Utils.getLatitude(this));
			} else if (flag.equals("shops")) {
				shopsSort = "distance";
				goodsSort = "distance";
				shopsPage = 1;
				isRefreshShops = true;
				getShopsList(rows, shopsPage, shopsSort, order, keyword,
						sCategoryID, CountyID, Utils.getLongitude(this),
						Utils.getLatitude(this));
			}
			break;
		case R.id.rl_select_by_comment:// 根据评论搜索
			isChangeCondition = true;
			order = "desc";// 降序
			tv_select_by_distance.setTextColor(Color.parseColor("#333333"));
			tv_select_by_comment.setTextColor(Color.parseColor("#FFBB33"));
			tv_select_by_sale.setTextColor(Color.parseColor("#333333"));
			if (flag.equals("goods")) {
				goodsSort = "iScore";
				shopsSort = "iScore";
				goodsPage = 1;
				isRefreshGoods = true;
				getGoodsList(rows, goodsPage, goodsSort, order, keyword,
						sCategoryID, CountyID, Utils.getLongitude(this),
						Utils.getLatitude(this));
			} else if (flag.equals("shops")) {
				shopsSort = "iScore";
				goodsSort = "iScore";
				shopsPage = 1;
				isRefreshShops = true;
				getShopsList(rows, shopsPage, shopsSort, order, keyword,
						sCategoryID, CountyID, Utils.getLongitude(this),
						Utils.getLatitude(this));
			}
			break;
		case R.id.rl_select_by_sale:// 根据销量搜索
			isChangeCondition = true;
			order = "desc";// 降序
			tv_select_by_distance.setTextColor(Color.parseColor("#333333"));
			tv_select_by_comment.setTextColor(Color.parseColor("#333333"));
			tv_select_by_sale.setTextColor(Color.parseColor("#FFBB33"));
			if (flag.equals("goods")) {
				goodsSort = "iSaleNumber";
				shopsSort = "iSaleNumber";
				goodsPage = 1;
				isRefreshGoods = true;
				getGoodsList(rows, goodsPage, goodsSort, order, keyword,
						sCategoryID, CountyID, Utils.getLongitude(this),
						Utils.getLatitude(this));
			} else if (flag.equals("shops")) {
				shopsSort = "iSaleNumber";
				goodsSort = "iSaleNumber";
				shopsPage = 1;
				isRefreshShops = true;
				getShopsList(rows, shopsPage, shopsSort, order, keyword,
						sCategoryID, CountyID, Utils.getLongitude(this),
						Utils.getLatitude(this));
			}
			break;
		// Areas come only from the GET_AREA response, so the dialog opens only after that request
		// has succeeded.
		case R.id.tv_change_area:// 修改区域
			if (areaLists.size() == 0)
				Utils.showToast(this, "没有相关区域信息，请重新获取");
			else
				new AlertDialogArea(this, areaLists, this).builder().setCancelable(true).show();
			break;
		default:
			break;
		}
	}

	// 显示菜单弹出窗口浏览分类
	@SuppressLint("ClickableViewAccessibility")
	private void showPopupWindow(int width, int height) {
		// Inflates a new layout on each call. The list views and adapters are recreated, while the
		// category data and click positions persist in fields.
		layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.popup_category, null);
		lv_first = (ListView) layout.findViewById(R.id.lv_first);
		lv_second = (ListView) layout.findViewById(R.id.lv_second);
		lv_third = (ListView) layout.findViewById(R.id.lv_third);

		// 一级分类列表
		if (firstClickPosition >= 0) {
			firstLists.get(firstClickPosition).bgColor = Color
					.parseColor("#F7F7F7");
			firstLists.get(firstClickPosition).isSelect = true;
		}

		cla_first = new CategoryListAdapter(this, firstLists);
		lv_first.setAdapter(cla_first);
		cla_first.notifyDataSetChanged();

		// 创建弹出窗口，高度为传入高度的2/3
		mPopWin = new PopupWindow(layout, width, height * 2 / 3, true);
		mPopWin.setTouchable(true);
		mPopWin.setFocusable(true);
		// A background drawable plus outside-touchable lets the window receive outside touches,
		// and the interceptor dismisses it on ACTION_OUTSIDE.
		mPopWin.setBackgroundDrawable(new BitmapDrawable());
		mPopWin.setOutsideTouchable(true);
		mPopWin.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					mPopWin.dismiss();
					return true;
				}
				return false;
			}
		});
		// 显示弹出窗口
		mPopWin.showAsDropDown(rl_select_by_fenlei, 5, 1);
		mPopWin.update();
		// Shows a dim layer held in a static field of MainActivity; onDismiss hides it again.
		MainActivity.view_layer_main.setVisibility(View.VISIBLE);// 灰色遮罩层

		// 重置分类列表的设置数据
		mPopWin.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				line_one.setVisibility(View.INVISIBLE);
				tv_select_by_fenlei.setTextColor(Color.parseColor("#333333"));
				Drawable drawable = getResources().getDrawable(
						R.drawable.img_select_icon);
				// / 这一步必须要做,否则不会显示.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				tv_select_by_fenlei.setCompoundDrawables(null, null, drawable,
						null);
				MainActivity.view_layer_main.setVisibility(View.GONE);// 灰色遮罩层消除

				for (int i = 0; i < firstLists.size(); i++) {
					firstLists.get(i).bgColor = Color.WHITE;
					firstLists.get(i).isSelect = false;
				}
				for (int j = 0; j < secondLists.size(); j++) {
					secondLists.get(j).bgColor = Color.parseColor("#F2F2F2");
					secondLists.get(j).isSelect = false;
				}
				for (int k = 0; k < thirdLists.size(); k++) {
					thirdLists.get(k).bgColor = Color.parseColor("#F6F6F6");
					thirdLists.get(k).isSelect = false;
				}
			}
		});

		// Handles a top-level click: either apply the category now or show its children in the
		// second column.
		lv_first.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Index 0 is the synthetic 全部 entry, whose Child is an empty string that would not
				// parse as a JSON array, so it is handled in the else branch.
				if (position != 0) {
					// 将一级菜单改变背景
					for (int i = 0; i < firstLists.size(); i++) {
						if (i == position) {
							// All branches store the clicked index; only a move to a different
							// item also clears the second- and third-level positions.
							if (firstClickPosition >= 0) {
								// 以前有选中填充，现在选中填充消失了
								if ((firstClickPosition != i)) {
									firstClickPosition = i;
									// 一级菜单改变，一级下的二级、三级菜单设置为未被点击过
									secondClickPosition = -1;
									thirdClickPosition = -1;
								} else
									// 是同一个菜单
									firstClickPosition = i;
							} else
								// 之前没有背景被选
								firstClickPosition = i;
							firstLists.get(i).bgColor = Color
									.parseColor("#F7F7F7");
							firstLists.get(i).isSelect = true;
							try {
								// Child holds the sub-categories as a JSON array string; an empty
								// array makes this item a leaf, which is applied as the filter at
								// once.
								JSONArray arr = new JSONArray(
										firstLists.get(i).Child);
								if (arr.length() == 0) {// 没有二级分类，则选中此分类
									mPopWin.dismiss();
									// Loops to the clicked item again and reloads only the active
									// tab from page 1 with its id as sCategoryID.
									for (int j = 0; j < firstLists.size(); j++) {
										if (j == position) {
											sCategoryID = firstLists.get(j).sId;
											isChangeCondition = true;
											if (flag.equals("goods")) {
												goodsPage = 1;
												isRefreshGoods = true;
												getGoodsList(rows, goodsPage,
														goodsSort, order,
														keyword, sCategoryID,
														CountyID,
														Utils.getLongitude(AllGoodsActivity.this),
														Utils.getLatitude(AllGoodsActivity.this));
											}else if (flag.equals("shops")) {
												shopsPage = 1;
												isRefreshShops = true;
												getShopsList(rows, shopsPage,
														shopsSort, order,
														keyword, sCategoryID,
														CountyID,
														Utils.getLongitude(AllGoodsActivity.this),
														Utils.getLatitude(AllGoodsActivity.this));
											}
										}
									}
									// Returns before the adapters below are rebuilt, because the
									// popup is already dismissed.
									return;
								} else {
									// Rebuilds the second level from the clicked item's children;
									// each child's own Child string is kept for the next level.
									secondLists.clear();
									for (int j = 0; j < arr.length(); j++) {
									    category = new Category();
										category.sId = arr.getJSONObject(j).getString("sId");
										category.sName = arr.getJSONObject(j).getString("sName");
										category.Child = arr.getJSONObject(j).getString("Child");
										secondLists.add(category);
									}

									// 判断二级菜单是否有被单击过
									if (secondClickPosition >= 0) {
										secondLists.get(secondClickPosition).isSelect = true;
										secondLists.get(secondClickPosition).bgColor = Color
												.parseColor("#F7F7F7");
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							firstLists.get(i).bgColor = Color.WHITE;
							firstLists.get(i).isSelect = false;
						}
					}
					cla_first.notifyDataSetChanged();// 修改了一级菜单数据适配器
					// 二级菜单列表
					cla_second = new CategoryListAdapter(AllGoodsActivity.this,
							secondLists);
					lv_second.setAdapter(cla_second);
					cla_second.notifyDataSetChanged();// 修改了二级菜单数据适配器
					// 清空三级菜单列表
					if (cla_third != null) {
						thirdLists.clear();
						cla_third.notifyDataSetChanged();
					}
				} else {
					// Choosing 全部 clears both the category and the keyword, then reloads the
					// active tab from page 1.
					firstClickPosition = 0;
					firstLists.get(firstClickPosition).bgColor = Color
							.parseColor("#F7F7F7");
					firstLists.get(firstClickPosition).isSelect = true;

					mPopWin.dismiss();
					sCategoryID = "";// 分类置空
					isChangeCondition = true;
					keyword = "";// 搜索关键字置空
					if (flag.equals("goods")) {
						goodsPage = 1;
						isRefreshGoods = true;
						getGoodsList(rows, goodsPage, goodsSort, order,
								keyword, sCategoryID, CountyID,
								Utils.getLongitude(AllGoodsActivity.this),
								Utils.getLatitude(AllGoodsActivity.this));
					}else if (flag.equals("shops")) {
						shopsPage = 1;
						isRefreshShops = true;
						getShopsList(rows, shopsPage, shopsSort, order,
								keyword, sCategoryID, CountyID,
								Utils.getLongitude(AllGoodsActivity.this),
								Utils.getLatitude(AllGoodsActivity.this));
					}
				}
			}
		});

		// Same steps as the first level, one level down: highlight, then apply a leaf or fill the
		// third column.
		lv_second.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				for (int i = 0; i < secondLists.size(); i++) {
					if (i == position) {
						if (secondClickPosition >= 0) {
							if ((secondClickPosition != i)) {
								secondClickPosition = i;
								// 二级菜单改变，二级下的三级菜单设置为未被点击过
								thirdClickPosition = -1;
							} else
								secondClickPosition = i;
						} else
							secondClickPosition = i;
						secondLists.get(i).bgColor = Color.parseColor("#F7F7F7");
						secondLists.get(i).isSelect = true;
						// 三级菜单数据
						try {
							JSONArray arr = new JSONArray(secondLists.get(i).Child);
							// No third level, so this second-level id becomes the filter and the
							// popup closes.
							if (arr.length() == 0) {// 没有三级分类，则选中此分类
								mPopWin.dismiss();

								for (int j = 0; j < secondLists.size(); j++) {
									if (j == position) {
										sCategoryID = secondLists.get(j).sId;
										isChangeCondition = true;
										if (flag.equals("goods")) {
											goodsPage = 1;
											isRefreshGoods = true;
											getGoodsList(rows, goodsPage,
													goodsSort, order, keyword,
													sCategoryID, CountyID,
													Utils.getLongitude(AllGoodsActivity.this),
													Utils.getLatitude(AllGoodsActivity.this));
										}else if (flag.equals("shops")) {
											shopsPage = 1;
											isRefreshShops = true;
											getShopsList(rows, shopsPage,
													shopsSort, order, keyword,
													sCategoryID, CountyID,
													Utils.getLongitude(AllGoodsActivity.this),
													Utils.getLatitude(AllGoodsActivity.this));
										}
									}
								}
								return;
							} else {
								// 有三级分类
								thirdLists.clear();
								for (int j = 0; j < arr.length(); j++) {
								    category = new Category();
									category.sId = arr.getJSONObject(j).getString("sId");
									category.sName = arr.getJSONObject(j).getString("sName");
									category.Child = arr.getJSONObject(j).getString("Child");
									thirdLists.add(category);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						secondLists.get(i).bgColor = Color.parseColor("#F2F2F2");
						secondLists.get(i).isSelect = false;
					}
				}
				cla_second.notifyDataSetChanged();// 修改了二级菜单数据适配器

				// 判断三级菜单是否有被单击过
				if (thirdClickPosition >= 0) {
					thirdLists.get(thirdClickPosition).bgColor = Color.parseColor("#F7F7F7");
					thirdLists.get(thirdClickPosition).isSelect = true;
				}
				// 三级菜单list
				cla_third = new CategoryListAdapter(AllGoodsActivity.this, thirdLists);
				lv_third.setAdapter(cla_third);
			}
		});

		// 设置监听
		lv_third.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Third-level items are always leaves, so a click dismisses the popup and applies
				// the chosen id.
				mPopWin.dismiss();
				for (int i = 0; i < thirdLists.size(); i++) {
					if (i == position) {
						thirdClickPosition = i;
						// 三级分类ID
						sCategoryID = thirdLists.get(i).sId;
						isChangeCondition = true;
						if (flag.equals("goods")) {
							goodsPage = 1;
							isRefreshGoods = true;
							getGoodsList(
									rows, goodsPage, goodsSort, order, keyword,
									sCategoryID, CountyID,
									Utils.getLongitude(AllGoodsActivity.this),
									Utils.getLatitude(AllGoodsActivity.this));
						} else if (flag.equals("shops")) {
							shopsPage = 1;
							isRefreshShops = true;
							getShopsList(
									rows, shopsPage, shopsSort, order, keyword,
									sCategoryID, CountyID,
									Utils.getLongitude(AllGoodsActivity.this),
									Utils.getLatitude(AllGoodsActivity.this));
						}
					}
				}
			}
		});
	}

	@Override
	public void changeArea(int position) {
		for (int i = 0; i < areaLists.size(); i++) {
			if (i == position) {
				areaLists.get(i).isSelect = true;
				CountyID = areaLists.get(i).id;
				// 如果新旧数据不一样，则重新加载
				if (!tv_change_area.getText().toString().trim()
						.equals(areaLists.get(i).text)) {
					isChangeCondition = true;
					strArea = areaLists.get(i).text;
					tv_change_area.setText(strArea);
					if (flag.equals("goods")) {
						goodsPage = 1;
						isRefreshGoods = true;
						getGoodsList(rows, goodsPage, goodsSort, order,
								keyword, sCategoryID, CountyID,
								Utils.getLongitude(AllGoodsActivity.this),
								Utils.getLatitude(AllGoodsActivity.this));
					}else if (flag.equals("shops")) {
						shopsPage = 1;
						isRefreshShops = true;
						getShopsList(rows, shopsPage, shopsSort, order, keyword,
								sCategoryID, CountyID, Utils.getLongitude(AllGoodsActivity.this),
								Utils.getLatitude(AllGoodsActivity.this));
					}
				}
			} else
				areaLists.get(i).isSelect = false;
		}
	}

	/**
	 * Ends both pull gestures and the dialog for every tag, since the callback cannot tell which
	 * view started the request.
	 */
	@Override
	public void successCallback(int tag, String result) {
		prgv_all_goods.onRefreshComplete();
		prlv_all_shops.onRefreshComplete();
		dialog.dismiss();
		JSONObject object;
		try {
			object = new JSONObject(result);
			// Any non-zero code shows the server message and calls Utils.intentLogin, whatever the
			// tag.
			if (object.getInt("code") == 0) {
				JSONArray arr;
				switch (tag) {
				case GOODS_CATEGORY:// 获取分类
					if (UtilJSONHelper.isSuccess(result)) {
						arr = new JSONArray(object.getString("data"));
						if (arr.length() == 0) {
							Utils.showToast(this, "暂无分类信息");
						} else {
							// 分类数据，首项为"全部"
							firstLists.clear();
							// Starting at -1 puts the 全部 entry first, so server item k lands at
							// index k + 1. For example, 3 server categories give a firstLists size
							// of 4.
							for (int i = -1; i < arr.length(); i++) {
							    category = new Category();
								if (i == -1) {
									category.sId = "";
									category.sName = "全部";
									category.Child = "";
								} else {
								    category.sId = arr.getJSONObject(i).getString("sId");
									category.sName = arr.getJSONObject(i).getString("sName");
									category.Child = arr.getJSONObject(i).getString("Child");
								}
								firstLists.add(category);
							}
						}
					}
					break;
				case GET_AREA:// 获取区域
					if (UtilJSONHelper.isSuccess(result)) {
						arr = new JSONArray(object.getString("data"));
						if (arr.length() == 0) {
							Utils.showToast(this, "暂无区域数据");
						} else {
							// 区域数据
							areaLists.clear();
							for (int i = 0; i < arr.length(); i++) {
								// Area is reassigned for each row; the list keeps each instance.
								area = new Area();
								area.id = arr.getJSONObject(i).getString("id");
								area.text = arr.getJSONObject(i).getString("text");
								areaLists.add(area);
							}
							// 区域初始化
							for (int i = 0; i < areaLists.size(); i++) {
								if (MyApplication.locationDistrict
										.equals(areaLists.get(i).text)) {
									areaLists.get(i).isSelect = true;
									CountyID = areaLists.get(i).id;
									strArea = areaLists.get(i).text;
									tv_change_area.setText(strArea);
								} else {
									areaLists.get(i).isSelect = false;
									tv_change_area.setText(strArea);
								}
							}
							// Both lists are requested only once the area is known, using the
							// current page numbers and filters.
							getGoodsList(rows, goodsPage, goodsSort, order,
									keyword, sCategoryID, CountyID,
									Utils.getLongitude(AllGoodsActivity.this),
									Utils.getLatitude(AllGoodsActivity.this));
							getShopsList(rows, shopsPage, shopsSort, order,
									keyword, sCategoryID, CountyID,
									Utils.getLongitude(AllGoodsActivity.this),
									Utils.getLatitude(AllGoodsActivity.this));
						}
					}
					break;
				case GET_GOODS_LIST:// 根据条件获取商品列表
					if (UtilJSONHelper.isSuccess(result)) {
						JSONObject obj = new JSONObject(object.getString("data"));
						total = obj.getInt("total");
						arr = new JSONArray(obj.getString("data"));
						// An empty page clears the list whether it was a refresh or a pull-up, and
						// shows the no-data panel only when the goods tab is active.
						if (arr.length() == 0) {
							goodsLists.clear();
							goodsAdapter.notifyDataSetChanged();
							if(flag.equals("goods")){
								ll_all_goods_nodata.setVisibility(View.VISIBLE);
								tv_all_goods_nodata.setText("暂无商品");
								img_all_goods_nodata.setImageResource(R.drawable.img_nodata);
							}
						} else {
							if(flag.equals("goods")){
								ll_all_goods_nodata.setVisibility(View.GONE);
							}
							// Cleared only on a refresh; otherwise the rows are appended after the
							// earlier pages.
							if (isRefreshGoods)
								goodsLists.clear();
							for (int i = 0; i < arr.length(); i++) {
								goods = UtilJSONHelper.getSingleBean(arr.getJSONObject(i).toString(),Goods.class);
								goodsLists.add(goods);
							}
							goodsAdapter.notifyDataSetChanged();

							// Once every reported item is loaded, only pull-down stays enabled;
							// otherwise pull-up remains available for the next page.
							if (goodsLists.size() == total) {
								prgv_all_goods.setMode(Mode.PULL_FROM_START);
							} else {
								prgv_all_goods.setMode(Mode.BOTH);
							}
							// Reset only after a non-empty page, so a later pull-up appends.
							isRefreshGoods = false;
						}
					}
					break;
				case GET_SHOPS_LIST:// 根据条件获取店铺列表
					if (UtilJSONHelper.isSuccess(result)) {
						JSONObject obj = new JSONObject(object.getString("data"));
						total = obj.getInt("total");
						arr = new JSONArray(obj.getString("data"));
						// Same handling as the goods case, using the shop list, the isRefreshShops
						// flag and the shop no-data message.
						if (arr.length() == 0) {
							shopsLists.clear();
							shopsAdapter.notifyDataSetChanged();
							if(flag.equals("shops")){
								ll_all_goods_nodata.setVisibility(View.VISIBLE);
								tv_all_goods_nodata.setText("该地区暂未开通");
								img_all_goods_nodata.setImageResource(R.drawable.img_no_shop);
							}
						} else {
							if(flag.equals("shops")){
								ll_all_goods_nodata.setVisibility(View.GONE);
							}
							if (isRefreshShops)
								shopsLists.clear();
							for (int i = 0; i < arr.length(); i++) {
								shops = UtilJSONHelper.getSingleBean(arr.getJSONObject(i).toString(), Shops.class);
								shopsLists.add(shops);
							}
							shopsAdapter.notifyDataSetChanged();

							if (shopsLists.size() == total) {
								prlv_all_shops.setMode(Mode.PULL_FROM_START);
							} else {
								prlv_all_shops.setMode(Mode.BOTH);
							}
							isRefreshShops = false;
							// Keeps the shop list hidden when its data arrives while the goods tab
							// is showing.
							if(flag.equals("goods")){
								prlv_all_shops.setVisibility(View.INVISIBLE);
							}
						}
					}
					break;
				default:
					break;
				}
			} else {
				Utils.showToast(this, object.getString("message"));
				Utils.intentLogin(this);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// For the area request, restores the area label to strArea when the response cannot be
			// parsed.
			if(tag == 2){
				tv_change_area.setText(strArea);
			}
		}
	}

	@Override
	public void errorCallback(int tag) {
		prgv_all_goods.onRefreshComplete();
		prlv_all_shops.onRefreshComplete();
		dialog.dismiss();
		// Tag 2 is GET_AREA; a failed area request restores the label to strArea.
		if(tag == 2){
			tv_change_area.setText(strArea);
		}
	}
	
	/** 
	 * 一级分类列表大类数据 
	 */ 
	private void goodsCategory() {
		try {
			// Common envelope: method name, app key, current timestamp and a 10-character random
			// nonce. The serialized JSON is passed through Utils.setSign and sent as a UTF-8 body.
			RequestParams params = new RequestParams("UTF-8");
			JSONObject object = new JSONObject();
			object.put("method", "goods.category.get");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));

			String strSignString = object.toString();
			params.setBodyEntity(new StringEntity(Utils.setSign(strSignString),"UTF-8"));
			params.setContentType("applicatin/json");

			// Unlike the other fetches, this one ignores isRefreshLoad, so a pull-down that
			// reaches here still shows the dialog, while the getArea call after it leaves
			// isRefreshLoad set to skip it.
			dialog.show();
			utilHelper.doCommandHttpJson(params, GOODS_CATEGORY);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 
	 * 获得区域数据
	 */ 
	private void getArea() {
		try {
			RequestParams params = new RequestParams("UTF-8");
			JSONObject object = new JSONObject();
			// Same envelope as the category request, with a different method name and the GET_AREA
			// tag.
			object.put("method", "home.countydata");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			
			String strSignString = object.toString();
			params.setBodyEntity(new StringEntity(Utils.setSign(strSignString),"UTF-8"));
			params.setContentType("applicatin/json");
			
			// isRefreshLoad is cleared after the check, so only the first fetch after a pull skips
			// the dialog.
			if(!isRefreshLoad)
				dialog.show();
			isRefreshLoad = false;
			utilHelper.doCommandHttpJson(params, GET_AREA);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 
	 * 根据条件查询商品列表 
	 * @param rows                每页显示条数
	 * @param page                当前页
	 * @param sort                排序方式
	 * @param order               升降序
	 * @param keyword             搜索字段
	 * @param sCategoryID         分类id
	 * @param CountyID            区域id
	 * @param lng                 经度
	 * @param lat                 纬度
	 */ 
	private void getGoodsList(int rows, int page, String sort,String order, String keyword, String sCategoryID,
			String CountyID, String lng, String lat) {
		try {
			RequestParams params = new RequestParams("UTF-8");
			JSONObject object = new JSONObject();
			// The envelope matches the other requests; paging, sort, order and keyword go in a
			// nested param object, while category, county and coordinates sit at the top level.
			object.put("method", "goods.query.list");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));

			JSONObject paramObject = new JSONObject();
			paramObject.put("rows", rows);
			paramObject.put("page", page);
			paramObject.put("sort", sort);
			paramObject.put("order", order);// desc降序;asc升序
			paramObject.put("keyword", keyword);
			object.put("param", paramObject);

			object.put("sCategoryID", sCategoryID);
			object.put("CountyID", CountyID);
			// Longitude and latitude are strings read from Utils when the caller builds the
			// request.
			object.put("lng", lng);
			object.put("lat", lat);

			String strSignString = object.toString();
			params.setBodyEntity(new StringEntity(Utils.setSign(strSignString),"UTF-8"));
			params.setContentType("applicatin/json");

			if(!isRefreshLoad)
				dialog.show();
			// Cleared so that later fetches not started by a pull show the dialog again.
			isRefreshLoad = false;
			utilHelper.doCommandHttpJson(params, GET_GOODS_LIST);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 
	 * 根据条件查询店铺列表 
	 * @param rows                每页显示条数
	 * @param page                当前页
	 * @param sort                排序方式
	 * @param order               升降序
	 * @param keyword             搜索字段
	 * @param sCategoryID         分类id
	 * @param CountyID            区域id
	 * @param lng                 经度
	 * @param lat                 纬度
	 */ 
	private void getShopsList(int rows, int page, String sort, String order,
			String keyword, String sCategoryID, String CountyID, String lng,
			String lat) {
		try {
			RequestParams params = new RequestParams("UTF-8");
			JSONObject object = new JSONObject();
			// Same layout as the goods query, with the shop method name and the GET_SHOPS_LIST
			// tag, so the response fills shopsLists.
			object.put("method", "business.query.list");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));

			JSONObject paramObject = new JSONObject();
			paramObject.put("rows", rows);
			paramObject.put("page", page);
			paramObject.put("sort", sort);
			paramObject.put("order", order);// desc降序;asc升序
			paramObject.put("keyword", keyword);
			object.put("param", paramObject);

			object.put("sCategoryID", sCategoryID);
			object.put("CountyID", CountyID);
			object.put("lng", lng);
			object.put("lat", lat);

			String strSignString = object.toString();
			params.setBodyEntity(new StringEntity(Utils.setSign(strSignString),"UTF-8"));
			params.setContentType("applicatin/json");

			if(!isRefreshLoad)
				dialog.show();
			isRefreshLoad = false;
			utilHelper.doCommandHttpJson(params, GET_SHOPS_LIST);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 
	 * 监听手机返回键 
	 */ 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Two back presses within 2000 ms finish the activity. Presses at 0 and 1500 ms finish it;
		// at 0 and 2500 ms the second press shows the toast again and restarts the window. Because
		// exitTime starts at 0, the first press always shows the toast.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			// The back press is consumed in both branches, so the default back handling never
			// runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
