/*
 * Shows the signed-in user's available and frozen integral along with a paged list of their
 * integral withdrawal records. initView sets up the pull-to-refresh scroll view and sends two
 * signed JSON requests through HttpUtilHelper, each tagged with one of the two constants. Both
 * answers arrive in successCallback or errorCallback, which branch on that tag. The page field is
 * shared state: the refresh listener changes it before a list request, and the callbacks read it
 * to decide whether to replace or append records, or to roll it back on failure.
 */
package com.ixsario.zhidian.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.adapter.MyIntegralWithdrawalsAdapter;
import com.ixsario.zhidian.entity.WithdrawalsIntegral;
import com.ixsario.zhidian.utils.HttpUtilHelper;
import com.ixsario.zhidian.utils.UtilJSONHelper;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.widget.LoadingDialog;
import com.ixsario.zhidian.widget.NoScrollListView;
import com.ixsario.zhidian.widget.PullToRefreshBase;
import com.ixsario.zhidian.widget.PullToRefreshScrollView;
import com.ixsario.zhidian.widget.ScrollViewExtend;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现记录
 * **/
@SuppressLint("NewApi")
public class FragmentWithdrawalsRecord extends Fragment implements HttpUtilHelper.HttpUtilHelperCallback {

	/**获取积分提现记录列表数据**/
	private final static int GET_INTEGRAL_WITHDRAWALS_LIST_DATA=1;
	/**获取可用积分和冻结积分**/
	private final static int GET_USEFUL_FRO_INTEGRAL=2;
	private View view;
	private LinearLayout ll_my_integral_null;
	private PullToRefreshScrollView ptrsv_fragment_my_integral;
	private TextView tv_my_integral_available,tv_my_integral_freezing;
	private NoScrollListView nslv_my_integral;
	private MyIntegralWithdrawalsAdapter adapter;
	private HttpUtilHelper utilHelper;
	private LoadingDialog dialog;
	/**
	 * Page size sent with every list request. page starts at 1, is reset to 1 by pull-down, is
	 * incremented by pull-up, and is stepped back by errorCallback when a later page fails.
	 */
	private int rows = 20;
	private int page = 1;
	/**提现记录实体类**/
	private WithdrawalsIntegral integral;
	/**
	 * The adapter displays this list directly, so it is changed in place and each change is
	 * followed by notifyDataSetChanged instead of replacing it.
	 */
	private List<WithdrawalsIntegral> integralList=new ArrayList<WithdrawalsIntegral>();
	private PullToRefreshBase.OnRefreshListener2<ScrollViewExtend> oListener2;
	private String strCanUse;
	private String strFreeze;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		// The inflated view and its widgets are kept in fields, so the layout is built and the
		// first requests are sent only the first time the view is created.
		if(view==null){
			view=inflater.inflate(R.layout.fragment_my_integral, null);
			ll_my_integral_null=(LinearLayout)view.findViewById(R.id.ll_my_integral_null);
			ptrsv_fragment_my_integral=(PullToRefreshScrollView)view.findViewById(R.id.ptrsv_fragment_my_integral);
			tv_my_integral_available=(TextView)view.findViewById(R.id.tv_my_integral_available);
			tv_my_integral_freezing=(TextView)view.findViewById(R.id.tv_my_integral_freezing);
			nslv_my_integral=(NoScrollListView)view.findViewById(R.id.nslv_my_integral);
			initView();
		}
		return view;
	}
	
	
	/**初始化试图操作**/
	private void initView(){
		utilHelper=new HttpUtilHelper(getActivity(), this);
		dialog=new LoadingDialog(getActivity());
		// BOTH enables pull-down, which reloads page 1, and pull-up, which asks for the next page.
		// Each gesture sends exactly one list request.
		ptrsv_fragment_my_integral.setMode(PullToRefreshBase.Mode.BOTH);
		adapter=new MyIntegralWithdrawalsAdapter(getActivity(), integralList);
		nslv_my_integral.setAdapter(adapter);
		oListener2=new PullToRefreshBase.OnRefreshListener2<ScrollViewExtend>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollViewExtend> refreshView) {
				page = 1;
				getWithdrawalsListData(rows, page, Utils.getUserId(getActivity()));
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollViewExtend> refreshView) {
				page++;
				getWithdrawalsListData(rows, page, Utils.getUserId(getActivity()));
			}
		};
		ptrsv_fragment_my_integral.setOnRefreshListener(oListener2);
		// Two requests go out at once and share one loading dialog. Every callback dismisses it,
		// so it closes as soon as the first answer arrives.
		getUsefulFroIntegralData(Utils.getUserId(getActivity()));
		getWithdrawalsListData(rows, page, Utils.getUserId(getActivity()));
	}
	
	
	

	@Override
	public void successCallback(int tag, String result) {
		dialog.dismiss();
		try {
			JSONObject jsonObject = new JSONObject(result);
			// Any nonzero code, for either tag, shows the server message and opens the login
			// screen. The tag is only examined when code is 0.
			if(jsonObject.getInt("code")==0){
				switch (tag) {
				case GET_INTEGRAL_WITHDRAWALS_LIST_DATA:
					if(UtilJSONHelper.isSuccess(result)){
						// The records sit two levels deep: the outer data field holds an object as
						// a string, and that object's own data field holds the array as a string.
						JSONObject jsonObject2 = new JSONObject(jsonObject.getString("data"));
						JSONArray array = new JSONArray(jsonObject2.getString("data"));
						if(array.length()>0){
							// Old records are cleared only when page 1 actually returns records. A
							// refresh that gets an empty page 1 leaves them in the list while the
							// empty-state layout hides it.
							if(page==1){
								integralList.clear();
							}
							for (int i = 0; i < array.length(); i++) {
								integral=new WithdrawalsIntegral();
								integral.iDrawIntegral=array.getJSONObject(i).getDouble("iDrawIntegral");
								integral.sDrawWay=array.getJSONObject(i).getInt("sDrawWay");
								integral.iState=array.getJSONObject(i).getInt("iState");
								integral.dCreatTime=array.getJSONObject(i).getString("dCreatTime");
								
								integralList.add(integral);
							}
						}else{
							// An empty array on page 1 means there are no records at all, so the
							// scroll view is swapped for the empty-state layout. On later pages it
							// means the end of the history, and only a toast is shown.
							if(page==1&&array.length()==0){
								ll_my_integral_null.setVisibility(View.VISIBLE);
								ptrsv_fragment_my_integral.setVisibility(View.GONE);
							}else if(page>1&&array.length()==0){
								Utils.showToast(getActivity(), "没有新的积分提现记录");
							}
						}
						ptrsv_fragment_my_integral.onRefreshComplete();
						adapter.notifyDataSetChanged();
	
					}else{
						Utils.showToast(getActivity(), jsonObject.getString("message"));
					}
					break;
				case GET_USEFUL_FRO_INTEGRAL:
					// The balance answer is a flat object under data. Both values are shown
					// exactly as the server sends them, without numeric parsing.
					JSONObject jsonObject2 = new JSONObject(jsonObject.getString("data"));
					strCanUse=jsonObject2.getString("CanUseIntegral");
					strFreeze=jsonObject2.getString("FreezeIntegral");
					tv_my_integral_available.setText(strCanUse);
					tv_my_integral_freezing.setText(strFreeze);
					break;
				default:
					break;
				}
			}else{
				Utils.showToast(getActivity(), jsonObject.getString("message"));
				Utils.intentLogin(getActivity());
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void errorCallback(int tag) {
		dialog.dismiss();
		// Only a failed list request past page 1 rolls the page back. For example, if page 3
		// fails, page returns to 2, so the next pull-up asks for page 3 again.
		if(tag==GET_INTEGRAL_WITHDRAWALS_LIST_DATA&&page>1){
			page--;
		}
		ptrsv_fragment_my_integral.onRefreshComplete();
		Utils.showToast(getActivity(), "服务器连接失败！");
	}
	
	
/*****************************************用户操作***********************************************************/
	/**
	 * 获取可用积分和冻结积分
	 * **/
	private void getUsefulFroIntegralData(String loginmemberId){
    	try {
			RequestParams params=new RequestParams("UTF-8");
			JSONObject jsonObject=new JSONObject();
			jsonObject.put("method", "member.integral.get");
			jsonObject.put("appkey", "YOUR_APP_KEY");
			jsonObject.put("timestamp", Utils.getTimestamp());
			jsonObject.put("noncestr", Utils.getRandomString(10));
			jsonObject.put("loginmemberId", loginmemberId);
			// The whole request object is serialized and passed through Utils.setSign, and the
			// string it returns becomes the UTF-8 request body.
			String strSignString=jsonObject.toString();
			params.setBodyEntity(new StringEntity(Utils.setSign(strSignString),"UTF-8"));
			params.setContentType("applicatin/json");
			dialog.show();
			utilHelper.doCommandHttpJson(params, GET_USEFUL_FRO_INTEGRAL);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
    } 
	
	/**
	 * 获取当前用户积分提现记录列表
	 * **/
	private void getWithdrawalsListData(int rows,int page,String loginmemberId) {
		try {
			RequestParams params = new RequestParams("UTF-8");
			JSONObject jsonObject=new JSONObject();
			JSONObject param=new JSONObject();
			param.put("rows", rows);
			param.put("page", page);
			jsonObject.put("method", "member.withdrawal.integral.get.list");
			jsonObject.put("appkey", "YOUR_APP_KEY");
			jsonObject.put("timestamp", Utils.getTimestamp());
			jsonObject.put("noncestr", Utils.getRandomString(10));
			jsonObject.put("param", param);
			jsonObject.put("loginmemberId", loginmemberId);
			String strSignString=jsonObject.toString();
			params.setBodyEntity(new StringEntity(Utils.setSign(strSignString),"UTF-8"));
			params.setContentType("applicatin/json");
			dialog.show();
			utilHelper.doCommandHttpJson(params, GET_INTEGRAL_WITHDRAWALS_LIST_DATA);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
