/*
 * Lets the user pick delivery or in-store consumption for the goods in a shared static cart, then
 * passes that choice to SubmitOrderActivity. The "type" extra decides which cart is read.
 * inintData sorts the cart into two lists by each item's flags, and each list feeds its own list
 * view. Clicking a mode row marks it chosen, and getData then rebuilds the totals and the
 * comma-joined quantity and spec strings from that row's list. The action button needs a chosen
 * mode and a logged-in user before it sends those strings on.
 */
package com.ixsario.zhidian.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.adapter.SelectSendAdaper;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.entity.ShopGoodsEntity;
import com.ixsario.zhidian.fragment.FragmentShopGoods;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.widget.NoScrollListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class SelectSendTypeActivity extends Activity {

	
	@ViewInject(R.id.tv_title_bar_title)
	private TextView tv_title_bar_title;
	
	@ViewInject(R.id.nslv_select_send_ddxf)
	private NoScrollListView nslv_select_send_ddxf;
	
	@ViewInject(R.id.nslv_select_send_ps)
	private NoScrollListView nslv_select_send_ps;
	
	@ViewInject(R.id.iv_select_send_ps)
	private ImageView iv_select_send_ps;
	
	@ViewInject(R.id.iv_select_send_ddxp)
	private ImageView iv_select_send_ddxp;
	
	
	@ViewInject(R.id.tv_select_send_num)
	private TextView tv_select_send_num;
	
	@ViewInject(R.id.tv_select_send_money)
	private TextView tv_select_send_money;
	
	private List<ShopGoodsEntity> buyGoods;
	
	/**
	 * Goods with bIsSend set. An item with both flags is in this list and in goodsDaoDianXiaoFei,
	 * so it counts toward whichever mode is chosen.
	 */
	private List<ShopGoodsEntity> goodsPeiSong = new ArrayList<ShopGoodsEntity>();
	
	private List<ShopGoodsEntity> goodsDaoDianXiaoFei = new ArrayList<ShopGoodsEntity>();
	
	private SelectSendAdaper peiSongAdapter;
	
	private SelectSendAdaper xiaoFeiAdaper;

	/**
	 * Holds the totals for the list of the currently chosen mode only. getData resets them to 0 on
	 * every call, so switching modes never adds the two lists together.
	 */
	private double totalMoney;
	
	private int totalNum;
	
	private String strType;
	
	/** 0代表到店消费 1代表配送**/
	private int sendType = -1;
	
	/**
	 * Comma-separated quantities in cart order, index-aligned with bugGoodsGuiGe so the receiver
	 * can pair each count with its goodsStandardId.
	 */
	private String buyGoodsNum;
	
	private String bugGoodsGuiGe;
	
	/**
	 * Built lazily on the first valid submit and reused afterwards. Each submit overwrites the
	 * same extras with current values.
	 */
	private Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_send);
		
		inintView();
	}

	private void inintView() {
		ViewUtils.inject(this);
		MyApplication.addActivity(this);
		// An empty or missing "type" reads the cart from FragmentShopGoods; any other value reads
		// it from ShopSearchGoodsActivity.
		strType=getIntent().getStringExtra("type");
		if(Utils.isEmpty(strType)){
			buyGoods=FragmentShopGoods.buyGoods;
		}else{
			buyGoods=ShopSearchGoodsActivity.buyGoods;
		}
		tv_title_bar_title.setText("选择消费方式");
		// With no cart the activity closes before inintData, which would otherwise call size() on
		// null.
		if(buyGoods==null){
			finish();
			return;
		}
		inintData();
	}

	private void inintData() {
		// Clearing first keeps items from being added twice if this runs again.
		goodsPeiSong.clear();
		goodsDaoDianXiaoFei.clear();
		for (int i = 0; i < buyGoods.size(); i++) {
			if(buyGoods.get(i).bIsInDoor){
				goodsDaoDianXiaoFei.add(buyGoods.get(i));
			}
			if(buyGoods.get(i).bIsSend){
				goodsPeiSong.add(buyGoods.get(i));
			}
		}
		peiSongAdapter = new SelectSendAdaper(this, goodsPeiSong);
		xiaoFeiAdaper = new SelectSendAdaper(this, goodsDaoDianXiaoFei);
		nslv_select_send_ddxf.setAdapter(xiaoFeiAdaper);
		nslv_select_send_ps.setAdapter(peiSongAdapter);
	}
	
	/**
	 * 获取商品总价 总数
	 * 
	 */
	private void getData(List<ShopGoodsEntity> shopGoodsEntities) {
		totalMoney = 0;
		totalNum = 0;
		buyGoodsNum = "";
		bugGoodsGuiGe = "";
		// The last element gets no trailing comma. Example: items (num 2, payMoney 5.0) and (num
		// 1, payMoney 3.5) give buyGoodsNum "2,1", totalNum 3 and totalMoney 13.5. An empty list
		// leaves both strings empty and both totals 0.
		for (int i = 0; i < shopGoodsEntities.size(); i++) {
			if(i!=shopGoodsEntities.size()-1){
				buyGoodsNum = buyGoodsNum+ shopGoodsEntities.get(i).num + ",";
				bugGoodsGuiGe = bugGoodsGuiGe+ shopGoodsEntities.get(i).goodsStandardId + ",";
			}else{
				buyGoodsNum = buyGoodsNum+ shopGoodsEntities.get(i).num;
				bugGoodsGuiGe = bugGoodsGuiGe+ shopGoodsEntities.get(i).goodsStandardId;
			}
			totalNum = totalNum + shopGoodsEntities.get(i).num;
			totalMoney = totalMoney+ (shopGoodsEntities.get(i).num* shopGoodsEntities.get(i).payMoney);
		}
		tv_select_send_num.setText("共"+totalNum+"件");
		tv_select_send_money.setText("合计：￥"+ Utils.doubleTwo(totalMoney));
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_title_bar_back:
			finish();
			break;
		case R.id.ll_select_send_ps:
			// Re-clicking the mode already chosen does nothing, so the icons and totals are only
			// recomputed on an actual switch.
			if(sendType!=1){
				sendType=1;
				iv_select_send_ps.setImageResource(R.drawable.img_choose);
				iv_select_send_ddxp.setImageResource(R.drawable.img_unchoose);
				getData(goodsPeiSong);
			}
			break;
		case R.id.ll_select_send_ddxf:
			if(sendType!=0){
				sendType=0;
				iv_select_send_ps.setImageResource(R.drawable.img_unchoose);
				iv_select_send_ddxp.setImageResource(R.drawable.img_choose);
				getData(goodsDaoDianXiaoFei);
			}
			break;
		case R.id.btn_select_send_action:
			// sendType stays -1 until one of the two mode rows is clicked.
			if(sendType==-1){
				Utils.showToast(SelectSendTypeActivity.this, "请选择消费方式");
			}else{
				if(intent==null){
					intent=new Intent(SelectSendTypeActivity.this,SubmitOrderActivity.class);
				}
				// A logged-out user is sent to LoginActivity with nothing forwarded and must press
				// the button again afterwards.
				if(!MyApplication.isLogin){
					startActivity(new Intent(SelectSendTypeActivity.this,LoginActivity.class));
					return;
				}
				// The mode and the two comma strings from the last getData call are forwarded, so
				// they always match the chosen list.
				intent.putExtra("iSendType", sendType);
				intent.putExtra("flag", "goods");
				intent.putExtra("sGoodsStandardId", bugGoodsGuiGe);
				intent.putExtra("goodsCount", buyGoodsNum);
				startActivity(intent);
			}
			break;

		}
	}
}
