/*
 * Shows a paged forum post list with pull-down refresh and pull-up loading, and lets the user open
 * a post, go to their own posts or the editor, blacklist a publisher or report a post. initView
 * wires the views and fetches page 1. Each request builder wraps its payload in a signed JSON
 * envelope and hands it to HttpUtilHelper with a tag, and successCallback or errorCallback
 * switches on that tag. The page field is shared by the refresh listeners, the request calls and
 * both callbacks, which step it back when a load fails or comes back empty. Blacklist and report
 * arrive through ForumAdapter callbacks, and both reload page 1 on success.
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
import com.ixsario.zhidian.adapter.ForumAdapter;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.entity.Forum;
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
 * Acts as its own click listener, HTTP callback target and adapter callback, so one instance
 * receives row actions and every server reply.
 */
public class ForumActivity extends Activity implements View.OnClickListener, HttpUtilHelper.HttpUtilHelperCallback,
        ForumAdapter.ForumCallBack {
    @ViewInject(R.id.tv_title_bar_title)
    private TextView tvTitle;
    @ViewInject(R.id.ll_title_bar_back)
    private LinearLayout ll_title_bar_back;

    @ViewInject(R.id.tv_forum_bottom_my_post)
    private TextView tv_forum_bottom_my_post;

    @ViewInject(R.id.tv_forum_bottom_post)
    private TextView tv_forum_bottom_post;

    @ViewInject(R.id.ptrlv_forum)
    private PullToRefreshListView ptrlv_forum;

    @ViewInject(R.id.ll_forum_null)
    private LinearLayout ll_forum_null;

    private HttpUtilHelper utilHelper;

    private LoadingDialog dialog;

    /**
     * Request tags: each builder passes one to doCommandHttpJson, and the callbacks switch on it
     * to pick how the reply is handled.
     */
    private static final int GET_FORUM_LIST_DATA = 1;

    private static final int GET_FORUM_PULL_BLACK_DATA = 2;

    private static final int GET_FORUM_REPORT_DATA = 3;

    /**
     * Page size sent to the server. page is 1-based and is reset to 1 on each resume.
     */
    private int rows = 20, page = 1;

    private ForumAdapter adapter;

    private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener2;

    /**
     * Backing list shared with every adapter built in initView. It survives resumes, so earlier
     * posts stay visible until a first-page reply with posts clears it.
     */
    private List<Forum> forumLists = new ArrayList<Forum>();

    private Forum forum;

    private PayTipAlertDialog payDialog;

    /**
     * Post id and publisher id of the row chosen for blacklisting, held here until the confirm
     * dialog fires, because the confirm callback gets no position of its own.
     */
    private String sId, sPublisherID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum);
        MyApplication.addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just once. Views are re-injected, the helper, dialog and
        // adapter are rebuilt, and the first page is fetched again, so coming back from a post
        // or the editor reloads the list.
        initView();
    }

    private void initView() {
        // Injection fills the @ViewInject fields from the layout set in onCreate, so it must run
        // before any of them is touched below.
        ViewUtils.inject(this);
        tvTitle.setText("站内贴吧");
        utilHelper = new HttpUtilHelper(ForumActivity.this, ForumActivity.this);
        dialog = new LoadingDialog(ForumActivity.this);
        adapter = new ForumAdapter(ForumActivity.this, forumLists, this);
        ptrlv_forum.setAdapter(adapter);
        // BOTH enables the pull-down and pull-up gestures, which map to the two listener methods
        // below.
        ptrlv_forum.setMode(PullToRefreshBase.Mode.BOTH);
        onRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts at page 1. The success handler clears the list only once that
                // page comes back with posts.
                page = 1;
                getForumListData(Utils.getUserId(ForumActivity.this), rows, page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up asks for the next page. If that fails or comes back empty, the callbacks
                // step page back, so a failed page 2 leaves page at 1 and the next pull asks for 2
                // again.
                page++;
                getForumListData(Utils.getUserId(ForumActivity.this), rows, page);
            }
        };
        ptrlv_forum.setOnRefreshListener(onRefreshListener2);
        ptrlv_forum.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Intent intent = new Intent(ForumActivity.this, PostDetailActivity.class);
                // The click position is one higher than the list index, so position 1 opens
                // forumLists entry 0.
                intent.putExtra("sId", forumLists.get(arg2 - 1).sId);
                startActivity(intent);
            }
        });
        ll_title_bar_back.setOnClickListener(this);
        tv_forum_bottom_my_post.setOnClickListener(this);
        tv_forum_bottom_post.setOnClickListener(this);
        // 请求帖子列表接口
        page = 1;
        getForumListData(Utils.getUserId(ForumActivity.this), rows, page);

        // The confirm dialog is rebuilt on each initView. Its callback closes the dialog, then
        // sends the blacklist request using the sId and sPublisherID stored by pullBlack.
        payDialog = new PayTipAlertDialog(ForumActivity.this, new PayTipAlertDialog.ConfirmClickListener() {

            @Override
            public void confirm() {
                payDialog.dissmiss();
                getPullBlackData(Utils.getUserId(ForumActivity.this), sId, sPublisherID);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_forum_bottom_my_post:
                Intent intent = new Intent(ForumActivity.this, MyPostActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_forum_bottom_post:
                Intent postIntent = new Intent(ForumActivity.this, PostActivity.class);
                startActivity(postIntent);
                break;
            case R.id.ll_title_bar_back:
                finish(); // 返回
                break;
        }
    }

    @Override
    public void successCallback(int tag, String result) {
        // The loading dialog is closed before parsing, so it goes away even when the reply is
        // malformed and the catch below is reached.
        dialog.dismiss();
        try {
            JSONObject object = new JSONObject(result);
            // A nonzero code skips all tag handling: the server message is shown and the user is
            // sent to login.
            if (object.getInt("code") == 0) {
                switch (tag) {
                    case GET_FORUM_LIST_DATA: // 获取帖子列表

                        if (UtilJSONHelper.isSuccess(result)) {
                            // The posts sit two levels deep: the outer data string holds an object
                            // whose own data string is the array.
                            JSONObject dataObject = new JSONObject(object.getString("data"));
                            JSONArray forumArray = new JSONArray(dataObject.getString("data"));
                            // The list is cleared only when the first page has posts. Later
                            // non-empty pages are appended to it.
                            if (forumArray.length() > 0) {
                                if (page == 1) {
                                    forumLists.clear();
                                }
                                ll_forum_null.setVisibility(View.GONE);
                                ptrlv_forum.setVisibility(View.VISIBLE);
                                // 帖子列表数据添加到list中
                                for (int i = 0; i < forumArray.length(); i++) {
                                    // A fresh Forum is built per row and every listed key is read.
                                    // A row missing any key throws JSONException, which ends
                                    // parsing at that row.
                                    forum = new Forum();
                                    forum.sId = forumArray.getJSONObject(i).getString("sId");
                                    forum.sPublisherID = forumArray.getJSONObject(i).getString("sPublisherID");
                                    forum.sTitle = forumArray.getJSONObject(i).getString("sTitle");
                                    forum.sContentNoHtml = forumArray.getJSONObject(i).getString("sContentNoHtml");
                                    forum.bIsRecommended = forumArray.getJSONObject(i).getBoolean("bIsRecommended");
                                    forum.iDianZanNum = forumArray.getJSONObject(i).getInt("iDianZanNum");
                                    forum.iPinglunNum = forumArray.getJSONObject(i).getInt("iPinglunNum");
                                    forum.dCreatTime = forumArray.getJSONObject(i).getString("dCreatTime");
                                    forum.iType = forumArray.getJSONObject(i).getInt("iType");
                                    forum.bIsSelf = forumArray.getJSONObject(i).getInt("bIsSelf");
                                    forum.bIsJuBao = forumArray.getJSONObject(i).getInt("bIsJuBao");
                                    forum.bIsDianZan = forumArray.getJSONObject(i).getInt("bIsDianZan");
                                    forum.sHeadImg = forumArray.getJSONObject(i).getString("sHeadImg");
                                    forum.sNickName = forumArray.getJSONObject(i).getString("sNickName");
                                    forumLists.add(forum);
                                }

                            } else if (page == 1 && forumArray.length() == 0) {// 没贴子
                                // An empty first page shows the placeholder view instead of the
                                // list.
                                ll_forum_null.setVisibility(View.VISIBLE);
                                ptrlv_forum.setVisibility(View.GONE);
                            } else if (page > 1 && forumArray.length() == 0) {
                                // Stepping page back makes the next pull-up ask for the same page
                                // number again: with one full page loaded, an empty page 2 leaves
                                // page at 1.
                                page--;
                                Utils.showToast(ForumActivity.this, "没有新的帖子");
                            }
                            // The refresh indicator is stopped and the adapter redrawn on every
                            // successful list reply, whichever of the three branches ran.
                            ptrlv_forum.onRefreshComplete();
                            adapter.notifyDataSetChanged();
                        } else {
                            Utils.showToast(ForumActivity.this, object.getString("message"));
                        }
                        break;
                    case GET_FORUM_PULL_BLACK_DATA: // 拉黑
                        // On success the list is reloaded from the first page so the blacklisted
                        // publisher's posts drop out of the list.
                        if (UtilJSONHelper.isSuccess(result)) {
                            // 拉黑成功后刷新列表
                            page = 1;
                            getForumListData(Utils.getUserId(ForumActivity.this), rows, page);
                        } else {
                            Utils.showToast(ForumActivity.this, object.getString("message"));
                        }
                        break;
                    case GET_FORUM_REPORT_DATA: // 举报
                        if (UtilJSONHelper.isSuccess(result)) {
                            // 举报成功后刷新列表
                            page = 1;
                            getForumListData(Utils.getUserId(ForumActivity.this), rows, page);
                        } else {
                            Utils.showToast(ForumActivity.this, object.getString("message"));
                        }
                        break;
                }
            } else {
                Utils.showToast(ForumActivity.this, object.getString("message"));
                Utils.intentLogin(ForumActivity.this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void errorCallback(int tag) {
        dialog.dismiss();
        // Only a failed list request undoes the page increment; failed blacklist and report
        // requests leave page alone.
        if (tag == GET_FORUM_LIST_DATA && page > 1) {
            page--;
        }
        // The refresh indicator is stopped for every tag, so a failed pull gesture does not leave
        // the spinner running.
        ptrlv_forum.onRefreshComplete();
        Utils.showToast(ForumActivity.this, "服务器连接失败！");
    }

    /**
     * 获取帖子列表接口
     */
    private void getForumListData(String loginmemberId, int rows, int page) {
        // Paging goes into a nested param object, while the login id and envelope fields stay at
        // the top level. The whole object is serialized and passed through Utils.setSign before it
        // becomes the request body.
        try {
            RequestParams params = new RequestParams("UTF-8");
            JSONObject object = new JSONObject();// 第一层
            JSONObject pageObject = new JSONObject(); // 分页
            pageObject.put("rows", rows);
            pageObject.put("page", page);

            object.put("method", "invitation.data");
            object.put("appkey", "YOUR_APP_KEY");
            // The timestamp and a 10-character random noncestr make each envelope distinct.
            object.put("timestamp", Utils.getTimestamp());
            object.put("noncestr", Utils.getRandomString(10));
            object.put("param", pageObject);
            object.put("loginmemberId", loginmemberId); // 登录用户Id
            String strSignString = object.toString();

            params.setBodyEntity(new StringEntity(Utils.setSign(strSignString), "UTF-8"));
            params.setContentType("applicatin/json");
            // The dialog is shown before the request starts and is closed by whichever callback
            // fires.
            dialog.show();
            utilHelper.doCommandHttpJson(params, GET_FORUM_LIST_DATA); // responseCode=1
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 拉黑数据
     */
    private void getPullBlackData(String loginmemberId, String sInvitationId, String sPublisherId) {
        // Unlike the list request, the post and publisher ids sit at the top level of the envelope
        // next to method.
        try {
            RequestParams params = new RequestParams("UTF-8");
            JSONObject object = new JSONObject();// 第一层
            object.put("method", "invitation.lahei");
            object.put("appkey", "YOUR_APP_KEY");
            object.put("timestamp", Utils.getTimestamp());
            object.put("noncestr", Utils.getRandomString(10));
            object.put("sInvitationId", sInvitationId); // 帖子ID
            object.put("loginmemberId", loginmemberId); // 登录用户Id
            object.put("sPublisherId", sPublisherId);
            String strSignString = object.toString();
            params.setBodyEntity(new StringEntity(Utils.setSign(strSignString), "UTF-8"));
            params.setContentType("applicatin/json");
            dialog.show();
            utilHelper.doCommandHttpJson(params, GET_FORUM_PULL_BLACK_DATA); // responseCode=2
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 举报数据
     */
    private void getReportData(String loginmemberId, String sInvitationId, int iType) {
        // The report type travels as iType; report always passes 0.
        try {
            RequestParams params = new RequestParams("UTF-8");
            JSONObject object = new JSONObject();// 第一层
            object.put("method", "invitation.operation");
            object.put("appkey", "YOUR_APP_KEY");
            object.put("timestamp", Utils.getTimestamp());
            object.put("noncestr", Utils.getRandomString(10));
            object.put("sInvitationId", sInvitationId); // 帖子ID
            object.put("loginmemberId", loginmemberId); // 登录用户Id
            object.put("iType", iType);
            String strSignString = object.toString();
            params.setBodyEntity(new StringEntity(Utils.setSign(strSignString), "UTF-8"));
            params.setContentType("applicatin/json");
            dialog.show();
            utilHelper.doCommandHttpJson(params, GET_FORUM_REPORT_DATA); // responseCode=3
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void pullBlack(int position) {
        // Only stores the target and opens the confirmation. The request itself is sent from the
        // dialog's confirm callback set up in initView.
        sId = forumLists.get(position).sId;
        sPublisherID = forumLists.get(position).sPublisherID;
        payDialog.builder().setCancelable(false).setMsg("拉黑后您将不再看到此贴友所有帖子信息，确认拉黑？").show();
    }

    @Override
    public void report(int position) {
        // Reporting has no confirmation step and sends the request right away.
        getReportData(Utils.getUserId(ForumActivity.this), forumLists.get(position).sId, 0);
    }

}
