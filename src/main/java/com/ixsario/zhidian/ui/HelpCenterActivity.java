/*
 * Shows help-center article titles in a list that pages in both directions, and opens each one in
 * a detail screen. initView binds HelpCenterAdapter to helpCenterLists, wires the refresh
 * listeners and item clicks, and requests page 1 for the current user. getHelpCenterListData sends
 * each signed request with tag GET_HELP_LIST_DATA. The shared page field is set by the listeners
 * and rolled back by the callbacks whenever a later page fails or comes back empty.
 * successCallback replaces the list on page 1 and appends on later pages.
 */
package com.ixsario.zhidian.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.adapter.HelpCenterAdapter;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.entity.HelpCenter;
import com.ixsario.zhidian.utils.HttpUtilHelper;
import com.ixsario.zhidian.utils.HttpUtilHelper.HttpUtilHelperCallback;
import com.ixsario.zhidian.utils.UtilJSONHelper;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.widget.LoadingDialog;
import com.ixsario.zhidian.widget.PullToRefreshBase;
import com.ixsario.zhidian.widget.PullToRefreshBase.Mode;
import com.ixsario.zhidian.widget.PullToRefreshBase.OnRefreshListener2;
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

public class HelpCenterActivity extends Activity implements OnClickListener,HttpUtilHelperCallback{

	/**
	 * Sent with each request and checked in successCallback; other tags are ignored.
	 */
	private static final int GET_HELP_LIST_DATA = 1;//帮助中心列表
	@ViewInject(R.id.tv_title_bar_title)
	private TextView tvTitle;
	@ViewInject(R.id.ll_title_bar_back)
	private LinearLayout ll_title_bar_back;
	@ViewInject(R.id.ptrlv_help_center)
	private PullToRefreshListView ptrlv_help_center;
	@ViewInject(R.id.ll_my_help_center_null)
	private LinearLayout ll_my_help_center_null;
	
	private HttpUtilHelper utilHelper;//网络请求辅助类
	private HelpCenterAdapter adapter;
	private LoadingDialog dialog;
	private OnRefreshListener2<ListView> onRefreshListener2;
	
	/**
	 * Twenty titles per page.
	 */
	private int rows = 20;
	private int page = 1;
	private List<HelpCenter> helpCenterLists = new ArrayList<HelpCenter>();
	/**
	 * Scratch holder, replaced for each array element while parsing.
	 */
	private HelpCenter helpCenter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_center);
		MyApplication.addActivity(this);
		initView();
	}
	private void initView(){
		ViewUtils.inject(this);
		tvTitle.setText("帮助中心");
		utilHelper = new HttpUtilHelper(this, this);
		dialog = new LoadingDialog(this);
		adapter = new HelpCenterAdapter(this,helpCenterLists);
		ptrlv_help_center.setAdapter(adapter);
		// Both directions are enabled: pull-down reloads page 1 and pull-up loads the next page.
		ptrlv_help_center.setMode(Mode.BOTH);
		onRefreshListener2 = new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				// The user id is read again on every request.
				getHelpCenterListData(rows, page,Utils.getUserId(HelpCenterActivity.this));
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Advances the page. An empty reply or a failure takes it back.
				page ++;
				getHelpCenterListData(rows, page,Utils.getUserId(HelpCenterActivity.this));
			}
		};
		
		ptrlv_help_center.setOnRefreshListener(onRefreshListener2);
		
		ptrlv_help_center.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				// Opens the detail screen with type 2 and the item's sId. The click position is
				// reduced by one before indexing, so the first data row is expected at position 1.
				Intent intent = new Intent(HelpCenterActivity.this, NewsDetailActivity.class);
				intent.putExtra("type", 2);
				intent.putExtra("sId",helpCenterLists.get(arg2 - 1).sId);
				startActivity(intent);
			}
		});
		ll_title_bar_back.setOnClickListener(this);
		
		getHelpCenterListData(rows, page, Utils.getUserId(HelpCenterActivity.this));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_bar_back:
			finish();
			break;

		default:
			break;
		}
	}
	@Override
	public void successCallback(int tag, String result) {
		// Only the dialog is dismissed here; the refresh header is completed further down in the
		// isSuccess branch.
		dialog.dismiss();
		try {
			
			JSONObject object = new JSONObject(result);
			int code = object.getInt("code");
			
			// Any non-zero code shows the message and sends the user to login without touching the
			// list.
			if(code == 0){
				switch (tag) {
				case GET_HELP_LIST_DATA:
					if (UtilJSONHelper.isSuccess(result)) {
						// The "data" value is parsed twice: once as an object and then its inner
						// "data" as the array.
						JSONObject obj = new JSONObject(object.getString("data"));
						JSONArray array = new JSONArray(obj.getString("data"));
						if(array.length()>0){
							// only a fresh first page replaces the list; later pages append
							if(page == 1){
								helpCenterLists.clear();
							}
							for(int i = 0;i<array.length();i++){
								// Only sId and sTitle are read. A missing key throws
								// JSONException, which the catch below only logs.
								helpCenter = new HelpCenter();
								helpCenter.sId = array.getJSONObject(i).getString("sId");
								helpCenter.sTitle = array.getJSONObject(i).getString("sTitle");
								helpCenterLists.add(helpCenter);
							}
						}else if(page == 1 && array.length() ==0){
							// An empty first page swaps the list for the empty-state layout.
							ll_my_help_center_null.setVisibility(View.VISIBLE);
							ptrlv_help_center.setVisibility(View.GONE);
						}else if(page > 1 && array.length() ==0){
							// An empty later page undoes the increment: if page 3 comes back
							// empty, page returns to 2 and the next pull-up asks for 3 again.
							page--;
							Utils.showToast(this, "没有新的消息");
						}
						ptrlv_help_center.onRefreshComplete();
						adapter.notifyDataSetChanged();
					}else {
						// A refused request also undoes the pull-up increment, never going below
						// 1.
						if (page > 1) {
							page--;
						}
						Utils.showToast(this, object.getString("message"));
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
	@Override
	public void errorCallback(int tag) {
		// Dismisses the dialog, steps page back if above 1, and ends the refresh so the list can
		// be pulled again.
		dialog.dismiss();
		if (page > 1) {
			page--;
		}
		ptrlv_help_center.onRefreshComplete();
		Utils.showToast(this, "服务器连接失败！");
	}
	
	/**
	 * 帮助中心列表
	 * @param rows 每页条数
	 * @param page 页码
	 * @param loginmemberId 用户id
	 */
	private void getHelpCenterListData(int rows,int page,String loginmemberId) {
		try {
			// The body has paging in param and loginmemberId at the top level. Utils.setSign turns
			// the finished JSON into the string that is sent.
			RequestParams params = new RequestParams("UTF-8");
			JSONObject jsonObject = new JSONObject();
			JSONObject option = new JSONObject();
			option.put("rows", rows);
			option.put("page", page);
			jsonObject.put("method", "helpcenter.get.list");
			jsonObject.put("appkey", "YOUR_APP_KEY");
			jsonObject.put("timestamp", Utils.getTimestamp());
			jsonObject.put("noncestr", Utils.getRandomString(10));
			jsonObject.put("param", option);
			jsonObject.put("loginmemberId",loginmemberId);
			
			String string = jsonObject.toString();
			params.setBodyEntity(new StringEntity(Utils.setSign(string), "UTF-8"));
			params.setContentType("applicatin/json");
			// The dialog is shown for every request, refreshes included.
			dialog.show();
			utilHelper.doCommandHttpJson(params, GET_HELP_LIST_DATA);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
