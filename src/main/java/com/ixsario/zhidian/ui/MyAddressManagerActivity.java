/*
 * Shows the logged-in member's addresses in a list and lets the user add, edit, delete or set a
 * default address. onResume reloads the list from the server each time, so changes made in
 * AddAddressActivity appear on return. Row actions arrive from AddressManagerAdapter through
 * EditDetelCallback. Delete and set-default each send a request, and on success successCallback
 * requests the list again, so the screen always redraws from server data. Every request shows the
 * shared LoadingDialog first; the list reply, a nonzero code, a parse error or a connection error
 * dismisses it.
 */
package com.ixsario.zhidian.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.adapter.AddressManagerAdapter;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.entity.Address;
import com.ixsario.zhidian.utils.HttpUtilHelper;
import com.ixsario.zhidian.utils.UtilJSONHelper;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.widget.LoadingDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 我的地址 */
public class MyAddressManagerActivity extends Activity implements View.OnClickListener,HttpUtilHelper.HttpUtilHelperCallback,
	AddressManagerAdapter.EditDetelCallback{

	@ViewInject(R.id.ll_title_bar_back)
	private LinearLayout ll_title_bar_back; // 返回
	@ViewInject(R.id.tv_title_bar_title)
	private TextView tvTitle; // 标题

	@ViewInject(R.id.nslv_address_manager)
	private ListView nslv_address_manager; // 地址管理
	@ViewInject(R.id.rl_address_manager_add)
	private RelativeLayout rl_address_manager_add; // 新增

	private AddressManagerAdapter adapter;
	/**
	 * The adapter is built with this list and refreshed with notifyDataSetChanged, so it is
	 * refilled in place rather than reassigned.
	 */
	private List<Address> addressLists = new ArrayList<Address>();
	/**
	 * Scratch reference reused for each row while parsing the list reply.
	 */
	private Address address;
	private HttpUtilHelper utilHelper;
	/**
	 * Request tags that route replies in successCallback.
	 */
	private final static int GET_ADDRESS_LIST = 1; //查询地址列表
	private final static int DEL_ADDRESS_DATA = 2; //删除地址
	private final static int EDIT_ADDRESS_DEFAULT = 3; //编辑默认地址
	private LoadingDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_manager);
		MyApplication.addActivity(this);
		initView();
	}
	@Override
	protected void onResume() {
		
		super.onResume();
		// Runs after onCreate too, so the first load also happens here.
		getAddressList(Utils.getUserId(MyAddressManagerActivity.this));
		
	}
	private void initView(){
		ViewUtils.inject(this);
		tvTitle.setText("地址管理");
		utilHelper = new HttpUtilHelper(this, this);
		dialog = new LoadingDialog(MyAddressManagerActivity.this);
		adapter = new AddressManagerAdapter(MyAddressManagerActivity.this,
				addressLists, this);
		nslv_address_manager.setAdapter(adapter);
		ll_title_bar_back.setOnClickListener(this);
		rl_address_manager_add.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_address_manager_add: //新增
			// No "sId" extra here, unlike editAddress, which passes the row's sId.
			Intent intent = new Intent(MyAddressManagerActivity.this,AddAddressActivity.class);
			intent.putExtra("title", "添加地址");
			startActivity(intent);
			break;
		case R.id.ll_title_bar_back: //返回
			this.finish();
			break;

		default:
			break;
		}

	}
	@Override
	public void successCallback(int tag, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int code = jsonObject.getInt("code");
			// Both the code field and UtilJSONHelper.isSuccess are checked before a reply is used.
			if (code == 0) {
				switch (tag) {
				case GET_ADDRESS_LIST://查询地址列表
					// For the list, the dialog is dismissed before parsing; delete and set-default
					// replies leave it to the list request that follows.
					dialog.dismiss();
					if(UtilJSONHelper.isSuccess(result)){
						JSONObject object = new JSONObject(jsonObject
								.getString("data"));
						JSONArray array = new JSONArray(object.getString("addressList"));
						// Parsed into a new list and swapped in afterwards, so a reload doesn't
						// duplicate rows. A missing key throws JSONException mid-loop, and the
						// rows already shown stay as they were.
						List<Address> newLists = new ArrayList<Address>();
						for (int i = 0; i < array.length(); i++) {
							address = new Address();
							address.sId = array.getJSONObject(i).getString("sId");
							address.sMemberID = array.getJSONObject(i).getString("sMemberID");
							address.sName = array.getJSONObject(i).getString("sName");
							address.sPhone = array.getJSONObject(i).getString("sPhone");
							address.sProvince = array.getJSONObject(i).getString("sProvince");
							address.sCity = array.getJSONObject(i).getString("sCity");
							address.sRegion = array.getJSONObject(i).getString("sRegion");
							address.sAddress = array.getJSONObject(i).getString("sAddress");
							address.bIsDefault = array.getJSONObject(i).getBoolean("bIsDefault");
							// The default address starts out selected; others keep whatever
							// bIsSelect an Address starts with.
							if (address.bIsDefault) { //默认地址
								address.bIsSelect = true; 
							}
							address.bIsDeleted = array.getJSONObject(i).getBoolean("bIsDeleted");
							address.dCreateTime = array.getJSONObject(i).getString("dCreateTime");

							newLists.add(address);
						}
						addressLists.clear();
						addressLists.addAll(newLists);
						adapter.notifyDataSetChanged();
					}
					
					break;
				case DEL_ADDRESS_DATA: //删除地址
					if(UtilJSONHelper.isSuccess(result)){
						Utils.showToast(MyAddressManagerActivity.this, jsonObject.getString("message"));
						// The new list request shows the dialog again, and its reply closes it.
						getAddressList(Utils.getUserId(MyAddressManagerActivity.this));
					}
									
					break;
				case EDIT_ADDRESS_DEFAULT: //编辑默认地址
					if(UtilJSONHelper.isSuccess(result)){
						getAddressList(Utils.getUserId(MyAddressManagerActivity.this));
					}
					
					break;
				default:
					break;
				}
			} else {
				// Any nonzero code, for any tag, closes the dialog, shows the message and calls
				// Utils.intentLogin.
				dialog.dismiss();
				Utils.showToast(MyAddressManagerActivity.this,jsonObject.getString("message"));
				Utils.intentLogin(MyAddressManagerActivity.this);
			}
		} catch (JSONException e) {
			dialog.dismiss();
			e.printStackTrace();
		}

	}

	@Override
	public void errorCallback(int tag) {
		// Covers all three tags, so a failed request never leaves the dialog open.
		dialog.dismiss();
		Utils.showToast(MyAddressManagerActivity.this, "服务器连接失败！");
	}
	@Override
	public void delAddress(int position) {
		// Position is an index into addressLists, the list the adapter was given.
		String sId = addressLists.get(position).sId;
		delAddressData(Utils.getUserId(MyAddressManagerActivity.this), sId);
	}
	@Override
	public void editAddress(int position) {
		Intent intent = new Intent(MyAddressManagerActivity.this,AddAddressActivity.class);
		intent.putExtra("sId", addressLists.get(position).sId);
		intent.putExtra("title", "编辑地址");
		startActivity(intent);
	}
	@Override
	public void defaultAddress(int position) {
		// Tapping the current default sends nothing, which saves a request and a reload.
		if (!addressLists.get(position).bIsDefault) { //不是默认地址才改变
			editAddressDefault(Utils.getUserId(MyAddressManagerActivity.this),
					addressLists.get(position).sId);
		}
	}
	/*
	 * 查询地址列表
	 */
	private void getAddressList(String loginmemberId) {
		// Same body layout as the other requests: method, appkey, timestamp, a 10-character nonce
		// and the member id, serialized and passed through Utils.setSign as the UTF-8 body.
		try {
			RequestParams params = new RequestParams(HTTP.UTF_8);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("method", "member.address.get.list");
			jsonObject.put("appkey", "YOUR_APP_KEY");
			jsonObject.put("timestamp", Utils.getTimestamp());
			jsonObject.put("noncestr", Utils.getRandomString(10));
			jsonObject.put("loginmemberId", loginmemberId);

			String strSignString = jsonObject.toString();
			params.setBodyEntity(new StringEntity(Utils
					.setSign(strSignString), HTTP.UTF_8));
			params.setContentType("applicatin/json");
			// Shown before dispatch so the dialog is up before the reply can dismiss it.
			dialog.show();
			utilHelper.doCommandHttpJson(params,
					GET_ADDRESS_LIST);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/*
	 * 删除地址
	 */
	private void delAddressData(String loginmemberId,String sId) {
		// Adds the row's sId to the common fields; the reply reloads the list.
		try {
			RequestParams params = new RequestParams(HTTP.UTF_8);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("method", "member.address.delete");
			jsonObject.put("appkey", "YOUR_APP_KEY");
			jsonObject.put("timestamp", Utils.getTimestamp());
			jsonObject.put("noncestr", Utils.getRandomString(10));
			jsonObject.put("loginmemberId", loginmemberId);
			jsonObject.put("sId", sId);

			String strSignString = jsonObject.toString();
			params.setBodyEntity(new StringEntity(Utils
					.setSign(strSignString), HTTP.UTF_8));
			params.setContentType("applicatin/json");
			dialog.show();
			utilHelper.doCommandHttpJson(params,
					DEL_ADDRESS_DATA);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/*
	 * 编辑默认地址
	 */
	private void editAddressDefault(String loginmemberId,String sId) {
		// Sets sId as the default on the server; the list is reloaded afterwards, so the new
		// default becomes the selected row.
		try {
			RequestParams params = new RequestParams(HTTP.UTF_8);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("method", "member.address.update.default");
			jsonObject.put("appkey", "YOUR_APP_KEY");
			jsonObject.put("timestamp", Utils.getTimestamp());
			jsonObject.put("noncestr", Utils.getRandomString(10));
			jsonObject.put("loginmemberId", loginmemberId);
			jsonObject.put("sId", sId);

			String strSignString = jsonObject.toString();
			params.setBodyEntity(new StringEntity(Utils
					.setSign(strSignString), HTTP.UTF_8));
			params.setContentType("applicatin/json");
			dialog.show();
			utilHelper.doCommandHttpJson(params,
					EDIT_ADDRESS_DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
