/*
 * Shows the current user's coupons, requested with Type 2, in a pull-to-refresh list that fills
 * page by page from a signed JSON endpoint. The view is inflated and cached on first use, and
 * initView sends the first request and wires listeners that set or advance the shared page field
 * before each call to getCouponsListData. Replies come back through successCallback or
 * errorCallback, matched by the request tag. On page 1 couponList is replaced, on later pages it
 * is extended, and the adapter redraws that same list. A failed request moves page back so the
 * next pull-up asks for it again.
 */
package com.ixsario.zhidian.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.adapter.MyCouponNotExpireAdapter;
import com.ixsario.zhidian.entity.Coupon;
import com.ixsario.zhidian.utils.HttpUtilHelper;
import com.ixsario.zhidian.utils.UtilJSONHelper;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.widget.LoadingDialog;
import com.ixsario.zhidian.widget.PullToRefreshBase;
import com.ixsario.zhidian.widget.PullToRefreshListView;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class FragmentMyCouponNotExpire extends Fragment implements HttpUtilHelper.HttpUtilHelperCallback
{
	// 定义成员
	private View view;
	
	// 获取优惠券列表数据
	private static final int GET_COUPON_LIST_DATA = 1;
	
	// 定义控件
	private PullToRefreshListView ptrlv_my_coupon;
	private MyCouponNotExpireAdapter adapter;
	private PullToRefreshBase.OnRefreshListener2<ListView> oListener2;
	private LinearLayout ll_my_coupon_null;
	
	// 定义类
	private HttpUtilHelper utilHelper;
	private LoadingDialog dialog;
	
	/**
	 * Page size is 20. page is 1-based, and successCallback reads it to choose between clear and
	 * append, so it must equal the page of the request in flight. For example, after two pull-ups
	 * page is 3, and a non-empty reply is appended.
	 */
	private int rows = 20;
	private int page = 1;
	/**
	 * This list is shared with the adapter. It is only changed in place by clear and add, so the
	 * adapter always sees the current contents.
	 */
	private List<Coupon> couponList = new ArrayList<Coupon>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The inflated view is cached, so when the view is created again the same hierarchy is
		// reused and initView does not send a second first-page request.
		if (view == null)
		{
			view = inflater.inflate(R.layout.fragment_my_coupon, null);
			ptrlv_my_coupon = (PullToRefreshListView) view.findViewById(R.id.ptrlv_my_coupon);
			ll_my_coupon_null = (LinearLayout) view.findViewById(R.id.ll_my_coupon_null);
			initView();
		}
		
		return view;
	}
	
	private void initView()
	{
		utilHelper = new HttpUtilHelper(getActivity(), this);
		dialog = new LoadingDialog(getActivity());
		
		// 获取优惠券数据
		getCouponsListData(rows, page, Utils.getUserId(getActivity()), 0);
		
		// Each handler updates the page field before it sends the request, because successCallback
		// and errorCallback read that field once the reply arrives.
		oListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>()
		{
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				
				// 下拉刷新
				page = 1;
				getCouponsListData(rows, page, Utils.getUserId(getActivity()), 0);
				
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				
				// 上拉加载更多
				page++;
				getCouponsListData(rows, page, Utils.getUserId(getActivity()), 0);
			}
		};
		
		ptrlv_my_coupon.setOnRefreshListener(oListener2);
		adapter = new MyCouponNotExpireAdapter(getActivity(), couponList);
		ptrlv_my_coupon.setAdapter(adapter);
		// BOTH turns on pull-down, which reloads page 1, and pull-up, which loads the next page.
		ptrlv_my_coupon.setMode(PullToRefreshBase.Mode.BOTH);
		
	}
	
	@Override
	public void successCallback(int tag, String result)
	{
		
		// Dismissed before parsing, so the dialog and the refresh spinner also close when the JSON
		// is malformed.
		dialog.dismiss();
		ptrlv_my_coupon.onRefreshComplete();
		JSONObject job;
		try
		{
			job = new JSONObject(result);
			// Any code other than 0 shows the server message and opens the login screen, whatever
			// the tag.
			if (job.getInt("code") == 0)
			{
				
				switch (tag)
				{
				case GET_COUPON_LIST_DATA:
					// 通信成功，返回优惠券列表数据
					if (UtilJSONHelper.isSuccess(result))
					{
						// The coupons are nested: the top-level "data" string holds an object
						// whose own "data" string is the array, and each element is mapped to a
						// Coupon.
						JSONObject dataObject = new JSONObject(job.getString("data"));
						JSONArray couponArray = new JSONArray(dataObject.getString("data"));
						if (couponArray.length() > 0)
						{
							// 只有刷新第一页时才清空，加载更多时追加
							if (page == 1)
							{
								couponList.clear();
							}
							for (int i = 0; i < couponArray.length(); i++)
							{
								Coupon coupon = UtilJSONHelper.getSingleBean(couponArray.getString(i), Coupon.class);
								couponList.add(coupon);
							}
						}
						else
						{
							// An empty page 1 replaces the list with the empty-state layout. An
							// empty later page only shows a toast, and page keeps its advanced
							// value.
							if (page == 1 && couponArray.length() == 0)
							{
								ll_my_coupon_null.setVisibility(View.VISIBLE);
								ptrlv_my_coupon.setVisibility(View.GONE);
							}
							else if (page > 1 && couponArray.length() == 0)
							{
								Utils.showToast(getActivity(), "没有更多优惠券");
							}
						}
						adapter.notifyDataSetChanged();
					}
					else
					{
						Utils.showToast(getActivity(), job.getString("message"));
					}
					break;
				
				default:
					break;
				}
			}
			else
			{
				Utils.showToast(getActivity(), job.getString("message"));
				Utils.intentLogin(getActivity());
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void errorCallback(int tag)
	{
		dialog.dismiss();
		ptrlv_my_coupon.onRefreshComplete();
		// Moving page back makes a failed pull-up retry the same page, and page 1 is never
		// lowered. For example, if a pull-up from 2 to 3 fails, page returns to 2.
		if (page > 1)
		{
			page--;
		}
		Utils.showToast(getActivity(), "服务器连接失败！");
	}
	
	/**
	 * The page parameter hides the field. The envelope holds method, appkey, timestamp, a
	 * 10-character nonce, param {rows, page}, loginmemberId and Type, and its JSON text is passed
	 * through Utils.setSign to make the body. If an exception occurs, it is printed before the
	 * dialog is shown and nothing is sent.
	 */
	private void getCouponsListData(int rows, int page, String loginmemberId, int Type)
	{
		try
		{
			RequestParams params = new RequestParams("UTF-8");
			
			JSONObject jData = new JSONObject();
			JSONObject jSon = new JSONObject();
			
			jSon.put("rows", rows);
			jSon.put("page", page);
			
			jData.put("method", "member.coupons.get.list");
			jData.put("appkey", "YOUR_APP_KEY");
			jData.put("timestamp", Utils.getTimestamp());
			jData.put("noncestr", Utils.getRandomString(10));
			
			jData.put("param", jSon);
			jData.put("loginmemberId", loginmemberId);
			jData.put("Type", Type);
			
			jData.toString();
			String strSignString = jData.toString();
			
			params.setBodyEntity(new StringEntity(Utils.setSign(strSignString), "UTF-8"));
			
			params.setContentType("applicatin/json");
			// The dialog opened here is closed by successCallback or errorCallback.
			dialog.show();
			utilHelper.doCommandHttpJson(params, GET_COUPON_LIST_DATA);
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
}
