/*
 * Shows one dry-cleaning order. onCreate reads the order id from the intent, and getOrderDetail
 * posts a signed JSON request with request code 0. successCallback parses the reply into the item
 * list and the order entity. addGoodsView inflates the items into ll_gxxq_goods, then
 * setViewValues fills the contact, price, payment and courier views and builds a five-step
 * progress list for the NoScrollListView. A loading dialog opens before the request and is
 * dismissed first in both callbacks, so it also closes when the reply cannot be parsed.
 */
package com.ixsario.zhidian.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.ixsario.zhidian.R;
import com.ixsario.zhidian.adapter.WuLiuAdapter;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.entity.GanXiOrderDetailEntity;
import com.ixsario.zhidian.entity.GanXiOrderEntity;
import com.ixsario.zhidian.entity.WuLiuEntity;
import com.ixsario.zhidian.utils.HttpUtilHelper;
import com.ixsario.zhidian.utils.UtilJSONHelper;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.widget.GlideCircleTransform;
import com.ixsario.zhidian.widget.LoadingDialog;
import com.ixsario.zhidian.widget.NoScrollListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class GanXiOrderDetailActivity extends Activity implements HttpUtilHelper.HttpUtilHelperCallback{

	@ViewInject(R.id.tv_title_bar_title)
	private TextView tv_title_bar_title;//标题
	@ViewInject(R.id.ll_gxxq_goods)
	private LinearLayout ll_gxxq_goods;
	@ViewInject(R.id.tv_gxxq_name)
	private TextView tv_gxxq_name;
	@ViewInject(R.id.tv_gxxq_phone)
	private TextView tv_gxxq_phone;
	@ViewInject(R.id.tv_gxxq_address)
	private TextView tv_gxxq_address;
	@ViewInject(R.id.tv_gxxq_ordernum)
	private TextView tv_gxxq_ordernum;
	@ViewInject(R.id.tv_gxxq_time)
	private TextView tv_gxxq_time;
	@ViewInject(R.id.tv_gxxq_price)
	private TextView tv_gxxq_price;
	@ViewInject(R.id.tv_gxxq_paytype)
	private TextView tv_gxxq_paytype;
	@ViewInject(R.id.tv_gxxq_qjy)
	private TextView tv_gxxq_qjy;
	@ViewInject(R.id.tv_gxxq_qphone)
	private TextView tv_gxxq_qphone;
	@ViewInject(R.id.iv_gxxq_icon)
	private ImageView iv_gxxq_icon;
	@ViewInject(R.id.rb_gxxq_pf)
	private RatingBar rb_gxxq_pf;
	@ViewInject(R.id.nslv_gxxq_wuliu)
	private NoScrollListView nslv_gxxq_wuliu;
	
	private HttpUtilHelper utilHelper;
	private LoadingDialog dialog;
	private String sId;
	/**
	 * Stays null until a successful reply is parsed, so clicking the courier phone does nothing
	 * before then.
	 */
	private GanXiOrderDetailEntity ganXiOrderDetailEntity;
	/**
	 * Backing list of WuLiuAdapter; setViewValues appends the five progress steps to it.
	 */
	private List<WuLiuEntity> wuLiuEntities = new ArrayList<WuLiuEntity>();
	private WuLiuAdapter adapter;
	private List<GanXiOrderEntity> ganXiOrderEntities = new ArrayList<GanXiOrderEntity>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gxdd_detail);
		MyApplication.addActivity(this);
		inintView();
	}

	private void inintView() {
		ViewUtils.inject(this);
		tv_title_bar_title.setText("订单详情");
		// Sent unchanged as the "sId" field of the detail request; a missing extra gives null.
		sId = getIntent().getStringExtra("sId");
		utilHelper = new HttpUtilHelper(this, this);
		dialog = new LoadingDialog(this);
		
		// Runs only after ViewUtils.inject and after the helper and dialog are created, because
		// the request shows the dialog and its callback writes to the injected views.
		getOrderDetail(sId);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_bar_back:
			finish();
			break;
		case R.id.tv_gxxq_qphone://取件员电话
			// Covers the time between opening the screen and a parsed reply, and a reply whose
			// order could not be read.
			if (ganXiOrderDetailEntity != null) {
				Utils.callPhone(this, ganXiOrderDetailEntity.sPhone);
			}
			break;
		}
	}
	
	private void setViewValues(GanXiOrderDetailEntity ganXiOrderDetailEntity) {
		if (ganXiOrderDetailEntity == null) {
			Utils.showToast(this, "获取订单信息失败，请稍后再试");
			return;
		}
		// Each step pairs fixed text with that stage's time from the entity, in order: submission,
		// courier confirmation, pickup and washing, return, completion.
		wuLiuEntities.add(new WuLiuEntity("订单已提交，等待取件员确认", ganXiOrderDetailEntity.dCreatTime));
		wuLiuEntities.add(new WuLiuEntity("取件员已确认，正在赶往取件地址", ganXiOrderDetailEntity.dSureTime));
		wuLiuEntities.add(new WuLiuEntity("取件员已取件，送往干洗店并干洗中", ganXiOrderDetailEntity.dStartWashTime));
		wuLiuEntities.add(new WuLiuEntity("干洗已完成，取件员返件中", ganXiOrderDetailEntity.dReturnTime));
		wuLiuEntities.add(new WuLiuEntity("干洗件已送达，订单完成", ganXiOrderDetailEntity.dFinishTime));
		adapter = new WuLiuAdapter(this, wuLiuEntities);
		nslv_gxxq_wuliu.setAdapter(adapter);
		
		tv_gxxq_name.setText("联系人："+ganXiOrderDetailEntity.sReceiverName);
		tv_gxxq_phone.setText(ganXiOrderDetailEntity.sReceiverPhone);
		tv_gxxq_address.setText("地址："+ganXiOrderDetailEntity.sReceiverAddress);
		tv_gxxq_ordernum.setText("订单编号："+ganXiOrderDetailEntity.sOrderNO);
		tv_gxxq_time.setText(ganXiOrderDetailEntity.dCreatTime);
		tv_gxxq_price.setText("￥"+Utils.doubleTwo(ganXiOrderDetailEntity.dPrice));
		// Only the value 1 shows WeChat Pay; every other value, including 0, shows Alipay.
		if (ganXiOrderDetailEntity.iPayType == 1) {
			tv_gxxq_paytype.setText("微信支付");
		}else {
			tv_gxxq_paytype.setText("支付宝支付");
		}
		tv_gxxq_qjy.setText("取件员："+ganXiOrderDetailEntity.sName);
		tv_gxxq_qphone.setText(ganXiOrderDetailEntity.sPhone);
		rb_gxxq_pf.setRating(ganXiOrderDetailEntity.iScore);
		// Loads the courier avatar with a circular crop and falls back to a local drawable if
		// loading fails.
		Glide.with(this).load(ganXiOrderDetailEntity.sHeadImg).transform(new BitmapTransformation[]{new GlideCircleTransform(this)}).error(R.drawable.img_comment_icon).into(iv_gxxq_icon);
	}
	
	/**
	 * 动态增加商品view
	 */
	private void addGoodsView(LinearLayout ll_ganxi_goods2, List<GanXiOrderEntity> ganXiOrderEntities) {
		// Clearing first means a repeated reply replaces the item rows instead of stacking a
		// second copy.
		ll_ganxi_goods2.removeAllViews();
		for (int i = 0; i < ganXiOrderEntities.size(); i++) {
			View view = null;
			// Each order item gets one row showing cleaning type, unit price to two decimals, and
			// count as "X" plus the number, so a count of 3 shows "X3".
			view = LayoutInflater.from(this).inflate(R.layout.itme_ganxi_good, null);
			TextView tv_item_gxlx = (TextView) view.findViewById(R.id.tv_item_gxlx);
			TextView tv_item_gxdj = (TextView) view.findViewById(R.id.tv_item_gxdj);
			TextView tv_item_gxsl = (TextView) view.findViewById(R.id.tv_item_gxsl);
			tv_item_gxlx.setText(ganXiOrderEntities.get(i).sCleanTypeName);
			tv_item_gxdj.setText("￥"+Utils.doubleTwo(ganXiOrderEntities.get(i).dPrice));
			tv_item_gxsl.setText("X"+ganXiOrderEntities.get(i).iCount);
			
			ll_ganxi_goods2.addView(view);
		}
	}
	
	/**
	 * 获取订单详情
	 */
	private void getOrderDetail(String sId) {
		try {
			RequestParams params = new RequestParams("UTF-8");
			JSONObject json = new JSONObject();
			json.put("method", "clean.get.order.detail");
			json.put("appkey", "YOUR_APP_KEY");
			json.put("timestamp", Utils.getTimestamp());
			json.put("noncestr", Utils.getRandomString(10));
			json.put("sId", sId);
			// The signature is computed over the unsigned JSON and spliced in before its closing
			// brace, so {"method":...,"sId":"a1"} becomes
			// {"method":...,"sId":"a1","signature":"<sign>"}. This relies on JSONObject.toString
			// ending in "}".
			String str = json.toString();
			String simpleStr = str.substring(0,str.length()-1);
			String newStr = simpleStr+",\"signature\":"+"\""+Utils.buildSign(str)+"\"}";
			params.setBodyEntity(new StringEntity(newStr, "UTF-8"));//解决中文乱码问题				
			params.setContentType("applicatin/json");//发送json数据需要设置contentType
			dialog.show();
			// successCallback does not check request code 0 and treats every reply as this detail
			// request.
			utilHelper.doCommandHttpJson(params, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void successCallback(int networkCode, String result) {
		try {
			// Dismissed before parsing, so a malformed reply or a missing key, caught below, still
			// closes the dialog.
			dialog.dismiss();
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.getBoolean("success")) {
				ganXiOrderEntities.clear();
				// orderDetail holds one JSON object per item, and UtilJSONHelper maps each one to
				// a GanXiOrderEntity.
				JSONArray orderDetail = jsonObject.getJSONObject("data").getJSONArray("orderDetail");
				for (int i = 0; i < orderDetail.length(); i++) {
					ganXiOrderEntities.add(UtilJSONHelper.getSingleBean(orderDetail.getString(i), GanXiOrderEntity.class));
				}
				ganXiOrderDetailEntity = UtilJSONHelper.getSingleBean(jsonObject.getJSONObject("data").getString("order"), GanXiOrderDetailEntity.class);
				
				// Items are drawn before the order fields, so if the order is null the items stay
				// shown while setViewValues reports the failure.
				addGoodsView(ll_gxxq_goods,ganXiOrderEntities);
				
				setViewValues(ganXiOrderDetailEntity);
			}else {
				Utils.showToast(this, jsonObject.getString("message"));
			}
		} catch (Exception e) {
			Utils.showToast(this, "数据解析异常，请稍后再试");
		}
	}

	@Override
	public void errorCallback(int networkCodeConnectError) {
		// Any exception from dismissing or toasting is swallowed silently.
		try {
			dialog.dismiss();
			Utils.showToast(this, "服务连接异常，请稍后再试");
		} catch (Exception e) {
		}
	}

}
