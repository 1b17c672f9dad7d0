/*
 * Lets the user choose goods from one order, give a reason and attach up to three photos, then
 * submit a refund request. On creation it fetches the order's refundable goods using the "orderID"
 * intent extra, and the list adapter's selection and quantity callbacks recompute the shown refund
 * total. A photo from the camera or gallery is rotated, saved and uploaded, and each returned path
 * takes the place of the "addpic" entry at the end of img_lists, which backs the picture grid.
 * Tapping confirm checks the input and builds the goods array and image string; the refund request
 * itself is sent only from the confirmation dialog. Every HTTP reply comes back through
 * successCallback or errorCallback and is routed by its request tag.
 */
package com.ixsario.zhidian.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.adapter.ApplyReturnAdapter;
import com.ixsario.zhidian.adapter.PostPicAdapter;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.entity.AppliReturnGoods;
import com.ixsario.zhidian.entity.ReFundDetail;
import com.ixsario.zhidian.utils.CameraUtils;
import com.ixsario.zhidian.utils.HttpUtilHelper;
import com.ixsario.zhidian.utils.UtilJSONHelper;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.widget.ActionSheetDialog;
import com.ixsario.zhidian.widget.LoadingDialog;
import com.ixsario.zhidian.widget.NoScrollGridView;
import com.ixsario.zhidian.widget.NoScrollListView;
import com.ixsario.zhidian.widget.PayTipAlertDialog;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请退款
 */
