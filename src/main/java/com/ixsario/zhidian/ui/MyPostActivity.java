/*
 * Shows the signed-in user's own posts in a pull-to-refresh list, 20 rows per page, and lets the
 * user delete one after confirming. Each load goes through getMyPostData, which sends a signed
 * JSON request; successCallback then picks a branch by the request tag. List results replace the
 * list when page is 1 and are appended otherwise, and a successful delete clears the list and
 * reloads page 1. The adapter's DelMyPost callback stores the chosen post's sId, which the confirm
 * dialog later reads, so that field must be set before confirm runs. The shared page counter is
 * raised before each load-more request and lowered again when that page comes back empty or the
 * request fails.
 */
package com.ixsario.zhidian.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.adapter.MyPostAdapter;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.entity.MyPost;
import com.ixsario.zhidian.utils.HttpUtilHelper;
import com.ixsario.zhidian.utils.UtilJSONHelper;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.widget.LoadingDialog;
import com.ixsario.zhidian.widget.PayTipAlertDialog;
import com.ixsario.zhidian.widget.PullToRefreshBase;
import com.ixsario.zhidian.widget.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @TODO: 我的帖子
 */
public class MyPostActivity extends Activity implements View.OnClickListener, HttpUtilHelper.HttpUtilHelperCallback, MyPostAdapter.DelMyPostDataCallBack {

    /**
     * Request tags are passed to doCommandHttpJson and come back in the callbacks, where they
     * choose how the response is parsed.
     */
    private static final int GET_MY_POST_LIST_DATA = 1;
    private static final int GET_DEL_MY_POST_DATA = 2;
    @ViewInject(R.id.ll_title_bar_back)
    private LinearLayout ll_title_bar_back;
    @ViewInject(R.id.tv_title_bar_title)
    private TextView tvTitle;
    private HttpUtilHelper utilHelper;
    private LoadingDialog dialog;
    private MyPostAdapter adapter;
    private PayTipAlertDialog payDialog;

    @ViewInject(R.id.ptrlv_my_post)
    private PullToRefreshListView ptrlv_my_post;
    private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener2;
    @ViewInject(R.id.ll_my_post_null)
    private LinearLayout ll_my_post_null;

