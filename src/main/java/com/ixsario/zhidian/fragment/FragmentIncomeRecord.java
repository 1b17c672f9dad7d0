/*
 * Shows the member's integral balances and a paged list of integral changes. Two signed JSON
 * requests go out through HttpUtilHelper, and the responses come back to successCallback or
 * errorCallback with the tag they were sent with. The view is inflated once and cached, so
 * initView, and with it the first pair of requests, runs only on the first onCreateView. The page
 * field is shared by the pull-to-refresh listener, the list request and both callbacks. It decides
 * whether a list response replaces the rows or appends to them, and whether a failure rolls the
 * page back.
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
import com.ixsario.zhidian.adapter.MyIntegralIncomeAdapter;
import com.ixsario.zhidian.entity.IncomeIntegral;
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
 * 类描述:收益记录碎片
 */
@SuppressLint("NewApi")
public class FragmentIncomeRecord extends Fragment implements HttpUtilHelper.HttpUtilHelperCallback {
    /**
     * Cached root view; keeping it lets later onCreateView calls return the same widgets, list
     * contents and page without reloading.
     */
    private View view;
    // 收益记录列表为空
    private LinearLayout ll_my_integral_null;
    private PullToRefreshScrollView ptrsv_fragment_my_integral;
    // 可用积分
    private TextView tv_my_integral_available;
    // 积分解冻中
    private TextView tv_my_integral_freezing;
    // 收益记录列表
    private NoScrollListView nslv_my_integral;

    private HttpUtilHelper utilHelper;
    private LoadingDialog dialog;
    private static final int GET_INTEGRAL_LIST_DATA = 1;
    private static final int GET_USEFUL_FRO_INTEGRAL = 2;

