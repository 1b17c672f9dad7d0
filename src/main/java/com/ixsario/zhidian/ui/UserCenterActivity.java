/*
 * Shows the logged-in member's center page: avatar, phone number, badge counts for orders,
 * coupons, messages and pickup or washing items, plus rows that open other screens. Each onResume
 * with a non-empty MyApplication.userId sends a signed personal-center request through
 * HttpUtilHelper. successCallback parses the reply into the cached CenterInfoEntity, and setView
 * draws it. onClick routes taps and also performs logout, which clears the stored preferences and
 * the MyApplication session and resets MainActivity's static tab bar. A second back press within
 * two seconds closes the activity.
 */
package com.ixsario.zhidian.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.ixsario.zhidian.R;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.entity.CenterInfoEntity;
import com.ixsario.zhidian.jpush.ExampleUtil;
import com.ixsario.zhidian.utils.HttpUtilHelper;
import com.ixsario.zhidian.utils.UtilJSONHelper;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.widget.GlideCircleTransform;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Description:用户中心页
 */
public class UserCenterActivity extends Activity implements HttpUtilHelper.HttpUtilHelperCallback {

    /**
     * The view fields below are bound by ViewUtils.inject in initView, so they stay null until
     * onCreate has run it.
     */
    @ViewInject(R.id.tv_usercenter_wait_pay_num)
    private TextView tv_usercenter_wait_pay_num;// 待付款数量

    @ViewInject(R.id.tv_usercenter_wait_consume_num)
    private TextView tv_usercenter_wait_consume_num;// 待消费数量

    @ViewInject(R.id.tv_usercenter_wait_receipt_num)
    private TextView tv_usercenter_wait_receipt_num;// 待收货数量

    @ViewInject(R.id.tv_usercenter_my_coupon_num)
    private TextView tv_usercenter_my_coupon_num;// 我的优惠券数量

    @ViewInject(R.id.tv_usercenter_dqj_num)
    private TextView tv_usercenter_dqj_num;// 待取件数量

    @ViewInject(R.id.tv_usercenter_gxz_num)
    private TextView tv_usercenter_gxz_num;// 洗衣中数量

    @ViewInject(R.id.iv_usercenter_user_headview)
    private ImageView iv_usercenter_user_headview;// 用户头像

    @ViewInject(R.id.tv_usercenter_user_name)
    private TextView tv_usercenter_user_name;// 用户名

    @ViewInject(R.id.tv_usercenter_my_news_num)
    private TextView tv_usercenter_my_news_num;// 我的消息数量

    @ViewInject(R.id.tv_order_all)
    private TextView tv_order_all;// 查看全部订单

    /**
     * Created in initView with this activity as the callback target, so every reply to
     * getPersonalcenter comes back through successCallback or errorCallback.
     */
    private HttpUtilHelper utilHelper;

