/*
 * Shows the current user's coupons, requested with Type 2, in a pull-to-refresh list that loads
 * ten at a time from a signed JSON endpoint. The view is built once and cached. initView starts
 * the first fetch and attaches listeners that reset or increase the page field before calling
 * getCouponsListData. The HTTP helper answers through successCallback or errorCallback. These use
 * page to decide whether couponList, which the adapter also holds, is replaced or extended, and
 * errorCallback undoes a failed page advance.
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
import com.ixsario.zhidian.adapter.MyCouponUsedAdapter;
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
public class FragmentMyCouponUsed extends Fragment implements HttpUtilHelper.HttpUtilHelperCallback
{
	// 定义成员
	private View view;
	
	// 获取优惠券列表数据
	private static final int GET_COUPON_LIST_DATA = 1;
	
	// 定义空元素
	private LinearLayout ll_my_coupon_null;
	
	// 定义控件
	private PullToRefreshListView ptrlv_my_coupon;
	private MyCouponUsedAdapter adapter;
	private PullToRefreshBase.OnRefreshListener2<ListView> oListener2;
	
	// 定义类
	private HttpUtilHelper utilHelper;
	private LoadingDialog dialog;
	/**
	 * Ten rows per request. page starts at 1 and must match the request in flight, since the
	 * callbacks read it to decide clear, append or roll back.
	 */
	private int rows = 10;
	private int page = 1;
	
	/**
	 * This is the adapter's own backing list. It is never reassigned, only cleared or added to, so
	 * notifyDataSetChanged reflects each change.
	 */
	private List<Coupon> couponList = new ArrayList<Coupon>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Only the first call inflates the view and runs initView. Later calls return the cached
		// view without fetching again.
		if (view == null)
		{
			view = inflater.inflate(R.layout.fragment_my_coupon, null);
			ll_my_coupon_null = (LinearLayout) view.findViewById(R.id.ll_my_coupon_null);
			ptrlv_my_coupon = (PullToRefreshListView) view.findViewById(R.id.ptrlv_my_coupon);
			initView();
		}
		
		return view;
	}
	
	private void initView()
	{
		utilHelper = new HttpUtilHelper(getActivity(), this);
		dialog = new LoadingDialog(getActivity());
		
		// 获取优惠券数据
		getCouponsListData(rows, page, Utils.getUserId(getActivity()), 2);
		
		// Pull-down sets page to 1 and pull-up increments it, in both cases before the request,
		// because the reply is handled against the current field value.
		oListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>()
		{
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// 下拉刷新
				page = 1;
				getCouponsListData(rows, page, Utils.getUserId(getActivity()), 2);
				
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// 上拉加载更多
				page++;
				getCouponsListData(rows, page, Utils.getUserId(getActivity()), 2);
			}
		};
		
		ptrlv_my_coupon.setOnRefreshListener(oListener2);
		adapter = new MyCouponUsedAdapter(getActivity(), couponList);
		ptrlv_my_coupon.setAdapter(adapter);
		ptrlv_my_coupon.setMode(PullToRefreshBase.Mode.BOTH);
		
	}
	
	@Override
	public void successCallback(int tag, String result)
	{
		// Closed before any parsing so a JSONException cannot leave it or the refresh spinner showing.
		dialog.dismiss();
		ptrlv_my_coupon.onRefreshComplete();
		JSONObject job;
		try
		{
			job = new JSONObject(result);
			// A non-zero code leads to a toast with the server message followed by a redirect to
			// login.
			if (job.getInt("code") == 0)
			{
				
				switch (tag)
				{
				case GET_COUPON_LIST_DATA:
					// 通信成功，返回优惠券列表数据
					if (UtilJSONHelper.isSuccess(result))
					{
						// The array sits two levels down, inside the "data" string of the "data"
						// object. Each entry becomes a Coupon through getSingleBean.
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
							// When there are no rows on page 1, the empty-state layout is shown
							// and the list is hidden. When there are none on a later page, a toast
							// appears and page is not moved back.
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
		// The failed page is undone so a repeat pull-up fetches it again, and page stays at 1 or
		// above. For example, if page 4 fails, page goes back to 3.
		if (page > 1)
		{
			page--;
		}
		Utils.showToast(getActivity(), "服务器连接失败！");
	}
	
	/**
	 * Builds and signs the request: rows and page go in the nested "param" object, next to method,
	 * appkey, timestamp, a 10-character nonce, loginmemberId and Type. Any exception is only
	 * printed, so the dialog stays hidden and no request is sent.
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
			dialog.show();
			// The tag sent here comes back in the callbacks, where it picks the response branch,
			// and the dialog shown just before is closed there.
			utilHelper.doCommandHttpJson(params, GET_COUPON_LIST_DATA);
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
}
