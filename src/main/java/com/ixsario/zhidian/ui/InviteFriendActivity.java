/*
 * A title bar with a back button and two share entries. Both entries call wechatShare with the
 * same title, text and page link and differ only in the scene flag. wechatShare builds a WeChat
 * web-page message with the share_logo thumbnail and sends it through the API object that
 * MyApplication created and registered at start-up.
 */
package com.ixsario.zhidian.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.command.MyApplication;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

/**
 * 邀请好友：把商城的分享链接分享给微信好友或朋友圈。
 */
public class InviteFriendActivity extends Activity implements View.OnClickListener {

	@ViewInject(R.id.ll_title_bar_back)
	private LinearLayout ll_title_bar_back;
	@ViewInject(R.id.tv_title_bar_title)
	private TextView tv_title_bar_title;
	@ViewInject(R.id.ll_wx_friend)
	private LinearLayout ll_wx_friend;
	@ViewInject(R.id.ll_wx_moment)
	private LinearLayout ll_wx_moment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_friend);
		MyApplication.addActivity(this);
		initView();
	}

	private void initView() {
		ViewUtils.inject(this);
		tv_title_bar_title.setText("邀请好友");
		ll_title_bar_back.setOnClickListener(this);
		ll_wx_friend.setOnClickListener(this);
		ll_wx_moment.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_bar_back:
			finish();
			break;
		case R.id.ll_wx_friend: // 微信好友
			// Flag 0 sends to a chat; the Moments entry below passes 1.
			wechatShare(0, "邀请好友", "欢迎光临悦购!", "http://www.store-app.example/Html/Share.html");
			break;
		case R.id.ll_wx_moment: // 朋友圈
			wechatShare(1, "邀请好友", "欢迎光临悦购!", "http://www.store-app.example/Html/Share.html");
			break;
		}
	}

	/**
	 * flag 0 shares to a WeChat chat, any other value to Moments, as in GoodsDetailActivity.
	 */
	private void wechatShare(int flag, String title, String content, String url) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = content;
		// The full resource bitmap is decoded on every share and used as the message thumbnail.
		Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.share_logo);
		msg.setThumbImage(thumb);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time gives each request its own transaction string, which WeChat sends back
		// with its response.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		// The boolean that sendReq returns is not checked here.
		MyApplication.api.sendReq(req);
	}
}
