/*
 * Shows the member's refund records as a paged list that loads 20 rows at a time. initView builds
 * the adapter over reFundLists and fires the first request. Pulling down reloads page 1 and
 * pulling up asks for the next page, each through getRefundListData. successCallback parses the
 * refund array into ReFund objects, each with its own ReFundGoodsDetail list, and either replaces
 * or extends reFundLists before notifying the adapter. The page field is shared between the
 * listeners and the callbacks, which use it to decide between clearing, appending or showing the
 * empty view.
 */
package com.ixsario.zhidian.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.adapter.ReturnRecordAdapter;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.entity.ReFund;
import com.ixsario.zhidian.entity.ReFundGoodsDetail;
import com.ixsario.zhidian.utils.HttpUtilHelper;
import com.ixsario.zhidian.utils.UtilJSONHelper;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.widget.LoadingDialog;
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

public class ReturnRecordActivity extends Activity implements View.OnClickListener, HttpUtilHelper.HttpUtilHelperCallback {

	@ViewInject(R.id.tv_title_bar_title)
	private TextView tvTitle;
	@ViewInject(R.id.ll_title_bar_back)
	private LinearLayout ll_title_bar_back;
	@ViewInject(R.id.ll_my_refund_null)
	private LinearLayout ll_my_refund_null; // shown when there are no refund records
	@ViewInject(R.id.ptrlv_return_record)
	private PullToRefreshListView ptrlv_return_record;
	private LoadingDialog dialog;
	private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener2;
	private ReturnRecordAdapter adapter;
	private List<ReFund> reFundLists;
	/**
	 * reFund and reFundGoodsDetail are scratch fields reused for each parsed item; only the
	 * objects added to the lists outlive a parse.
	 */
	private ReFund reFund;
	private List<ReFundGoodsDetail> reFundGoodsDetailList;
	private ReFundGoodsDetail reFundGoodsDetail;
	/**
	 * rows is the page size sent with every request; page is 1-based and tracks the last page
	 * requested.
	 */
	private int rows = 20;
	private int page = 1;
	private HttpUtilHelper utilHelper;
	private static final int GET_REFUND_LIST = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_return_record);
		MyApplication.addActivity(this);

		initView();

	}

	private void initView() {
		ViewUtils.inject(this);
		tvTitle.setText("\u9000\u6b3e\u8bb0\u5f55");
		utilHelper = new HttpUtilHelper(this, this);
		dialog = new LoadingDialog(this);
		reFundLists = new ArrayList<ReFund>();
		// The adapter holds this same list instance, so parsing changes it in place and then calls
		// notifyDataSetChanged instead of replacing it.
		adapter = new ReturnRecordAdapter(this, reFundLists);
		ptrlv_return_record.setAdapter(adapter);
		// BOTH enables the pull-down and pull-up gestures, which map to the two listener methods
		// below.
		ptrlv_return_record.setMode(PullToRefreshBase.Mode.BOTH);
		onRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				getRefundListData(rows, page, MyApplication.userId);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// page is advanced before the request, and errorCallback steps it back if the call
				// fails.
				page = page + 1;
				getRefundListData(rows, page, MyApplication.userId);
			}
		};
		ptrlv_return_record.setOnRefreshListener(onRefreshListener2);
		ll_title_bar_back.setOnClickListener(this);

		// Initial load of page 1; later loads come only from pull gestures.
		getRefundListData(rows, page, MyApplication.userId);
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
			// Any non-zero code shows the server message and then calls Utils.intentLogin.
			if (object.getInt("code") == 0) {
				switch (tag) {
				case GET_REFUND_LIST:
					if (UtilJSONHelper.isSuccess(result)) {
						JSONObject dataObject = new JSONObject(object.getString("data"));
						JSONArray newsArray = new JSONArray(dataObject.getString("refund"));
						if (newsArray.length() > 0) {
							// only a fresh first page replaces the list; later pages are appended
							if (page == 1) {
								reFundLists.clear();
							}
							for (int i = 0; i < newsArray.length(); i++) {
								// A fresh list per record keeps each ReFund's goods separate; the
								// clear a few lines below acts on an already empty list.
								reFundGoodsDetailList = new ArrayList<ReFundGoodsDetail>();
								reFund = new ReFund();
								reFund.sId = newsArray.getJSONObject(i).getString("sId");
								reFund.sRefundNo = newsArray.getJSONObject(i).getString("sRefundNo");
								reFund.sOrderNo = newsArray.getJSONObject(i).getString("sOrderNo");
								reFund.iState = newsArray.getJSONObject(i).getInt("iState");
								reFund.dRefundMoney = newsArray.getJSONObject(i).getString("dRefundMoney");
								JSONArray reFundGoodsDetailArray = newsArray.getJSONObject(i).getJSONArray("detail");
								reFundGoodsDetailList.clear();
								for (int j = 0; j < reFundGoodsDetailArray.length(); j++) {
									reFundGoodsDetail = new ReFundGoodsDetail();
									reFundGoodsDetail.sGoodsName = reFundGoodsDetailArray.getJSONObject(j).getString("sGoodsName");
									reFundGoodsDetail.sGoodsImg = reFundGoodsDetailArray.getJSONObject(j).getString("sGoodsImg");
									reFundGoodsDetail.sGoodsNum = reFundGoodsDetailArray.getJSONObject(j).getInt("sGoodsNum");
									reFundGoodsDetail.iActivityWay = reFundGoodsDetailArray.getJSONObject(j).getInt("iActivityWay");
									reFundGoodsDetail.dPrice = reFundGoodsDetailArray.getJSONObject(j).getString("dPrice");
									reFundGoodsDetail.dPrice1 = reFundGoodsDetailArray.getJSONObject(j).getString("dPrice1");
									reFundGoodsDetail.dPrice2 = reFundGoodsDetailArray.getJSONObject(j).getString("dPrice2");
									reFundGoodsDetail.sStandardName1 = reFundGoodsDetailArray.getJSONObject(j).getString("sStandardName1");
									reFundGoodsDetail.sStandardValue1 = reFundGoodsDetailArray.getJSONObject(j).getString("sStandardValue1");
									reFundGoodsDetail.sStandardName2 = reFundGoodsDetailArray.getJSONObject(j).getString("sStandardName2");
									reFundGoodsDetail.sStandardValue2 = reFundGoodsDetailArray.getJSONObject(j).getString("sStandardValue2");
									reFundGoodsDetail.sStandardName3 = reFundGoodsDetailArray.getJSONObject(j).getString("sStandardName3");
									reFundGoodsDetail.sStandardValue3 = reFundGoodsDetailArray.getJSONObject(j).getString("sStandardValue3");
									reFundGoodsDetailList.add(reFundGoodsDetail);
									// Assigned inside the loop, so a record whose detail array is
									// empty never has this field set here and keeps the ReFund
									// default.
									reFund.reFundGoodsDetailLists = reFundGoodsDetailList;
								}
								reFundLists.add(reFund);
							}
						} else if (page == 1 && newsArray.length() == 0) {
							ll_my_refund_null.setVisibility(View.VISIBLE);
							ptrlv_return_record.setVisibility(View.GONE);
						} else if (page > 1 && newsArray.length() == 0) {
							Utils.showToast(this, "\u6ca1\u6709\u65b0\u7684\u9000\u6b3e\u8bb0\u5f55");
						}
						// Called on every parsed success, so the pull indicator stops whether or
						// not rows arrived.
						ptrlv_return_record.onRefreshComplete();

						adapter.notifyDataSetChanged();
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
		ptrlv_return_record.onRefreshComplete();
		// Rolls back the pull-up increment so the next pull-up asks for the same page again; for
		// example, a failed page 3 leaves page at 2. Page 1 is never decremented.
		if (page > 1) {
			page = page - 1;
		}
		Utils.showToast(this, "\u670d\u52a1\u5668\u8fde\u63a5\u5931\u8d25\uff01");
	}

	/**
	 * The rows and page parameters shadow the fields, so the body carries the values passed in.
	 */
	private void getRefundListData(int rows, int page, String loginmemberId) {
		try {
			RequestParams params = new RequestParams("UTF-8");
			JSONObject object = new JSONObject();
			JSONObject pageObject = new JSONObject();
			pageObject.put("rows", rows);
			pageObject.put("page", page);
			object.put("method", "member.refundlist");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			// The paging values go nested under param, alongside the signing fields and
			// loginmemberId.
			object.put("param", pageObject);
			object.put("loginmemberId", loginmemberId);
			String strSignString = object.toString();
			// The serialised object is passed through Utils.setSign, and the result becomes the
			// body.
			params.setBodyEntity(new StringEntity(Utils.setSign(strSignString), "UTF-8"));
			params.setContentType("applicatin/json");
			// Shown only after the body is built; the matching dismiss is in both callbacks.
			dialog.show();
			utilHelper.doCommandHttpJson(params, GET_REFUND_LIST);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
