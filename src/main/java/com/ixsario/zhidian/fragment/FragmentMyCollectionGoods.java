/*
 * Shows the member's favourite goods in a pull-to-refresh list with per-item and select-all
 * checkmarks, and cancels the selected favourites. Loading is delegated to the static
 * MyCollectionActivity.getCollectionList, using this fragment's rows and page. That code fills the
 * public goods list, which the adapter shares, and calls refreshList to update the list, the empty
 * state and the paging mode. Selection lives in each item's isSelect flag, together with selectNum
 * and isSelectAll, which selectAll and MyCollectionGoods keep in step. A cancel sends the
 * comma-joined ids of the selected items, and on success the list reloads from page 1.
 */
package com.ixsario.zhidian.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.adapter.MyCollectionGoodsAdapter;
import com.ixsario.zhidian.entity.CollectionGood;
import com.ixsario.zhidian.ui.GoodsDetailActivity;
import com.ixsario.zhidian.ui.MainActivity;
import com.ixsario.zhidian.ui.MyCollectionActivity;
import com.ixsario.zhidian.utils.HttpUtilHelper;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.widget.LoadingDialog;
import com.ixsario.zhidian.widget.PullToRefreshBase;
import com.ixsario.zhidian.widget.PullToRefreshListView;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 类描述:我的收藏--商品收藏
 */
