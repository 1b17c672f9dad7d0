/*
 * Shows the signed-in member's messages in a pull-to-refresh list with pull-down reload and
 * pull-up paging, opens a detail screen on tap, and deletes a message when the adapter calls back.
 * getNewsListData and deleteNewsData send signed JSON through HttpUtilHelper with an integer tag.
 * successCallback and errorCallback route on that tag and share the page counter and newsLists.
 * listLoadFailed undoes a failed page step, and a successful delete clears the list and reloads
 * page 1.
 */
package com.ixsario.zhidian.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.adapter.MyNewsAdapter;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.entity.News;
import com.ixsario.zhidian.utils.HttpUtilHelper;
import com.ixsario.zhidian.utils.UtilJSONHelper;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.widget.LoadingDialog;
import com.ixsario.zhidian.widget.PullToRefreshBase;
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
 * @describe 我的消息
 * 
 *
 */
public class MyNewsActivity extends Activity implements View.OnClickListener, HttpUtilHelper.HttpUtilHelperCallback, MyNewsAdapter.DeleteCallback {
	@ViewInject(R.id.ll_title_bar_back) private LinearLayout ll_title_bar_back;	// 返回
	@ViewInject(R.id.tv_title_bar_title) private TextView tvTitle;	// 标题
	@ViewInject(R.id.ptrlv_my_news) private PullToRefreshListView ptrlv_my_news;	// listview
	@ViewInject(R.id.ll_my_news_null) private LinearLayout ll_my_news_null;	// 无消息时显示
	
	private HttpUtilHelper utilHelper;
	private LoadingDialog dialog;
	/**
	 * Page size sent with every list request; nothing changes it.
	 */
	private int rows = 20;	// 获取的行数
	/**
	 * Bumped before a pull-up request and lowered again on failure or an empty page, so it ends up
	 * as the last page that actually returned rows.
	 */
	private int page = 1;	// 页码
	private List<News> newsLists = new ArrayList<News>();
	private MyNewsAdapter adapter;
	private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener2;
	/**
	 * Reused holder, overwritten for each parsed row; each row added to newsLists is a new object.
	 */
	private News news;
	
