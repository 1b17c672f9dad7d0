/*
 * Lists the member's expired coupons in a pull-to-refresh list that pages through the server's
 * coupon-list method. The fragment is its own HTTP callback: initView sends the first request at
 * once, each pull adjusts page before requesting, and successCallback parses the reply into
 * couponList, which the adapter draws. errorCallback undoes a failed page advance, and replies
 * with a nonzero code send the user to login.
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
import com.ixsario.zhidian.adapter.MyCouponExpireAdapter;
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

/**
 * 我的优惠券-已过期
 *
 */
@SuppressLint("NewApi")
public class FragmentMyCouponExpire extends Fragment implements
        HttpUtilHelper.HttpUtilHelperCallback {
    private LoadingDialog dialog;
    private HttpUtilHelper utilHelper;
    private View view;

    // 页面下拉刷新、上拉加载
    private static final int GET_COUPON_LIST_DATA = 1;
    private PullToRefreshBase.OnRefreshListener2<ListView> oListener2;
    private LinearLayout ll_my_coupon_null;
    private PullToRefreshListView ptrlv_my_coupon;
    private MyCouponExpireAdapter adapter;// 优惠券adapter

    /**
     * Page size and 1-based page shared by the pull listeners, the request builder and the
     * callbacks, which read page to decide whether to clear, append or toast.
     */
    private int rows = 10;
    private int page = 1;

    // 使用设配器用到的成员变量
    private List<Coupon> couponList = new ArrayList<Coupon>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated once and cached, so the first request in initView is sent only when the view is
        // first created.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_my_coupon, null);
            ll_my_coupon_null = (LinearLayout) view
                    .findViewById(R.id.ll_my_coupon_null);
            ptrlv_my_coupon = (PullToRefreshListView) view
                    .findViewById(R.id.ptrlv_my_coupon);
            initView();
        }
        return view;
    }

    private void initView() {
        // The helper and dialog are created before the first request because getCouponsListData
        // shows the dialog and sends through the helper.
        utilHelper = new HttpUtilHelper(getActivity(), this);
        dialog = new LoadingDialog(getActivity());
        // 发起网络请求 查询优惠券列表
        getCouponsListData(rows, page, Utils.getUserId(getActivity()), 1);

        oListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // 下拉刷新
                page = 1;
                // Page was reset to 1 so the reply replaces the list instead of extending it.
                getCouponsListData(rows, page,
                        Utils.getUserId(getActivity()), 1);
            }


            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // 上拉加载
                page++;
                // Page was advanced before requesting; errorCallback steps it back if the request
                // fails.
                getCouponsListData(rows, page,
                        Utils.getUserId(getActivity()), 1);

            }
        };

        ptrlv_my_coupon.setOnRefreshListener(oListener2);

        adapter = new MyCouponExpireAdapter(getActivity(), couponList);
        ptrlv_my_coupon.setAdapter(adapter);
        // Both pull directions stay enabled; running out of pages is reported by a toast, not by
        // changing the mode.
        ptrlv_my_coupon.setMode(PullToRefreshBase.Mode.BOTH);
    }

    // 网络请求成功的回调
    @Override
    public void successCallback(int tag, String result) {
        // The dialog and the refresh spinner are closed before parsing, so a bad reply still clears them.
        dialog.dismiss();
        ptrlv_my_coupon.onRefreshComplete();
        try {
            JSONObject object = new JSONObject(result);
            // A nonzero code shows the server message and sends the user to login; only code 0
            // reaches the tag switch.
            int code = object.getInt("code");
            if (code == 0) {
                switch (tag) {
                    case GET_COUPON_LIST_DATA:
                        if (UtilJSONHelper.isSuccess(result)) {
                            // The coupons sit two levels deep: the top-level data value holds its
                            // own data entry, which is the array, and each level is reparsed from
                            // its string form.
                            JSONObject dataObject = new JSONObject(object
                                    .getString("data"));

                            JSONArray couponArray = new JSONArray(dataObject
                                    .getString("data"));
                            // Rows are cleared only when page 1 brings new rows; an empty page 1
                            // hides the list and shows the empty view, and an empty later page
                            // only shows a toast.
                            if (couponArray.length() > 0) {
                                // 第一页时清空，加载更多时追加
                                if (page == 1)
                                    couponList.clear();

                                for (int i = 0; i < couponArray.length(); i++) {
                                    // Each array entry is mapped to a Coupon by
                                    // UtilJSONHelper.getSingleBean and appended in server order.
                                    Coupon coupon = (Coupon) UtilJSONHelper.getSingleBean(couponArray.getString(i),Coupon.class);
                                    couponList.add(coupon);
                                }
                            } else if (page == 1 && couponArray.length() == 0) {
                                ll_my_coupon_null.setVisibility(View.VISIBLE);
                                ptrlv_my_coupon.setVisibility(View.GONE);
                            } else if (page > 1 && couponArray.length() == 0) {
                                Utils.showToast(getActivity(), "没有更多优惠券");
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            Utils.showToast(getActivity(),
                                    object.getString("message"));
                        }
                        break;

                    default:
                        break;
                }
            } else {
                Utils.showToast(getActivity(), object.getString("message"));
                Utils.intentLogin(getActivity());
            }
        } catch (JSONException e) {
            // Only JSON errors are caught here; the dialog and spinner were already closed before
            // parsing.
            e.printStackTrace();
        }

    }

    // 网络请求失败的回调
    @Override
    public void errorCallback(int tag) {
        dialog.dismiss();
        ptrlv_my_coupon.onRefreshComplete();
        // Rolls back the advance made by a failed pull-up: a failed request for page 3 leaves page
        // at 2, so the next pull asks for 3 again, and page 1 is never lowered.
        if (page > 1) {
            page--;
        }
        Utils.showToast(getActivity(), "服务器连接失败！");
    }

    /**
     * 根据用户编号，获取用户优惠券列表
     */
    private void getCouponsListData(int rows, int page, String loginmemberId,
                                    int Type) {
        try {
            // The page argument shadows the field, and callers pass the field; paging values are
            // nested under param, Type is sent as given (every call here passes 1), and the JSON
            // text goes through Utils.setSign before becoming the UTF-8 body.
            RequestParams params = new RequestParams("UTF-8");
            JSONObject object = new JSONObject();
            JSONObject pageObject = new JSONObject();
            pageObject.put("rows", rows);
            pageObject.put("page", page);
            object.put("method", "member.coupons.get.list");
            object.put("appkey", "YOUR_APP_KEY");
            object.put("timestamp", Utils.getTimestamp());
            object.put("noncestr", Utils.getRandomString(10));
            object.put("param", pageObject);
            object.put("loginmemberId", loginmemberId);
            object.put("Type", Type);

            object.toString();
            String strSignString = object.toString();
            params.setBodyEntity(new StringEntity(Utils.setSign(strSignString),
                    "UTF-8"));
            params.setContentType("applicatin/json");
            dialog.show();
            // The tag GET_COUPON_LIST_DATA routes the reply into the list-parsing case of
            // successCallback.
            utilHelper.doCommandHttpJson(params, GET_COUPON_LIST_DATA);
        } catch (Exception e) {
            // Build errors are only printed, and no callback follows.
            e.printStackTrace();
        }
    }

}
