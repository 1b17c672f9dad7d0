/*
 * Lists the coupons usable for the current purchase, lets the user pick some, and writes the
 * choice back to static fields of SubmitOrderActivity or GanXiPayActivity. The "flag" extra
 * decides which of three requests initView sends: by goods standard, by cart ids or by
 * dry-cleaning order, tagged 0, 1 and 2. All three responses are parsed the same way into
 * couponLists. The tap handler keeps the selection consistent using iFounderType and sBusinessId.
 */
package com.ixsario.zhidian.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.adapter.CouponAdapter;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.entity.Coupon;
import com.ixsario.zhidian.utils.HttpUtilHelper;
import com.ixsario.zhidian.utils.UtilJSONHelper;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.widget.LoadingDialog;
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
 * 选择优惠券
 */
public class SelectCouponActivity extends Activity implements View.OnClickListener,
		HttpUtilHelper.HttpUtilHelperCallback
{
	@ViewInject(R.id.tv_title_bar_title)
	private TextView tv_title_bar_title;

	@ViewInject(R.id.rl_coupon)
	private RelativeLayout rl_coupon;

	@ViewInject(R.id.tv_no_coupon)
	private TextView tv_no_coupon;

	@ViewInject(R.id.lv_coupon_list)
	private ListView lv_coupon_list;

	/**
	 * Shared with the adapter. Each successful response appends to it rather than replacing it.
	 */
	private List<Coupon> couponLists = new ArrayList<Coupon>();
	private Coupon coupon;
	private CouponAdapter adapter;

	private HttpUtilHelper utilHelper;

	private LoadingDialog dialog;
	private String sGoodsStandardId;
	private String iBuyNo;
	/**
	 * Holds cart ids for the ShoppingCart flow; for GanXi it is sent as the order's sId.
	 */
	private String ids;
	// 来源页面：goods、ShoppingCart、GanXi
	private String flag;

	/**
	 * The GanXi request uses the literal tag 2 alongside these two constants.
	 */
	private static final int GET_COUPON_BY_STANDARDID = 0;
	private static final int GET_COUPON_BY_CART_ID = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_coupon);
		MyApplication.addActivity(this);
		initView();
	}

	private void initView()
	{
		ViewUtils.inject(this);

		utilHelper = new HttpUtilHelper(this, this);
		dialog = new LoadingDialog(this);

		flag = getIntent().getStringExtra("flag");
		sGoodsStandardId = getIntent().getStringExtra("sGoodsStandardId");
		ids = getIntent().getStringExtra("ids");
		iBuyNo = getIntent().getStringExtra("iBuyNo");

		tv_title_bar_title.setText("选择优惠券");

		adapter = new CouponAdapter(this, couponLists);
		lv_coupon_list.setAdapter(adapter);
		lv_coupon_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id)
					{
						// Tapping a coupon that is already selected only deselects it and leaves
						// the others alone.
						if (couponLists.get(position).isSelected)
						{
							couponLists.get(position).isSelected = false;
						}
						else
						{
							couponLists.get(position).isSelected = true;
							// iFounderType 为 1 的券与其他所有券互斥
							if (couponLists.get(position).iFounderType == 1)
							{
								for (int i = 0; i < couponLists.size(); i++)
								{
									if (i != position)
										couponLists.get(i).isSelected = false;
								}
							}
							// iFounderType 为 0 的券与 iFounderType 为 1 的券及同商家的券互斥
							else if (couponLists.get(position).iFounderType == 0)
							{
								// Example: A (type 1), B (type 0, business X), C (type 0, business
								// X) and D (type 0, business Y). Tapping B clears A and C and
								// leaves D selected.
								for (int i = 0; i < couponLists.size(); i++)
								{
									if (i != position
											&& couponLists.get(i).iFounderType == 1)
									{
										couponLists.get(i).isSelected = false;
									}
									else if (i != position
											&& couponLists.get(i).sBusinessId
													.equals(couponLists.get(
															position).sBusinessId))
									{
										couponLists.get(i).isSelected = false;
									}
								}
							}
						}

						adapter.notifyDataSetChanged();
					}
				});

		// A flag value matching none of the three sends no request, so the list stays empty.
		if (flag.equals("goods"))
		{
			getCouponByStandardId(Utils.getUserId(this), sGoodsStandardId,
					iBuyNo);
		}
		else if (flag.equals("ShoppingCart"))
		{
			getCouponByCartId(Utils.getUserId(this), ids);
		}
		else if (flag.equals("GanXi"))
		{
			getCouponbyOrderId(Utils.getUserId(this), ids);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.ll_title_bar_back:
			finish();
			break;
		case R.id.tv_coupon_confirm:
			// For GanXi, the last selected coupon in list order is written to
			// GanXiPayActivity.coupon. With none selected, that field keeps its earlier value.
			if (flag.equals("GanXi"))
			{
				for (int i = 0; i < couponLists.size(); i++)
				{
					if (couponLists.get(i).isSelected)
					{
						GanXiPayActivity.coupon = couponLists.get(i);
					}
				}
			}
			else
			{
				// The static list is cleared before refilling. An empty selection shows a toast
				// and keeps the screen open, with isSelectedCoupon left unchanged.
				SubmitOrderActivity.couponLists.clear();
				for (int i = 0; i < couponLists.size(); i++)
				{
					if (couponLists.get(i).isSelected)
					{
						SubmitOrderActivity.couponLists.add(couponLists.get(i));
					}
				}
				if (SubmitOrderActivity.couponLists.size() == 0)
				{
					Utils.showToast(this, "没有选择优惠券！");
					return;
				}

				SubmitOrderActivity.isSelectedCoupon = true;
			}

			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * The three tags are handled alike, except that only tag 0 shows the server message when
	 * UtilJSONHelper.isSuccess fails.
	 */
	public void successCallback(int tag, String result)
	{
		dialog.dismiss();
		try
		{
			JSONObject object = new JSONObject(result);
			int code = object.getInt("code");
			if (code == 0)
			{
				switch (tag)
				{
				case GET_COUPON_BY_STANDARDID:// 获取优惠券列表
					if (UtilJSONHelper.isSuccess(result))
					{
						JSONArray dataArray = new JSONArray(object.getString("data"));
						// INVISIBLE hides the list container but keeps its layout space while the
						// no-coupon text shows.
						if (dataArray.length() == 0)
						{
							rl_coupon.setVisibility(View.INVISIBLE);
							tv_no_coupon.setVisibility(View.VISIBLE);
						}
						else
						{
							rl_coupon.setVisibility(View.VISIBLE);
							tv_no_coupon.setVisibility(View.INVISIBLE);
							for (int i = 0; i < dataArray.length(); i++)
							{
								// Each element is turned back into text and mapped onto a Coupon
								// by UtilJSONHelper.getSingleBean.
								coupon = UtilJSONHelper.getSingleBean("" + dataArray.getJSONObject(i), Coupon.class);
								couponLists.add(coupon);
							}
							adapter.notifyDataSetChanged();
						}
					}
					else
					{
						Utils.showToast(this, object.getString("message"));
					}
					break;
				case GET_COUPON_BY_CART_ID:// 获取优惠券列表
					if (UtilJSONHelper.isSuccess(result))
					{
						JSONArray dataArray = new JSONArray(object.getString("data"));
						if (dataArray.length() == 0)
						{
							rl_coupon.setVisibility(View.INVISIBLE);
							tv_no_coupon.setVisibility(View.VISIBLE);
						}
						else
						{
							rl_coupon.setVisibility(View.VISIBLE);
							tv_no_coupon.setVisibility(View.INVISIBLE);
							for (int i = 0; i < dataArray.length(); i++)
							{
								coupon = UtilJSONHelper.getSingleBean("" + dataArray.getJSONObject(i), Coupon.class);
								couponLists.add(coupon);
							}
							adapter.notifyDataSetChanged();
						}
					}
					break;
				// Response to getCouponbyOrderId.
				case 2:// 获取优惠券列表
					if (UtilJSONHelper.isSuccess(result))
					{
						JSONArray dataArray = new JSONArray(object.getString("data"));
						if (dataArray.length() == 0)
						{
							rl_coupon.setVisibility(View.INVISIBLE);
							tv_no_coupon.setVisibility(View.VISIBLE);
						}
						else
						{
							rl_coupon.setVisibility(View.VISIBLE);
							tv_no_coupon.setVisibility(View.INVISIBLE);
							for (int i = 0; i < dataArray.length(); i++)
							{
								coupon = UtilJSONHelper.getSingleBean("" + dataArray.getJSONObject(i), Coupon.class);
								couponLists.add(coupon);
							}
							adapter.notifyDataSetChanged();
						}
					}
					break;
				}
			}
			else
			{
				Utils.showToast(this, object.getString("message"));
				Utils.intentLogin(this);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	public void errorCallback(int tag)
	{
		dialog.dismiss();
		Utils.showToast(this, "服务器连接失败！");
	}

	/**
	 * 下单时获取优惠券信息
	 */
	private void getCouponByStandardId(String loginmemberId,
			String sGoodsStandardId, String iBuyNo)
	{
		try
		{
			// The envelope fields are the same as for the other requests; iBuyNo is sent as the
			// string received in the intent.
			RequestParams params = new RequestParams("UTF-8");
			JSONObject object = new JSONObject();
			object.put("method", "counpon.getusebystandardid");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			object.put("loginmemberId", loginmemberId);
			object.put("sGoodsStandardId", sGoodsStandardId);
			object.put("iBuyNo", iBuyNo);

			String strSignString = object.toString();
			params.setBodyEntity(new StringEntity(Utils.setSign(strSignString),
					"UTF-8"));
			params.setContentType("applicatin/json");
			dialog.show();
			utilHelper.doCommandHttpJson(params, GET_COUPON_BY_STANDARDID);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 购物车下单时获取优惠券信息
	 */
	private void getCouponByCartId(String loginmemberId, String ids)
	{
		try
		{
			RequestParams params = new RequestParams("UTF-8");
			JSONObject object = new JSONObject();
			// The ids string is forwarded exactly as it came in the intent.
			object.put("method", "counpon.getusebycartids");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			object.put("loginmemberId", loginmemberId);
			object.put("ids", ids);
			String strSignString = object.toString();
			params.setBodyEntity(new StringEntity(Utils.setSign(strSignString),
					"UTF-8"));
			params.setContentType("applicatin/json");
			dialog.show();
			utilHelper.doCommandHttpJson(params, GET_COUPON_BY_CART_ID);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 按干洗订单获取优惠券信息
	 */
	private void getCouponbyOrderId(String loginmemberId, String sId)
	{
		try
		{
			RequestParams params = new RequestParams("UTF-8");
			JSONObject object = new JSONObject();
			object.put("method", "clean.coupon.getusebyorderid");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			object.put("loginmemberId", loginmemberId);
			object.put("sId", sId);
			// Signed the same way as the dry-cleaning order submission: the hash of the unsigned
			// JSON is inserted before the final brace.
			String strObject = object.toString();
			// 在 JSON 末尾追加签名字段
			params.setBodyEntity(new StringEntity(strObject.substring(0,
					strObject.length() - 1)
					+ ",\"signature\":"
					+ "\""
					+ Utils.buildSign(strObject) + "\"}", "UTF-8"));
			params.setContentType("applicatin/json");
			dialog.show();
			utilHelper.doCommandHttpJson(params, 2);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
