/*
 * Lets the user write a post with a title, body and pictures, uploading each picture as soon as it
 * is picked and then sending the post as one signed JSON request. img_lists holds the uploaded
 * file paths, followed by an "addpic" sentinel that the grid shows as the add cell. Tapping that
 * cell opens a camera or gallery sheet. onActivityResult rotates, saves and uploads the image, and
 * successCallback swaps the sentinel for the returned path. Publishing strips the sentinel, joins
 * the paths, validates the title and body, and calls PostData only after the tip dialog is
 * confirmed; restoreAddPic puts the sentinel back when the page stays open.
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
import com.ixsario.zhidian.adapter.PostPicAdapter;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.utils.CameraUtils;
import com.ixsario.zhidian.utils.HttpUtilHelper;
import com.ixsario.zhidian.utils.UtilJSONHelper;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.widget.ActionSheetDialog;
import com.ixsario.zhidian.widget.LoadingDialog;
import com.ixsario.zhidian.widget.NoScrollGridView;
import com.ixsario.zhidian.widget.PayTipAlertDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * The activity is its own click, delete and HTTP listener, so every network reply arrives in
 * successCallback or errorCallback, told apart by the request tag.
 */
public class PostActivity extends Activity implements View.OnClickListener,
		PostPicAdapter.OnDeleteClickLister, HttpUtilHelper.HttpUtilHelperCallback {

	@ViewInject(R.id.ll_title_bar_back)
	private LinearLayout ll_title_bar_back;
	@ViewInject(R.id.tv_title_bar_title)
	private TextView tvTitle;
	@ViewInject(R.id.edt_post_title)
	private EditText edt_post_title;
	@ViewInject(R.id.edt_post_content)
	private EditText edt_post_content;
	@ViewInject(R.id.nsgv_post_pic)
	private NoScrollGridView nsgv_post_pic;
	@ViewInject(R.id.tv_post_public)
	private TextView tv_post_public;

	private PostPicAdapter adapter;
	private LoadingDialog dialog;
	private ActionSheetDialog actionSheetDialog;
	private CameraUtils cameraUtils;
	private PayTipAlertDialog payDialog;

	private HttpUtilHelper utilHelper;

	private Bitmap bitmap; // 拍照或选择的图片
	private String strImagePath = "";
	/**
	 * Each change to this list is followed by adapter.notifyDataSetChanged so the grid redraws.
	 */
	private List<String> img_lists = new ArrayList<String>();

	/**
	 * Filled in onClick and read later by the tip dialog's confirm, so the request carries the
	 * values from the last publish tap.
	 */
	private String titleStr;
	private String contentStr;
	private String imgStr;

	/**
	 * Request tags for the two HTTP calls; GET_POST_DATA is also the Handler's refresh code.
	 */
	private static final int GET_POST_DATA = 1;
	private static final int URL_UPLOAD_IMG = 11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post);
		MyApplication.addActivity(this);

		initView();
	}

	private void initView() {
		ViewUtils.inject(this);

		tvTitle.setText("发帖");
		// Seeding the sentinel makes an empty list show just the add cell.
		img_lists.add("addpic");
		utilHelper = new HttpUtilHelper(this, this);
		dialog = new LoadingDialog(this);
		adapter = new PostPicAdapter(this, img_lists, this);
		nsgv_post_pic.setAdapter(adapter);
		nsgv_post_pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Only the sentinel cell reacts; tapping an uploaded picture does nothing here.
				if (img_lists.get(position).equals("addpic")) {
					showDialog().show();
				}

			}
		});

		ll_title_bar_back.setOnClickListener(this);
		tv_post_public.setOnClickListener(this);

		payDialog = new PayTipAlertDialog(this, new PayTipAlertDialog.ConfirmClickListener() {

			@Override
			public void confirm() {
				PostData(Utils.getUserId(PostActivity.this), titleStr,
						contentStr, imgStr);
			}
		});
		
		cameraUtils = new CameraUtils(this);
		
	}

	private ActionSheetDialog showDialog() {
		actionSheetDialog = new ActionSheetDialog(this).builder()
				.setCancelable(false).setCanceledOnTouchOutside(false)
				.addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Gray, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						cameraUtils.startActionCamera();
					}
				}).addSheetItem("从相册选择", ActionSheetDialog.SheetItemColor.Gray, new ActionSheetDialog.OnSheetItemClickListener() {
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
		// -1 is Activity.RESULT_OK, so a cancelled pick leaves the list unchanged.
		if (resultCode == -1) { // 成功
			
			strImagePath = cameraUtils.getPhotoPath(requestCode, data, this);
			
			if(!Utils.isEmpty(strImagePath)) {
				
				int degree = cameraUtils.getBitmapDegree(strImagePath);
				
				bitmap = cameraUtils.getPhoto(strImagePath);
				if (bitmap != null) {
					// The saved, rotated copy is what gets uploaded, not the picked file itself.
					String newFilePath = CameraUtils.saveMyBitmap("selectPic", cameraUtils.rotateBitmapByDegree(bitmap, degree), this);
					utilHelper.newUploadImage(URL_UPLOAD_IMG, newFilePath,
							"http://203.0.113.10:8092/api/upload/controller?appKey=YOUR_UPLOAD_APP_KEY&action=custom&module=Android&field=AndroidPicture&wh=100,100&mode=W");
					// Dismissed again in whichever callback answers the upload.
					dialog.show();
				}
			}
			
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_bar_back:
			finish();
			break;

		case R.id.tv_post_public:
			titleStr = edt_post_title.getText().toString();
			contentStr = edt_post_content.getText().toString();
			// 每次重新拼接图片地址
			imgStr = "";
			// The sentinel is removed so "addpic" never reaches the server. Because the list
			// itself changes, each path that does not close the page must call restoreAddPic.
			// Every later path is prepended, so paths a, b, c join as "c,b,a".
			int length = img_lists.size();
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

			// The title must be 4 to 25 characters inclusive: 3 characters is rejected, 25 is
			// accepted.
			if (Utils.isEmpty(titleStr) || Utils.isEmpty(contentStr)) {
				Utils.showToast(PostActivity.this, "请完善帖子内容");
				restoreAddPic();
			} else if (titleStr.length() < 4) {
				Utils.showToast(PostActivity.this, "标题太短");
				restoreAddPic();
			} else if (titleStr.length() > 25) {
				Utils.showToast(PostActivity.this, "标题太长");
				restoreAddPic();
			} else {
				// The cancel button is hidden, so the post is sent only through this dialog's
				// confirm.
				payDialog.builder().setCancelable(false).setCancelGone()
						.setComfirnText("确定")
						.setMsg("帖子已提交审核，您可到我的帖子中查看审核状态").show();
			}

			break;

		default:
			break;
		}

	}

	/**
	 * 删除选中的图片
	 * <p>
	 * position:0-8顺序<br>
	 * img_lists:当没达到9个的时增加一个addpic时，到第九个时已经删除了addpic
	 */
	@Override
	public void onDeleteClick(int position) {
		// The upload step keeps a sentinel until ten paths exist. At size 10 the list is either
		// nine paths plus the sentinel (removing one leaves the sentinel last, so nothing is
		// added) or ten paths (removing one leaves a path last, so the sentinel returns).
		if (img_lists.size() < 10) {
			img_lists.remove(position);
		} else if (img_lists.size() == 10) { // 大于9个数时要判断最后一个是不是addpic，如果不是则加入，否则不进行操作
			img_lists.remove(position);
			if (!img_lists.get(img_lists.size() - 1).equals("addpic")) {
				img_lists.add("addpic");
			}
		}
		adapter.notifyDataSetChanged();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_POST_DATA:
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};

	@Override
	public void successCallback(int tag, String result) {
		try {
			dialog.dismiss();
			JSONObject object = new JSONObject(result);

			switch (tag) {
			case GET_POST_DATA:
				// A non-zero code shows the message and opens login. Code 0 closes the page only
				// if UtilJSONHelper.isSuccess also agrees.
				if (object.getInt("code") == 0) {
					if (UtilJSONHelper.isSuccess(result)) {
						finish();
					} else {
						restoreAddPic();
						Utils.showToast(PostActivity.this,
								object.getString("message"));
					}
				} else {
					restoreAddPic();
					Utils.showToast(PostActivity.this,
							object.getString("message"));
					Utils.intentLogin(PostActivity.this);
				}
				break;
			// 上传图片
			case URL_UPLOAD_IMG:
				JSONObject obj = new JSONObject(result);
				if (obj.getString("state").equals("SUCCESS")) {
					// The last entry is the sentinel; it is replaced by the returned path and
					// re-added while the size is under 10. For example, 8 paths plus the sentinel
					// become 9 paths plus the sentinel, and the next upload leaves 10 paths with
					// no sentinel.
					img_lists.remove(img_lists.size() - 1);
					img_lists.add(obj.getString("filePath"));

					if (img_lists.size() < 10) {
						img_lists.add("addpic");
					}

					Message msg = new Message();
					msg.what = GET_POST_DATA;
					handler.sendMessage(msg);

				}

				break;
			default:
				break;
			}
		} catch (Exception ex) {
		}

	}

	@Override
	public void errorCallback(int tag) {
		dialog.dismiss();
		// Only a failed publish removed the sentinel; a failed upload never touched the list.
		if (tag == GET_POST_DATA) {
			restoreAddPic();
		}
		Utils.showToast(PostActivity.this, "服务器连接失败！");
	}

	/**
	 * Puts the "addpic" sentinel back after publishing did not close the page.
	 */
	private void restoreAddPic() {
		int size = img_lists.size();
		// The size == 0 test runs first, so get(size - 1) is never called on an empty list. The
		// last-item check keeps the sentinel single.
		if (size < 10 && (size == 0 || !img_lists.get(size - 1).equals("addpic"))) {
			img_lists.add("addpic");
		}
		adapter.notifyDataSetChanged();
	}

	/*
	 * 发帖请求
	 */
	private void PostData(String loginmemberId, String sTitle, String sContent,
			String sImg) {

		try {
			// The envelope holds the method name, app key, timestamp, a 10-character random nonce,
			// the info object and the member id. The whole string goes through Utils.setSign
			// before becoming the body.
			RequestParams params = new RequestParams("UTF-8");
			JSONObject postObject = new JSONObject();
			JSONObject infoObject = new JSONObject();
			infoObject.put("sTitle", sTitle);
			infoObject.put("sContent", sContent);
			infoObject.put("sImg", sImg);
			postObject.put("method", "invitation.add");
			postObject.put("appkey", "YOUR_APP_KEY");
			postObject.put("timestamp", Utils.getTimestamp());
			postObject.put("noncestr", Utils.getRandomString(10));
			postObject.put("info", infoObject);
			postObject.put("loginmemberId", loginmemberId);
			String strSignString = postObject.toString();
			params.setBodyEntity(new StringEntity(Utils
					.setSign(strSignString), "UTF-8"));
			params.setContentType("applicatin/json");
			dialog.show();
			// The GET_POST_DATA tag routes the reply to the publish branch of successCallback.
			utilHelper.doCommandHttpJson(params, GET_POST_DATA);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
}