    // 上拉下拉刷新列表
    private PullToRefreshBase.OnRefreshListener2<ScrollViewExtend> oListener2;
    private MyIntegralIncomeAdapter adapter;
    private int rows = 20;
    /**
     * One-based page number of the last list request; rows stays fixed at 20 per page.
     */
    private int page = 1;
    /**
     * The adapter holds this same list object, so it must be mutated in place and never
     * reassigned, or notifyDataSetChanged would redraw a stale list.
     */
    private List<IncomeIntegral> integralList = new ArrayList<IncomeIntegral>();
    /**
     * Scratch holder reused for each parsed row; every row gets a fresh instance, so entries
     * already in the list are never overwritten.
     */
    private IncomeIntegral integral;
    private String strCanUse;
    private String strFreeze;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Find the views and start loading only on the first call.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_my_integral, null);
            ll_my_integral_null = (LinearLayout) view.findViewById(R.id.ll_my_integral_null);
            ptrsv_fragment_my_integral = (PullToRefreshScrollView) view.findViewById(R.id.ptrsv_fragment_my_integral);
            tv_my_integral_available = (TextView) view.findViewById(R.id.tv_my_integral_available);
            tv_my_integral_freezing = (TextView) view.findViewById(R.id.tv_my_integral_freezing);
            nslv_my_integral = (NoScrollListView) view.findViewById(R.id.nslv_my_integral);
            initView();
        }
        return view;
    }

    private void initView() {
        utilHelper = new HttpUtilHelper(getActivity(), this);
        dialog = new LoadingDialog(getActivity());

        // BOTH enables pull-down (reload from page 1) and pull-up (next page).
        ptrsv_fragment_my_integral.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new MyIntegralIncomeAdapter(getActivity(), integralList);
        nslv_my_integral.setAdapter(adapter);
        oListener2 = new PullToRefreshBase.OnRefreshListener2<ScrollViewExtend>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollViewExtend> refreshView) {
                // Resetting to 1 makes the success handler clear the old rows before adding the
                // new ones, and the balance is refetched as well.
                page = 1;
                getIntegralListData(rows, page, Utils.getUserId(getActivity()));
                getUsefulFroIntegralData(Utils.getUserId(getActivity()));
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollViewExtend> refreshView) {
                // Page is advanced before the request, for example 1 to 2, which asks for rows
                // 21–40; errorCallback lowers it back if the request fails.
                page = page + 1;
                getIntegralListData(rows, page, Utils.getUserId(getActivity()));
            }
        };
        ptrsv_fragment_my_integral.setOnRefreshListener(oListener2);
        // Only the list request shows the loading dialog; the balance request relies on the same
        // shared dialog being dismissed.
        getUsefulFroIntegralData(Utils.getUserId(getActivity()));
        getIntegralListData(rows, page, Utils.getUserId(getActivity()));
    }

    @Override
    public void successCallback(int tag, String result) {
        // Dismissed for every response of either tag, including the balance request, which never
        // showed it.
        dialog.dismiss();
        try {
            JSONObject object = new JSONObject(result);
            // A non-zero code is handled the same way for both tags: show the server message and
            // send the user to login.
            if (object.getInt("code") == 0) {
                switch (tag) {
                case GET_INTEGRAL_LIST_DATA:
                    if (UtilJSONHelper.isSuccess(result)) {
                        // The row array sits two levels deep: the "data" string is parsed as an
                        // object whose own "data" string is the array.
                        JSONObject dataObject = new JSONObject(object.getString("data"));
                        JSONArray integralArray = new JSONArray(dataObject.getString("data"));
                        if (integralArray.length() > 0) {
                            // Only a non-empty page-1 response replaces the list; later pages
                            // append.
                            if (page == 1) {
                                integralList.clear();
                            }
                            for (int i = 0; i < integralArray.length(); i++) {
                                integral = new IncomeIntegral();
                                integral.iSource = integralArray.getJSONObject(i).getInt("iSource");
                                integral.dCreateTime = integralArray.getJSONObject(i).getString("dCreateTime");
                                integral.dOptionIntegral = integralArray.getJSONObject(i).getDouble(
                                        "dOptionIntegral");
                                integral.sSourceText = integralArray.getJSONObject(i).getString("sSourceText");
                                integralList.add(integral);
                            }
                        } else {
                            // An empty first page swaps the scroll view for the empty-state
                            // layout. An empty later page only shows a toast and leaves the rows
                            // already shown.
                            if (page == 1 && integralArray.length() == 0) {
                                ll_my_integral_null.setVisibility(View.VISIBLE);
                                ptrsv_fragment_my_integral.setVisibility(View.GONE);
                            } else if (page > 1 && integralArray.length() == 0) {
                                Utils.showToast(getActivity(), "没有新的积分变动记录");
                            }
                        }
                        // Ends the refresh animation for empty and non-empty responses alike.
                        ptrsv_fragment_my_integral.onRefreshComplete();
                        adapter.notifyDataSetChanged();
                    } else {
                        Utils.showToast(getActivity(), object.getString("message"));
                    }
                    break;
                case GET_USEFUL_FRO_INTEGRAL:
                    JSONObject dataObject = new JSONObject(object.getString("data"));
                    // Both balances are read and displayed as strings, exactly as the server sent
                    // them.
                    strCanUse = dataObject.getString("CanUseIntegral");
                    strFreeze = dataObject.getString("FreezeIntegral");
                    tv_my_integral_available.setText(strCanUse);
                    tv_my_integral_freezing.setText(strFreeze);
                    break;
                }
            } else {
                Utils.showToast(getActivity(), object.getString("message"));
                Utils.intentLogin(getActivity());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void errorCallback(int tag) {
        dialog.dismiss();
        // Undo the pull-up increment so the same page is requested again next time. Page 1 is
        // never lowered, and a failed balance request leaves the page untouched.
        if (tag == GET_INTEGRAL_LIST_DATA && page > 1) {
            page = page - 1;
        }
        ptrsv_fragment_my_integral.onRefreshComplete();
        Utils.showToast(getActivity(), "服务器连接失败！");
    }

    /**
     * 获取对应可用积分和冻结积分下的数据
     */
    private void getUsefulFroIntegralData(String loginmemberId) {
        try {
            // The body is a JSON object holding the method name, app key, timestamp, a random
            // 10-character nonce and the member id. It is serialized, passed through
            // Utils.setSign, and the returned string is sent as the UTF-8 body.
            RequestParams params = new RequestParams("UTF-8");
            JSONObject object = new JSONObject();
            object.put("method", "member.integral.get");
            object.put("appkey", "YOUR_APP_KEY");
            object.put("timestamp", Utils.getTimestamp());
            object.put("noncestr", Utils.getRandomString(10));
            object.put("loginmemberId", loginmemberId);
            String strSignString = object.toString();

            params.setBodyEntity(new StringEntity(Utils.setSign(strSignString), "UTF-8"));
            params.setContentType("applicatin/json");
            // The tag routes the response to the balance branch of successCallback.
            utilHelper.doCommandHttpJson(params, GET_USEFUL_FRO_INTEGRAL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取我的积分变动列表
     */
    private void getIntegralListData(int rows, int page, String loginmemberId) {
        try {
            RequestParams params = new RequestParams("UTF-8");
            JSONObject object = new JSONObject();
            // Paging values are nested under "param" rather than placed at the top level.
            JSONObject pageObject = new JSONObject();
            pageObject.put("rows", rows);
            pageObject.put("page", page);
            object.put("method", "member.pay.integral.get.list");
            object.put("appkey", "YOUR_APP_KEY");
            object.put("timestamp", Utils.getTimestamp());
            object.put("noncestr", Utils.getRandomString(10));
            object.put("param", pageObject);
            object.put("loginmemberId", loginmemberId);
            String strSignString = object.toString();
            params.setBodyEntity(new StringEntity(Utils.setSign(strSignString), "UTF-8"));
            params.setContentType("applicatin/json");
            // Shown before the request is sent, so the dismiss in either callback always follows
            // it.
            dialog.show();
            utilHelper.doCommandHttpJson(params, GET_INTEGRAL_LIST_DATA);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
