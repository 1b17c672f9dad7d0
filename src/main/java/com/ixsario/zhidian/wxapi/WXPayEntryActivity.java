/*
 * Shows the result screen after WeChat returns from a payment. onCreate lays out the screen for
 * the saved pay type and hands the launch intent to the shared WeChat API, which calls back
 * onResp; onNewIntent does the same for intents that arrive later. On a successful payment,
 * getOrderValues closes the purchase page that started the payment and asks the server for that
 * order's result through getOrderPayresult, and successCallback fills in the price, points or
 * order numbers from the reply. A cancel or failure shows a toast and closes the screen. PAY_TYPE,
 * set only in initView, chooses the layout, the API method, the request key and the reply fields.
 */
package com.ixsario.zhidian.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.ui.BuyGanXiQuanActivity;
import com.ixsario.zhidian.ui.BuyMemberActivity;
import com.ixsario.zhidian.ui.GanXiOrderDetailActivity;
import com.ixsario.zhidian.ui.GanXiPayActivity;
import com.ixsario.zhidian.ui.MainActivity;
import com.ixsario.zhidian.ui.MyOrderActivity;
import com.ixsario.zhidian.ui.PayMethodActivity;
import com.ixsario.zhidian.utils.HttpUtilHelper;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.widget.LoadingDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完成订单-支付结果
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler, View.OnClickListener, HttpUtilHelper.HttpUtilHelperCallback {

    /**
     * Tag sent with the single request this screen makes, so successCallback can match the reply
     * to it.
     */
    private static final int GET_ORDER_PAYRESULT = 0;
    @ViewInject(R.id.rl_pay_success_one)
    private RelativeLayout rl_pay_success_one;
    @ViewInject(R.id.rl_pay_success_two)
    private RelativeLayout rl_pay_success_two;
    @ViewInject(R.id.img_pay_success)
    private ImageView img_pay_success;
    @ViewInject(R.id.ll_pay_success_bottom)
    private LinearLayout ll_pay_success_bottom;
    @ViewInject(R.id.btn_pay_success_one)
    private Button btn_pay_success_one;
    @ViewInject(R.id.btn_pay_success_two)
    private Button btn_pay_success_two;
    // 文字
    @ViewInject(R.id.tv_pay_success)
    private TextView tv_pay_success;
    @ViewInject(R.id.tv_pay_price)
    private TextView tv_pay_price;
    @ViewInject(R.id.tv_pay_order_price)
    private TextView tv_pay_order_price;
    @ViewInject(R.id.tv_pay_order_zsjf)
    private TextView tv_pay_order_zsjf;
    @ViewInject(R.id.tv_pay_order_num)
    private TextView tv_pay_order_num;
    @ViewInject(R.id.tv_pay_order_hyjs)
    private TextView tv_pay_order_hyjs;
    private HttpUtilHelper utilHelper;
    private LoadingDialog dialog;
    /**
     * Built up in successCallback by appending each order number plus a newline.
     */
    private String newOrder = "";
    /**
     * Taken from the reply's iSendType field; onClick uses it to choose the order list to open,
     * and it stays 0 until a reply has arrived.
     */
    private int iSendType;
    private String[] newOrders;
    /**
     * Any value other than 1, 2 or 3 takes the ordinary-order branch in every method below.
     */
    private int PAY_TYPE = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView injects the views, and initView must run before
        // the SDK callback so that onResp sees PAY_TYPE and the views.
        setContentView(R.layout.activity_pay_success);
        MyApplication.addActivity(this);
        // 初始化
        initView();
        // 交给微信 SDK 处理回调
        MyApplication.api.handleIntent(getIntent(), this);
    }

    /**
     * Injects the annotated views and creates the HTTP helper and loading dialog, then picks the
     * layout by PAY_TYPE. Types 1 and 2 show the second panel with a single button, type 3 shows
     * both buttons with their own labels, and any other value shows the first panel.
     */
    private void initView() {
        ViewUtils.inject(this);
        utilHelper = new HttpUtilHelper(this, this);
        dialog = new LoadingDialog(this);

        PAY_TYPE = Utils.getIntegerSharedPreferences(this, "ZHIDIAN2_PAY_TYPE");
        // 开通会员（1），购买干洗券(2)，干洗订单(3)，订单(0)
        if (PAY_TYPE == 1) {
            rl_pay_success_one.setVisibility(View.GONE);
            rl_pay_success_two.setVisibility(View.VISIBLE);
            ll_pay_success_bottom.setVisibility(View.GONE);
            btn_pay_success_one.setText("返回首页");
            btn_pay_success_two.setVisibility(View.GONE);
        } else if (PAY_TYPE == 2) {
            rl_pay_success_one.setVisibility(View.GONE);
            rl_pay_success_two.setVisibility(View.VISIBLE);
            ll_pay_success_bottom.setVisibility(View.GONE);
            btn_pay_success_one.setText("去干洗");
            btn_pay_success_two.setVisibility(View.GONE);
        } else if (PAY_TYPE == 3) {
            rl_pay_success_one.setVisibility(View.GONE);
            rl_pay_success_two.setVisibility(View.VISIBLE);
            ll_pay_success_bottom.setVisibility(View.GONE);
            btn_pay_success_one.setText("查看订单");
            btn_pay_success_two.setText("返回首页");
        } else {
            rl_pay_success_one.setVisibility(View.VISIBLE);
            rl_pay_success_two.setVisibility(View.GONE);
        }
    }

    /**
     * 按钮监听器
     * **/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // 查看订单
            case R.id.tv_look_order:
                // iSendType 0 opens the order list with type 2 and 1 with type 3; any other value
                // opens nothing, but the screen still finishes.
                if (iSendType == 0) {
                    Intent orderIntent = new Intent(this, MyOrderActivity.class);
                    orderIntent.putExtra("type", 2);
                    startActivity(orderIntent);
                } else if (iSendType == 1) {
                    Intent orderIntent = new Intent(this, MyOrderActivity.class);
                    orderIntent.putExtra("type", 3);
                    startActivity(orderIntent);
                }
                finish();
                break;

            // 返回首页，继续购买
            case R.id.tv_returu_buy:
                // Sets the shared flag before opening the home screen; unlike the other cases,
                // this one leaves the activity open.
                MyApplication.isContinueBuy = true;
                startActivity(new Intent(this, MainActivity.class));
                break;

            // 返回首页，查看订单，去干洗
            case R.id.btn_pay_success_one:
                // Type 1 sets the continue flag and closes, type 2 only closes, and type 3 opens
                // the dry-clean order detail. Any other type does nothing here.
                if (PAY_TYPE == 1) {
                    MyApplication.isContinueBuy = true;
                    finish();
                } else if (PAY_TYPE == 2) {
                    finish();
                } else if (PAY_TYPE == 3) {
                    // sId is read from a static field, so it still holds the id after
                    // getOrderValues finished that page.
                    startActivity(new Intent(this, GanXiOrderDetailActivity.class).putExtra("sId", GanXiPayActivity.sId));
                    finish();
                }
                break;

            // 返回首页
            case R.id.btn_pay_success_two:
                MyApplication.isContinueBuy = true;
                finish();
                break;

            // 立即购买会员
            case R.id.tv_pay_order_djgm:
                startActivity(new Intent(this, BuyMemberActivity.class));
                break;

            default:
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When the activity is reused, the new callback arrives here instead of onCreate;
        // setIntent keeps getIntent pointing at it.
        setIntent(intent);
        MyApplication.api.handleIntent(intent, this);
    }

    // 微信请求回调
    @Override
    public void onReq(BaseReq req) {
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onResp(BaseResp resp) {
        try {
            // 5: 微信支付
            if (resp.getType() == 5) {
                // Success queries the server for the order result, while a cancel or any other
                // error code shows a toast and closes without a query. Responses of any other type
                // are ignored, and an exception closes the screen.
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        getOrderValues();
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        Utils.showToast(WXPayEntryActivity.this, "取消支付");
                        this.finish();
                        break;
                    default:
                        Utils.showToast(WXPayEntryActivity.this, "支付失败");
                        this.finish();
                        break;
                }
            }
        } catch (Exception e) {
            WXPayEntryActivity.this.finish();
        }
    }

    @Override
    public void successCallback(int tag, String result) {
        dialog.dismiss();

        try {

            JSONObject object = new JSONObject(result);
            int code = object.getInt("code");

            if (code == 0) {
                switch (tag) {
                    case GET_ORDER_PAYRESULT:

                        // 数据处理
                        JSONObject dataObject = new JSONObject(object.getString("data"));

                        // Types 1 and 2 fill the same two fields from dPayPrice and
                        // dPresentIntegral. Type 3 reuses those TextViews for the order number and
                        // amount, and bIsNormal decides whether the bottom bar shows.
                        if (PAY_TYPE == 1) {

                            // 设置支付金额
                            tv_pay_order_price.setText("支付金额：￥" + Utils.doubleTwo(dataObject.getDouble("dPayPrice")));

                            // 设置赠送积分
                            tv_pay_order_zsjf.setText("赠送积分：" + dataObject.getString("dPresentIntegral"));

                        } else if (PAY_TYPE == 2) {

                            // 设置支付金额
                            tv_pay_order_price.setText("支付金额：￥" + Utils.doubleTwo(dataObject.getDouble("dPayPrice")));

                            // 设置赠送积分
                            tv_pay_order_zsjf.setText("赠送积分：" + dataObject.getString("dPresentIntegral"));

                        } else if (PAY_TYPE == 3) {

                            // 订单号
                            tv_pay_order_price.setText("订单号：" + dataObject.getString("sOrderNO"));

                            // 支付金额
                            tv_pay_order_zsjf.setText("支付金额：￥" + Utils.doubleTwo(dataObject.getDouble("dPayPrice")));

                            // 支付结果
                            if (dataObject.getBoolean("bIsNormal")) {
                                ll_pay_success_bottom.setVisibility(View.VISIBLE);
                            } else {
                                ll_pay_success_bottom.setVisibility(View.GONE);
                            }

                        } else {

                            String sOrderNos = dataObject.getString("sOrderNos");
                            double dPayPrice = dataObject.getDouble("dPayPrice");
                            // Stored so that onClick can choose the order list tab.
                            iSendType = dataObject.getInt("iSendType");

                            // The reply lists order numbers separated by commas, and they are
                            // shown one per line: "A1,B2" builds "A1\nB2\n", and the substring
                            // below drops the last newline to show "A1\nB2".
                            newOrders = sOrderNos.split(",");
                            for (int i = 0; i < newOrders.length; i++) {
                                newOrder += newOrders[i] + "\n";
                            }
                            tv_pay_order_num.setText(newOrder.substring(0, newOrder.length() - 1));

                            tv_pay_price.setText("¥" + Utils.doubleTwo(dPayPrice));

                        }
                        break;

                }
            } else {
                Utils.showToast(this, object.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void errorCallback(int tag) {
        // On a network error only the dialog closes; the screen keeps its default text.
        dialog.dismiss();
    }

    // 查询指定订单
    private void getOrderPayresult(String loginmemberId, String sOrderNo, String strAPI) {
        // Builds a JSON body from the API method, app key, timestamp, a 10-character random
        // string, the member id and the order key. The whole object string goes through
        // Utils.setSign, and the result is sent as the body. The reply returns through
        // successCallback or errorCallback with GET_ORDER_PAYRESULT.
        try {
            // 查询指定订单
            RequestParams params = new RequestParams("UTF-8");
            JSONObject object = new JSONObject();

            object.put("method", strAPI);
            object.put("appkey", "YOUR_APP_KEY");
            object.put("timestamp", Utils.getTimestamp());
            object.put("noncestr", Utils.getRandomString(10));
            object.put("loginmemberId", loginmemberId);

            // Ordinary orders are looked up by sOrderNo; the other pay types send their id as sId.
            if (PAY_TYPE == 0) {
                object.put("sOrderNo", sOrderNo);
            } else {
                object.put("sId", sOrderNo);
            }

            String strSignString = object.toString();
            params.setBodyEntity(new StringEntity(Utils.setSign(strSignString), "UTF-8"));
            params.setContentType("applicatin/json");

            // 发出请求
            dialog.show();
            // The dialog shown just before this call is dismissed in both callbacks.
            utilHelper.doCommandHttpJson(params, GET_ORDER_PAYRESULT);

        } catch (Exception e) {
            // A failure while building the body is only logged, and no request goes out.
            e.printStackTrace();
        }
    }

    // 获取訂單 id
    private void getOrderValues() {
        // Each branch first finishes the purchase page that started the payment, through that
        // page's static instance field. It then queries with the id that page left in a static
        // field and the API method for the pay type.
        if (PAY_TYPE == 1) {

            // 关闭支付购买页面
            BuyMemberActivity.buyMemberActivity.finish();
            getOrderPayresult(Utils.getUserId(this), BuyMemberActivity.sId, "clean.get.paybuyvipresult");

        } else if (PAY_TYPE == 2) {

            // 关闭支付购买页面
            BuyGanXiQuanActivity.buyGanXiQuanActivity.finish();
            getOrderPayresult(Utils.getUserId(this), BuyGanXiQuanActivity.sId, "clean.get.paycouponresult");

        } else if (PAY_TYPE == 3) {

            // 关闭支付页面
            GanXiPayActivity.ganXiPayActivity.finish();

            getOrderPayresult(Utils.getUserId(this), GanXiPayActivity.sId, "clean.get.payresult");
        } else {

            // 关闭支付选择页面
            PayMethodActivity.payMethodActivity.finish();

            // 下单提交获取
            getOrderPayresult(Utils.getUserId(this), PayMethodActivity.sOrderNo, "order.get.payresult");
        }
    }
}
