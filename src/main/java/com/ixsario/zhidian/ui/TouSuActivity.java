/*
 * Screen that takes free-text complaint input for the order id passed in the "sId" intent extra,
 * plus up to three images, and posts them as a signed JSON request with method
 * "clean.order.complaint". On creation it fetches a service phone number. Images are shot or
 * picked through CameraUtils, then rotated, saved and uploaded one at a time, and each returned
 * path replaces the "addpic" placeholder in pitureUrl, the list the grid adapter renders. Every
 * request goes through one HttpUtilHelper and returns to successCallback or errorCallback with a
 * flag, and one shared LoadingDialog is shown before each request and dismissed by either
 * callback.
 */
package com.ixsario.zhidian.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.adapter.Picture2Adapter;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.fragment.OrderYwcFragment;
import com.ixsario.zhidian.utils.CameraUtils;
import com.ixsario.zhidian.utils.HttpUtilHelper;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.widget.ActionSheetDialog;
import com.ixsario.zhidian.widget.CancelOrderDialog;
import com.ixsario.zhidian.widget.LoadingDialog;
import com.ixsario.zhidian.widget.NoScrollGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class TouSuActivity extends Activity implements
		Picture2Adapter.OnDeleteClickLister, HttpUtilHelper.HttpUtilHelperCallback {

	@ViewInject(R.id.tv_title_bar_title)
	private TextView tv_title_bar_title;
	@ViewInject(R.id.et_tousu_content)
	private EditText et_tousu_content;
	@ViewInject(R.id.gv_tousu_img)
	private NoScrollGridView gv_tousu_img;
	private CameraUtils cameraUtils;
	private String strImagePath = "";
	private Bitmap bitmap;
	private ActionSheetDialog actionSheetDialog;
	/**
	 * Uploaded image paths in order, followed by the "addpic" placeholder while there is room;
	 * uploads stop re-adding the placeholder once three entries are held.
	 */
	private List<String> pitureUrl = new ArrayList<String>();
	private Picture2Adapter adapter;
	private HttpUtilHelper utilHelper;
	/**
	 * Callback flag for image uploads, distinct from 0 (complaint submit) and 1 (phone number
	 * fetch).
	 */
	private static final int URL_UPLOAD_IMG = 11;
	private LoadingDialog dialog;
	private CancelOrderDialog cancelOrderDialog;
	/**
	 * Stays null until a flag 1 response succeeds, so dialing before then passes null to
	 * Utils.callPhone.
	 */
	private String serviceTel;
	private String sId, sContent, sImg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tousu);
		MyApplication.addActivity(this);
		inintView();
	}

	private void inintView() {
		// Must run before any annotated view field is touched, since injection is what fills them.
		ViewUtils.inject(this);
		tv_title_bar_title.setText("投诉");
		sId = getIntent().getStringExtra("sId");
		cameraUtils = new CameraUtils(this);
		utilHelper = new HttpUtilHelper(this, this);
		dialog = new LoadingDialog(this);
		// Seeding with a lone placeholder makes the grid start with only the add tile.
		pitureUrl.clear();
		pitureUrl.add("addpic");
		adapter = new Picture2Adapter(pitureUrl, this, this);
		gv_tousu_img.setAdapter(adapter);
		cancelOrderDialog = new CancelOrderDialog(this,
				new CancelOrderDialog.ConfirmClickListener() {

					@Override
					public void confirm() {
						cancelOrderDialog.dissmiss();
						Utils.showToast(TouSuActivity.this, "确定取消咯");
					}
				});
		
		// Comes last because getTel shows the loading dialog and sends through utilHelper, both
		// created above.
		getTel();
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_tousu_bohao:
			Utils.callPhone(this, serviceTel);
			break;
		case R.id.btn_tousu_commint:
			// Trimmed, so whitespace-only input counts as empty and blocks submission.
			sContent = et_tousu_content.getText().toString().trim();
			// Yields "" when no image has been uploaded, which is still sent as sImg.
			sImg = getImgUrl(pitureUrl);
			if (Utils.isEmpty(sContent)) {
				Utils.showToast(this, "请填写投诉信息");
				break;
			}
			touShuAction(sId, sContent, sImg);
			break;
		case R.id.ll_title_bar_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	private ActionSheetDialog showDialog() {
		actionSheetDialog = new ActionSheetDialog(this).builder()
				.setCancelable(false).setCanceledOnTouchOutside(false)
				.addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Gray,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								cameraUtils.startActionCamera();
							}
						})
				.addSheetItem("从相册选择",
						ActionSheetDialog.SheetItemColor.Gray,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								cameraUtils.startImagePick();
							}
						});
		return actionSheetDialog;
	}
	@Override
	public void onDeleteClick(int position) {
		// With fewer than three entries the placeholder is already present, so removal is enough.
		// At exactly three, e.g. ["a","b","c"] deleting position 1 gives ["a","c"], then the
		// placeholder is appended. For ["a","b","addpic"] deleting 0 gives ["b","addpic"] and
		// nothing is added.
		if (pitureUrl.size() < 3) {
			pitureUrl.remove(position);
		} else if (pitureUrl.size() == 3) {
			pitureUrl.remove(position);
			if (!pitureUrl.get(pitureUrl.size() - 1).equals("addpic"))
				pitureUrl.add("addpic");
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onAddClick(int position) {
		// Only the placeholder tile opens the camera/gallery sheet; taps on uploaded images do
		// nothing here.
		if (pitureUrl.get(position).equals("addpic")) {
			showDialog().show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		int degree;
		super.onActivityResult(requestCode, resultCode, data);

		// A cancel returns early; any result code other than OK or CANCELED also ends with no
		// action.
		if (resultCode == RESULT_CANCELED)
			return;
		if (resultCode == RESULT_OK) {
			strImagePath = cameraUtils.getPhotoPath(requestCode, data, this);
			if (!Utils.isEmpty(this.strImagePath)) {
				// The rotation is read from the original file before decoding, so the saved copy
				// that gets uploaded is rotated by that angle rather than the raw decoded bitmap.
				degree = cameraUtils.getBitmapDegree(strImagePath);
				bitmap = cameraUtils.getPhoto(this.strImagePath);
				if (bitmap != null) {
					Bitmap newBitmap = cameraUtils.rotateBitmapByDegree(bitmap,
							degree);
					String newFilePath = CameraUtils.saveMyBitmap("selectPic",
							newBitmap, this);
					utilHelper
							.newUploadImage(
									URL_UPLOAD_IMG,
									newFilePath,
									"http://203.0.113.10:8092/api/upload/controller?appKey=YOUR_UPLOAD_APP_KEY&action=custom&module=Android&field=AndroidPicture&wh=100,100&mode=W");
					// Shown after the upload starts; successCallback or errorCallback with
					// URL_UPLOAD_IMG dismisses it.
					dialog.show();
				}
			}
		}
	}
	
	/**
	 * Joins entries with commas and no leading comma, skipping the "addpic" placeholder, e.g.
	 * ["a","b","addpic"] gives "a,b".
	 */
	private String getImgUrl(List<String> pitureUrl) {
		// An empty list or one holding only the placeholder returns "".
		String sImg = "";
		for (int i = 0; i < pitureUrl.size(); i++) {
			if ("addpic".equals(pitureUrl.get(i))) {
				continue;
			}
			if (Utils.isEmpty(sImg)) {
				sImg = pitureUrl.get(i);
			} else {
				sImg += "," + pitureUrl.get(i);
			}
		}
		return sImg;
	}
		
	private void getTel() {
		try {
			RequestParams params = new RequestParams("UTF-8");
			JSONObject orderData = new JSONObject();
			orderData.put("method", "clean.get.tel");
			orderData.put("appkey", "YOUR_APP_KEY");
			orderData.put("timestamp", Utils.getTimestamp());
			orderData.put("noncestr", Utils.getRandomString(10));
			// Utils.buildSign gets the unsigned string, because the argument is evaluated before
			// reassignment. For example {"a":1} becomes {"a":1,"signature":"<sign of {\"a\":1}>"}.
			String strOrderData = orderData.toString();
			// Append the signature field before the closing brace of the JSON body
			strOrderData = strOrderData.substring(0, strOrderData.length() - 1)
					+ (",\"signature\":")
					+ ("\"" + Utils.buildSign(strOrderData) + "\"}");
			StringEntity entityOfBody = new StringEntity(strOrderData, "UTF-8");
			params.setBodyEntity(entityOfBody);
			params.setContentType("applicatin/json");
			dialog.show();
			// Flag 1 routes the reply to the serviceTel branch of successCallback.
			utilHelper.doCommandHttpJson(params, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	private void touShuAction(String sId, String sContent, String sImg) {
		try {
			RequestParams params = new RequestParams("UTF-8");
			JSONObject orderData = new JSONObject();
			orderData.put("method", "clean.order.complaint");
			orderData.put("appkey", "YOUR_APP_KEY");
			orderData.put("timestamp", Utils.getTimestamp());
			orderData.put("noncestr", Utils.getRandomString(10));
			orderData.put("sId", sId);
			orderData.put("sContent", sContent);
			orderData.put("sImg", sImg);
			// Signed the same way as in getTel, over the body that already holds sId, sContent and
			// sImg.
			String strOrderData = orderData.toString();
			// Append the signature field before the closing brace of the JSON body
			strOrderData = strOrderData.substring(0, strOrderData.length() - 1)
					+ (",\"signature\":")
					+ ("\"" + Utils.buildSign(strOrderData) + "\"}");
			StringEntity entityOfBody = new StringEntity(strOrderData, "UTF-8");
			params.setBodyEntity(entityOfBody);
			params.setContentType("applicatin/json");
			dialog.show();
			// Flag 0 routes the reply to the confirmation-dialog branch.
			utilHelper.doCommandHttpJson(params, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void successCallback(int flag, String response) {
		try {
			// Dismissed before parsing, so a malformed response still clears the dialog.
			dialog.dismiss();
			JSONObject responseData = new JSONObject(response);
			switch (flag) {
			case 0:
				if (responseData.getBoolean("success")) {
					// The static isReresh flag on OrderYwcFragment is set only on a successful
					// submit.
					OrderYwcFragment.isReresh=true;
					cancelOrderDialog
					.builder()
					.setCancelable(false)
					.setCancelGone()
					.setYeslTextColor(0xffffb319)
					.setMsg("感谢您的投诉意见\n我们会尽快解决并反馈您").show();
				} else
					Utils.showToast(this, responseData.getString("message"));
				break;
			case 1:
				if (responseData.getBoolean("success")){
					JSONObject obj =responseData.getJSONObject("data");
					serviceTel=obj.getString("serviceTel");
				}  else
					Utils.showToast(this, responseData.getString("message"));
				break;
			case URL_UPLOAD_IMG:
				String imgUrl = responseData.getString("filePath");
				// Drops the last entry, which is the placeholder because uploads start only from
				// its tile. For example ["a","addpic"] becomes ["a","url","addpic"], while
				// ["a","b","addpic"] becomes ["a","b","url"] with no placeholder.
				pitureUrl.remove(pitureUrl.size() - 1);
				pitureUrl.add(imgUrl);
				if (pitureUrl.size() < 3) {
					pitureUrl.add("addpic");
				}
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			// Any parse error or missing field lands here; for uploads getString throws before the
			// list is touched, so pitureUrl stays unchanged.
			Utils.showToast(this, "服务连接异常，请稍后再试");
		}
	}

	@Override
	public void errorCallback(int flag) {
		// Exceptions here are swallowed, so a failing toast or dismiss is silent.
		try {
			dialog.dismiss();
			switch (flag) {
			case URL_UPLOAD_IMG:
				Utils.showToast(this, "图片上传失败");
				break;
			default:
				Utils.showToast(this, "服务连接异常，请稍后再试");
				break;
			}
		} catch (Exception e) {
		}
	}
}
