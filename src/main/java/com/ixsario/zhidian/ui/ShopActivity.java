/*
 * Shows one shop as two tabs, goods and shop content, in the same container. On creation it stores
 * the incoming sBusinessId in a static field and requests business.detail. A successful reply
 * fills the static shopEntity with logo, name and notices. If the shop is closed, a non-cancelable
 * StopDoingDialog shows its hours, and closing it finishes the activity. Otherwise both fragments
 * are added and the goods tab is shown. The static fields are shared with other classes, and
 * shopEntity is cleared when the activity is destroyed.
 */
package com.ixsario.zhidian.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.entity.ShopEntity;
import com.ixsario.zhidian.fragment.FragmentShopContent;
import com.ixsario.zhidian.fragment.FragmentShopGoods;
import com.ixsario.zhidian.utils.HttpUtilHelper;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.widget.StopDoingDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class ShopActivity extends FragmentActivity implements StopDoingDialog.CloseClickListener,
		HttpUtilHelper.HttpUtilHelperCallback {

	/* 商品 */
	@ViewInject(R.id.tv_shop_goods)
	private TextView tv_shop_goods;

	@ViewInject(R.id.view_shop_goods)
	private View view_shop_goods;

	/* 商家内容 */
	@ViewInject(R.id.tv_shop_content)
	private TextView tv_shop_content;

	@ViewInject(R.id.view_shop_content)
	private View view_shop_content;

	/**
	 * True while the goods tab is shown. It starts true, so inintFragment opens on goods.
	 */
	private boolean isShopGoods = true;

	/**
	 * Static and public so other classes can read the current shop id. Each new ShopActivity
	 * overwrites it.
	 */
	public static String sBusinessId;

	private HttpUtilHelper utilHelper;

	private FragmentShopGoods shopGoods;

	private FragmentShopContent shopContent;

	/**
	 * Null until a successful detail response arrives, and set back to null in onDestroy.
	 */
	public static ShopEntity shopEntity;

	private StopDoingDialog stopDoingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop);
		inintView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Readers of shopEntity see null once this activity is gone.
		shopEntity = null;
	}

	private void inintView() {
		ViewUtils.inject(this);
		MyApplication.addActivity(this);
		sBusinessId = getIntent().getStringExtra("sBusinessId");
		utilHelper = new HttpUtilHelper(this, this);
		stopDoingDialog = new StopDoingDialog(ShopActivity.this, this);
		getShopDetail(sBusinessId, Utils.getUserId(ShopActivity.this), Utils.getLongitude(ShopActivity.this),
				Utils.getLatitude(ShopActivity.this));
	}

	/**
	 * Both fragments go into the same container, and setTagView then hides one. This only runs
	 * from the success path for an open shop, so the fragment fields stay null until then.
	 */
	private void inintFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		shopGoods = new FragmentShopGoods();
		shopContent = new FragmentShopContent();
		fragmentTransaction.add(R.id.fl_shop, shopGoods);
		fragmentTransaction.add(R.id.fl_shop, shopContent);
		fragmentTransaction.commitAllowingStateLoss();
		setTagView(isShopGoods);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_shop_back:
			finish();
			break;
		case R.id.rl_shop_goods:
			if (!isShopGoods) {
				isShopGoods = true;
				setTagView(isShopGoods);
			}
			break;

		case R.id.rl_shop_content:
			// The null check ignores content-tab clicks until the fragments have been created.
			if (isShopGoods && shopContent != null) {
				isShopGoods = false;
				setTagView(isShopGoods);
			}
			break;
		}
	}

	/**
	 * Sets the highlight colours of the two tab labels and bars, then shows one fragment and hides
	 * the other in a new transaction.
	 */
	private void setTagView(boolean isShopGoods) {
		if (isShopGoods) {
			tv_shop_goods.setTextColor(0xffffb319);
			view_shop_goods.setBackgroundColor(0xffffb319);
			tv_shop_content.setTextColor(0xff3d3d3d);
			view_shop_content.setBackgroundColor(0xffffffff);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.show(shopGoods);
			fragmentTransaction.hide(shopContent);
			fragmentTransaction.commitAllowingStateLoss();
		} else {
			tv_shop_goods.setTextColor(0xff3d3d3d);
			view_shop_goods.setBackgroundColor(0xffffffff);
			tv_shop_content.setTextColor(0xffffb319);
			view_shop_content.setBackgroundColor(0xffffb319);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.show(shopContent);
			fragmentTransaction.hide(shopGoods);
			fragmentTransaction.commit();
		}
	}

	@Override
	public void closeActivity() {
		finish();
	}

	/**
	 * Builds the same signed JSON body as the other requests here, with business id, member id and
	 * coordinates from Utils, and sends it with tag 0.
	 */
	private void getShopDetail(String sBusinessId, String sMemberId, String lng, String lat) {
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
			utilHelper.doCommandHttpJson(params, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void successCallback(int tag, String result) {
		try {
			JSONObject object = new JSONObject(result);
			int code = object.getInt("code");
			if (code == 0) {
				// Needs both code 0 and success true. Any other reply leaves the page without
				// fragments or dialog.
				if (object.getBoolean("success")) {
					shopEntity = new ShopEntity();
					shopEntity.sStoreLogo = object.getJSONObject("data").getJSONObject("business")
							.getString("sStoreLogo");
					shopEntity.sStoreName = object.getJSONObject("data").getJSONObject("business")
							.getString("sStoreName");
					JSONArray array = object.getJSONObject("data").getJSONArray("noticeList");
					// Each notice's sContent is appended in the order the array gives.
					for (int i = 0; i < array.length(); i++) {
						shopEntity.noticeList.add(array.getJSONObject(i).getString("sContent"));
					}
					boolean bIsClosed = object.getJSONObject("data").getBoolean("bIsClosed");
					// A closed shop gets only the dialog and no fragments. Example: start "09:00"
					// and end "21:00" put "09:00-21:00" after the hours label.
					if (bIsClosed) {
						String sOrderStartTime = object.getJSONObject("data").getString("sOrderStartTime");
						String sOrderEndTime = object.getJSONObject("data").getString("sOrderEndTime");

						String sImage = object.getJSONObject("data").getJSONObject("business").getString("sStoreLogo");

						stopDoingDialog.builder().setImage(sImage)
								.setMsg("营业时间：\t" + sOrderStartTime + "-" + sOrderEndTime).setCancelable(false).show();
					} else {
						inintFragment();
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * A failed request leaves the page without fragments or dialog.
	 */
	@Override
	public void errorCallback(int tag) {

	}
}
