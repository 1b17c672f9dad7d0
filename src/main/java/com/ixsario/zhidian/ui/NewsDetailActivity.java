/*
 * Shows one HTML detail in a WebView, either a member message (type 1, also the default) or a
 * help-center article (type 2), chosen by the "type" intent extra. initView reads the matching id
 * extra and sends one signed request; successCallback picks the branch by tag and loads the
 * content through Utils.getNewContent. A nonzero response code shows the server message and opens
 * login. Any other type value sets no title and sends no request.
 */
package com.ixsario.zhidian.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.utils.HttpUtilHelper;
import com.ixsario.zhidian.utils.UtilJSONHelper;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.widget.LoadingDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @TODO: 消息详情
 */
public class NewsDetailActivity extends Activity implements View.OnClickListener, HttpUtilHelper.HttpUtilHelperCallback {

    /**
     * Tags for the two detail requests; successCallback uses them to tell which JSON shape to
     * read.
     */
    private static final int GET_NEWS_DETAIL_DATA = 1;
    private static final int GET_HELP_DETAIL_DATA = 2;
    @ViewInject(R.id.ll_title_bar_back)
    private LinearLayout ll_title_bar_back;
    @ViewInject(R.id.tv_title_bar_title)
    private TextView tvTitle;
    private HttpUtilHelper utilHelper;
    private LoadingDialog dialog;
    /**
     * The value comes from the intent, with 1 as the default when the extra is absent.
     */
    private int type;
    private String sId;
    /**
     * Only one of sId and msgId is filled, depending on type.
     */
    private String msgId;
    @ViewInject(R.id.wv_news_detail)
    private WebView wv_news_detail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        MyApplication.addActivity(this);
        initView();
    }

    private void initView() {
        ViewUtils.inject(this);
        utilHelper = new HttpUtilHelper(this, this);
        dialog = new LoadingDialog(this);

        type = getIntent().getIntExtra("type", 1);
        if (type == 1) {
            tvTitle.setText("消息详情");
            msgId = getIntent().getStringExtra("msgId");
            newsDetailData(msgId, Utils.getUserId(this));
        } else if (type == 2) {
            tvTitle.setText("文章详情");
            sId = getIntent().getStringExtra("sId");
            helpCenterDetailData(sId, Utils.getUserId(this));
        }

        ll_title_bar_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_title_bar_back:
                finish();
                break;
        }
    }

    @Override
    public void successCallback(int tag, String result) {
        dialog.dismiss();
        try {
            JSONObject object = new JSONObject(result);
            // A nonzero code sends the user to login whichever request this answers.
            if (object.getInt("code") == 0) {
                switch (tag) {
                    case GET_NEWS_DETAIL_DATA:
                        if (UtilJSONHelper.isSuccess(result)) {
                            // Message details sit one level down, under "data", and the content is
                            // read from sContent.
                            JSONObject dataObject = new JSONObject(object.getString("data"));
                            String sContent = dataObject.getString("sContent");
                            wv_news_detail.setBackgroundResource(R.color.page_bg);
                            // An alpha of 0 gives the WebView a fully transparent background
                            // colour.
                            wv_news_detail.setBackgroundColor(Color.argb(0, 0, 0, 0));
                            // A null base URL loads the processed content as UTF-8 HTML with no
                            // page origin.
                            wv_news_detail.loadDataWithBaseURL(null, Utils.getNewContent(sContent), "text/html", "UTF-8", null);
                        } else {
                            Utils.showToast(this, object.getString("message"));
                        }
                        break;
                    case GET_HELP_DETAIL_DATA:
                        if (UtilJSONHelper.isSuccess(result)) {
                            // Help articles are nested two levels down (data.data), and the text
                            // comes from sNoHtmlContent.
                            JSONObject dataObject = object.getJSONObject("data").getJSONObject("data");
                            String sContent = dataObject.getString("sNoHtmlContent");
                            wv_news_detail.setBackgroundResource(R.color.page_bg);
                            wv_news_detail.setBackgroundColor(Color.argb(0, 0, 0, 0));
                            wv_news_detail.loadDataWithBaseURL(null, Utils.getNewContent(sContent), "text/html", "UTF-8", null);
                        } else {
                            Utils.showToast(this, object.getString("message"));
                            // A failed article lookup closes the screen, while a failed message
                            // lookup keeps it open.
                            finish();
                        }
                        break;
                }
            } else {
                Utils.showToast(this, object.getString("message"));
                Utils.intentLogin(this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void errorCallback(int tag) {
        // The dialog is closed on network failure, but the screen stays open with an empty
        // WebView.
        dialog.dismiss();
        Utils.showToast(this, "服务器连接失败！");
    }

    /**
     * @TODO: 消息详情
     */
    private void newsDetailData(String msgId, String loginmemberId) {
        try {
            RequestParams params = new RequestParams("UTF-8");
            // The same envelope is used for both requests: method, appkey, timestamp and a
            // 10-character nonce, all signed together by Utils.setSign.
            JSONObject object = new JSONObject();
            object.put("method", "member.message.get.detail");
            object.put("appkey", "YOUR_APP_KEY");
            object.put("timestamp", Utils.getTimestamp());
            object.put("noncestr", Utils.getRandomString(10));
            object.put("msgId", msgId);
            object.put("loginmemberId", loginmemberId);

            String strSignString = object.toString();
            params.setBodyEntity(new StringEntity(Utils.setSign(strSignString), "UTF-8"));
            params.setContentType("applicatin/json");
            dialog.show();
            utilHelper.doCommandHttpJson(params, GET_NEWS_DETAIL_DATA);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @TODO: 文章详情
     */
    private void helpCenterDetailData(String sId, String loginmemberId) {
        try {
            // Unlike the message request, this one sends only the article id and no loginmemberId.
            RequestParams params = new RequestParams("UTF-8");
            JSONObject object = new JSONObject();
            object.put("method", "helpcenter.get.detail");
            object.put("appkey", "YOUR_APP_KEY");
            object.put("timestamp", Utils.getTimestamp());
            object.put("noncestr", Utils.getRandomString(10));
            object.put("sId", sId);

            String strSignString = object.toString();
            params.setBodyEntity(new StringEntity(Utils.setSign(strSignString), "UTF-8"));
            params.setContentType("applicatin/json");
            dialog.show();
            utilHelper.doCommandHttpJson(params, GET_HELP_DETAIL_DATA);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