    /**
     * rows is the fixed page size; page is the 1-based page last requested, shared by the refresh
     * listener and both callbacks.
     */
    private int rows = 20;
    private int page = 1;
    /**
     * A scratch field for parsing: each array element gets a new MyPost, so list entries stay
     * distinct objects.
     */
    private MyPost myPost;
    /**
     * The same list instance is given to the adapter, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private List<MyPost> myPostList = new ArrayList<MyPost>();
    /**
     * Written by DelMyPost and read by the confirm listener; it holds the id of the post waiting
     * to be deleted.
     */
    private String sId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_post);
        MyApplication.addActivity(this);
        initView();
    }

    private void initView() {
        ViewUtils.inject(this);
        tvTitle.setText("我的帖子");
        utilHelper = new HttpUtilHelper(this, this);
        dialog = new LoadingDialog(this);
        adapter = new MyPostAdapter(this, myPostList, this);
        ptrlv_my_post.setAdapter(adapter);
        // BOTH turns on pull-down (reload from page 1) and pull-up (next page).
        ptrlv_my_post.setMode(PullToRefreshBase.Mode.BOTH);
        onRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to 1 makes successCallback clear the old rows before adding the new
                // ones.
                page = 1;
                getMyPostData(Utils.getUserId(MyPostActivity.this), rows, page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Raised before the reply arrives; for example, if page 3 returns no rows,
                // successCallback lowers page back to 2, so the next pull asks for page 3 again.
                page = page + 1;
                getMyPostData(Utils.getUserId(MyPostActivity.this), rows, page);
            }

        };
        ptrlv_my_post.setOnRefreshListener(onRefreshListener2);
        ptrlv_my_post.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The code treats list position 1 as the first post, hence position - 1. Only
                // posts whose iState is 1 open the detail screen; any other state shows a toast
                // instead.
                if (myPostList.get(position - 1).iState == 1) {
                    Intent intent = new Intent(MyPostActivity.this, PostDetailActivity.class);
                    intent.putExtra("sId", myPostList.get(position - 1).sId);
                    startActivity(intent);
                } else {
                    Utils.showToast(MyPostActivity.this, "该帖未通过审核");
                }

            }
        });

        ll_title_bar_back.setOnClickListener(this);

        // The first load uses page 1 and the stored user id.
        getMyPostData(Utils.getUserId(this), rows, page);

        // 删除
        payDialog = new PayTipAlertDialog(this, new PayTipAlertDialog.ConfirmClickListener() {
            @Override
            public void confirm() {
                payDialog.dissmiss();
                getDelMyPostData(Utils.getUserId(MyPostActivity.this), sId);

            }
        });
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
        // Dismissed first so the loading dialog closes on every outcome, including a JSON parse
        // failure.
        dialog.dismiss();
        try {
            JSONObject object = new JSONObject(result);
            // A nonzero code shows the server message and opens login, whichever request it
            // answers.
            if (object.getInt("code") == 0) {
                switch (tag) {
                    case GET_MY_POST_LIST_DATA:
                        if (UtilJSONHelper.isSuccess(result)) {
                            JSONObject dataObject = new JSONObject(object.getString("data"));
                            JSONArray myPostArray = new JSONArray(dataObject.getString("data"));
                            // Old rows are cleared only when page 1 returns data, so a load-more
                            // result is appended to what is already shown.
                            if (myPostArray.length() > 0) {
                                if (page == 1) {
                                    myPostList.clear();
                                }
                                for (int i = 0; i < myPostArray.length(); i++) {
                                    myPost = new MyPost();
                                    // Each getString/getInt throws JSONException on a missing key,
                                    // which ends this callback early and also skips
                                    // onRefreshComplete below.
                                    myPost.sId = myPostArray.getJSONObject(i).getString("sId");
                                    myPost.sTitle = myPostArray.getJSONObject(i).getString("sTitle");
                                    myPost.iState = myPostArray.getJSONObject(i).getInt("iState");
                                    myPost.dCreatTime = myPostArray.getJSONObject(i).getString("dCreatTime");
                                    myPost.sContentNoHtml = myPostArray.getJSONObject(i).getString("sContentNoHtml");
                                    myPost.iDianZanNum = myPostArray.getJSONObject(i).getInt("iDianZanNum");
                                    myPost.bIsDianZan = myPostArray.getJSONObject(i).getInt("bIsDianZan");
                                    myPost.iPinglunNum = myPostArray.getJSONObject(i).getInt("iPinglunNum");
                                    myPostList.add(myPost);
                                }
                            } else {
                                // An empty first page swaps the list for the empty placeholder; an
                                // empty later page only undoes the page increment.
                                if (page == 1 && myPostArray.length() == 0) {
                                    ll_my_post_null.setVisibility(View.VISIBLE);
                                    ptrlv_my_post.setVisibility(View.GONE);
                                } else if (page > 1 && myPostArray.length() == 0) {
                                    page--;
                                    Utils.showToast(this, "没有新的帖子");
                                }
                            }
                            // Ends the pull animation for both pull directions before the list
                            // redraws.
                            ptrlv_my_post.onRefreshComplete();
                            adapter.notifyDataSetChanged();
                        } else {
                            Utils.showToast(this, object.getString("message"));
                        }
                        break;
                    case GET_DEL_MY_POST_DATA:
                        if (UtilJSONHelper.isSuccess(result)) {
                            // After a delete the list is fetched again from the first page
                            // rather than edited locally.
                            myPostList.clear();
                            page = 1;
                            getMyPostData(Utils.getUserId(MyPostActivity.this), rows, page);
                        } else {
                            Utils.showToast(this, object.getString("message"));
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
        dialog.dismiss();
        // Only list requests roll back the page; a failed delete leaves page unchanged.
        if (tag == GET_MY_POST_LIST_DATA && page > 1) {
            page = page - 1;
        }
        // Called on failure too, so the pull indicator never stays spinning after an error.
        ptrlv_my_post.onRefreshComplete();
        Utils.showToast(this, "服务器连接失败！");
    }

    /**
     * @TODO: 获取我的帖子列表
     */
    private void getMyPostData(String loginmemberId, int rows, int page) {
        try {
            // The paging values go in a nested "param" object; the whole request object is
            // serialized and passed through Utils.setSign, and the result becomes the UTF-8
            // request body.
            RequestParams params = new RequestParams("UTF-8");
            JSONObject object = new JSONObject();
            JSONObject pageObject = new JSONObject();
            pageObject.put("rows", rows);
            pageObject.put("page", page);

            object.put("method", "invitation.mydata");
            object.put("appkey", "YOUR_APP_KEY");
            object.put("timestamp", Utils.getTimestamp());
            object.put("noncestr", Utils.getRandomString(10));
            object.put("param", pageObject);
            object.put("loginmemberId", loginmemberId);

            String strSignString = object.toString();
            params.setBodyEntity(new StringEntity(Utils.setSign(strSignString), "UTF-8"));
            params.setContentType("applicatin/json");
            // The dialog is shown just before sending and is closed only in successCallback or
            // errorCallback. If building the request throws, it is never shown and nothing is
            // sent.
            dialog.show();
            utilHelper.doCommandHttpJson(params, GET_MY_POST_LIST_DATA);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @TODO: 删除我的帖子
     */
    private void getDelMyPostData(String loginmemberId, String sInvitationId) {
        try {
            RequestParams params = new RequestParams("UTF-8");
            JSONObject object = new JSONObject();
            // The delete request carries the post id at the top level and has no "param" object.
            object.put("method", "invitation.delmydata");
            object.put("appkey", "YOUR_APP_KEY");
            object.put("timestamp", Utils.getTimestamp());
            object.put("noncestr", Utils.getRandomString(10));
            object.put("sInvitationId", sInvitationId);
            object.put("loginmemberId", loginmemberId);

            String strSignString = object.toString();
            params.setBodyEntity(new StringEntity(Utils.setSign(strSignString), "UTF-8"));
            params.setContentType("applicatin/json");
            dialog.show();
            utilHelper.doCommandHttpJson(params, GET_DEL_MY_POST_DATA);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void DelMyPost(int position) {
        // Here position is used directly, without the - 1 offset that the item click uses.
        sId = myPostList.get(position).sId;
        // The dialog cannot be dismissed by cancelling; the request starts only from its confirm
        // action.
        payDialog.builder().setCancelable(false).setMsg("确认删除该帖子？").show();
    }
}