    /**
     * Glide request manager obtained with this activity, so avatar loads follow the activity's
     * lifecycle.
     */
    private RequestManager glideRequest;
    /**
     * Last profile parsed from a successful reply. It is kept across refreshes so that a failed or
     * unparsable reply redraws the previous values, and it is null until the first success.
     */
    private CenterInfoEntity centerInfoEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);
        MyApplication.addActivity(this);
        // The views and helpers must exist before onResume, which runs next and may send the
        // request.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the counts every time this screen returns to the foreground, but only for a
        // logged-in user; after logout userId is empty, so no request is sent.
        if (!Utils.isEmpty(MyApplication.userId)){
            getPersonalcenter(MyApplication.userId);
        }
    }

    private void initView() {
        ViewUtils.inject(this);
        utilHelper = new HttpUtilHelper(this, this);
        glideRequest = Glide.with(UserCenterActivity.this);
    }

    /**
     * Fills the header and badge counters from the entity. A null entity hides every badge with
     * GONE and leaves the avatar and name as they were.
     */
    private void setView(CenterInfoEntity centerInfoEntity) {
        if (centerInfoEntity != null){
            //用户头像
            glideRequest.load(centerInfoEntity.sHeadImg)
                    .transform(new GlideCircleTransform(UserCenterActivity.this))
                    .error(R.drawable.img_comment_icon)
                    .into(iv_usercenter_user_headview);

            //用户名字
            if (Utils.isEmpty(centerInfoEntity.sPhone)){
                // An empty phone number clears the name, so the previous user's text is not left
                // on screen.
                tv_usercenter_user_name.setText("");
            }else {
                tv_usercenter_user_name.setText(centerInfoEntity.sPhone);
            }

            //待付款数量
            if (centerInfoEntity.waitpay == 0){
                tv_usercenter_wait_pay_num.setVisibility(View.GONE);
            }else {
                // The order and coupon badges cap at 99: a count of 150 shows "99+", a count of 37
                // shows "37", and 0 hides the badge with GONE so it takes no space.
                if (centerInfoEntity.waitpay > 99){
                    tv_usercenter_wait_pay_num.setVisibility(View.VISIBLE);
                    tv_usercenter_wait_pay_num.setText("99+");
                }else {
                    tv_usercenter_wait_pay_num.setVisibility(View.VISIBLE);
                    tv_usercenter_wait_pay_num.setText(centerInfoEntity.waitpay + "");
                }
            }

            //待消费数量
            if (centerInfoEntity.waituse == 0){
                tv_usercenter_wait_consume_num.setVisibility(View.GONE);
            }else {
                if (centerInfoEntity.waituse > 99){
                    tv_usercenter_wait_consume_num.setVisibility(View.VISIBLE);
                    tv_usercenter_wait_consume_num.setText("99+");
                }else {
                    tv_usercenter_wait_consume_num.setVisibility(View.VISIBLE);
                    tv_usercenter_wait_consume_num.setText(centerInfoEntity.waituse + "");
                }
            }

            //待收货数量
            if (centerInfoEntity.waitreceive == 0){
                tv_usercenter_wait_receipt_num.setVisibility(View.GONE);
            }else {
                if (centerInfoEntity.waitreceive > 99){
                    tv_usercenter_wait_receipt_num.setVisibility(View.VISIBLE);
                    tv_usercenter_wait_receipt_num.setText("99+");
                }else {
                    tv_usercenter_wait_receipt_num.setVisibility(View.VISIBLE);
                    tv_usercenter_wait_receipt_num.setText(centerInfoEntity.waitreceive + "");
                }
            }

            //优惠券数量
            if (centerInfoEntity.coupon == 0){
                tv_usercenter_my_coupon_num.setVisibility(View.GONE);
            }else {
                if (centerInfoEntity.coupon > 99){
                    tv_usercenter_my_coupon_num.setVisibility(View.VISIBLE);
                    tv_usercenter_my_coupon_num.setText("99+");
                }else {
                    tv_usercenter_my_coupon_num.setVisibility(View.VISIBLE);
                    tv_usercenter_my_coupon_num.setText(centerInfoEntity.coupon + "");
                }
            }

            //我的消息数量
            if (centerInfoEntity.msg == 0){
                tv_usercenter_my_news_num.setVisibility(View.GONE);
            }else {
                // The message badge caps lower, at 9: a count of 12 shows "9+" and a count of 5
                // shows "5".
                if (centerInfoEntity.msg > 9){
                    tv_usercenter_my_news_num.setVisibility(View.VISIBLE);
                    tv_usercenter_my_news_num.setText("9+");
                }else {
                    tv_usercenter_my_news_num.setVisibility(View.VISIBLE);
                    tv_usercenter_my_news_num.setText(centerInfoEntity.msg + "");
                }
            }

            //待取件数量
            if (centerInfoEntity == null || centerInfoEntity.iclaenwaitget == 0){
                // A zero count here uses INVISIBLE, which keeps the badge's layout space. The
                // other counters use GONE, and so does the null-entity branch.
                tv_usercenter_dqj_num.setVisibility(View.INVISIBLE);
            }else {
                // This badge caps at 9 like the message badge, so a count of 10 shows "9+".
                if (centerInfoEntity.iclaenwaitget > 9){
                    tv_usercenter_dqj_num.setVisibility(View.VISIBLE);
                    tv_usercenter_dqj_num.setText("9+");
                }else {
                    tv_usercenter_dqj_num.setVisibility(View.VISIBLE);
                    tv_usercenter_dqj_num.setText(centerInfoEntity.iclaenwaitget + "");
                }
            }

            //洗衣中数量
            if (centerInfoEntity == null || centerInfoEntity.icleanwash == 0){
                tv_usercenter_gxz_num.setVisibility(View.INVISIBLE);
            }else {
                if (centerInfoEntity.icleanwash > 9){
                    tv_usercenter_gxz_num.setVisibility(View.VISIBLE);
                    tv_usercenter_gxz_num.setText("9+");
                }else {
                    tv_usercenter_gxz_num.setVisibility(View.VISIBLE);
                    tv_usercenter_gxz_num.setText(centerInfoEntity.icleanwash + "");
                }
            }
        }else {
            //待付款数量
            tv_usercenter_wait_pay_num.setVisibility(View.GONE);

            //待消费数量
            tv_usercenter_wait_consume_num.setVisibility(View.GONE);

            //待收货数量
            tv_usercenter_wait_receipt_num.setVisibility(View.GONE);

            //优惠券数量
            tv_usercenter_my_coupon_num.setVisibility(View.GONE);

            //我的消息数量
            tv_usercenter_my_news_num.setVisibility(View.GONE);

            //待取件数量
            tv_usercenter_dqj_num.setVisibility(View.GONE);

            //洗衣中数量
            tv_usercenter_gxz_num.setVisibility(View.GONE);
        }
    }

    /**
     * Routes each tappable row by view id. The int "type" extra tells the target which list to
     * open: MyOrderActivity gets 0 for all orders and 1 to 5 for each order state, and
     * GanXiOrderListActivity gets 0, 1 or 2 for pickup, washing and finished. Ids that are not
     * listed reach default and do nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_usercenter_person_info:// 个人信息
                Intent intentPersonInfo = new Intent(UserCenterActivity.this, PersonInfoActivity.class);
                startActivity(intentPersonInfo);
                break;
            case R.id.tv_order_all:// 全部订单
                Intent intentAll = new Intent(UserCenterActivity.this, MyOrderActivity.class);
                intentAll.putExtra("type", 0);
                startActivity(intentAll);
                break;
            case R.id.rl_usercenter_wait_pay:// 待付款
                Intent intent1 = new Intent(UserCenterActivity.this, MyOrderActivity.class);
                intent1.putExtra("type", 1);
                startActivity(intent1);
                break;
            case R.id.rl_usercenter_wait_consume:// 待消费
                Intent intent2 = new Intent(UserCenterActivity.this, MyOrderActivity.class);
                intent2.putExtra("type", 2);
                startActivity(intent2);
                break;
            case R.id.rl_usercenter_wait_send:// 待发货
                Intent intent3 = new Intent(UserCenterActivity.this, MyOrderActivity.class);
                intent3.putExtra("type", 3);
                startActivity(intent3);
                break;
            case R.id.rl_usercenter_wait_receipt:// 待收货
                Intent intent4 = new Intent(UserCenterActivity.this, MyOrderActivity.class);
                intent4.putExtra("type", 4);
                startActivity(intent4);
                break;
            case R.id.rl_usercenter_wait_finish:// 已完成
                Intent intent5 = new Intent(UserCenterActivity.this, MyOrderActivity.class);
                intent5.putExtra("type", 5);
                startActivity(intent5);
                break;
            case R.id.rl_usercenter_dqj:// 待取件
                startActivity(new Intent(UserCenterActivity.this,GanXiOrderListActivity.class).putExtra("type",0));
                break;
            case R.id.rl_usercenter_gxz:// 洗衣中
                startActivity(new Intent(UserCenterActivity.this,GanXiOrderListActivity.class).putExtra("type",1));
                break;
            case R.id.tv_usercenter_ywc:// 已完成
                startActivity(new Intent(UserCenterActivity.this,GanXiOrderListActivity.class).putExtra("type",2));
                break;
            case R.id.rl_usercenter_my_integral:// 我的积分
                // MyIntegralActivity, MyCollectionActivity and MyCouponActivity receive type 6, 8
                // and 10; the other screens get no extra.
                Intent intent6 = new Intent(UserCenterActivity.this, MyIntegralActivity.class);
                intent6.putExtra("type", 6);
                startActivity(intent6);
                break;
            case R.id.rl_usercenter_address_manager:// 地址管理
                Intent intent7 = new Intent(UserCenterActivity.this, MyAddressManagerActivity.class);
                startActivity(intent7);
                break;
            case R.id.rl_usercenter_my_collection:// 我的收藏
                Intent intent8 = new Intent(UserCenterActivity.this, MyCollectionActivity.class);
                intent8.putExtra("type", 8);
                startActivity(intent8);
                break;
            case R.id.rl_usercenter_my_coupon:// 我的优惠券
                Intent intent9 = new Intent(UserCenterActivity.this, MyCouponActivity.class);
                intent9.putExtra("type", 10);
                startActivity(intent9);
                break;
            case R.id.rl_usercenter_return_record:// 退货记录
                Intent intent10 = new Intent(UserCenterActivity.this, ReturnRecordActivity.class);
                startActivity(intent10);
                break;
            case R.id.rl_usercenter_my_news:// 我的消息
                Intent intent11 = new Intent(UserCenterActivity.this, MyNewsActivity.class);
                startActivity(intent11);
                break;
            case R.id.rl_usercenter_help_center:// 帮助中心
                Intent intent12 = new Intent(UserCenterActivity.this, HelpCenterActivity.class);
                startActivity(intent12);
                break;
            case R.id.rl_usercenter_consultation:// 在线客服
                Intent intent13 = new Intent(UserCenterActivity.this, ConsultCustomerServiceActivity.class);
                startActivity(intent13);
                break;
            case R.id.ll_usercenter_illegal_query://违章查询
                Intent intent15 = new Intent(UserCenterActivity.this, IllegalQueryActivity.class);
                startActivity(intent15);
                break;
            case R.id.ll_usercenter_tieba:// 车友汇
                Intent intent14 = new Intent(UserCenterActivity.this, ForumActivity.class);
                startActivity(intent14);
                break;
            case R.id.rl_usercenter_exit:// 退出登录
                // During logout the stored push id is read before the preferences are blanked,
                // because deleteAlias needs it and the next steps overwrite it with an empty
                // string.
                SharedPreferences sharedPreferences = UserCenterActivity.this.getSharedPreferences("ixsario", MODE_PRIVATE);
                String sPushId = sharedPreferences.getString("sPushId","");
                ExampleUtil.deleteAlias(UserCenterActivity.this,sPushId);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("userId", "");
                editor.putString("phoneNum", "");
                editor.putString("sPushId", "");
                // commit writes synchronously, so the cleared session is saved before the
                // in-memory session is reset.
                editor.commit();
                // Resets the process-wide login state that onResume reads; with userId empty,
                // returning to this screen sends no profile request.
                MyApplication.userId = "";
                MyApplication.isLogin = false;
                MyApplication.phoneNum = "";
                // Restyles MainActivity's static tab views by hand so the home tab shows its
                // selected icon and colour and the other tabs show unselected ones. It then
                // switches the tab host to its first tab.
                MainActivity.tv_home_page.setTextColor(0xffffa0b5);
                MainActivity.tv_all_goods.setTextColor(0xffaaaaaa);
                MainActivity.tv_shopping_cart.setTextColor(0xffaaaaaa);
                MainActivity.tv_user_center.setTextColor(0xffaaaaaa);
                MainActivity.tv_main_gxfw.setTextColor(0xffaaaaaa);
                MainActivity.iv_mian_gxfw.setImageResource(R.drawable.img_main_noganxi);
                MainActivity.img_home_page.setImageResource(R.drawable.img_home_select);
                MainActivity.img_all_goods.setImageResource(R.drawable.img_all_goods_noselect);
                MainActivity.img_shopping_cart.setImageResource(R.drawable.img_shopping_cart_noselect);
                MainActivity.img_user_center.setImageResource(R.drawable.img_user_center_noselect);
                MainActivity.tabHost.setCurrentTab(0);
                break;
            default:
                break;
        }
    }

    // 用于接收返回键时间
    private long exitTime = 0;

    /**
     * Two-press exit: exitTime starts at 0, so the first back press always shows the toast and
     * records the time. Example: a press at 10000 ms records 10000. A press at 11500 gives a gap
     * of 1500, which is not over 2000, so the activity finishes. A press at 12500 would instead
     * give 2500 and show the toast again.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) // System.currentTimeMillis()无论何时调用，肯定大于2000
            {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            // Returning true consumes the back key in both branches, so the system does not also
            // finish the activity.
            return true;
        }
        // Other keys, and back-key events that are not ACTION_DOWN, get the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds the personal-center request as JSON with the method name, app key, a timestamp, a
     * 10-character random nonce and the member id. The serialized JSON is passed through
     * Utils.setSign, and the result is sent as a UTF-8 body.
     */
    private void getPersonalcenter(String userId) {
        try {
            RequestParams params = new RequestParams("UTF-8");
            JSONObject json = new JSONObject();
            json.put("method", "member.personalcenter");
            json.put("appkey", "YOUR_APP_KEY");
            json.put("timestamp", Utils.getTimestamp());
            json.put("noncestr", Utils.getRandomString(10));
            json.put("loginmemberId", userId);
            String content = json.toString();
            params.setBodyEntity(new StringEntity(Utils.setSign(content), "UTF-8"));
            params.setContentType("applicatin/json");
            // successCallback does not check tag 0 and treats every reply as this one. A failure
            // while building the request is only printed, so the old values stay on screen.
            utilHelper.doCommandHttpJson(params, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void successCallback(int tag, String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // Only a true success flag replaces the cached entity. Otherwise setView redraws the
            // previous entity, which hides all badges if nothing has loaded yet.
            if (jsonObject.getBoolean("success")){
                centerInfoEntity = UtilJSONHelper.getCenterInfoEntity(jsonObject.getString("data"));
            }
            setView(centerInfoEntity);
        } catch (Exception e) {
            // A malformed reply, or one missing the success or data field, also falls back to
            // redrawing the cached entity.
            setView(centerInfoEntity);
        }
    }

    /**
     * A network failure changes nothing on screen; the badges keep whatever the last setView drew.
     */
    @Override
    public void errorCallback(int tag) {
    }

}
