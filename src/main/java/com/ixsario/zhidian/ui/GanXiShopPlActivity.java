/*
 * Shows one store's header (logo, name, rating, address, distance) taken from Intent extras, plus
 * a paged list of that store's comments loaded from the server. inintViwe fills the header, binds
 * GanXiPlAdapter to ganXiPlEntities, sets up pull-to-refresh and starts the first load with the
 * loading dialog shown. getCommentList sends each request through HttpUtilHelper, which is given
 * this activity as its callback, so results arrive in successCallback or errorCallback. The page
 * field is shared by all of these: the refresh listeners set it before a request, successCallback
 * uses it to choose between replacing and appending, and errorCallback steps it back.
 */
package com.ixsario.zhidian.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixsario.zhidian.R;
import com.ixsario.zhidian.adapter.GanXiPlAdapter;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.entity.GanXiPlEntity;
import com.ixsario.zhidian.utils.HttpUtilHelper;
import com.ixsario.zhidian.utils.HttpUtilHelper.HttpUtilHelperCallback;
import com.ixsario.zhidian.utils.UtilJSONHelper;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.widget.LoadingDialog;
import com.ixsario.zhidian.widget.NoScrollListView;
import com.ixsario.zhidian.widget.PullToRefreshBase;
import com.ixsario.zhidian.widget.PullToRefreshBase.Mode;
import com.ixsario.zhidian.widget.PullToRefreshBase.OnRefreshListener2;
import com.ixsario.zhidian.widget.PullToRefreshScrollView;
import com.ixsario.zhidian.widget.ScrollViewExtend;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class GanXiShopPlActivity extends Activity implements HttpUtilHelperCallback{

	private LoadingDialog dialog;//等待框
	private HttpUtilHelper utilHelper;//工具类
	private String sStoreId;//店铺ID
	private String sStoreLogo;//店铺头像
	private String sStoreName;//店铺名称
	private float iScore;//店铺评分
	private String sAddress;//店铺地址
	private double distance;//距离
	/**
	 * Handed to the adapter once in inintViwe and never reassigned; successCallback clears or
	 * appends to it in place and then calls notifyDataSetChanged.
	 */
	private List<GanXiPlEntity> ganXiPlEntities = new ArrayList<GanXiPlEntity>();
	private GanXiPlAdapter adapter;//适配器
	/**
	 * Page size sent with every request, fixed at 10.
	 */
	private int rows = 10;
	/**
	 * 1-based number of the page last requested: pull-down resets it to 1, pull-up adds one, and
	 * errorCallback takes one back.
	 */
	private int page = 1;
	/**
	 * Total comment count reported by the server. It is compared with the loaded count to decide
	 * whether pull-up stays enabled, and it is shown in tv_gxpl_num.
	 */
	private int iTotleNum = 0;
	private OnRefreshListener2<ScrollViewExtend> oListener2;
	
	
	
	
	@ViewInject(R.id.tv_title_bar_title)
	private TextView tv_title_bar_title;//标题
	
	@ViewInject(R.id.iv_gxpl_icon)
	private ImageView iv_gxpl_icon;//店铺logo
	@ViewInject(R.id.tv_gxpl_shopname)
	private TextView tv_gxpl_shopname;//店铺名称
	@ViewInject(R.id.rb_gxpl_xx)
	private RatingBar rb_gxpl_xx;//店铺评分星星
	@ViewInject(R.id.tv_gxpl_code)
	private TextView tv_gxpl_code;//店铺分数
	@ViewInject(R.id.tv_gxpl_address)
	private TextView tv_gxpl_address;//店铺地址
	@ViewInject(R.id.tv_gxpl_ju)
	private TextView tv_gxpl_ju;//多少米
	@ViewInject(R.id.tv_gxpl_num)
	private TextView tv_gxpl_num;//多少条评论
	
	@ViewInject(R.id.nslv_gxpl)
	private NoScrollListView nslv_gxpl;
	@ViewInject(R.id.ptsv_gxdp_pl)
	private PullToRefreshScrollView ptsv_gxdp_pl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gxdp_pl);
		MyApplication.addActivity(this);
		inintViwe();
	}

	private void inintViwe() {
		// Injection has to come first so the @ViewInject fields are filled before any of them is
		// used below.
		ViewUtils.inject(this);//注入xutils
		utilHelper = new HttpUtilHelper(this,this);
		dialog = new LoadingDialog(this);
		
		sStoreId = getIntent().getStringExtra("sStoreId");
		sStoreLogo = getIntent().getStringExtra("sStoreLogo");
		sStoreName = getIntent().getStringExtra("sStoreName");
		// Falls back to 5.0 when the caller passes no score.
		iScore = getIntent().getFloatExtra("iScore",5.0f);
		sAddress = getIntent().getStringExtra("sAddress");
		// Falls back to 0 when missing, which takes the metre branch below and shows "0.0m".
		distance = getIntent().getDoubleExtra("distance", 0);
		
		tv_title_bar_title.setText("店铺评价");
		
		Glide.with(this).load(sStoreLogo).error(R.drawable.img_default_w).into(iv_gxpl_icon);
		tv_gxpl_shopname.setText(sStoreName);
		rb_gxpl_xx.setRating(iScore);
		// The float is printed as is, e.g. 4.5 becomes "4.5分".
		tv_gxpl_code.setText(iScore + "分");
		tv_gxpl_address.setText(sAddress);
		// Distance is treated as kilometres: 2.5 gives "2.5km", 0.5 gives "500.0m", and exactly
		// 1.0 is not above 1.0, so it gives "1000.0m".
		if(distance > 1.0){
			tv_gxpl_ju.setText(distance+"km");
		}else{
			tv_gxpl_ju.setText((distance*1000)+"m");
		}
		
		adapter = new GanXiPlAdapter(this,ganXiPlEntities);
		nslv_gxpl.setAdapter(adapter);
		//赋予刷新事件
		oListener2 = new OnRefreshListener2<ScrollViewExtend>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollViewExtend> refreshView) {
				// Restarting at page 1 makes successCallback clear the list before adding. isShow
				// is false, so no dialog is shown.
				page = 1;
				getCommentList(rows, page, sStoreId, false);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollViewExtend> refreshView) {
				// Asks for the next page. If the request fails, errorCallback restores the
				// previous value.
				page = page+1;
				getCommentList(rows, page, sStoreId, false);
			}
		};
		ptsv_gxdp_pl.setOnRefreshListener(oListener2);//赋予刷新事件监听
		//访问网络获取最新评论
		getCommentList(rows, page, sStoreId, true);
	
	}
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.ll_title_bar_back://返回
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Builds the signed JSON request for one page of this store's comments and sends it with tag
	 * 0. The dialog is shown only when isShow is true, which is the case for the first load only.
	 */
	private void getCommentList(int rows,int page,String sStoreId,boolean isShow){
		try {
			RequestParams params = new RequestParams("UTF-8");
			JSONObject object = new JSONObject();
			object.put("method", "clean.store.comment.list");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			JSONObject paramObject = new JSONObject();
			paramObject.put("rows", rows);
			paramObject.put("page", page);
			object.put("param", paramObject);
			// The store id goes at the top level of the body, not inside param.
			object.put("sStoreId", sStoreId);
			String strObject = object.toString();
			// The signature is computed over the complete JSON and then spliced in before its
			// closing brace: {"a":1} becomes {"a":1,"signature":"<sign>"}.
			String strnew = strObject.substring(0, strObject.length() - 1);
			StringBuffer buffer = new StringBuffer(strnew);
			buffer.append(",\"signature\":").append("\"").append(Utils.buildSign(strObject)).append("\"").append("}");
			params.setBodyEntity(new StringEntity(buffer.toString(), "UTF-8"));
			params.setContentType("applicatin/json");
			if(isShow){
				dialog.show();
			}
			// The tag is always 0; the callbacks below never look at it.
			utilHelper.doCommandHttpJson(params, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void successCallback(int tag, String result) {
		try {
			// Loading is ended before parsing, so the dialog and refresh header are reset even if
			// the body cannot be parsed.
			dialog.dismiss();
			ptsv_gxdp_pl.onRefreshComplete();
			JSONObject object = new JSONObject(result);
			boolean bResult = object.getBoolean("success");
			if(bResult){
				// Expected shape: {"success":true,"data":{"total":n,"data":[...]}}.
				JSONArray array = object.getJSONObject("data").getJSONArray("data");
				iTotleNum = object.getJSONObject("data").getInt("total");
				// Only page 1 replaces the list; any later page appends to it.
				if(page == 1){
					ganXiPlEntities.clear();
				}
				for (int i = 0; i < array.length(); i++) {
					ganXiPlEntities.add(UtilJSONHelper.getSingleBean(array.getString(i), GanXiPlEntity.class));
				}
				adapter.notifyDataSetChanged();
				// With total 25: after two pages the list holds 20, so BOTH keeps pull-up
				// available. After page 3 it holds 25, so only pull-down remains.
				if(iTotleNum > ganXiPlEntities.size()){
					ptsv_gxdp_pl.setMode(Mode.BOTH);
				}else{
					ptsv_gxdp_pl.setMode(Mode.PULL_FROM_START);
				}
				tv_gxpl_num.setText(iTotleNum+"条评论");
			}else{
				// On a server-side refusal the list and page are left unchanged and the server's
				// message is shown.
				Utils.showToast(this, object.getString("message"));
			}
		} catch (Exception e) {
			Utils.showToast(this, "数据解析异常，请稍后再试");
		}
	}
	@Override
	public void errorCallback(int tag) {
		
		try {
			dialog.dismiss();
			ptsv_gxdp_pl.onRefreshComplete();
			if(page > 1){
				page = page-1;
			}
			Utils.showToast(this, "服务请求异常，请稍后再试");
		} catch (Exception e) {}
		
	}
}
