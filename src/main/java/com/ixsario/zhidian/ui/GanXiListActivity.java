/*
 * Lets the user pick how many pieces of each dry-cleaning type to send, shows the running price
 * and piece count, and moves on to shop selection with the picked types. On create it requests the
 * home data once, and successCallback fills the coupon count, free-piece count, member level,
 * advert and type list. The adapter's add and minus callbacks change per-type counts and then call
 * getAllValues, which recomputes the totals and rebuilds sGanXiEntities, the subset with a count
 * above zero. The checkout branch of onClick checks that subset and the piece limit before passing
 * it on.
 */
package com.ixsario.zhidian.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixsario.zhidian.R;
import com.ixsario.zhidian.adapter.GanXiAdapter;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.entity.GanXiEntity;
import com.ixsario.zhidian.utils.HttpUtilHelper;
import com.ixsario.zhidian.utils.UtilJSONHelper;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.widget.LoadingDialog;
import com.ixsario.zhidian.widget.NoScrollListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class GanXiListActivity extends Activity implements GanXiAdapter.GanXiOnClickListener,
        HttpUtilHelper.HttpUtilHelperCallback {

    @ViewInject(R.id.tv_gxfw_yhqnum)
    private TextView tv_gxfw_yhqnum;// 优惠卷
    @ViewInject(R.id.tv_gxfw_stuta)
    private TextView tv_gxfw_stuta;// 会员等级
    @ViewInject(R.id.nslv_gxfw)
    private NoScrollListView nslv_gxfw;// 干洗分类
    @ViewInject(R.id.iv_gxfw_gg)
    private ImageView iv_gxfw_gg; // 广告图片
    @ViewInject(R.id.tv_gxfw_price)
    private TextView tv_gxfw_price; // 价格
    @ViewInject(R.id.tv_gxfw_count)
    private TextView tv_gxfw_count; // 共件数
    @ViewInject(R.id.tv_title_bar_title)
    private TextView tv_title_bar_title;
    @ViewInject(R.id.ll_title_bar_back)
    private LinearLayout ll_title_bar_back;

    private GanXiAdapter adapter;

    private LoadingDialog dialog;
    private HttpUtilHelper utilHelper;

    /**
     * Every type from the server, with the user's current count in iNum; the adapter renders this
     * same list.
     */
    private List<GanXiEntity> ganXiEntities = new ArrayList<GanXiEntity>();

    /**
     * Recomputed from scratch by getAllValues after each count change.
     */
    private double totleMoney = 0d;
    private int totleNum = 0; // 总件数
    /**
     * Both are set from the home reply, and their sum is the piece limit at checkout.
     */
    private int iCleanCouponCount = 0; // 干洗券数量
    private int iCleanVipCount = 0; // 免费件数

    /**
     * Entries of ganXiEntities with a count above zero, held as the same objects, so their iNum
     * travels with them to ShopListActivity.
     */
    private List<GanXiEntity> sGanXiEntities = new ArrayList<GanXiEntity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ganxi_list);
        MyApplication.addActivity(this);
        inintView();
    }

    private void inintView() {
        ViewUtils.inject(this);
        tv_title_bar_title.setText("干洗服务");
        // The back button is hidden on this screen.
        ll_title_bar_back.setVisibility(View.GONE);
        adapter = new GanXiAdapter(GanXiListActivity.this, this, ganXiEntities);
        nslv_gxfw.setAdapter(adapter);
        utilHelper = new HttpUtilHelper(GanXiListActivity.this, GanXiListActivity.this);
        dialog = new LoadingDialog(GanXiListActivity.this);
        // The home request runs asynchronously, so getAllValues first runs on the still-empty list
        // and sets the labels to a zero price and 共0件 until the user changes a count.
        getPersonalcenter(MyApplication.userId);
        getAllValues();
    }

    /**
     * Dispatches by view id; the tag3 image and the clear label share the same reset path.
     */
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.iv_gxfw_gg: // 广告图片
                startActivity(new Intent(GanXiListActivity.this, BuyGanXiQuanActivity.class));
                break;
            case R.id.rl_gxfw_buy: // 购买会员
                startActivity(new Intent(GanXiListActivity.this, BuyMemberActivity.class));
                break;
            case R.id.iv_gxlist_tag3:
            case R.id.tv_gxfw_clear: // 清空已选件数
                clearNum();
                break;
            case R.id.tv_gxfw_sm: // 干洗说明
                startActivity(new Intent(GanXiListActivity.this, WebViewActivity.class).putExtra("title", "干洗说明").putExtra("itype", 1));
                break;
            case R.id.btn_gxfw_xzdp:// 跳选择店铺
                // The limit compares the number of selected pieces with coupons plus free pieces.
                // With 2 coupons and 1 free piece the limit is 3 pieces, whatever the types. When
                // both counts are 0 there is no limit.
                if (sGanXiEntities != null && sGanXiEntities.size() != 0) {
                    if (iCleanCouponCount + iCleanVipCount != 0) {
                        if (totleNum > iCleanCouponCount + iCleanVipCount) {
                            Utils.showToast(GanXiListActivity.this, "抵扣次数不足，请减少干洗件数");
                            return;
                        } else {
                            Bundle bundle = new Bundle();
                            // ArrayList is Serializable, so the cast lets the selected entries go
                            // into the bundle under sGanXiEntities for ShopListActivity.
                            bundle.putSerializable("sGanXiEntities", (Serializable) sGanXiEntities);
                            startActivity(new Intent(GanXiListActivity.this, ShopListActivity.class).putExtras(bundle));
                        }
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("sGanXiEntities", (Serializable) sGanXiEntities);
                        startActivity(new Intent(GanXiListActivity.this, ShopListActivity.class).putExtras(bundle));
                    }
                } else {
                    Utils.showToast(GanXiListActivity.this, "请选择干洗类型");
                    return;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void ganXiAddNum(int position) {
        // Adding has no upper bound here; the limit is only checked at checkout.
        ganXiEntities.get(position).iNum++;
        adapter.notifyDataSetChanged();
        getAllValues();
    }

    @Override
    public void ganXiJianNum(int position) {
        // Counts never drop below zero, and getAllValues still runs either way.
        if (ganXiEntities.get(position).iNum > 0) {
            ganXiEntities.get(position).iNum--;
            adapter.notifyDataSetChanged();
        }
        getAllValues();
    }

    /**
     * 计算总数量和总价格
     */
    private void getAllValues() {
        // Totals and the selection are rebuilt from zero, so the result depends only on the
        // current iNum values: two pieces at 15.0 and one at 20.0 give totleNum 3 and totleMoney
        // 50.0.
        totleNum = 0;
        totleMoney = 0.00;
        sGanXiEntities.clear();
        for (int i = 0; i < ganXiEntities.size(); i++) {
            totleNum = totleNum + ganXiEntities.get(i).iNum;
            totleMoney = totleMoney + (ganXiEntities.get(i).iNum * ganXiEntities.get(i).dPrice);
            if (ganXiEntities.get(i).iNum > 0) {
                sGanXiEntities.add(ganXiEntities.get(i));
            }
        }
        tv_gxfw_price.setText("¥" + Utils.doubleTwo(totleMoney));
        tv_gxfw_count.setText("共" + totleNum + "件");
    }

    /**
     * Resets every count and the selection, and writes the zero labels directly instead of going
     * through getAllValues.
     */
    private void clearNum() {
        for (int i = 0; i < ganXiEntities.size(); i++) {
            ganXiEntities.get(i).iNum = 0;
        }
        adapter.notifyDataSetChanged();
        tv_gxfw_price.setText("¥0.00");
        tv_gxfw_count.setText("共0件");
        sGanXiEntities.clear();
    }

    /**
     * 干洗接口首页
     */
    private void getPersonalcenter(String loginmemberId) {
        // The tag is 0, and successCallback does not read the tag, since this is the only request
        // the screen sends.
        try {
            RequestParams params = new RequestParams("UTF-8");
            JSONObject object = new JSONObject();// 第一层
            object.put("method", "clean.home");
            object.put("appkey", "YOUR_APP_KEY");
            object.put("timestamp", Utils.getTimestamp());
            object.put("noncestr", Utils.getRandomString(10));
            object.put("loginmemberId", loginmemberId);
            String strSignString = object.toString();
            params.setBodyEntity(new StringEntity(Utils.setSign(strSignString), "UTF-8"));
            params.setContentType("applicatin/json");
            utilHelper.doCommandHttpJson(params, 0);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 顶部广告图片
     */
    private void inintTop(JSONObject object) {

        try {
            // When bIsOpen is false the advert is hidden. Glide shows img_default_w if sImg fails
            // to load, and any parsing error is ignored, leaving the image as it was.
            if (object.getBoolean("bIsOpen")) {// 打开
                Glide.with(GanXiListActivity.this).load(object.getString("sImg")).error(R.drawable.img_default_w).into(iv_gxfw_gg);
                iv_gxfw_gg.setVisibility(View.VISIBLE);
            } else {
                iv_gxfw_gg.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }

    }

    /**
     * 干洗券
     */
    private void ganXiQuan(int iNum) {
        // The notice appears only for a positive count. The text before the number is six
        // characters long, so index 6 is where the count starts.
        if (iNum > 0) {
            tv_gxfw_yhqnum.setVisibility(View.VISIBLE);
            Utils.setTextViewColor(tv_gxfw_yhqnum, "剩余干洗券 " + iNum + " 张，干洗券优先使用", "#FFB319", 6, 7);
        } else {
            tv_gxfw_yhqnum.setVisibility(View.GONE);
        }
    }

    /**
     * 会员等级信息
     */
    private void huiYuan(int iType, int iNum) {
        // 高亮剩余免费件数，数字从第18个字符开始
        int numEnd = 18 + String.valueOf(iNum).length();
        // Level 0 gets plain text with no count. Levels 1 and 2 name their tiers, and any other
        // value falls through to the last wording. With iNum 12, numEnd is 20, which covers both
        // digits starting at index 18.
        if (iType == 0) {
            tv_gxfw_stuta.setText("您目前是普通会员，点击购");
        } else if (iType == 1) {
            Utils.setTextViewColor(tv_gxfw_stuta, "您目前是黄金会员，剩余免费干洗件数 " + iNum + " 件", "#FFB319", 18, numEnd);
        } else if (iType == 2) {
            Utils.setTextViewColor(tv_gxfw_stuta, "您目前是铂金会员，剩余免费干洗件数 " + iNum + " 件", "#FFB319", 18, numEnd);
        } else {
            Utils.setTextViewColor(tv_gxfw_stuta, "您目前是钻石会员，剩余免费干洗件数 " + iNum + " 件", "#FFB319", 18, numEnd);
        }
    }

    @Override
    public void successCallback(int tag, String result) {
        try {
            dialog.dismiss();
            JSONObject object = new JSONObject(result);
            if (object.getBoolean("success")) { // 业务是否成功

                // The two limit counters are read first, then the header views are filled, then
                // the whole type list is replaced with the entries parsed from typelist.
                iCleanCouponCount = object.getJSONObject("data").getInt("iCleanCouponCount"); // 干洗券数量
                iCleanVipCount = object.getJSONObject("data").getInt("iCleanVipCount"); // 免费件数
                inintTop(object.getJSONObject("data").getJSONObject("coupon"));
                ganXiQuan(iCleanCouponCount);
                huiYuan(object.getJSONObject("data").getInt("iCleanVipLevel"), iCleanVipCount);

                JSONArray array = object.getJSONObject("data").getJSONArray("typelist");
                ganXiEntities.clear();
                for (int i = 0; i < array.length(); i++) {
                    ganXiEntities.add(UtilJSONHelper.getSingleBean(array.getString(i), GanXiEntity.class));
                }
                adapter.notifyDataSetChanged();
            } else {
                Utils.showToast(GanXiListActivity.this, object.getString("message"));
            }
        } catch (Exception e) {
            // Any exception while reading the reply, including a missing key, ends in the same
            // generic message.
            Utils.showToast(GanXiListActivity.this, "数据异常，请稍后再试");
        }
    }

    @Override
    public void errorCallback(int tag) {
        try {
            dialog.dismiss();
            Utils.showToast(GanXiListActivity.this, "服务请求失败，请稍后再试");
        } catch (Exception e) {
        }
    }
}
