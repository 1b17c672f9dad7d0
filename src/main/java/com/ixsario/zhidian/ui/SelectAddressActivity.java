/*
 * Lets the user pick one of the member's saved addresses, then either hands it back to the order
 * screen or submits a dry-cleaning order to that address. initView reads the intent extras, wires
 * the single-select list and sends the list request. Responses arrive in successCallback and are
 * told apart by request tag: GET_ADDRESS_LIST for the list, 0 for the order submission. Each
 * Address's bIsSelect drives the rows, and sAddressId mirrors the chosen id. The static
 * isAddSucced flag makes the next onResume reload the list and is then cleared.
 */
package com.ixsario.zhidian.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.adapter.AddressAdapter;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.entity.Address;
import com.ixsario.zhidian.entity.GanXiEntity;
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

/**
 * 选择地址
 */
public class SelectAddressActivity extends Activity implements View.OnClickListener,
		HttpUtilHelper.HttpUtilHelperCallback
{
	@ViewInject(R.id.tv_title_bar_title)
	private TextView tv_title_bar_title;

	@ViewInject(R.id.nslv_address_list)
	private NoScrollListView nslv_address_list;

	/**
	 * Handed to the adapter in initView and refilled in place with clear/addAll, so
	 * notifyDataSetChanged redraws the same list object.
	 */
	private List<Address> addressLists = new ArrayList<Address>();
	/**
	 * Scratch holder reused for each row parsed in successCallback.
	 */
	private Address address;
	private AddressAdapter adapter;

	private HttpUtilHelper utilHelper;

	private LoadingDialog dialog;

	@ViewInject(R.id.view_address_line)
	private View view_address_line;

	// 传递过来的一些参数
	private int iType = 0; // 0:支付页面；1:干洗页面
	private List<GanXiEntity> ganXiEntities;
	private String sStoreId;
	/**
	 * Stays empty until a row is tapped or the server marks a default address; the dry-cleaning
	 * confirm path will not submit while it is empty.
	 */
	private String sAddressId = "";

	/**
	 * The order submission uses the literal tag 0, so successCallback tells the two responses
	 * apart by this value.
	 */
	private static final int GET_ADDRESS_LIST = 1;
	/**
	 * Public and static so it can be set from outside this instance; onResume reloads only when it
	 * is true and resets it afterwards.
	 */
	public static boolean isAddSucced = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_address);
		MyApplication.addActivity(this);
		initView();
	}

	private void initView()
	{
		ViewUtils.inject(this);
		// Expects the launching intent to carry extras with "type", "sGanXiEntities" and
		// "sStoreId"; the entity list is cast unchecked from the untyped extra value.
		iType = getIntent().getExtras().getInt("type");
		ganXiEntities = (List<GanXiEntity>) getIntent().getExtras().get(
				"sGanXiEntities");
		sStoreId = getIntent().getExtras().getString("sStoreId");

		utilHelper = new HttpUtilHelper(this, this);
		dialog = new LoadingDialog(this);

		tv_title_bar_title.setText("选择地址");

		adapter = new AddressAdapter(this, addressLists);
		nslv_address_list.setAdapter(adapter);
		nslv_address_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id)
					{
						// Makes exactly the tapped row selected: tapping position 2 of 4 rows
						// leaves only row 2 true and sets sAddressId to that row's sId.
						for (int i = 0; i < addressLists.size(); i++)
						{
							if (i == position)
							{
								addressLists.get(i).bIsSelect = true;
								sAddressId = addressLists.get(i).sId;
							}
							else
								addressLists.get(i).bIsSelect = false;
						}
						adapter.notifyDataSetChanged();
					}
				});

		getAddressList(Utils.getUserId(this));
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Resetting the flag after sending the request keeps later resumes from fetching again.
		if (isAddSucced)
		{
			getAddressList(Utils.getUserId(this));
			isAddSucced = false;
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.ll_title_bar_back:
			finish();
			break;
		case R.id.tv_add_new_address:
			startActivity(new Intent(this, AddAddressActivity.class).putExtra(
					"title", "添加地址"));
			break;
		case R.id.tv_select_address_confirm:
			if (addressLists == null || addressLists.size() == 0)
			{
				Utils.showToast(this, "请选择收获地址");
				return;
			}

			// Type 0 passes the selected Address back through SubmitOrderActivity's static fields
			// and closes. Any other type submits the dry-cleaning order using sAddressId.
			if (iType == 0)
			{
				for (int i = 0; i < addressLists.size(); i++)
				{
					if (addressLists.get(i).bIsSelect)
					{
						SubmitOrderActivity.address = addressLists.get(i);
						SubmitOrderActivity.isSelectedAddress = true;
						finish();
					}
				}
			}
			else
			{
				if (Utils.isEmpty(sAddressId))
				{
					Utils.showToast(this, "请选择收获地址");
					return;
				}
				else
					submitOrder(MyApplication.userId, sStoreId, sAddressId,
							ganXiEntities);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The loading dialog is dismissed first, whatever the outcome. A non-zero code shows the
	 * server message and opens the login flow. A JSONException is printed and the screen stays as
	 * it was.
	 */
	public void successCallback(int tag, String result)
	{
		dialog.dismiss();
		try
		{
			JSONObject object = new JSONObject(result);
			int code = object.getInt("code");
			if (code == 0)
			{
				switch (tag)
				{
				case GET_ADDRESS_LIST:// 获取地址列表
					if (UtilJSONHelper.isSuccess(result))
					{
						JSONObject dataObject = new JSONObject(object
								.getString("data"));
						JSONArray addressArray = new JSONArray(dataObject
								.getString("addressList"));
						// Parsed into a new list that replaces the rows afterwards, so a reload
						// after adding an address doesn't append to them and a missing key leaves
						// the rows shown as they were.
						List<Address> newLists = new ArrayList<Address>();
						for (int i = 0; i < addressArray.length(); i++)
						{
							address = new Address();
							address.sId = addressArray.getJSONObject(i).getString("sId");
							address.sMemberID = addressArray.getJSONObject(
									i).getString("sMemberID");
							address.sName = addressArray.getJSONObject(i).getString(
									"sName");
							address.sPhone = addressArray.getJSONObject(i)
									.getString("sPhone");
							address.sProvince = addressArray.getJSONObject(
									i).getString("sProvince");
							address.sCity = addressArray.getJSONObject(i).getString(
									"sCity");
							address.sRegion = addressArray.getJSONObject(i)
									.getString("sRegion");
							address.sAddress = addressArray.getJSONObject(i)
									.getString("sAddress");
							address.bIsDefault = addressArray.getJSONObject(
									i).getBoolean("bIsDefault");
							// A default address starts selected, and its id becomes sAddressId. If
							// several are marked default, each stays selected but sAddressId holds
							// the last one's id.
							if (address.bIsDefault == true)
							{
								address.bIsSelect = true;
								sAddressId = address.sId;
							}
							address.bIsDeleted = addressArray.getJSONObject(i)
									.getBoolean("bIsDeleted");
							address.dCreateTime = addressArray.getJSONObject(
									i).getString("dCreateTime");
							address.lng = addressArray.getJSONObject(i)
									.getString("lng");
							address.lat = addressArray.getJSONObject(i)
									.getString("lat");
							newLists.add(address);
						}
						addressLists.clear();
						addressLists.addAll(newLists);
						// An empty result hides the divider view. Otherwise the adapter is told to
						// redraw the replaced rows.
						if (addressArray.length() == 0)
						{
							view_address_line.setVisibility(View.GONE);
						}
						else
						{
							adapter.notifyDataSetChanged();
						}
					}
					break;
				// Response to submitOrder. If payment is still needed, it opens GanXiPayActivity
				// with the order's sId and closes this screen. Otherwise it stores 3 under
				// ZHIDIAN2_PAY_TYPE and opens PaySuccessActivity, leaving this screen open.
				case 0:
					if (object.getBoolean("success"))
					{
						if (object.getJSONObject("data").getBoolean("bIsNeedPay"))
						{
							startActivity(new Intent(this,
									GanXiPayActivity.class).putExtra("sId",
									object.getJSONObject("data")
											.getString("sId")));
							finish();
						}
						else
						{
							Utils.putIntegerSharedPreferences(this,
									"ZHIDIAN2_PAY_TYPE", 3);
							startActivity(new Intent(this,
									PaySuccessActivity.class).putExtra("sId",
									object.getJSONObject("data")
											.getString("sId")));
						}
					}
					else
					{
						Utils.showToast(this, object.getString("message"));
					}
					break;
				}
			}
			else
			{
				Utils.showToast(this, object.getString("message"));
				Utils.intentLogin(this);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Both request tags share this handler, which only clears the dialog and reports the failure.
	 */
	public void errorCallback(int tag)
	{
		dialog.dismiss();
		Utils.showToast(this, "服务器连接失败！");
	}

	/**
	 * 获取地址列表
	 */
	private void getAddressList(String loginmemberId)
	{
		try
		{
			// The request envelope is method, appkey, timestamp, a 10-character noncestr and the
			// member id. The JSON text is passed through Utils.setSign, and its result becomes the
			// body.
			RequestParams params = new RequestParams("UTF-8");
			JSONObject object = new JSONObject();
			object.put("method", "member.address.get.list");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			object.put("loginmemberId", loginmemberId);
			String strSignString = object.toString();
			params.setBodyEntity(new StringEntity(Utils.setSign(strSignString),
					"UTF-8"));
			params.setContentType("applicatin/json");
			dialog.show();
			utilHelper.doCommandHttpJson(params, GET_ADDRESS_LIST);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 提交干洗订单
	 * 
	 * @param loginmemberId
	 * @param sStoreId
	 * @param sAddressId
	 * @param ganXiEntities
	 */
	private void submitOrder(String loginmemberId, String sStoreId,
			String sAddressId, List<GanXiEntity> ganXiEntities)
	{
		try
		{
			RequestParams params = new RequestParams("UTF-8");
			JSONObject object = new JSONObject();
			object.put("method", "clean.submitorder");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			object.put("loginmemberId", loginmemberId);
			object.put("sStoreId", sStoreId);
			object.put("sAddressId", sAddressId);
			JSONArray array = new JSONArray();
			// Each GanXiEntity becomes {"sCleanTypeId": sId, "iCount": iNum}, in list order.
			for (int i = 0; i < ganXiEntities.size(); i++)
			{
				JSONObject objectGanXi = new JSONObject();
				objectGanXi.put("sCleanTypeId", ganXiEntities.get(i).sId);
				objectGanXi.put("iCount", ganXiEntities.get(i).iNum);
				array.put(i, objectGanXi);
			}
			object.put("detail", array);
			// The signature is computed over the unsigned JSON and spliced in by dropping the
			// closing brace, so {"a":1} becomes {"a":1,"signature":"X"}.
			String strObject = object.toString();
			// 在 JSON 末尾追加签名字段
			params.setBodyEntity(new StringEntity(strObject.substring(0,
					strObject.length() - 1)
					+ ",\"signature\":"
					+ "\""
					+ Utils.buildSign(strObject) + "\"}", "UTF-8"));
			params.setContentType("applicatin/json");
			dialog.show();
			utilHelper.doCommandHttpJson(params, 0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
