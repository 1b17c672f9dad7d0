/*
 * Shows the comments for one product, whose id comes from the "sGoodsId" extra, paging forward
 * only. initView injects the views, binds UserCommentAdapter to commentLists along with a callback
 * that opens tapped pictures in ImagePagerActivity, and requests page 1. goodsComment sends each
 * signed request. successCallback appends the parsed comments and splits each comment's
 * comma-separated image field into its picLists. Pull-up advances page, errorCallback takes it
 * back, and the list stops offering pull-up once the number loaded equals the server total.
 */
package com.ixsario.zhidian.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.adapter.UserCommentAdapter;
import com.ixsario.zhidian.adapter.UserCommentAdapter.LookPictureCallback;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.entity.Comment;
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

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsCommentActivity extends Activity implements OnClickListener, HttpUtilHelperCallback{
	/**
	 * Sent with each request and matched again in successCallback.
	 */
	private static final int GET_GOODS_COMMENT = 0;// 获取商品的评论
	
	@ViewInject(R.id.tv_title_bar_title)
	private TextView tv_title_bar_title;
	@ViewInject(R.id.prlv_comment_list)
	private PullToRefreshListView prlv_comment_list;
	@ViewInject(R.id.tv_nodata)
	private TextView tv_nodata;
	
	private HttpUtilHelper utilHelper;
	private UserCommentAdapter commentAdapter;
	private LoadingDialog dialog;
	/**
	 * Holds only the most recently parsed comment; it is overwritten on every loop pass.
	 */
	private Comment comment;
	private OnRefreshListener2<ListView> onRefreshListener2;
	/**
	 * Only ever appended to, never cleared, so the pages collect in request order.
	 */
	private ArrayList<Comment> commentLists = new ArrayList<Comment>();
	private int rows = 10;
	private int page = 1;
	private String sGoodsId;
	/**
	 * Server-reported comment count, compared with commentLists.size() after each page.
	 */
	private int total;
 	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_comment);
		MyApplication.addActivity(this);
		initView();
	}

	private void initView() {
		ViewUtils.inject(GoodsCommentActivity.this);
		sGoodsId = getIntent().getStringExtra("sGoodsId");
		utilHelper = new HttpUtilHelper(this, GoodsCommentActivity.this);
		dialog = new LoadingDialog(this);
		tv_title_bar_title.setText("商品评价");
		
		onRefreshListener2 =  new OnRefreshListener2<ListView>() {
			// Left empty. The list is set to PULL_FROM_END below, so only pull-up is offered.
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Moves to the next page; errorCallback undoes this if the request fails.
				page = page + 1;
				goodsComment(rows, page, sGoodsId);
			}
		};
		
		prlv_comment_list.setMode(Mode.PULL_FROM_END);
		prlv_comment_list.setOnRefreshListener(onRefreshListener2);
		
		commentAdapter = new UserCommentAdapter(GoodsCommentActivity.this, commentLists, callback);
		prlv_comment_list.setAdapter(commentAdapter);
		// The first load asks for page 1 with 10 rows.
		goodsComment(rows, page, sGoodsId);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back button in the title bar closes the screen; any other id is ignored.
		case R.id.ll_title_bar_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void successCallback(int tag, String result) {
		// Loading is ended before parsing so the refresh footer and dialog reset even if the body
		// is unreadable.
		prlv_comment_list.onRefreshComplete();
		dialog.dismiss();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(result);
			// Only code 0 goes on to parse. Any other code shows the server message and sends the
			// user to login.
			int code = jsonObject.getInt("code");
			JSONObject objectData;
			JSONArray data;
			switch (code) {
			case 0:
				switch (tag) {
				case GET_GOODS_COMMENT:
					// isSuccess is checked on the raw body; if it fails, only the no-data view is
					// shown.
					if(UtilJSONHelper.isSuccess(result)){
					// Both "data" levels are read as strings and parsed again: the outer one holds
					// total and the inner one holds the array.
					objectData = new JSONObject(jsonObject.getString("data"));
					total = objectData.getInt("total");
					data = new JSONArray(objectData.getString("data"));
					// An empty array makes tv_nodata visible and adds nothing to the list.
					if (data.length() == 0) {
						tv_nodata.setVisibility(View.VISIBLE);
					} else {
						tv_nodata.setVisibility(View.INVISIBLE);
						for (int i = 0; i < data.length(); i++) {
							comment = UtilJSONHelper.getSingleBean(data.getJSONObject(i).toString(),Comment.class);
							// A value such as "a.jpg,b.jpg" adds two entries to picLists in that
							// order; an empty value adds none.
							if (!Utils.isEmpty(comment.sCommentImg)) {
									String[] strPic = comment.sCommentImg.split(",");
									for(int j = 0;j < strPic.length;j++){
										comment.picLists.add(strPic[j]);
									}
								}
							commentLists.add(comment);
						}
						commentAdapter.notifyDataSetChanged();
						// With total 23 and 10 rows, the list holds 10, then 20, then 23, and
						// pull-up is turned off after the third page. Only exact equality turns it
						// off.
						if(commentLists.size() == total){
							prlv_comment_list.setMode(Mode.DISABLED);
						}
						}
					}else{
						tv_nodata.setVisibility(View.VISIBLE);
					}
					break;
				default:
					break;
				}
				break;
			default:
				Utils.showToast(this, jsonObject.getString("message"));
				Utils.intentLogin(this);
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			tv_nodata.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void errorCallback(int tag) {
		// Undoes the pull-up increment, never going below 1, so a retry asks for the same page.
		if (page > 1) {
			page = page - 1;
		}
		prlv_comment_list.onRefreshComplete();
		dialog.dismiss();
		tv_nodata.setVisibility(View.VISIBLE);
		Utils.showToast(this, "服务器连接失败！");
	}
	
	
	
	/**
	 * 获取商品的评论
	 */
	private void goodsComment(int rows,int page,String sGoodsID) {
		try {
			// The body carries method, appkey, timestamp, a 10-character noncestr, param with rows
			// and page, and sGoodsID at the top level. Utils.setSign turns the finished JSON into
			// the string that is sent.
			RequestParams params = new RequestParams("UTF-8");
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("method", "goods.comment.list");
			jsonObject.put("appkey", "YOUR_APP_KEY");
			jsonObject.put("timestamp", Utils.getTimestamp());
			jsonObject.put("noncestr", Utils.getRandomString(10));
			JSONObject option = new JSONObject();
			option.put("rows", rows);
			option.put("page", page);
			jsonObject.put("param", option);
			jsonObject.put("sGoodsID", sGoodsID);
			String string = jsonObject.toString();
			params.setBodyEntity(new StringEntity(Utils.setSign(string), "UTF-8"));
			params.setContentType("applicatin/json");
			// The dialog is shown on every request, pull-up included.
			dialog.show();
			utilHelper.doCommandHttpJson(params, GET_GOODS_COMMENT);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * This is a field initialiser, so it runs while the activity is constructed and is already set
	 * when initView passes it to the adapter.
	 */
	LookPictureCallback callback = new UserCommentAdapter.LookPictureCallback() {
		public void lookClick(int position, int clickPosition, ArrayList<String> picLists) {
			Intent toImagePagerActivity = new Intent(GoodsCommentActivity.this, ImagePagerActivity.class);
			toImagePagerActivity.putStringArrayListExtra("image_urls", picLists);
			// The tapped picture's index within picLists sets the page the viewer opens on.
			toImagePagerActivity.putExtra("image_index", clickPosition);
			startActivity(toImagePagerActivity);
		}
	};
}