	/**
	 * The two tags go out with each request and come back in the callbacks, so one callback pair
	 * can tell list responses from delete responses.
	 */
	private static final int GET_NEWS_LIST_DATA = 1;	// 得到消息列表
	private static final int GET_NEWS_DELETE_DATA = 2; // 删除消息
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_news);
		
		// 添加到Activity管理
		MyApplication.addActivity(this);
				
		initView();
	}
	
	/**
	 * @describe 初始化view
	 */
	private void initView() {
		// Must run before any @ViewInject field is touched, because those fields stay unset until
		// injection.
		ViewUtils.inject(this);
		tvTitle.setText("消息中心");
		utilHelper = new HttpUtilHelper(this, this);
		dialog = new LoadingDialog(this);
		
		// 获取数据
		getNewsListData(rows, page, Utils.getUserId(this));
		
		// 设置适配器
		adapter = new MyNewsAdapter(this, newsLists, this);
		ptrlv_my_news.setAdapter(adapter);
		
		// 设置刷新模式
		ptrlv_my_news.setMode(PullToRefreshBase.Mode.BOTH);
		
		// 设置监听器
		onRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 下拉
				page = 1;
				getNewsListData(rows, page, Utils.getUserId(MyNewsActivity.this));
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 上拉
				page += 1;
				getNewsListData(rows, page, Utils.getUserId(MyNewsActivity.this));
			}
		};
		ptrlv_my_news.setOnRefreshListener(onRefreshListener2);
		
		// item点击事件
		ptrlv_my_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 跳转到详情界面
				Intent intent = new Intent(MyNewsActivity.this, NewsDetailActivity.class);
				// Value 1 tells the detail screen it was opened from this list.
				intent.putExtra("type", 1);	// 从我的消息界面跳转的
				// Click positions are taken as one ahead of newsLists indices, so a click at
				// position 1 opens the message at index 0.
				intent.putExtra("msgId", newsLists.get(position-1).msgId);
				startActivity(intent);
			}
		});
		
		// 设置监听器
		ll_title_bar_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_bar_back:
			// 返回
			finish();
			break;
		}
	}

	@Override
	public void successCallback(int tag, String result) {
		dialog.dismiss();
		try {
			JSONObject jsonObject = new JSONObject(result);
			// Any non-zero code, for either tag, skips the tag switch and goes to the failure
			// branch, which sends the user to login.
			if (jsonObject.getInt("code") == 0) {
				
				switch (tag) {
				case GET_NEWS_LIST_DATA:
					// 消息列表
					if (UtilJSONHelper.isSuccess(result)) {
						// The rows are nested twice: the outer "data" string parses to an object
						// whose own "data" string is the array.
						JSONObject obj = new JSONObject(jsonObject.getString("data"));
						JSONArray jsonArray = new JSONArray(obj.getString("data"));
						if (jsonArray.length()>0) {
							// A non-empty first page replaces the whole list; later pages are
							// appended. An empty response leaves the current rows in place.
							if (page == 1) {
								newsLists.clear();
							}
							for (int i = 0; i < jsonArray.length(); i++) {
								news = new News();
								news.msgId = jsonArray.getJSONObject(i).getString("msgId");
								news.sTitle = jsonArray.getJSONObject(i).getString("sTitle");
								news.dCreatTime = jsonArray.getJSONObject(i).getString("dCreatTime");
								news.bIsRead = jsonArray.getJSONObject(i).getBoolean("bIsRead");
								news.sContent = jsonArray.getJSONObject(i).getString("sContent");
								newsLists.add(news);
							}
						}else {
							// An empty first page swaps the list for the empty view. An empty
							// later page shows a toast and steps back to the last page with rows.
							if (page==1&&jsonArray.length()==0) {
								ll_my_news_null.setVisibility(View.VISIBLE);
								ptrlv_my_news.setVisibility(View.GONE);
							} else if (page>1&&jsonArray.length()==0){
								page -= 1;
								Utils.showToast(this, "没有新的消息");
							}
						}
						// Runs for empty and non-empty results alike, so the refresh indicator
						// always stops after a list response.
						ptrlv_my_news.onRefreshComplete();
						adapter.notifyDataSetChanged();
					} else {
						listLoadFailed(tag);
						Utils.showToast(this, jsonObject.getString("message"));
					}
					break;
				case GET_NEWS_DELETE_DATA:
					// 删除消息
					if (UtilJSONHelper.isSuccess(result)) {
						// After a successful delete, the list is emptied and the first page is
						// requested again with the same rows.
						newsLists.clear();
						page = 1;
						getNewsListData(rows, page, Utils.getUserId(this));
					} else {
						Utils.showToast(this, jsonObject.getString("message"));
					}
					break;
				}
			} else {
				listLoadFailed(tag);
				Utils.showToast(this, jsonObject.getString("message"));
				// A non-zero code is treated as needing a fresh login, after the list state is
				// rolled back and the server message is shown.
				Utils.intentLogin(this);
			}
		} catch (JSONException e) {
			// A parse failure still rolls back the page step and stops the refresh indicator, so
			// the next pull retries the same page.
			listLoadFailed(tag);
			e.printStackTrace();
		}
	}

	@Override
	public void errorCallback(int tag) {
		dialog.dismiss();
		listLoadFailed(tag);
		Utils.showToast(this, "服务器连接失败！");
	}

	/**
	 * Acts only on list requests. It stops the refresh indicator and undoes a pull-up step: if
	 * page 3 fails, page drops to 2, so the next pull-up asks for 3 again. Page 1 is never
	 * lowered.
	 */
	private void listLoadFailed(int tag) {
		if (tag == GET_NEWS_LIST_DATA) {
			ptrlv_my_news.onRefreshComplete();
			if (page > 1) {
				page -= 1;
			}
		}
	}
	
	/**
	 * @describe 消息列表
	 */
	private void getNewsListData(int rows, int page, String loginmemberId) {
		try {
			RequestParams params = new RequestParams("UTF-8");
			
			JSONObject obj = new JSONObject();
			JSONObject pobj = new JSONObject();
			// Paging values go in a nested "param" object; the method name, key, timestamp and
			// nonce sit at the top level.
			pobj.put("rows", rows);
			pobj.put("page", page);
			obj.put("method", "member.message.get.list");
			obj.put("appkey", "YOUR_APP_KEY");
			obj.put("timestamp", Utils.getTimestamp());
			obj.put("noncestr", Utils.getRandomString(10));
			obj.put("param", pobj);
			obj.put("loginmemberId", loginmemberId);
			
			String string = obj.toString();
			
			// The serialized JSON passes through Utils.setSign before it becomes the request body,
			// so every field must be in place before this call.
			params.setBodyEntity(new StringEntity(Utils.setSign(string), "UTF-8"));
			params.setContentType("applicatin/json");
			
			// Shown before every request; both callbacks dismiss it as their first step.
			dialog.show();
			
			utilHelper.doCommandHttpJson(params, GET_NEWS_LIST_DATA);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @describe 删除消息
	 * @param msgId
	 * 消息的id
	 * @param loginmemberId
	 * 用户id
	 */
	private void deleteNewsData(String msgId, String loginmemberId) {
		try {
			RequestParams params = new RequestParams("UTF-8");
			
			JSONObject obj = new JSONObject();
			obj.put("method", "member.message.delete");
			obj.put("appkey", "YOUR_APP_KEY");
			obj.put("timestamp", Utils.getTimestamp());
			obj.put("noncestr", Utils.getRandomString(10));
			obj.put("msgId", msgId);
			obj.put("loginmemberId", loginmemberId);
			String string = obj.toString();
			
			params.setBodyEntity(new StringEntity(Utils.setSign(string), "UTF-8"));
			params.setContentType("applicatin/json");
			
			dialog.show();
			utilHelper.doCommandHttpJson(params, GET_NEWS_DELETE_DATA);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void delNews(int position) {
		// Uses the adapter position as a direct index into newsLists, with no one-row offset,
		// unlike the item click handler.
		deleteNewsData(newsLists.get(position).msgId, Utils.getUserId(this));
	}
	 
}
