/*
 * Hosts five tab screens (home, all goods, cart, user centre, dry-cleaning list) in one TabHost
 * and keeps a custom bottom bar of text and icon views in step with the selected tab. Tabs are
 * added in a fixed order in ininview, and every setCurrentTab index in onResume and onClick relies
 * on that order. onResume reads one-shot flags on MyApplication to jump to a tab. On each resume
 * with a stored user id, it also requests the cart count; successCallback then shows that count on
 * a badge. Cart, user centre and dry-cleaning open LoginActivity instead when
 * MyApplication.isLogin is false.
 */
package com.ixsario.zhidian.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.utils.HttpUtilHelper;
import com.ixsario.zhidian.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own HTTP callback: requests are sent through utilHelper with an int tag, and
 * successCallback switches on that tag to pick the handler.
 */
public class MainActivity extends TabActivity implements View.OnClickListener,
		HttpUtilHelper.HttpUtilHelperCallback {
	/**
	 * Public static, so these values live for the whole process and can be reached without a
	 * reference to this activity.
	 */
	public static String sCategoryID = ""; // 商品分类ID
	public static String keyword = ""; // 搜索关键词
	public static String flag = "goods"; // 商品列表标记
	public static boolean homeSearch = false; // 是否是首页搜索

	/**
	 * Filled by ViewUtils.inject in ininview and null before it; being static, each bar view field
	 * points at the views of the most recently created instance.
	 */
	@ViewInject(R.id.tv_home_page)
	public static TextView tv_home_page;
	@ViewInject(R.id.tv_all_goods)
	public static TextView tv_all_goods;
	@ViewInject(R.id.tv_shopping_cart)
	public static TextView tv_shopping_cart;
	@ViewInject(R.id.tv_shopping_cart_count)
	public static TextView tv_shopping_cart_count;
	@ViewInject(R.id.tv_user_center)
	public static TextView tv_user_center;
	@ViewInject(R.id.tv_main_gxfw)
	public static TextView tv_main_gxfw;
	@ViewInject(R.id.img_home_page)
	public static ImageView img_home_page;
	@ViewInject(R.id.img_all_goods)
	public static ImageView img_all_goods;
	@ViewInject(R.id.img_shopping_cart)
	public static ImageView img_shopping_cart;
	@ViewInject(R.id.img_user_center)
	public static ImageView img_user_center;
	@ViewInject(R.id.iv_mian_gxfw)
	public static ImageView iv_mian_gxfw;
	@ViewInject(R.id.view_layer_main)
	public static View view_layer_main;
	
	/**
	 * Assigned in ininview; its tab indices 0 to 4 follow the order in which the tabs are added
	 * there.
	 */
	public static TabHost tabHost;
	private HttpUtilHelper utilHelper;

	/**
	 * Request tag passed to doCommandHttpJson and matched in successCallback.
	 */
	private static final int GET_CART_COUNT = 0; // 获取购物车数量

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		MyApplication.addActivity(this);
		ininview();

	}

	/** 初始化界面 */
	private void ininview() {
		// Must run before any bar view is touched, since the @ViewInject fields stay null until
		// now.
		ViewUtils.inject(this);
		// The activity is passed twice, once as context and once as the callback that receives
		// successCallback and errorCallback.
		utilHelper = new HttpUtilHelper(this, this);

		tabHost = getTabHost();// 获得MainActivity上默认的 TabHost对象

		// 为每个标签创建intent
		Intent itHome = new Intent(this, NewHomePageActivity.class);
		// 新建1个标签
		TabHost.TabSpec tabSpec01 = tabHost.newTabSpec("TAB01").setIndicator("TAB01")
				.setContent(itHome);
		// 加载第1个Tab
		tabHost.addTab(tabSpec01);

		// Index 1, which onResume selects after isContinueBuy and onClick selects for
		// ll_all_goods.
		Intent itAllGoods = new Intent(this, AllGoodsActivity.class);
		TabHost.TabSpec tabSpec02 = tabHost.newTabSpec("TAB02").setIndicator("TAB02")
				.setContent(itAllGoods);
		tabHost.addTab(tabSpec02);

		// Index 2, reached only from the cart click and only when logged in.
		Intent itShoppingCart = new Intent(this, ShoppingCartActivity.class);
		TabHost.TabSpec tabSpec03 = tabHost.newTabSpec("TAB03").setIndicator("TAB03")
				.setContent(itShoppingCart);
		tabHost.addTab(tabSpec03);

		// Index 3, chosen after registration and from the user-centre click.
		Intent itUserCenter = new Intent(this, UserCenterActivity.class);
		TabHost.TabSpec tabSpec04 = tabHost.newTabSpec("TAB04").setIndicator("TAB04")
				.setContent(itUserCenter);
		tabHost.addTab(tabSpec04);
		
		// Index 4, the dry-cleaning list, chosen by isGanXiservice or the rl_main_gxfw click.
		Intent itGanxi = new Intent(this, GanXiListActivity.class);
		TabHost.TabSpec tabSpec05 = tabHost.newTabSpec("TAB05").setIndicator("TAB05")
				.setContent(itGanxi);
		tabHost.addTab(tabSpec05);
		

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Each flag is cleared once used so the jump happens one time; the checks run in order, so
		// if isRegister and isContinueBuy are both set, tab 1 ends up selected.
		if (MyApplication.isRegister) { // 是否是注册跳转
			// 0xffffbb33 marks the selected label and 0xffaaaaaa the others, the same scheme as in
			// onClick.
			tv_home_page.setTextColor(0xffaaaaaa);
			tv_all_goods.setTextColor(0xffaaaaaa);
			tv_shopping_cart.setTextColor(0xffaaaaaa);
			tv_user_center.setTextColor(0xffffbb33);
			tv_main_gxfw.setTextColor(0xffaaaaaa);

			img_home_page.setImageResource(R.drawable.img_home_noselect);
			img_all_goods.setImageResource(R.drawable.img_all_goods_noselect);
			img_shopping_cart
					.setImageResource(R.drawable.img_shopping_cart_noselect);
			img_user_center
					.setImageResource(R.drawable.img_user_center_select);
			iv_mian_gxfw.setImageResource(R.drawable.img_main_noganxi);
			
			tabHost.setCurrentTab(3); // 跳转到个人中心页
			MyApplication.isRegister = false;
		}

		if (MyApplication.isContinueBuy) { // 是否跳转到全部商品页
			tv_home_page.setTextColor(0xffaaaaaa);
			tv_all_goods.setTextColor(0xffffbb33);
			tv_shopping_cart.setTextColor(0xffaaaaaa);
			tv_user_center.setTextColor(0xffaaaaaa);
			tv_main_gxfw.setTextColor(0xffaaaaaa);

			img_home_page.setImageResource(R.drawable.img_home_noselect);
			img_all_goods
					.setImageResource(R.drawable.img_all_goods_select);
			img_shopping_cart
					.setImageResource(R.drawable.img_shopping_cart_noselect);
			img_user_center
					.setImageResource(R.drawable.img_user_center_noselect);
			iv_mian_gxfw.setImageResource(R.drawable.img_main_noganxi);

			tabHost.setCurrentTab(1); // 跳转到全部商品页
			MyApplication.isContinueBuy = false;
		}
		
		// When not logged in, the flag is left set and LoginActivity opens; once login ends and
		// this activity resumes, the flag is read again and tab 4 is selected.
		if (MyApplication.isGanXiservice) { // 是否跳转到干洗服务列表页
			if(MyApplication.isLogin){//已登录
				MyApplication.isGanXiservice = false;
				tv_home_page.setTextColor(0xffaaaaaa);
				tv_all_goods.setTextColor(0xffaaaaaa);
				tv_shopping_cart.setTextColor(0xffaaaaaa);
				tv_user_center.setTextColor(0xffaaaaaa);
				tv_main_gxfw.setTextColor(0xffffbb33);
				
				img_home_page.setImageResource(R.drawable.img_home_noselect);
				img_all_goods
				.setImageResource(R.drawable.img_all_goods_noselect);
				img_shopping_cart
				.setImageResource(R.drawable.img_shopping_cart_noselect);
				img_user_center
				.setImageResource(R.drawable.img_user_center_noselect);
				iv_mian_gxfw.setImageResource(R.drawable.img_main_ganxi);
				
				tabHost.setCurrentTab(4); // 跳转到干洗服务列表页
				
			}else{ //未登录
				startActivity(new Intent(MainActivity.this, LoginActivity.class));
			}

		}

		// Runs on every resume, so the badge updates after returning from other screens; with an
		// empty user id, no request is sent and the badge keeps its last state.
		if (!Utils.isEmpty(Utils.getUserId(MainActivity.this))) {
			getCartCount(Utils.getUserId(MainActivity.this)); // 获取购物车数量
		}
	}

	@Override
	public void onClick(View v) {
		// Each selecting case sets all five labels and icons, not just the chosen one, so the
		// previous selection is cleared without tracking it.
		switch (v.getId()) {
		case R.id.ll_home_page: // 选中首页
			tv_home_page.setTextColor(0xffffbb33);
			tv_all_goods.setTextColor(0xffaaaaaa);
			tv_shopping_cart.setTextColor(0xffaaaaaa);
			tv_user_center.setTextColor(0xffaaaaaa);
			tv_main_gxfw.setTextColor(0xffaaaaaa);

			img_home_page.setImageResource(R.drawable.img_home_select);
			img_all_goods
					.setImageResource(R.drawable.img_all_goods_noselect);
			img_shopping_cart
					.setImageResource(R.drawable.img_shopping_cart_noselect);
			img_user_center
					.setImageResource(R.drawable.img_user_center_noselect);
			iv_mian_gxfw.setImageResource(R.drawable.img_main_noganxi);

			tabHost.setCurrentTab(0);
			break;
		case R.id.ll_all_goods: // 选中全部商品
			tv_home_page.setTextColor(0xffaaaaaa);
			tv_all_goods.setTextColor(0xffffbb33);
			tv_shopping_cart.setTextColor(0xffaaaaaa);
			tv_user_center.setTextColor(0xffaaaaaa);
			tv_main_gxfw.setTextColor(0xffaaaaaa);

			img_home_page.setImageResource(R.drawable.img_home_noselect);
			img_all_goods
					.setImageResource(R.drawable.img_all_goods_select);
			img_shopping_cart
					.setImageResource(R.drawable.img_shopping_cart_noselect);
			img_user_center
					.setImageResource(R.drawable.img_user_center_noselect);
			iv_mian_gxfw.setImageResource(R.drawable.img_main_noganxi);

			tabHost.setCurrentTab(1);
			break;
		case R.id.rl_shopping_cart: // 选中购物车
			// A click while logged out leaves the tab and bar untouched and only opens
			// LoginActivity.
			if (MyApplication.isLogin) {
				tv_home_page.setTextColor(0xffaaaaaa);
				tv_all_goods.setTextColor(0xffaaaaaa);
				tv_shopping_cart.setTextColor(0xffffbb33);
				tv_user_center.setTextColor(0xffaaaaaa);
				tv_main_gxfw.setTextColor(0xffaaaaaa);

				img_home_page.setImageResource(R.drawable.img_home_noselect);
				img_all_goods
				.setImageResource(R.drawable.img_all_goods_noselect);
				img_shopping_cart
						.setImageResource(R.drawable.img_shopping_cart_select);
				img_user_center
						.setImageResource(R.drawable.img_user_center_noselect);
				iv_mian_gxfw.setImageResource(R.drawable.img_main_noganxi);

				tabHost.setCurrentTab(2);
			} else {
				startActivity(new Intent(MainActivity.this, LoginActivity.class));
			}

			break;
		case R.id.ll_user_center: // 选中个人中心
			if (MyApplication.isLogin) {
				tv_home_page.setTextColor(0xffaaaaaa);
				tv_all_goods.setTextColor(0xffaaaaaa);
				tv_shopping_cart.setTextColor(0xffaaaaaa);
				tv_user_center.setTextColor(0xffffbb33);
				tv_main_gxfw.setTextColor(0xffaaaaaa);

				img_home_page.setImageResource(R.drawable.img_home_noselect);
				img_all_goods
				.setImageResource(R.drawable.img_all_goods_noselect);
				img_shopping_cart
						.setImageResource(R.drawable.img_shopping_cart_noselect);
				img_user_center
						.setImageResource(R.drawable.img_user_center_select);
				iv_mian_gxfw.setImageResource(R.drawable.img_main_noganxi);

				tabHost.setCurrentTab(3);
			} else {
				startActivity(new Intent(MainActivity.this, LoginActivity.class));
			}
			break;
			
		case R.id.rl_main_gxfw: //干洗服务
			if (MyApplication.isLogin) {
				tv_home_page.setTextColor(0xffaaaaaa);
				tv_all_goods.setTextColor(0xffaaaaaa);
				tv_shopping_cart.setTextColor(0xffaaaaaa);
				tv_user_center.setTextColor(0xffaaaaaa);
				tv_main_gxfw.setTextColor(0xffffbb33);

				img_home_page.setImageResource(R.drawable.img_home_noselect);
				img_all_goods
				.setImageResource(R.drawable.img_all_goods_noselect);
				img_shopping_cart
						.setImageResource(R.drawable.img_shopping_cart_noselect);
				img_user_center
				.setImageResource(R.drawable.img_user_center_noselect);
				iv_mian_gxfw.setImageResource(R.drawable.img_main_ganxi);

				tabHost.setCurrentTab(4);
			} else {
				startActivity(new Intent(MainActivity.this, LoginActivity.class));
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void successCallback(int tag, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int code = jsonObject.getInt("code");
			// A nonzero code shows the server message for any tag.
			if (code == 0) {
				switch (tag) {
				case GET_CART_COUNT:
					JSONObject object1 = new JSONObject(jsonObject.getString("data"));
					int iCount = object1.getInt("iCount");
					// Counts of 1 to 99 are shown as is, and 100 or more are capped, e.g. iCount
					// 150 shows "99"; 0 or less hides the badge with INVISIBLE, which keeps its
					// layout space.
					if (iCount > 0) {
						tv_shopping_cart_count.setVisibility(View.VISIBLE);
						if (iCount > 0 && iCount < 100) {
							tv_shopping_cart_count.setText(iCount + "");
						} else if (iCount >= 100) {
							tv_shopping_cart_count.setText("99");
						}
					} else {
						tv_shopping_cart_count.setVisibility(View.INVISIBLE);
					}
					break;

				default:
					break;
				}
			} else {
				Utils.showToast(MainActivity.this,jsonObject.getString("message"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void errorCallback(int tag) {

	}
	
	/**
	 * 获取购物车数量
	 */
	private void getCartCount(String loginmemberId) {
		// Builds the cart.get.count request as JSON with a timestamp, a 10-character random nonce
		// and the member id. The serialized JSON goes through Utils.setSign, and the returned
		// string becomes the UTF-8 body.
		try {
			RequestParams params = new RequestParams(HTTP.UTF_8);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("method", "cart.get.count");
			jsonObject.put("appkey", "YOUR_APP_KEY");
			jsonObject.put("timestamp", Utils.getTimestamp());
			jsonObject.put("noncestr", Utils.getRandomString(10));
			jsonObject.put("loginmemberId", loginmemberId);

			String strSignString = jsonObject.toString();
			params.setBodyEntity(new StringEntity(Utils
					.setSign(strSignString), HTTP.UTF_8));
			params.setContentType("applicatin/json");
			// The reply comes back through successCallback under GET_CART_COUNT; any exception
			// while building the request is logged and nothing is sent.
			utilHelper.doCommandHttpJson(params, GET_CART_COUNT);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
