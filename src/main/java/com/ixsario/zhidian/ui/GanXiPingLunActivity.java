/*
 * Collects a rating and written review for the order whose sId arrives in the intent, and uploads
 * up to three photos for it. The grid list pitureUrl holds uploaded image paths followed by an
 * addpic placeholder. Tapping the placeholder opens a camera-or-gallery sheet; onActivityResult
 * then rotates, saves and uploads the picked image, and the upload reply swaps the placeholder for
 * the returned path. The submit button checks both ratings and the text, joins the paths and posts
 * clean.order.comment, and replies are routed by tag in successCallback and errorCallback.
 */
package com.ixsario.zhidian.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.adapter.Picture2Adapter;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.fragment.OrderYwcFragment;
import com.ixsario.zhidian.utils.CameraUtils;
import com.ixsario.zhidian.utils.HttpUtilHelper;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.widget.ActionSheetDialog;
import com.ixsario.zhidian.widget.LoadingDialog;
import com.ixsario.zhidian.widget.NoScrollGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 杆洗评论
 */
public class GanXiPingLunActivity extends Activity implements HttpUtilHelper.HttpUtilHelperCallback,Picture2Adapter.OnDeleteClickLister
{
	/**
	 * Request tag for photo uploads, kept apart from 0 (order detail) and 1 (comment) so the
	 * callbacks can tell replies apart.
	 */
	private static final int URL_UPLOAD_IMG = 11;
	@ViewInject(R.id.tv_title_bar_title)
	private TextView tv_title_bar_title;
	@ViewInject(R.id.et_gxpj_content)
	private TextView et_gxpj_content;
	@ViewInject(R.id.gv_gxpj_img)
	private NoScrollGridView gv_gxpj_img;
	@ViewInject(R.id.rb_gxpj_xx)
	private RatingBar rb_gxpj_xx;
	@ViewInject(R.id.rb_gxpj_psyxx)
	private RatingBar rb_gxpj_psyxx;
	
	private LoadingDialog dialog;
	private ActionSheetDialog actionSheetDialog;
	private Picture2Adapter adapter;
	private HttpUtilHelper utilHelper;
	private CameraUtils cameraUtils;
	private Bitmap bitmap;
	
	private String sId;//杆洗订单或送洗店家id
	private float iScore1;//订单评分 5分制
	private String sContent;//订单评论
	private String sCommentImg;//评论图片 多张图片使用逗号做分割
	private float iScore2;//配送员评分 5分制
	
