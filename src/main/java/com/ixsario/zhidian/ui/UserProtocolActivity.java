/*
 * Shows the registration agreement. initView sets the title and immediately requests the agreement
 * behind a loading dialog. successCallback then renders the returned HTML in the WebView, and both
 * callbacks dismiss the dialog that getProtocol showed.
 */
package com.ixsario.zhidian.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 用户注册协议
 */
public class UserProtocolActivity extends Activity implements View.OnClickListener, HttpUtilHelper.HttpUtilHelperCallback {

	@ViewInject(R.id.tv_title_bar_title)
	private TextView tv_title_bar_title;// 标题

	@ViewInject(R.id.wv_protocol)
	private WebView wv_protocol;

	private HttpUtilHelper utilHelper;

	/**
	 * Request tag that successCallback matches to route the agreement reply.
	 */
	private static final int GET_REGISTER_PROTOCOL = 1;

	private LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_protocol);
		MyApplication.addActivity(this);
		initView();
	}

	private void initView() {
		ViewUtils.inject(this);
		utilHelper = new HttpUtilHelper(this,this);
		dialog = new LoadingDialog(this);
		tv_title_bar_title.setText("用户注册许可协议");
		getProtocol();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_bar_back:// 返回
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
			JSONObject jsonObject = new JSONObject(result);
			int iCode = jsonObject.getInt("code");
			// A non-zero code shows the server's message and sends the user to login instead of
			// showing the content.
			if (iCode == 0){
				switch (tag) {
					case GET_REGISTER_PROTOCOL:
						// Both the zero code and UtilJSONHelper.isSuccess must pass; otherwise the
						// page stays blank and no message is shown.
						if (UtilJSONHelper.isSuccess(result)){
							JSONObject jsonData = new JSONObject(jsonObject.getString("data"));
							String content = jsonData.getString("sContent");
							wv_protocol.setBackgroundResource(R.color.page_bg);
							// Transparent web content lets the page_bg view background show
							// through behind the agreement text.
							wv_protocol.setBackgroundColor(Color.argb(0, 0, 0, 0));
							// The content is passed through Utils.getNewContent, and with a null
							// base URL its relative links have no server to resolve against.
							wv_protocol.loadDataWithBaseURL(null, Utils.getNewContent(content), "text/html", "UTF-8", null);
						}
						break;
				}
			}else {
				Utils.showToast(this,jsonObject.getString("message"));
				Utils.intentLogin(this);
			}
		} catch (JSONException e) {
			// Parse failures are only logged; the dialog was already dismissed above, so the
			// screen stays empty.
			e.printStackTrace();
		}
	}

	@Override
	public void errorCallback(int tag) {
		dialog.dismiss();
		Utils.showToast(this, "服务器连接失败！");
	}

	/** 获取用户注册协议 */
	private void getProtocol(){
		try {
			RequestParams params = new RequestParams("UTF-8");
			JSONObject json = new JSONObject();
			json.put("method", "member.regagreement");
			json.put("appkey", "YOUR_APP_KEY");
			json.put("timestamp", Utils.getTimestamp());
			json.put("noncestr", Utils.getRandomString(10));
			String content = json.toString();
			params.setBodyEntity(new StringEntity(Utils.setSign(content), "UTF-8"));
			params.setContentType("applicatin/json");
			// The dialog is shown before the request starts so that either callback can dismiss
			// it.
			dialog.show();
			utilHelper.doCommandHttpJson(params,GET_REGISTER_PROTOCOL);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
