/*
 * Shows the consultation contacts for one business whose id arrives in the launching intent.
 * initView reads that id, injects the views, binds the adapter to serviceQQLists and posts a
 * signed JSON request with method business.consulting.info that carries the id. The helper calls
 * successCallback or errorCallback with the tag CUSTOMER_SERVICE_INFO. On success the phone number
 * goes into kefuPhone and each element of the serviceQQ array is appended to the list the adapter
 * draws from. Row taps open a chat URI for the chosen number, and the phone-call view dials
 * kefuPhone, which is null until a response arrives.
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

public class ConsultationActivity extends Activity implements View.OnClickListener,HttpUtilHelper.HttpUtilHelperCallback{
	@ViewInject(R.id.tv_title_bar_title)
	private TextView tv_title_bar_title;

	@ViewInject(R.id.nslv_qq_list)
	private NoScrollListView nslv_qq_list;

	private HttpUtilHelper utilHelper;

	private LoadingDialog dialog;

	private QQListAdapter adapter;

	/**
	 * Request tag handed back by the helper so successCallback can match the response to this
	 * request.
	 */
	private static final int CUSTOMER_SERVICE_INFO = 1;

	private String kefuPhone;

	/**
	 * Backing list shared with the adapter; adding to it and calling notifyDataSetChanged is how
	 * rows reach the screen.
	 */
	private List<ServiceQQ> serviceQQLists = new ArrayList<ServiceQQ>();
	private ServiceQQ serviceQQ;
	
	private String sBusinessId;
	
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
		// Fills the @ViewInject fields; the title and list calls below depend on it running first.
		ViewUtils.inject(this);
		
		// Read once here and passed to the request; it is not read again afterwards.
		sBusinessId = getIntent().getStringExtra("sBusinessId");

		utilHelper = new HttpUtilHelper(this, this);

		dialog = new LoadingDialog(this);

		tv_title_bar_title.setText("咨询客服");

		adapter = new QQListAdapter(this, serviceQQLists);

		nslv_qq_list.setAdapter(adapter);

		nslv_qq_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The clicked position indexes serviceQQLists because the adapter draws from that
				// list, e.g. sQQNum 12345 gives a URI ending in uin=12345.
				String url="mqqwpa://im/chat?chat_type=wpa&uin="+serviceQQLists.get(position).sQQNum;
				startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));

			}
		});

		customerServiceInfo(sBusinessId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 标题栏返回
		case R.id.ll_title_bar_back:
			finish();
			break;
		case R.id.tv_phone_call:
			// kefuPhone already carries the "tel:" prefix added in successCallback, so the parsed
			// URI suits ACTION_DIAL.
			Intent intent=new Intent(Intent.ACTION_DIAL, Uri.parse(kefuPhone));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void successCallback(int tag, String result) {
		// Dismissed first so the loading dialog closes even when parsing later throws.
		dialog.dismiss();
		try {
			JSONObject object = new JSONObject(result);
			int code = object.getInt("code");
			// A non-zero code shows the server message and routes to login; a JSONException from
			// any getter is only printed, so a partial parse may have set kefuPhone without adding
			// rows.
			if (code == 0) {
				switch (tag) {
				case CUSTOMER_SERVICE_INFO:
					if (UtilJSONHelper.isSuccess(result)) {
						JSONObject json = new JSONObject(
								object.getString("data"));
						
						kefuPhone = "tel:" + json.getString("serviceTel");
						
						JSONArray qrcode = new JSONArray(
								json.getString("serviceQQ"));

						// Rows are appended, so a second successful response would add its entries
						// after the existing ones.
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
	 * 咨询客服，请求服务
	 */
	private void customerServiceInfo(String sBusinessId) {
		try {
			RequestParams params = new RequestParams("UTF-8");
			JSONObject obj = new JSONObject();
			obj.put("method", "business.consulting.info");
			obj.put("appkey", "YOUR_APP_KEY");
			obj.put("timestamp", Utils.getTimestamp());
			obj.put("noncestr", Utils.getRandomString(10));
			// When the intent had no "sBusinessId" extra the value is null, and org.json's put
			// with null removes the key, so the request is sent without it.
			obj.put("sBusinessId", sBusinessId);
			// Everything to be signed by Utils.setSign must be in obj by this point.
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
