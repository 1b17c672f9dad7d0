/*
 * Shows a paged, pull-to-refresh list of order entities for order type 2 and opens detail,
 * complaint or review screens from it. Loading goes through the static
 * GanXiOrderListActivity.getOrderList, and the parsed response arrives back through inintValues,
 * which fills the static ordereGanXiEntities list that the adapter renders. The page field links
 * the two: a value of 1 makes inintValues replace the list, and any higher value makes it append.
 */
package com.ixsario.zhidian.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.adapter.GanXiOrderDqjAdapter;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.entity.GanXiOrderEntity;
import com.ixsario.zhidian.entity.OrdereGanXiEntity;
import com.ixsario.zhidian.ui.GanXiOrderDetailActivity;
import com.ixsario.zhidian.ui.GanXiOrderListActivity;
import com.ixsario.zhidian.ui.GanXiPingLunActivity;
import com.ixsario.zhidian.ui.TouSuActivity;
import com.ixsario.zhidian.utils.UtilJSONHelper;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.widget.PullToRefreshBase;
import com.ixsario.zhidian.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderYwcFragment extends Fragment implements
        GanXiOrderDqjAdapter.GanXiOnClickListenerCallBack {
    /**
     * Static, so every instance and the adapter share one list. inintValues fills it, and the
     * click handlers read sId from it by position.
     */
    public static List<OrdereGanXiEntity> ordereGanXiEntities = new ArrayList<OrdereGanXiEntity>();

    private View viewCustom;
    public PullToRefreshListView prsv_gxdd;
    private PullToRefreshBase.OnRefreshListener2<ListView> oListener2_active;
    private GanXiOrderDqjAdapter adapter;
    private LinearLayout ll_gxdd_error;
    /**
     * When true, the next onCreateView reloads from page 1 and resets the flag, so one request
     * triggers one reload.
     */
    public static boolean isReresh = false;
    public JSONArray array;
    public int rows = 10, page = 1;// 每页显示数量，页数
    /**
     * Total count reported by the server. inintValues compares it with the list size to decide
     * whether pull-up paging stays enabled.
     */
    private int iTotleNum = 0;// 总条数

    public OrderYwcFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The view is cached across onCreateView calls, so inflation, listener wiring and the
        // first load run only once per fragment instance.
        if (viewCustom == null) {
            viewCustom = inflater.inflate(R.layout.fragment_gxdd, null);
            initView(viewCustom);
        }

        // The cached view may still be attached to an earlier container, and Android rejects
        // adding a view that already has a parent.
        ViewGroup parent = (ViewGroup) viewCustom.getParent();
        if (parent != null) {
            parent.removeView(viewCustom);
        }
        if (isReresh) {
            isReresh = false;
            page = 1;
            GanXiOrderListActivity.getOrderList(rows, page,
                    MyApplication.userId, 2, true);
        }
        return viewCustom;
    }

    private void initView(View viewCustom) {
        prsv_gxdd = (PullToRefreshListView) viewCustom
                .findViewById(R.id.prsv_gxdd);
        ll_gxdd_error = (LinearLayout) viewCustom
                .findViewById(R.id.ll_gxdd_error);
        prsv_gxdd.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                // The click position is one higher than the list index. For example, clicking
                // position 1 opens the entry at index 0.
                getActivity().startActivity(
                        new Intent(getActivity(),
                                GanXiOrderDetailActivity.class).putExtra(
                                "sId", ordereGanXiEntities.get(arg2 - 1).sId));
            }
        });
        oListener2_active = new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to page 1 makes inintValues clear the list before adding the fresh
                // rows.
                page = 1;
                GanXiOrderListActivity.getOrderList(rows, page,
                        MyApplication.userId, 2, false);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Moving to the next page makes inintValues append the results after the rows
                // already shown.
                page++;
                GanXiOrderListActivity.getOrderList(rows, page,
                        MyApplication.userId, 2, false);

            }
        };
        prsv_gxdd.setOnRefreshListener(oListener2_active);
        // The adapter gets the shared static list and this fragment as its callback, so its
        // buttons call actionLeft and actionRight.
        adapter = new GanXiOrderDqjAdapter(getActivity(), 2, ordereGanXiEntities,
                this);
        prsv_gxdd.setAdapter(adapter);

        // Runs the first page load when the view is first built.
        page = 1;
        GanXiOrderListActivity.getOrderList(rows, page, MyApplication.userId,
                2, true);
    }

    /**
     * 投诉
     */
    @Override
    public void actionLeft(int position) {
        // Unlike the item click, this position is used directly as the list index, with no offset.
        startActivity(
                new Intent(getActivity(), TouSuActivity.class).putExtra("sId",
                        ordereGanXiEntities.get(position).sId));
    }

    /**
     * 评价
     */
    @Override
    public void actionRight(int position) {
        startActivity(
                new Intent(getActivity(), GanXiPingLunActivity.class)
                        .putExtra("sId", ordereGanXiEntities.get(position).sId));

    }

    /**
     * Must be called with the response for the current page value. The total is read first, and a
     * missing total or data key throws before the list is touched.
     */
    public void inintValues(JSONObject object) {
        try {
            iTotleNum = object.getInt("total");
            // With rows 10, page 1 replaces the list, and page 2 adds up to 10 more entries after
            // the first 10.
            if (page == 1) {
                ordereGanXiEntities.clear();
            }
            array = object.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                OrdereGanXiEntity ordereGanXiEntity = new OrdereGanXiEntity();
                ordereGanXiEntity.sId = array.getJSONObject(i).getString("sId");
                ordereGanXiEntity.sOrderNO = array.getJSONObject(i).getString(
                        "sOrderNO");
                ordereGanXiEntity.iOrderState = array.getJSONObject(i).getInt(
                        "iOrderState");
                ordereGanXiEntity.dPrice = array.getJSONObject(i).getDouble(
                        "dPrice");
                ordereGanXiEntity.bIsCanComment = array.getJSONObject(i)
                        .getBoolean("bIsCanComment");
                ordereGanXiEntity.bIsCanComplaint = array.getJSONObject(i)
                        .getBoolean("bIsCanComplaint");
                // Each detail element is read as a string and converted into a GanXiOrderEntity.
                for (int j = 0; j < array.getJSONObject(i).getJSONArray(
                        "detail").length(); j++) {
                    ordereGanXiEntity.ganXiOrderEntities.add(UtilJSONHelper
                            .getSingleBean(array.getJSONObject(i)
                                    .getJSONArray("detail").getString(j),
                                    GanXiOrderEntity.class));
                }
                ordereGanXiEntities.add(ordereGanXiEntity);
            }
            adapter.notifyDataSetChanged();
            // For example, with a total of 25 after two pages (20 shown), both pull directions
            // stay enabled. Page 3 brings the count to 25, so only pull-down remains.
            if (iTotleNum > ordereGanXiEntities.size()) {
                prsv_gxdd.setMode(PullToRefreshBase.Mode.BOTH);
            } else {
                prsv_gxdd.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
            // A total of zero hides the list and shows the empty layout instead.
            if (iTotleNum == 0) {
                ll_gxdd_error.setVisibility(View.VISIBLE);
                prsv_gxdd.setVisibility(View.GONE);
            } else {
                ll_gxdd_error.setVisibility(View.GONE);
                prsv_gxdd.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Any parse failure shows this message. Entries added before the failure stay in the
            // list without the adapter being notified.
            Utils.showToast(getActivity(), "数据解析异常，请稍后再试");
        }

    }

}