	/**
	 * Invariant: uploaded paths come first, and the addpic placeholder sits last while there are
	 * fewer than three paths. At three paths the placeholder is gone, which caps the photos at
	 * three.
	 */
	private List<String> pitureUrl = new ArrayList<String>();
	private String strImagePath = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ganxi_pinglun);
		MyApplication.addActivity(this);
		inintView();
	}
	
	/**
	 * 初始化
	 */
	private void inintView(){
		ViewUtils.inject(this);
		
		tv_title_bar_title.setText("评价");
		sId = getIntent().getStringExtra("sId");
		cameraUtils = new CameraUtils(this);
		utilHelper = new HttpUtilHelper(this, this);
		dialog = new LoadingDialog(this);
		//订单图片
		pitureUrl.clear();
		// Starts with only the placeholder, so the grid shows a single add tile.
		pitureUrl.add("addpic");
		adapter = new Picture2Adapter(pitureUrl, this,this);
		gv_gxpj_img.setAdapter(adapter);
		getOrderDetail(sId);
	}
	
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.ll_title_bar_back:
			finish();
			break;
		case R.id.btn_gxpj_commint:
			iScore1 = rb_gxpj_xx.getRating();
			sContent = et_gxpj_content.getText().toString().trim();
			iScore2 = rb_gxpj_psyxx.getRating();
			sCommentImg = getImgUrl(pitureUrl);
			// A rating below one on either bar, including 0, blocks submission before anything is
			// sent.
			if (iScore1 < 1 || iScore2 < 1) {
				Utils.showToast(this, "亲，评分必须大于1哦");
				return;
			}
			if (Utils.isEmpty(sContent)) {
				Utils.showToast(this, "请填写评价信息");
				return;
			}
			commentPingLun(sId, iScore1, sContent, sCommentImg, iScore2);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds a new sheet on each call that outside taps cannot dismiss; either item starts an
	 * activity whose result arrives in onActivityResult.
	 */
	@SuppressWarnings("deprecation")
	private ActionSheetDialog showDialog(){
		actionSheetDialog = new ActionSheetDialog(this).builder().setCancelable(false).setCanceledOnTouchOutside(false)
				.addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Gray,
						new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						cameraUtils.startActionCamera();
					}
				})
				.addSheetItem("从相册选择", ActionSheetDialog.SheetItemColor.Gray,
						new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						cameraUtils.startImagePick();
					}
				});
		return actionSheetDialog;
	}
	
	/**
	 * Removes the tapped entry while keeping the placeholder rule. Example: deleting index 1 from
	 * [u1,u2,u3] gives [u1,u3], and addpic is added back. Deleting index 0 from [u1,u2,addpic]
	 * gives [u2,addpic], with no re-add because the last entry is already the placeholder. Lists
	 * shorter than three already end in the placeholder, so a plain removal is enough.
	 */
	@Override
	public void onDeleteClick(int position) {
		if (pitureUrl.size() < 3) {
			pitureUrl.remove(position);
		}else if (pitureUrl.size() == 3) {
			pitureUrl.remove(position);
			if (!pitureUrl.get(pitureUrl.size() - 1).equals("addpic")) {
				pitureUrl.add("addpic");
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	
	@Override
	public void onAddClick(int position) {
		// Only the placeholder tile opens the picker; taps on uploaded images do nothing here.
		if (pitureUrl.get(position).equals("addpic")) {
			showDialog().show();
		}
	}
	
	/**
	 * 获取图片路径（逗号分隔，跳过添加占位项）
	 * @param pitureUrl
	 * @return
	 */
	private String getImgUrl(List<String> pitureUrl){
		// Example: [u1, u2, addpic] gives "u1,u2"; a list holding only the placeholder gives an
		// empty string.
		String sImg = "";
		for (int i = 0; i < pitureUrl.size(); i++) {
			if ("addpic".equals(pitureUrl.get(i))) {
				continue;
			}
			if (Utils.isEmpty(sImg)) {
				sImg = pitureUrl.get(i);
			}else {
				sImg += "," + pitureUrl.get(i);
			}
		}
		return sImg;
	}
	
	/**
	 * 获取订单详情
	 * @param sId 订单ID
	 */
	private void getOrderDetail(String sId){
		try {
			RequestParams params = new RequestParams("UTF-8");
			JSONObject obj = new JSONObject();
			obj.put("method", "clean.get.order.detail.forcomment");
			obj.put("appkey", "YOUR_APP_KEY");
			obj.put("timestamp", Utils.getTimestamp());
			obj.put("noncestr", Utils.getRandomString(10));
			obj.put("sId", sId);
			// The signature is computed over the JSON without it, then spliced in just before the
			// closing brace.
			String jsonstr = obj.toString();
			jsonstr = jsonstr.subSequence(0, jsonstr.length() - 1)
					+ ",\"signature\":" + "\"" + Utils.buildSign(jsonstr) + "\""
					+ "}";
			params.setBodyEntity(new StringEntity(jsonstr,"UTF-8"));
			params.setContentType("applicatin/json");
			dialog.show();
			utilHelper.doCommandHttpJson(params, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 杆洗订单评论
	 * @param sId 订单ID
	 * @param iScore1 订单评分 5分制
	 * @param sContent 订单评论
	 * @param sCommentImg 评论图片 多张图片使用逗号做分割
	 * @param iScore2 配送员评分 5分制
	 */
	private void commentPingLun(String sId,float iScore1,String sContent,String sCommentImg,float iScore2){
		try {
			RequestParams params = new RequestParams("UTF-8");
			JSONObject obj = new JSONObject();
			obj.put("method", "clean.order.comment");
			obj.put("appkey", "YOUR_APP_KEY");
			obj.put("timestamp", Utils.getTimestamp());
			obj.put("noncestr", Utils.getRandomString(10));
			obj.put("sId", sId);
			// Both ratings are sent as the RatingBar float values, without rounding.
			obj.put("iScore1", iScore1);
			obj.put("sContent", sContent);
			obj.put("sCommentImg", sCommentImg);
			obj.put("iScore2", iScore2);
			String jsonstr = obj.toString();
			jsonstr = jsonstr.subSequence(0, jsonstr.length() - 1)
					+ ",\"signature\":" + "\"" + Utils.buildSign(jsonstr) + "\""
					+ "}";
			params.setBodyEntity(new StringEntity(jsonstr,"UTF-8"));
			params.setContentType("applicatin/json");
			dialog.show();
			utilHelper.doCommandHttpJson(params, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void successCallback(int tag, String result) {
		try {
			dialog.dismiss();
			JSONObject obj = new JSONObject(result);
			switch (tag) {
			case 1://杆洗评价
				if (!obj.getBoolean("success")) {
					Utils.showToast(this, obj.getString("message"));
				}else {
					// Sets OrderYwcFragment's static isReresh flag; the screen stays open after
					// the toast.
					OrderYwcFragment.isReresh = true;
					Utils.showToast(this, "评价成功");
				}
				break;
			case URL_UPLOAD_IMG:
				String imgUrl = obj.getString("filePath");				
				
				// Drops the trailing placeholder, appends the new path, and adds the placeholder
				// back only while there are fewer than three entries. This is valid because only
				// the placeholder tile can start an upload. Example: [u1,u2,addpic] becomes
				// [u1,u2,u3], with no add tile.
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

		}
	}
	
	@Override
	public void errorCallback(int tag) {
		try {
			dialog.dismiss();
			switch (tag) {
			// Only upload failures are reported; a failed detail or comment request just hides the
			// dialog.
			case URL_UPLOAD_IMG:
				Utils.showToast(this, "图片上传失败");
				break;
			default:
				break;
			}
		} catch (Exception e) {
			
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or picker returns before any work is done.
		if (resultCode == RESULT_CANCELED) {// 点击取消
			return;
		}
		if (resultCode == RESULT_OK) {
			strImagePath = "";
			strImagePath = cameraUtils.getPhotoPath(requestCode, data, this);
			if (!Utils.isEmpty(strImagePath)) {
				// The rotation degree is read from the original file and applied to the decoded
				// bitmap, which is then saved as a new file before upload.
				int degree = cameraUtils.getBitmapDegree(strImagePath);
				bitmap = cameraUtils.getPhoto(strImagePath);
				if (bitmap != null) {
					String newFilePath = CameraUtils.saveMyBitmap("selectPic",
							cameraUtils.rotateBitmapByDegree(bitmap, degree), this);
					// The upload reply arrives in successCallback under URL_UPLOAD_IMG.
					utilHelper.newUploadImage(
							URL_UPLOAD_IMG,
							newFilePath,
							"http://203.0.113.10:8092/api/upload/controller?appKey=YOUR_UPLOAD_APP_KEY&action=custom&module=Android&field=AndroidPicture&wh=100,100&mode=W");
					dialog.show();
				}
			}
		}
	}

}
