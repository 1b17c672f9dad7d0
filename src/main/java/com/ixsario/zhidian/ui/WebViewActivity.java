/*
 * Displays server-provided HTML in a WebView under a title given by the caller. initView reads the
 * title and an itype from the launching intent. For the one type it handles, it sends a signed
 * request naming the content method. successCallback loads the reply's sContent as HTML, failures
 * show a toast, and the loading dialog is closed in both callbacks.
 */
package com.ixsario.zhidian.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.utils.HttpUtilHelper;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.widget.LoadingDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class WebViewActivity extends Activity implements HttpUtilHelper.HttpUtilHelperCallback {

    @ViewInject(R.id.tv_title_bar_title)
    private TextView tv_title_bar_title;// 标题
    @ViewInject(R.id.wv_webview)
    private WebView wv_webview;

    /**
     * Both values come from the launching intent; itype is 0 when the extra is absent, and a
     * missing title leaves the title bar empty.
     */
    private String strTitle;
    private int itype;

    private HttpUtilHelper utilHelper;
    private LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        MyApplication.addActivity(this);
        inintView();
    }

    private void inintView() {
        ViewUtils.inject(this);
        strTitle = getIntent().getStringExtra("title");
        itype = getIntent().getIntExtra("itype",0);
        tv_title_bar_title.setText(strTitle);
        utilHelper = new HttpUtilHelper(this,this);
        dialog = new LoadingDialog(this);
        // Only itype 1 loads anything, from clean.introduction; any other value leaves the WebView
        // empty under the given title.
        switch (itype){
            case 1:
                getValues("clean.introduction");
                break;
        }
    }

    /**
     * Only the title-bar back row does anything, and it closes the screen.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_title_bar_back:// 返回
                finish();
                break;
            default:
                break;
        }
    }

    /** 按接口名获取页面内容 */
    private void getValues(String method) {
        try {
            RequestParams params = new RequestParams("UTF-8");
            JSONObject json = new JSONObject();
            json.put("method", method);
            json.put("appkey", "YOUR_APP_KEY");
            json.put("timestamp", Utils.getTimestamp());
            json.put("noncestr", Utils.getRandomString(10));
            String content = json.toString();
            params.setBodyEntity(new StringEntity(Utils.setSign(content), "UTF-8"));
            params.setContentType("applicatin/json");
            // successCallback ignores tag 0. The loading dialog opens once the request has been
            // handed to the helper and closes in either callback.
            utilHelper.doCommandHttpJson(params, 0);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void successCallback(int tag, String result) {
        try {
            dialog.dismiss();
            JSONObject jsonObject = new JSONObject(result);
            // Here data is read as a nested object. Its sContent is passed through
            // Utils.getNewContent before rendering, and a false success flag shows the server's
            // message instead.
            if (jsonObject.getBoolean("success")){
                JSONObject jsonData = jsonObject.getJSONObject("data");
                String sContent = jsonData.getString("sContent");
                wv_webview.loadDataWithBaseURL(null, Utils.getNewContent(sContent), "text/html", "UTF-8", null);
            }else {
                Utils.showToast(this, jsonObject.getString("message"));
            }
        }catch (Exception e){
            // Any parse failure, including a missing data or sContent field, ends in this generic
            // toast; the dialog was dismissed first.
            Utils.showToast(this,"数据解析异常，请稍后再试");
        }
    }

    @Override
    public void errorCallback(int tag) {
        // Closes the dialog and tells the user the connection failed; anything thrown here is
        // ignored.
        try {
            dialog.dismiss();
            Utils.showToast(this,"服务连接异常，请稍后再试");
        }catch (Exception e){

        }
    }
}
