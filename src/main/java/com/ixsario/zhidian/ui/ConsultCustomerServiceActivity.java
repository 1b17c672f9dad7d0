/*
 * Shows a support screen that lists contact entries fetched from the server. On creation it
 * inflates the layout, injects the annotated views, binds the adapter to serviceQQLists and at
 * once posts a signed JSON request with method admin.consulting.info. The HTTP helper answers
 * through successCallback or errorCallback with the tag CUSTOMER_SERVICE_INFO. A good response
 * stores the phone number in kefuPhone and appends one ServiceQQ per array entry to the shared
 * list, which the adapter then redraws. Tapping a row opens a chat URI for that entry's number,
 * and the phone-call view dials kefuPhone, which is null until a response has been parsed.
 */
package com.ixsario.zhidian.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.adapter.QQListAdapter;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.entity.ServiceQQ;
import com.ixsario.zhidian.utils.HttpUtilHelper;
import com.ixsario.zhidian.utils.UtilJSONHelper;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.widget.LoadingDialog;
import com.ixsario.zhidian.widget.NoScrollListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsultCustomerServiceActivity extends Activity implements
		View.OnClickListener, HttpUtilHelper.HttpUtilHelperCallback {

	@ViewInject(R.id.tv_title_bar_title)
	private TextView tv_title_bar_title;

	@ViewInject(R.id.nslv_qq_list)
	private NoScrollListView nslv_qq_list;

	private HttpUtilHelper utilHelper;

	private LoadingDialog dialog;

	private QQListAdapter adapter;

	/**
	 * Tag passed to doCommandHttpJson and handed back to the callbacks, so successCallback can
	 * tell which request a response answers.
	 */
	private static final int CUSTOMER_SERVICE_INFO = 1;

	/**
	 * Stored with the "tel:" prefix already added, e.g. serviceTel 4001234567 becomes
	 * "tel:4001234567", so it can go straight into Uri.parse for ACTION_DIAL.
	 */
	private String kefuPhone;

	/**
	 * The adapter holds this same list instance, so rows appear only after entries are added here
	 * and notifyDataSetChanged is called.
	 */
	private List<ServiceQQ> serviceQQLists = new ArrayList<ServiceQQ>();
	private ServiceQQ serviceQQ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_consult_customer_service);

		MyApplication.addActivity(this);

		initView();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		// Must run first: it fills the @ViewInject fields, and the setText and setAdapter calls
		// below would hit null views without it.
		ViewUtils.inject(this);

		utilHelper = new HttpUtilHelper(this, this);

		dialog = new LoadingDialog(this);

		tv_title_bar_title.setText("咨询平台");

		adapter = new QQListAdapter(this, serviceQQLists);

		nslv_qq_list.setAdapter(adapter);

		nslv_qq_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// position indexes serviceQQLists directly because the adapter is backed by that
				// list; an entry with sQQNum 12345 gives a URI ending in uin=12345.
				String url="mqqwpa://im/chat?chat_type=wpa&uin="+serviceQQLists.get(position).sQQNum;
				startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));

			}
		});

		// Called last, so the helper, dialog and adapter that the request and its callback use
		// already exist.
		customerServiceInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 标题栏返回
		case R.id.ll_title_bar_back:
			finish();
			break;
		case R.id.tv_phone_call:
			Intent intent=new Intent(Intent.ACTION_DIAL, Uri.parse(kefuPhone));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void successCallback(int tag, String result) {
		// The dialog shown before the request is dismissed whether or not the body parses.
		dialog.dismiss();
		try {
			JSONObject object = new JSONObject(result);
			int code = object.getInt("code");
			// A non-zero code shows the server's message and sends the user to login; a missing
			// key or malformed JSON throws and is only logged, leaving the list unchanged.
			if (code == 0) {
				switch (tag) {
				case CUSTOMER_SERVICE_INFO:
					if (UtilJSONHelper.isSuccess(result)) {
						JSONObject json = new JSONObject(
								object.getString("data"));
						
						kefuPhone = "tel:" + json.getString("serviceTel");
						
						JSONArray qrcode = new JSONArray(
								json.getString("serviceQQ"));

						// An empty serviceQQ array leaves the list and adapter untouched; entries
						// are appended to whatever the list already holds.
						if (qrcode.length() != 0) {
							for (int i = 0; i < qrcode.length(); i++) {
								serviceQQ = new ServiceQQ();
								serviceQQ.sQQNum = qrcode.getJSONObject(i)
										.getString("sQQNum");
								serviceQQ.sServiceName = qrcode
										.getJSONObject(i).getString(
												"sServiceName");
								serviceQQLists.add(serviceQQ);
							}

							adapter.notifyDataSetChanged();
						}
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
	 * 客服，请求服务
	 */
	private void customerServiceInfo() {
		try {
			RequestParams params = new RequestParams("UTF-8");
			JSONObject obj = new JSONObject();
			obj.put("method", "admin.consulting.info");
			obj.put("appkey", "YOUR_APP_KEY");
			obj.put("timestamp", Utils.getTimestamp());
			obj.put("noncestr", Utils.getRandomString(10));
			// The JSON text is passed through Utils.setSign before it becomes the request body, so
			// any field must be put into obj before this line to be included.
			String string = obj.toString();
			params.setBodyEntity(new StringEntity(Utils.setSign(string),
					"UTF-8"));
			params.setContentType("applicatin/json");

			dialog.show();
			utilHelper.doCommandHttpJson(params, CUSTOMER_SERVICE_INFO);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