public class ApplyReturnActivity extends Activity implements View.OnClickListener,
		HttpUtilHelper.HttpUtilHelperCallback, PostPicAdapter.OnDeleteClickLister,
		ApplyReturnAdapter.ApplyReturnCallback {

	@ViewInject(R.id.ll_title_bar_back)
	private LinearLayout ll_title_bar_back;

	@ViewInject(R.id.tv_title_bar_title)
	private TextView tvTitle;

	@ViewInject(R.id.tv_return_price)
	private TextView tv_return_price;

	@ViewInject(R.id.tv_confirm_apply)
	private TextView tv_confirm_apply;

	@ViewInject(R.id.edt_apply_return)
	private EditText edt_apply_return;

	@ViewInject(R.id.nslv_apply_return)
	private NoScrollListView nslv_apply_return;

	@ViewInject(R.id.nsgv_apply_return_pic)
	private NoScrollGridView nsgv_apply_return_pic;

	/**
	 * Reused as scratch while building reFundDetailLists in onClick; it has no meaning between
	 * clicks.
	 */
	private ReFundDetail reFundDetail;
	private ActionSheetDialog actionSheetDialog;
	private LoadingDialog dialog;
	private PayTipAlertDialog payDialog;
	private Bitmap bitmap;
	private ApplyReturnAdapter adapter;
	private PostPicAdapter picAdapter;
	private HttpUtilHelper utilHelper;
	private CameraUtils cameraUtils;
	private AppliReturnGoods appliReturnGoods;
	private String orderID;
	/**
	 * Path of the photo just picked, as resolved by cameraUtils in onActivityResult.
	 */
	private String strImagePath = "";
	/**
	 * Comma-joined uploaded image paths, filled in onClick and read later when the confirmation
	 * dialog sends the refund.
	 */
	private String imgStr;
	/**
	 * Reason text taken from the edit box in onClick, kept for the deferred request in the
	 * dialog's confirm.
	 */
	private String reason;
	private String sInput;
	/**
	 * Selected goods as a JSON array, built in onClick and passed unchanged to getOrderReturnData.
	 */
	private JSONArray evaluateArray;

	private List<AppliReturnGoods> appliReturnGoodsLists = new ArrayList<AppliReturnGoods>();
	/**
	 * Uploaded image paths, followed by an "addpic" entry for the grid's add cell while fewer than
	 * three paths are held.
	 */
	private List<String> img_lists = new ArrayList<String>();
	private List<ReFundDetail> reFundDetailLists = new ArrayList<ReFundDetail>();
	/**
	 * Holds one map per selected good so Gson can turn the selection into the JSON text that is
	 * parsed into evaluateArray.
	 */
	private List<HashMap<String, Object>> jsonList = new ArrayList<HashMap<String, Object>>();
	private Gson gson = new Gson();

	@SuppressLint({ "HandlerLeak", "HandlerLeak" })
	private Handler handler = new Handler() {
		// Message 1 is posted by the upload branch of successCallback, so the picture grid is
		// refreshed through this handler after img_lists changes.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				picAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	/**
	 * The request tags below are passed to utilHelper and come back in successCallback, which uses
	 * them to choose how to parse the reply.
	 */
	private static final int GET_RETURN_GOODS_DETAIL = 1;
	private static final int GET_APPLY_RETURN_DATA = 2;
	private static final int URL_UPLOAD_IMG = 11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers the activity with the application, which keeps its own list of activities.
		MyApplication.addActivity(this);
		setContentView(R.layout.activity_apply_return);
		initView();
	}

	private void initView() {
		// Injection must run first, because every @ViewInject field is null until it does.
		ViewUtils.inject(this);
		utilHelper = new HttpUtilHelper(this, this);
		dialog = new LoadingDialog(this);
		cameraUtils = new CameraUtils(this);
		tvTitle.setText("申请退款");
		// The grid starts with only the add cell, so its first tap opens the photo source sheet.
		img_lists.add("addpic");

		orderID = getIntent().getStringExtra("orderID");
		adapter = new ApplyReturnAdapter(this, appliReturnGoodsLists, this);
		nslv_apply_return.setAdapter(adapter);

		picAdapter = new PostPicAdapter(this, img_lists, this);
		nsgv_apply_return_pic.setAdapter(picAdapter);
		nsgv_apply_return_pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the add cell reacts to taps; cells holding uploaded images do nothing here.
				if (img_lists.get(position).equals("addpic")) {
					showDialog().show();
				}
			}
		});

		// The detail request shows the loading dialog, and successCallback dismisses it.
		getReturnGoodsDetailData(orderID);

		tv_confirm_apply.setOnClickListener(this);

		payDialog = new PayTipAlertDialog(this, new PayTipAlertDialog.ConfirmClickListener() {

			// The refund is sent only when the user confirms, using the reason, image string and
			// goods array that onClick already stored in fields.
			@Override
			public void confirm() {
				payDialog.dissmiss();
				getOrderReturnData(MyApplication.userId, orderID, reason, imgStr, evaluateArray);
			}
		});
	}

	private ActionSheetDialog showDialog() {
		// A new sheet is built on every tap, with one item for the camera and one for the gallery,
		// and it can only be closed by picking an item.
		actionSheetDialog = new ActionSheetDialog(this).builder().setCancelable(false).setCanceledOnTouchOutside(false)
				.addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Gray,
						new ActionSheetDialog.OnSheetItemClickListener() {

					@Override
					public void onClick(int which) {
						cameraUtils.startActionCamera();
					}
				}).addSheetItem("从相册选择", ActionSheetDialog.SheetItemColor.Gray,
						new ActionSheetDialog.OnSheetItemClickListener() {

					@Override
					public void onClick(int which) {
						cameraUtils.startImagePick();
					}
				});
		return actionSheetDialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 0 and -1 are Activity.RESULT_CANCELED and RESULT_OK, so a cancelled pick leaves the grid
		// unchanged.
		if (resultCode == 0)
			return;
		if (resultCode == -1) {
			strImagePath = cameraUtils.getPhotoPath(requestCode, data, this);
			if (!Utils.isEmpty(strImagePath)) {
				// The photo is rotated by the degree cameraUtils reports before it is saved, so
				// the uploaded file has the corrected orientation.
				int degree = cameraUtils.getBitmapDegree(strImagePath);
				bitmap = cameraUtils.getPhoto(strImagePath);
				if (bitmap != null) {
					String newFilePath = CameraUtils.saveMyBitmap("selectPic",
							cameraUtils.rotateBitmapByDegree(bitmap, degree), this);

					// The reply comes back under URL_UPLOAD_IMG, and successCallback then swaps
					// the "addpic" entry for the returned path.
					utilHelper.newUploadImage(URL_UPLOAD_IMG, newFilePath,
							"http://203.0.113.10:8092/api/upload/controller?"
									+ "appKey=YOUR_UPLOAD_APP_KEY" + "&action=custom"
									+ "&module=Android" + "&field=AndroidPicture" + "&wh=" + 100 + "," + 100
									+ "&mode=W");
					dialog.show();
				}

			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_confirm_apply:
			// If the list is empty, "addpic" is put back so the last-entry check below has an
			// entry to look at.
			int length = img_lists.size();
			if (length == 0) {
				img_lists.add("addpic");
				length = img_lists.size();
			}

			imgStr = "";
			// The add cell is dropped before joining so the literal "addpic" never reaches the
			// server; restoreAddPic puts it back if the page stays open.
			if (img_lists.get(length - 1).equals("addpic")) {
				img_lists.remove(length - 1);
				if (img_lists.size() == 0) {
					imgStr = "";
				} else if (img_lists.size() == 1) {
					imgStr = img_lists.get(0);
				} else {
					for (int i = 0; i < img_lists.size(); i++) {
						if (Utils.isEmpty(imgStr)) {
							imgStr = img_lists.get(i);
						} else {
							// Each path is put in front of the string built so far, so the order
							// is reversed: [a, b, c] gives "c,b,a".
							imgStr = img_lists.get(i) + "," + imgStr;
						}
					}
				}
			} else {
				for (int i = 0; i < img_lists.size(); i++) {
					if (Utils.isEmpty(imgStr)) {
						imgStr = img_lists.get(i);
					} else {
						imgStr = img_lists.get(i) + "," + imgStr;
					}
				}
			}

			// ==========================退款参数===========================================
			// **退款订单ID
			// **退款商品，可多选，是一个数组
			// **退款原因
			// **图片
			reFundDetailLists.clear();
			// Only checked goods are sent, each with its order, goods and spec IDs and the
			// quantity currently chosen in the adapter.
			for (int i = 0; i < appliReturnGoodsLists.size(); i++) {
				if (appliReturnGoodsLists.get(i).isCheck) {
					reFundDetail = new ReFundDetail();
					reFundDetail.sOrderId = appliReturnGoodsLists.get(i).sOrderID;
					reFundDetail.sGoodsId = appliReturnGoodsLists.get(i).sGoodsID;
					reFundDetail.sStandardId = appliReturnGoodsLists.get(i).sGoodsStandardID;
					reFundDetail.iNum = appliReturnGoodsLists.get(i).sGoodsNum;

					reFundDetailLists.add(reFundDetail);
				}
			}
			jsonList.clear();
			for (int i = 0; i < reFundDetailLists.size(); i++) {
				HashMap<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("sOrderId", reFundDetailLists.get(i).sOrderId);
				dataMap.put("sGoodsId", reFundDetailLists.get(i).sGoodsId);
				dataMap.put("sStandardId", reFundDetailLists.get(i).sStandardId);
				dataMap.put("iNum", reFundDetailLists.get(i).iNum);
				jsonList.add(dataMap);
			}
			// The maps are turned into JSON text with Gson and parsed back so the array can be
			// placed inside the org.json request object.
			sInput = gson.toJson(jsonList);
			try {
				evaluateArray = new JSONArray(sInput);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			reason = edt_apply_return.getText().toString();
			// An empty array means no good is checked; the add cell is restored because it was
			// removed above.
			if (evaluateArray.length() == 0) {
				Utils.showToast(this, "请选择商品");
				restoreAddPic();
				break;
			}
			if (Utils.isEmpty(reason)) {
				Utils.showToast(this, "请输入退货原因");
				restoreAddPic();
				break;
			}

			// The dialog is built with no cancel button, so closing it runs its confirm, which
			// sends the refund request.
			payDialog.builder().setCancelable(false).setCancelGone().setMsg("申请已提交\n您可到退款记录查看退货状态")
					.setComfirnText("确定").show();
			break;
		case R.id.ll_title_bar_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void successCallback(int tag, String result) {
		// The loading dialog is dismissed for every tag before the reply is parsed.
		dialog.dismiss();
		try {
			JSONObject object = new JSONObject(result);
			switch (tag) {
			case GET_RETURN_GOODS_DETAIL:
				// A nonzero code shows the server message and sends the user to login; code 0 must
				// also pass UtilJSONHelper.isSuccess before the list is filled.
				if (object.getInt("code") == 0) {
					if (UtilJSONHelper.isSuccess(result)) {

						JSONObject dataObject = new JSONObject(object.getString("data"));

						JSONArray orderArray = new JSONArray(dataObject.getString("orderDetail"));
						// If orderDetail is an empty array, the goods already shown are kept, and
						// the adapter is still refreshed.
						if (orderArray.length() > 0) {
							appliReturnGoodsLists.clear();
							for (int i = 0; i < orderArray.length(); i++) {
								appliReturnGoods = new AppliReturnGoods();
								appliReturnGoods.sOrderID = orderArray.getJSONObject(i).getString("sOrderID");
								appliReturnGoods.sGoodsID = orderArray.getJSONObject(i).getString("sGoodsID");
								appliReturnGoods.sGoodsStandardID = orderArray.getJSONObject(i)
										.getString("sGoodsStandardID");
								appliReturnGoods.sGoodsName = orderArray.getJSONObject(i).getString("sGoodsName");
								appliReturnGoods.sGoodsImg = orderArray.getJSONObject(i).getString("sGoodsImg");
								// A missing key or a value of the wrong type throws JSONException,
								// which stops the loop; goods parsed before it stay in the list.
								appliReturnGoods.sGoodsNum = orderArray.getJSONObject(i).getInt("sGoodsNum");
								appliReturnGoods.iActivityWay = orderArray.getJSONObject(i).getInt("iActivityWay");
								appliReturnGoods.dPrice = orderArray.getJSONObject(i).getString("dPrice");
								appliReturnGoods.dPrice1 = orderArray.getJSONObject(i).getString("dPrice1");
								appliReturnGoods.dPrice2 = orderArray.getJSONObject(i).getString("dPrice2");
								appliReturnGoods.sStandardName1 = orderArray.getJSONObject(i).getString("sStandardName1");
								appliReturnGoods.sStandardValue1 = orderArray.getJSONObject(i)
										.getString("sStandardValue1");
								appliReturnGoods.sStandardName2 = orderArray.getJSONObject(i).getString("sStandardName2");
								appliReturnGoods.sStandardValue2 = orderArray.getJSONObject(i)
										.getString("sStandardValue2");
								appliReturnGoods.sStandardName3 = orderArray.getJSONObject(i).getString("sStandardName3");
								appliReturnGoods.sStandardValue3 = orderArray.getJSONObject(i)
										.getString("sStandardValue3");
								appliReturnGoods.dPayPrice = orderArray.getJSONObject(i).getString("dPayPrice");
								appliReturnGoods.dFreightPrice = orderArray.getJSONObject(i).getString("dFreightPrice");
								appliReturnGoods.dRefundPrice = orderArray.getJSONObject(i).getString("dRefundPrice");

								appliReturnGoodsLists.add(appliReturnGoods);
							}
						}
						adapter.notifyDataSetChanged();
					} else {
						Utils.showToast(this, object.getString("message"));
					}
				} else {
					Utils.showToast(this, object.getString("message"));
					Utils.intentLogin(this);
				}
				break;
			case GET_APPLY_RETURN_DATA:
				try {
					if (object.getInt("code") == 0) {
						if (UtilJSONHelper.isSuccess(result)) {
							Utils.showToast(this, object.getString("message"));
							// On success the page closes, so img_lists is not restored; on the
							// failure branches the add cell is put back for another try.
							finish();
						} else {
							Utils.showToast(this, object.getString("message"));
							restoreAddPic();
						}
					} else {
						Utils.showToast(this, object.getString("message"));
						restoreAddPic();
						Utils.intentLogin(this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case URL_UPLOAD_IMG:
				// This reply carries "state", "filePath" and "error" rather than the "code" field
				// used by the other requests.
				if (object.getString("state").equals("SUCCESS")) {
					String imgUrl = object.getString("filePath");
					// The last entry is assumed to be the add cell: [addpic] becomes [url1,
					// addpic], then [url1, url2, addpic], and the third upload gives [url1, url2,
					// url3] with no add cell.
					img_lists.remove(img_lists.size() - 1);
					img_lists.add(imgUrl);

					if (img_lists.size() < 3) {
						img_lists.add("addpic");
					}

					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				} else {
					Utils.showToast(this, object.getString("error"));
				}
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void errorCallback(int tag) {
		// Any failed request puts the add cell back, since onClick may have removed it before the
		// refund was sent.
		dialog.dismiss();
		restoreAddPic();
		Utils.showToast(this, "服务器连接失败！");
	}

	/**
	 * Puts the "addpic" sentinel back after applying did not close the page.
	 */
	private void restoreAddPic() {
		// The contains check stops a second add cell from being added, and the size check keeps
		// the grid at three cells.
		if (img_lists.size() < 3 && !img_lists.contains("addpic")) {
			img_lists.add("addpic");
		}
	}

	/**
	 * 获取退款订单详情
	 * 
	 * @param orderID
	 */
	private void getReturnGoodsDetailData(String orderID) {
		try {
			RequestParams params = new RequestParams("UTF-8");
			JSONObject object = new JSONObject();
			object.put("method", "member.get.order.detail.forrefund");
			object.put("appkey", "YOUR_APP_KEY");
			// Each request has a fresh timestamp and a 10-character random string, and the whole
			// object is signed through Utils.setSign before it becomes the body.
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));

			object.put("sId", orderID);
			object.toString();
			String strSignString = object.toString();
			params.setBodyEntity(new StringEntity(Utils.setSign(strSignString), "UTF-8"));
			params.setContentType("applicatin/json");
			dialog.show();
			utilHelper.doCommandHttpJson(params, GET_RETURN_GOODS_DETAIL);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getOrderReturnData(String loginmemberId, String sOrderId, String dRefundReason, String dRefundImg,
			JSONArray array) {
		try {
			RequestParams params = new RequestParams("UTF-8");
			JSONObject object = new JSONObject();
			// The refund header (order ID, reason, image string) goes under "refund" and the
			// per-good array under "refunddetail", next to the logged-in member ID.
			object.put("method", "member.order.refund");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			JSONObject refund = new JSONObject();
			refund.put("sOrderId", sOrderId);
			refund.put("dRefundReason", dRefundReason);
			refund.put("dRefundImg", dRefundImg);
			object.put("loginmemberId", loginmemberId);
			object.put("refund", refund);
			object.put("refunddetail", array);

			object.toString();
			String strSignString = object.toString();
			params.setBodyEntity(new StringEntity(Utils.setSign(strSignString), "UTF-8"));
			params.setContentType("applicatin/json");
			dialog.show();
			utilHelper.doCommandHttpJson(params, GET_APPLY_RETURN_DATA);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDeleteClick(int position) {

		// Below three entries the list still ends with the add cell, so removing the item is
		// enough: [url1, addpic] minus index 0 gives [addpic].
		if (img_lists.size() < 3) {
			img_lists.remove(position);
		} else if (img_lists.size() == 3) {
			// With three entries the add cell may be missing, so it is added again if needed:
			// [url1, url2, url3] minus index 1 gives [url1, url3, addpic].
			img_lists.remove(position);
			if (!img_lists.get(img_lists.size() - 1).equals("addpic")) {
				img_lists.add("addpic");
			}
		}
		picAdapter.notifyDataSetChanged();

	}

	/**
	 * Adds quantity times dRefundPrice over the checked goods: 2 of "9.90" plus 1 of "5" gives
	 * 24.8, which is shown through Utils.doubleTwo. A price string that does not parse makes
	 * Float.valueOf throw NumberFormatException.
	 */
	private double getReturnPrice(List<AppliReturnGoods> appliReturnGoodsLists) {
		double returnPrice = 0;
		for (int i = 0; i < appliReturnGoodsLists.size(); i++) {
			if (appliReturnGoodsLists.get(i).isCheck) {
				float floatValue = Float.valueOf(appliReturnGoodsLists.get(i).dRefundPrice);
				returnPrice = returnPrice + appliReturnGoodsLists.get(i).sGoodsNum * floatValue;
			}
		}
		tv_return_price.setText("¥" + Utils.doubleTwo(returnPrice));
		return returnPrice;
	}

	@Override
	public void selector(int position) {
		getReturnPrice(appliReturnGoodsLists);
	}

	@Override
	public void cancelSelector(int position) {
		getReturnPrice(appliReturnGoodsLists);
	}

	@Override
	public void addNum() {
		getReturnPrice(appliReturnGoodsLists);
	}

	@Override
	public void jianNum() {
		getReturnPrice(appliReturnGoodsLists);
	}

	@Override
	public void editNum() {
		getReturnPrice(appliReturnGoodsLists);
	}
}
