/*
 * Shows one forum post, its images and a paged list of comments, and lets the user like or unlike
 * the post or open the comment screen. Each resume runs initView, which binds the views and calls
 * getPostDetailData. All three requests answer through successCallback or errorCallback, and the
 * int tag picks the branch. A successful detail response fills the views and then requests the
 * first comment page. Pull-to-refresh pages through comments by changing the shared page field. A
 * like toggles the button label and then reloads the detail, which resets page to 1.
 */
package com.ixsario.zhidian.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.ixsario.zhidian.R;
import com.ixsario.zhidian.adapter.PostDetailGridViewAdapter;
import com.ixsario.zhidian.adapter.PostDetailListViewAdapter;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.entity.PostDetailComment;
import com.ixsario.zhidian.utils.HttpUtilHelper;
import com.ixsario.zhidian.utils.UtilJSONHelper;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.widget.GlideCircleTransform;
import com.ixsario.zhidian.widget.LoadingDialog;
import com.ixsario.zhidian.widget.NoScrollGridView;
import com.ixsario.zhidian.widget.NoScrollListView;
import com.ixsario.zhidian.widget.PullToRefreshBase;
import com.ixsario.zhidian.widget.PullToRefreshScrollView;
import com.ixsario.zhidian.widget.ScrollViewExtend;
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
 * 帖子详情界面
 */
public class PostDetailActivity extends Activity implements View.OnClickListener ,HttpUtilHelper.HttpUtilHelperCallback{

	@ViewInject(R.id.ll_title_bar_back)
	private LinearLayout ll_title_bar_back;
	@ViewInject(R.id.tv_title_bar_title)
	private TextView tvTitle;
	// 刷新控件
	@ViewInject(R.id.ptrsv_post_detail)
	private PullToRefreshScrollView ptrsv_post_detail;

	// view
	@ViewInject(R.id.iv_post_detail_pingtaitie)
	private ImageView iv_post_detail_pingtaitie;// 平台贴
	@ViewInject(R.id.ll_post_detail_bottom)
	private LinearLayout ll_post_detail_bottom;
	@ViewInject(R.id.tv_post_detail_comment)
	private TextView tv_post_detail_comment; // 评论按钮
	@ViewInject(R.id.tv_post_detail_zan)
	private TextView tv_post_detail_zan; // 点赞

	// 帖子内容
	@ViewInject(R.id.iv_post_detail_headview)
	private ImageView iv_post_detail_headview;// 用户头像
	@ViewInject(R.id.iv_post_detail_recommend)
	private ImageView iv_post_detail_recommend;// 是否推荐
	@ViewInject(R.id.tv_post_detail_name)
	private TextView tv_post_detail_name; // 名字
	@ViewInject(R.id.tv_post_detail_time)
	private TextView tv_post_detail_time; // 时间
	@ViewInject(R.id.tv_post_detail_title)
	private TextView tv_post_detail_title; // 标题
	@ViewInject(R.id.tv_post_detail_title_zan)
	private TextView tv_post_detail_title_zan; // 赞的数量
	@ViewInject(R.id.tv_post_detail_title_comment)
	private TextView tv_post_detail_title_comment; // 评论的数量

	@ViewInject(R.id.wv_post_detial_content)
	private WebView wv_post_detial_content;// 富文本内容
	@ViewInject(R.id.tv_post_detial_content)
	private TextView tv_post_detial_content;// 文本内容
	@ViewInject(R.id.nsgv_post_detail_pic)
	private NoScrollGridView nsgv_post_detail_pic; // 帖子内容图片

	@ViewInject(R.id.nslv_post_detail_comment)
	private NoScrollListView nslv_post_detail_comment;// 评论

	/**
	 * The detail and comment requests show this dialog, and both callbacks dismiss it. The like
	 * request does not show it.
	 */
	private LoadingDialog dialog;
	private RequestManager glideRequest;
	private HttpUtilHelper utilHelper;

	/**
	 * Read from the "sId" extra on each initView. Every request sends it as sInvitationId, and the
	 * comment screen receives it as "sId".
	 */
	private String sId;// 帖子id
	/**
	 * Set from bIsSelf in each detail response, and handed to every new comment list adapter.
	 */
	private boolean isSelf = false;// 是否是自己的帖子