@SuppressLint("NewApi")
public class FragmentMyCollectionGoods extends Fragment {
    private View view;
    private LoadingDialog dialog;
    private PullToRefreshListView ptrlv_my_collection;
    private LinearLayout ll_collection_all;
    // 全选按钮
    private ImageView iv_collection_all;
    private MyCollectionGoodsAdapter adapter;
    private PullToRefreshBase.OnRefreshListener2<ListView> oListener2_active;
    /**
     * Public and shared by reference with the adapter; callers must fill this list in place,
     * because refreshList only notifies the adapter.
     */
    public List<CollectionGood> goods = new ArrayList<CollectionGood>();
    // 当收藏界面一般没商品时直接到去逛逛界面
    private LinearLayout rl_collection_null;
    private RelativeLayout rl_my_collection_select;
    private TextView tv_my_collection_cancel;
    private HttpUtilHelper utilHelper;
    /**
     * Public paging state read by the loader; three favourites are requested per page.
     */
    public int rows = 3;
    public int page = 1;
    private boolean isSelectAll = false;
    /**
     * Count of items whose isSelect is true; when it equals goods.size() the select-all icon is
     * checked.
     */
    private int selectNum = 0;
    /**
     * Selected ids joined by commas, rebuilt by getGoodId before each cancel.
     */
    private String sGoodsId = "";
    // 去逛逛
    private Button tv_collection_shop;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_my_collection, null);
            ptrlv_my_collection = (PullToRefreshListView) view.findViewById(R.id.ptrlv_my_collection);
            ll_collection_all = (LinearLayout) view.findViewById(R.id.ll_collection_all);
            rl_collection_null = (LinearLayout) view.findViewById(R.id.rl_collection_null);
            tv_collection_shop = (Button) view.findViewById(R.id.tv_collection_shop);
            iv_collection_all = (ImageView) view.findViewById(R.id.iv_collection_all);
            tv_my_collection_cancel = (TextView) view.findViewById(R.id.tv_my_collection_cancel);
            rl_my_collection_select = (RelativeLayout) view.findViewById(R.id.rl_my_collection_select);
            initView();
            onClick();
        }
        if (goods.size() == 0) {
            // 在没有收藏商品的情况下获取商品所有列表，如果有一条数据则每次点刷新都不会请求数据
            MyCollectionActivity.getCollectionList(Utils.getUserId(getActivity()), rows, page, 0);
        }
        return view;
    }

    private void initView() {
        // The MyCollectionGoods listener receives per-item checkbox taps from the adapter.
        adapter = new MyCollectionGoodsAdapter(getActivity(), goods, new MyCollectionGoods());
        ptrlv_my_collection.setAdapter(adapter);
        ptrlv_my_collection.setMode(PullToRefreshBase.Mode.BOTH);
        oListener2_active = new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                MyCollectionActivity.getCollectionList(Utils.getUserId(getActivity()), rows, page, 0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Unlike pull-down, nothing here rolls the page back when the load fails.
                page = page + 1;
                MyCollectionActivity.getCollectionList(Utils.getUserId(getActivity()), rows, page, 0);
            }
        };
        ptrlv_my_collection.setOnRefreshListener(oListener2_active);
        utilHelper = new HttpUtilHelper(getActivity(), new MyHttpUtilHelperCallback());
        dialog = new LoadingDialog(getActivity());

    }

    private void onClick() {
        ptrlv_my_collection.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int arg2, long arg3) {
                // List positions are one ahead of goods indices: position 1 opens goods[0]. The
                // detail screen gets sGoodsID, while a cancel sends sId.
                startActivity(new Intent(getActivity(), GoodsDetailActivity.class).putExtra("sGoodsId",
                        goods.get(arg2 - 1).sGoodsID));
            }
        });
        ll_collection_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flip the select-all state, then apply it to every item.
                if (isSelectAll) {
                    iv_collection_all.setSelected(false);
                    isSelectAll = false;
                } else {
                    iv_collection_all.setSelected(true);
                    isSelectAll = true;
                }
                selectAll(isSelectAll);
            }
        });
        tv_my_collection_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ids are rebuilt from the current flags, so an empty result means nothing is
                // checked.
                getGoodId(goods);
                if (Utils.isEmpty(sGoodsId)) {
                    Utils.showToast(getActivity(), "请选择商品");
                } else {
                    cancelCollection(Utils.getUserId(getActivity()), sGoodsId);
                }
            }
        });
        tv_collection_shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Recolours MainActivity's static tab widgets so the second tab looks selected,
                // switches to tab 1, and finishes this activity to reveal it.
                MainActivity.tv_home_page.setTextColor(0xffaaaaaa);
                MainActivity.tv_all_goods.setTextColor(0xffffa0b5);
                MainActivity.tv_shopping_cart.setTextColor(0xffaaaaaa);
                MainActivity.tv_user_center.setTextColor(0xffaaaaaa);
                MainActivity.tv_main_gxfw.setTextColor(0xffaaaaaa);
                MainActivity.iv_mian_gxfw
                        .setImageResource(R.drawable.img_main_noganxi);
                MainActivity.img_home_page.setImageResource(R.drawable.img_home_noselect);
                MainActivity.img_all_goods.setImageResource(R.drawable.img_all_goods_select);
                MainActivity.img_shopping_cart.setImageResource(R.drawable.img_shopping_cart_noselect);
                MainActivity.img_user_center.setImageResource(R.drawable.img_user_center_noselect);
                MainActivity.tabHost.setCurrentTab(1);
                getActivity().finish();
            }
        });
    }

    /**
     * 全选
     */
    private void selectAll(boolean isSelectAll) {
        // Every item takes the same flag, so the count is either the full size or zero.
        for (int i = 0; i < goods.size(); i++) {
            goods.get(i).isSelect = isSelectAll;
        }
        if (isSelectAll) {
            selectNum = goods.size();
        } else {
            selectNum = 0;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Used only for the cancel request; the tag is not inspected.
     */
    class MyHttpUtilHelperCallback implements HttpUtilHelper.HttpUtilHelperCallback {
        @Override
        public void successCallback(int tag, String result) {
            try {
                dialog.dismiss();
                JSONObject object = new JSONObject(result);
                // The server message is shown whether or not the cancel succeeded.
                Utils.showToast(getActivity(), object.getString("message"));
                if (object.getBoolean("success")) {
                    // After a successful cancel, paging and the selection count restart and the
                    // first page is reloaded.
                    page = 1;
                    selectNum = 0;
                    MyCollectionActivity.getCollectionList(Utils.getUserId(getActivity()), rows, page, 0);
                }
            } catch (Exception e) {
                dialog.dismiss();
                Utils.showToast(getActivity(), "取消收藏失败");
            }
        }

        @Override
        public void errorCallback(int tag) {
            dialog.dismiss();
            Utils.showToast(getActivity(), "取消收藏失败");
        }
    }

    private void getGoodId(List<CollectionGood> goods) {
        // Cleared first so ids from an earlier cancel never carry over. Example: selected sIds
        // "12" and "7" build "12,7,", which the trim below turns into "12,7".
        sGoodsId = "";
        for (int i = 0; i < goods.size(); i++) {
            if (goods.get(i).isSelect) {
                sGoodsId = sGoodsId + goods.get(i).sId + ",";
            }
        }
        // The trailing comma is cut only when the string is longer than two characters.
        if (!Utils.isEmpty(sGoodsId) && sGoodsId.length() > 2) {
            sGoodsId = sGoodsId.substring(0, sGoodsId.length() - 1);
        }
    }

    /**
     * Size checks use the goods argument. The empty layout and the edit bar are shown as
     * alternatives.
     */
    public void refreshList(List<CollectionGood> goods, int total) {
        adapter.notifyDataSetChanged();
        ptrlv_my_collection.onRefreshComplete();
        // 只有在收藏有商品的情况下才显示编辑栏
        if (goods.size() == 0) {
            rl_collection_null.setVisibility(View.VISIBLE);
            rl_my_collection_select.setVisibility(View.GONE);
        } else {
            rl_collection_null.setVisibility(View.GONE);
            rl_my_collection_select.setVisibility(View.VISIBLE);
        }
        // Example: total 7 and 7 items loaded turns off pull-up; any other count keeps both
        // directions.
        if (total == goods.size()) {
            // 当前以加载所有数据
            ptrlv_my_collection.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            ptrlv_my_collection.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    /**
     * 取消收藏
     */
    private void cancelCollection(String loginmemberId, String sGoodsId) {
        try {
            RequestParams params = new RequestParams("UTF-8");
            JSONObject object = new JSONObject();
            // The signed body has the same layout as other requests, plus the comma-joined
            // sGoodsId.
            object.put("method", "member.collection.cancel.goods");
            object.put("appkey", "YOUR_APP_KEY");
            object.put("timestamp", Utils.getTimestamp());
            object.put("noncestr", Utils.getRandomString(10));
            object.put("loginmemberId", loginmemberId);
            object.put("sGoodsId", sGoodsId);
            String strSignString = object.toString();

            params.setBodyEntity(new StringEntity(Utils.setSign(strSignString), "UTF-8"));
            params.setContentType("applicatin/json");
            dialog.show();
            // Tag 0 is sent, but the callback ignores it.
            utilHelper.doCommandHttpJson(params, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 类描述:选择事件
     */
    public class MyCollectionGoods implements MyCollectionGoodsAdapter.MyCollectionGoodsListener {
        @Override
        public void selectOnClick(int position) {
            // Toggle one item and move the count by one. Example: with 2 of 3 checked, checking
            // the third makes selectNum 3, which equals the size, so select-all turns on.
            if (goods.get(position).isSelect) {
                goods.get(position).isSelect = false;
                selectNum--;
            } else {
                goods.get(position).isSelect = true;
                selectNum++;
            }
            if (selectNum == goods.size()) {
                iv_collection_all.setSelected(true);
                isSelectAll = true;
            } else {
                iv_collection_all.setSelected(false);
                isSelectAll = false;
            }
            adapter.notifyDataSetChanged();
        }
    }
}
