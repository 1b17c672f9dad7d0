/*
 * Posts either a comment on an invitation or a reply to an existing comment, chosen by the "style"
 * Intent extra ("comment" or "reply"). initView reads the ids and the style and sets the title and
 * hint. onClick checks that the text is non-empty and calls getCommentData or getReplyData, each
 * of which sends a signed JSON request with its own tag. successCallback routes the reply by that
 * tag. The LoadingDialog is shown per request and dismissed first in either callback.
 */
package com.ixsario.zhidian.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.utils.HttpUtilHelper;
import com.ixsario.zhidian.utils.UtilJSONHelper;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.widget.LoadingDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论或回复
 *
 */
public class CommentAndReplyActivity extends Activity implements View.OnClickListener, HttpUtilHelper.HttpUtilHelperCallback {

	private HttpUtilHelper utilHelper;
	private static final int GET_COMMENT_DATA = 1;
	private static final int GET_REPLY_DATA = 2;
	private LoadingDialog dialog;
	
	/**
	 * sId is sent as sInvitationId when commenting, and cId is sent as the request's sId when
	 * replying; each mode uses only one of them.
	 */
	private String cId, sId, contentStr, styleStr;

	@ViewInject(R.id.ll_title_bar_back)
	private LinearLayout ll_title_bar_back;
	@ViewInject(R.id.tv_title_bar_title)
	private TextView tvTitle;
	@ViewInject(R.id.edt_comment_reply_content)
	private EditText edt_comment_reply_content;
	@ViewInject(R.id.tv_comment_reply_confirm)
	private TextView tv_comment_reply_confirm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_and_reply);
		MyApplication.addActivity(this);
		initView();
		
	}
	
	private void initView(){
		ViewUtils.inject(this);
		cId = getIntent().getStringExtra("cId");
		sId = getIntent().getStringExtra("sId");
		// The launching Intent must supply "style", since it is compared with equals here and in
		// onClick. Any value other than "comment" or "reply" leaves the default title and hint,
		// and the confirm tap then does nothing.
		styleStr = getIntent().getStringExtra("style");
		utilHelper = new HttpUtilHelper(this, this);
		dialog = new LoadingDialog(this);
		if(styleStr.equals("comment")){
			tvTitle.setText("评论");
			edt_comment_reply_content.setHint("输入评论内容（100字符以内）");
		}else if(styleStr.equals("reply")){
			tvTitle.setText("回复");
			edt_comment_reply_content.setHint("输入回复内容（100字符以内）");
		}
		ll_title_bar_back.setOnClickListener(this);
		tv_comment_reply_confirm.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_comment_reply_confirm:
			contentStr = edt_comment_reply_content.getText().toString();
			// The same style string decides both the empty-text message and which request goes
			// out, so a comment sends sId and a reply sends cId.
			if(styleStr.equals("comment")){
				if(Utils.isEmpty(contentStr)){
					Utils.showToast(this, "请输入评论内容");
				} else {
					getCommentData(Utils.getUserId(this), sId, contentStr);
				}
			}else if(styleStr.equals("reply")){
				if(Utils.isEmpty(contentStr)){
					Utils.showToast(this, "请输入回复内容");
				} else {
					getReplyData(Utils.getUserId(this), cId, contentStr);
				}
			}
			break;
		case R.id.ll_title_bar_back:
			finish();
			break;
		default:
			break;
		}
		
	}

	@Override
	public void successCallback(int tag, String result) {
		dialog.dismiss();
		try {
			JSONObject object = new JSONObject(result);
			int code = object.getInt("code");
			// A non-zero code bypasses the tag switch; it shows the server message and hands over
			// to Utils.intentLogin.
			if (code == 0) {
				switch (tag) {
				case GET_COMMENT_DATA:
					if (UtilJSONHelper.isSuccess(result)) {
						// finish does not destroy the activity at once, so the toast below still
						// shows using this context.
						finish();
						Utils.showToast(this, object.getString("message"));
					} else {
						// On failure the screen stays open with the typed text kept, so the user
						// can retry without retyping.
						Utils.showToast(this, object.getString("message"));
					}
					break;
				// Handled the same way as a comment: close on success, otherwise stay open and
				// show the message.
				case GET_REPLY_DATA:
					if (UtilJSONHelper.isSuccess(result)) {
						finish();
						Utils.showToast(this, object.getString("message"));
					} else {
						Utils.showToast(this, object.getString("message"));
					}
					break;
				default:
					break;
				}
			} else {
				Utils.showToast(this, object.getString("message"));
				Utils.intentLogin(this);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void errorCallback(int tag) {
		dialog.dismiss();
		Utils.showToast(this, "服务器连接失败！");
	}
	
	/**
	 * @Function: 获取评论的接口数据
	 */
	private void getCommentData(String loginmemberId, String sInvitationId,String sContent){
		try {
			RequestParams params = new RequestParams(HTTP.UTF_8);
			JSONObject object = new JSONObject();
			object.put("method", "invitation.pinglun");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			// The invitation id comes from the "sId" extra passed in by onClick.
			object.put("sInvitationId", sInvitationId);
			object.put("loginmemberId", loginmemberId);
			object.put("sContent", sContent);
			String strSignString = object.toString();
			params.setBodyEntity(new StringEntity(Utils.setSign(strSignString), HTTP.UTF_8));
			params.setContentType("applicatin/json");
			dialog.show();
			utilHelper.doCommandHttpJson(params, GET_COMMENT_DATA);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @Function: 获取回复的接口数据
	 */
	private void getReplyData(String loginmemberId, String sId,String sReplayConent){
		try {
			RequestParams params = new RequestParams(HTTP.UTF_8);
			JSONObject object = new JSONObject();
			object.put("method", "invitation.huifupinglun");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			// Here the "sId" field carries the comment id taken from the "cId" extra, not the
			// invitation id.
			object.put("sId", sId);
			object.put("loginmemberId", loginmemberId);
			object.put("sReplayConent", sReplayConent);
			String strSignString = object.toString();
			params.setBodyEntity(new StringEntity(Utils.setSign(strSignString), HTTP.UTF_8));
			params.setContentType("applicatin/json");
			// Shown only after the body is built, so an exception while building leaves no dialog
			// showing.
			dialog.show();
			utilHelper.doCommandHttpJson(params, GET_REPLY_DATA);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