	/**
	 * Scratch reference: each comment row in a response gets a fresh PostDetailComment assigned
	 * here before it is added to commentLists.
	 */
	private PostDetailComment comment;
	private PostDetailGridViewAdapter gridAdapter;// 头部图片
	/**
	 * gridAdapter and the image pager get this same list object. It is cleared and refilled in
	 * place, so the grid only shows changes after notifyDataSetChanged.
	 */
	private List<String> imgLists = new ArrayList<>();
	/**
	 * Holds the comments shown so far. Page 1 replaces its contents and each later page appends to
	 * it.
	 */
	private List<PostDetailComment> commentLists = new ArrayList<>();
	private PostDetailListViewAdapter listAdapter;

	/**
	 * Page size and current comment page. page starts at 1, rises on pull-up, is rolled back by
	 * errorCallback on a failed comment request, and is reset to 1 by pull-down and by
	 * getPostDetailData.
	 */
	private int rows = 10;
	private int page = 1;

	/**
	 * Each request passes one of these tags to doCommandHttpJson. The same value comes back in the
	 * callbacks to choose how the response is handled.
	 */
	private static final int GET_POST_DETAIL_DATA = 1;// 请求帖子详情的数据
	private static final int GET_POST_DETAIL_COMMENT_LIST_DATA = 2;// 请求帖子详情的评论数据
	private static final int GET_POST_DETAIL_ZAN_DATA = 3;// 点赞或取消

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_detail);
		MyApplication.addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Running initView on every resume rebuilds the helper, the dialog and the grid adapter.
		// It also reloads the detail and the first comment page, for example after returning from
		// CommentAndReplyActivity.
		initView();
	}

	private void initView() {
		ViewUtils.inject(this);
		tvTitle.setText("详情");
		// 获取传递过来的帖子id
		sId = getIntent().getStringExtra("sId");
		// 初始化请求类
		utilHelper = new HttpUtilHelper(this, this);
		// 初始化加载框
		dialog = new LoadingDialog(PostDetailActivity.this);
		// 初始化获取图片类
		glideRequest = Glide.with(this);
		if (imgLists != null) {
			gridAdapter = new PostDetailGridViewAdapter(this, imgLists);
			nsgv_post_detail_pic.setAdapter(gridAdapter);
		}
		
		// 查看图片页面
		nsgv_post_detail_pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent toImagePagerActivity = new Intent(PostDetailActivity.this, ImagePagerActivity.class);
				// The cast holds because imgLists is created as an ArrayList. image_index lets the
				// pager open on the tapped picture.
				toImagePagerActivity.putStringArrayListExtra("image_urls", (ArrayList<String>) imgLists);
				toImagePagerActivity.putExtra("image_index", position);
				startActivity(toImagePagerActivity);
			}
		});

		// BOTH turns on pull-down (refresh) and pull-up (load more) in this scroll view.
		ptrsv_post_detail.setMode(PullToRefreshBase.Mode.BOTH);
		// 刷新的监听
		oListener2 = new PullToRefreshBase.OnRefreshListener2<ScrollViewExtend>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollViewExtend> refreshView) {
				// 刷新
				page = 1;
				// Resetting page to 1 makes the success branch clear commentLists before it adds
				// the returned rows.
				getPostDetailCommentListData(Utils.getUserId(PostDetailActivity.this), sId, rows, page);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollViewExtend> refreshView) {
				// 加载更多
				page++;
				getPostDetailCommentListData(Utils.getUserId(PostDetailActivity.this), sId, rows, page);
			}
		};
		ptrsv_post_detail.setOnRefreshListener(oListener2);

		ll_title_bar_back.setOnClickListener(this);
		tv_post_detail_comment.setOnClickListener(this);
		tv_post_detail_zan.setOnClickListener(this);

		// Starts the load chain: the detail response handler then asks for the comments.
		getPostDetailData(Utils.getUserId(this), sId); // 请求帖子详情的数据
	}

	private PullToRefreshBase.OnRefreshListener2<ScrollViewExtend> oListener2;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_bar_back:
			finish();
			break;
		case R.id.tv_post_detail_comment:
			Intent intent = new Intent(PostDetailActivity.this, CommentAndReplyActivity.class);
			intent.putExtra("style", "comment");
			intent.putExtra("sId", sId);
			startActivity(intent);
			break;
		case R.id.tv_post_detail_zan:
			// The request carries iType 1 whether the button reads 赞一个 or 取消赞. The label is
			// switched in the GET_POST_DETAIL_ZAN_DATA success branch.
			getZanData(Utils.getUserId(this), sId,1);	
			break;
		}
	}

	/**
	 * 网络请求成功数据处理.
	 *
	 * @param tag
	 *            访问的接口标志
	 * @param result
	 *            json结果
	 */
	@SuppressLint("NewApi")
	@Override
	public void successCallback(int tag, String result) {
		// Dismissed first for every tag, including the like request, which never showed the
		// dialog.
		dialog.dismiss();
		try {
			JSONObject object = new JSONObject(result);
			// A code other than 0 shows the server message and sends the user to login. With code
			// 0, UtilJSONHelper.isSuccess decides between the data path and a plain toast.
			if (object.getInt("code") == 0) {
				switch (tag) {
				case GET_POST_DETAIL_DATA:
					if (UtilJSONHelper.isSuccess(result)) {
						// data and detail arrive as nested JSON. Each is read as a string and
						// parsed again.
						JSONObject dataObject = new JSONObject(object.getString("data"));
						JSONObject detailObject = new JSONObject(dataObject.getString("detail"));
						// 是否有头像
						if (Utils.isEmpty(detailObject.getString("sHeadImg"))) {
							iv_post_detail_headview.setImageResource(R.drawable.img_comment_icon);
						} else {
							glideRequest.load(detailObject.getString("sHeadImg"))
									.transform(new GlideCircleTransform(this)).into(iv_post_detail_headview);
						}
						tv_post_detail_name.setText(detailObject.getString("sNickName"));
						// 是否有推荐图标
						if (detailObject.getBoolean("bIsRecommended")) {
							iv_post_detail_recommend.setVisibility(View.VISIBLE);
						}
						// 是否是平台贴
						if (detailObject.getInt("iType") == 1) {
							iv_post_detail_pingtaitie.setVisibility(View.VISIBLE);// 是平台贴
							tv_post_detial_content.setVisibility(View.GONE);
							wv_post_detial_content.setVisibility(View.VISIBLE);
							wv_post_detial_content.setBackgroundResource(R.color.white);
							//设置webView的背景色透明
							wv_post_detial_content.setBackgroundColor(Color.argb(0, 0, 0, 0));
							// 显示html文本
							wv_post_detial_content.loadDataWithBaseURL(null,
									Utils.getNewContent(detailObject.getString("sContent")), "text/html", "UTF-8",
									null);
						} else {
							wv_post_detial_content.setVisibility(View.GONE);
							tv_post_detial_content.setVisibility(View.VISIBLE);
							tv_post_detial_content.setText(detailObject.getString("sContent"));
						}
						tv_post_detail_title.setText(detailObject.getString("sTitle"));
						// Keeps the first 10 characters, e.g. the yyyy-MM-dd part of "yyyy-MM-dd
						// HH:mm:ss". A shorter string throws StringIndexOutOfBoundsException,
						// which the JSONException catch does not handle.
						tv_post_detail_time.setText(detailObject.getString("dCreatTime").substring(0,10));
						tv_post_detail_title_zan.setText("" + detailObject.getInt("iDianZanNum"));
						tv_post_detail_title_comment.setText("" + detailObject.getInt("iPinglunNum"));
						// 清除上次的数据
						imgLists.clear();
						// 判断是否有图片
						String imgStr = detailObject.getString("sImg");
						if (!Utils.isEmpty(imgStr)) {
							// sImg is a comma-separated list: "a.jpg,b.jpg" becomes two grid
							// entries.
							String[] imgArray = imgStr.split(",");
							for (int i = 0; i < imgArray.length; i++) {
								String img = imgArray[i];
								imgLists.add(img);
							}
						} else {
							nsgv_post_detail_pic.setVisibility(View.GONE);
						}
						// 是否是自己的帖子
						if (detailObject.getInt("bIsSelf") == 1) {
							isSelf = true;
							tv_post_detail_comment.setBackground(getResources().getDrawable(R.color.text_gray));
							tv_post_detail_comment.setClickable(false);
						} else {
							isSelf = false;
						}
						//判断是否点赞过
						if (detailObject.getInt("bIsDianZan") ==1) {//点过赞
							tv_post_detail_zan.setText("取消赞");
							Drawable img = getResources().getDrawable(R.drawable.img_forum_zan_pink);
							img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
							tv_post_detail_title_zan.setCompoundDrawables(img, null, null, null);
						}else{
							tv_post_detail_zan.setText("赞一个");
							Drawable img = getResources().getDrawable(R.drawable.img_forum_zan);
							img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
							tv_post_detail_title_zan.setCompoundDrawables(img, null, null, null);
						}

					} else {
						// The post is closed on failure, but the lines below still run: the grid
						// is notified and the comment request is sent.
						Utils.showToast(this, object.getString("message"));
						this.finish();
					}
					gridAdapter.notifyDataSetChanged(); // 设置图片dataList的数据

					// page is 1 here because getPostDetailData reset it before this response
					// arrived.
					getPostDetailCommentListData(Utils.getUserId(this), sId, rows, page); // 请求帖子详情的评论数据
					break;
				case GET_POST_DETAIL_COMMENT_LIST_DATA: // 请求帖子详情的评论数据
					if (UtilJSONHelper.isSuccess(result)) {
						JSONObject dataObject = new JSONObject(object.getString("data"));
						// The comment rows sit in a second data key nested inside data.
						JSONArray commentArray = new JSONArray(dataObject.getString("data"));
						// A non-empty first page replaces commentLists; a later page is appended to
						// it. An empty page keeps the list shown before.
						if (commentArray.length() > 0) {
							if (page == 1) {
								commentLists.clear();
							}
							for (int i = 0; i < commentArray.length(); i++) {
								comment = new PostDetailComment();
								comment.sId = commentArray.getJSONObject(i).getString("sId");
								comment.sHeadImg = commentArray.getJSONObject(i).getString("sHeadImg");
								comment.sNickName = commentArray.getJSONObject(i).getString("sNickName");
								comment.dCreatTime = commentArray.getJSONObject(i).getString("dCreatTime");
								comment.sContent = commentArray.getJSONObject(i).getString("sContent");
								comment.sReplayConent = commentArray.getJSONObject(i).getString("sReplayConent");
								commentLists.add(comment);
							}
						} else {
							// An empty first page shows nothing new and keeps the current list. An
							// empty later page only shows a toast, and page keeps its raised
							// value.
							if (page == 1 && commentArray.length() == 0) {

							} else if (page > 1 && commentArray.length() == 0) {
								Utils.showToast(this, "没有新的评论");
							}
						}
						// Ends the pull indicator whether rows arrived or not.
						ptrsv_post_detail.onRefreshComplete();
						// A new adapter is built each time so it picks up the current isSelf
						// value.
						listAdapter = new PostDetailListViewAdapter(this, isSelf, commentLists);
						nslv_post_detail_comment.setAdapter(listAdapter);

					} else {
						Utils.showToast(this, object.getString("message"));
					}
					break;
				case GET_POST_DETAIL_ZAN_DATA://点赞
					if (UtilJSONHelper.isSuccess(result)) {
						//如果TextView显示是赞一个 那么执行的是点赞，点赞后显示取消赞
						if (tv_post_detail_zan.getText().toString().equals("赞一个")) {
							tv_post_detail_zan.setText("取消赞");
							Drawable img = getResources().getDrawable(R.drawable.img_forum_zan_pink);
							img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
							tv_post_detail_title_zan.setCompoundDrawables(img, null, null, null);
						}else{
							tv_post_detail_zan.setText("赞一个");
							Drawable img = getResources().getDrawable(R.drawable.img_forum_zan);
							img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
							tv_post_detail_title_zan.setCompoundDrawables(img, null, null, null);
						}
						// Reloading the detail refreshes the counts and the server-side like
						// state. Because it resets page to 1, comment page 1 also reloads.
						getPostDetailData(Utils.getUserId(this), sId); // 请求帖子详情的数据
					}else{
						Utils.showToast(this, object.getString("message"));
					}
					break;
				}

			} else {
				Utils.showToast(this, object.getString("message"));
				Utils.intentLogin(this);
			}
		} catch (JSONException e) {
			// Only logged. The dialog is already dismissed, but in this path the pull indicator is
			// not completed.
			e.printStackTrace();
		}
	}

	/**
	 * 错误消息.
	 *
	 * @param tag
	 *            访问的接口标志
	 */
	@Override
	public void errorCallback(int tag) {
		dialog.dismiss();
		// Only a comment request on page 2 or later is rolled back, so a failed load-more can be
		// retried for the same page. Page 1 never goes below 1.
		if (tag == GET_POST_DETAIL_COMMENT_LIST_DATA && page > 1) {
			page--;
		}
		ptrsv_post_detail.onRefreshComplete();
		Utils.showToast(PostDetailActivity.this, "服务器连接失败！");
	}

	/**
	 * 请求帖子详情的数据.
	 *
	 * @param loginmemberId
	 *            用户id
	 * @param sInvitationId
	 *            帖子id
	 */
	private void getPostDetailData(String loginmemberId, String sInvitationId) {
		try {
			// Every detail load sets page to 1 first, because its success handler requests
			// comments using this field.
			page = 1;
			RequestParams params = new RequestParams("UTF-8");
			JSONObject object = new JSONObject();
			object.put("method", "invitation.detail");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			// A fresh 10-character nonce and timestamp go into every request body before signing.
			object.put("noncestr", Utils.getRandomString(10));
			object.put("sInvitationId", sInvitationId);
			object.put("loginmemberId", loginmemberId);

			String strSignString = object.toString();
			// Utils.setSign turns the whole JSON text into the signed form that becomes the
			// request body.
			params.setBodyEntity(new StringEntity(Utils.setSign(strSignString), "UTF-8"));
			params.setContentType("applicatin/json");
			dialog.show();
			utilHelper.doCommandHttpJson(params, GET_POST_DETAIL_DATA);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 请求帖子详情的评论数据.
	 *
	 * @param loginmemberId
	 *            用户id
	 * @param sInvitationId
	 *            帖子id
	 * @param rows
	 *            每页显示的条数
	 * @param page
	 *            请求的第几页
	 */
	private void getPostDetailCommentListData(String loginmemberId, String sInvitationId, int rows, int page) {
		try {

			RequestParams params = new RequestParams("UTF-8");
			JSONObject object = new JSONObject();
			// Paging values travel nested under "param", unlike the flat fields of the other two
			// requests.
			JSONObject pageObject = new JSONObject();
			pageObject.put("rows", rows);
			pageObject.put("page", page);
			object.put("method", "invitation.commentdata");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			object.put("param", pageObject);
			object.put("loginmemberId", loginmemberId);
			object.put("sInvitationId", sInvitationId);

			object.toString();
			String strSignString = object.toString();
			params.setBodyEntity(new StringEntity(Utils.setSign(strSignString), "UTF-8"));
			params.setContentType("applicatin/json");
			dialog.show();
			utilHelper.doCommandHttpJson(params, GET_POST_DETAIL_COMMENT_LIST_DATA);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 点赞或取消.
	 *
	 * @param loginmemberId
	 *            用户id
	 * @param sInvitationId
	 *            帖子id
	 * @param iType
	 *            执行的操作类型
	 */
	private void getZanData(String loginmemberId, String sInvitationId, int iType) {
		try {
			RequestParams params = new RequestParams("UTF-8");
			JSONObject object = new JSONObject();
			object.put("method", "invitation.operation");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			object.put("sInvitationId", sInvitationId);
			object.put("loginmemberId", loginmemberId);
			object.put("iType", iType);

			String strSignString = object.toString();
			params.setBodyEntity(new StringEntity(Utils.setSign(strSignString), "UTF-8"));
			params.setContentType("applicatin/json");
			// No dialog.show here, so a like gives no loading feedback.
			utilHelper.doCommandHttpJson(params, GET_POST_DETAIL_ZAN_DATA);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
