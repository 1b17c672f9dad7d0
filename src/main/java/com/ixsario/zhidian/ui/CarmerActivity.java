/*
 * Three buttons start the camera, start the gallery, or cancel. Both sources return through
 * onActivityResult. There, CameraUtils turns the result into a file path, decodes the file
 * down-sampled and rotates it by its Exif orientation. crop then centre-cuts and scales the image,
 * and the saved JPEG's path goes back to the caller. Any failure along the way keeps this screen
 * open so the user can choose again.
 */
package com.ixsario.zhidian.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.utils.CameraUtils;
import com.ixsario.zhidian.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 选择头像：拍照或从相册选择一张图片，裁成 CROP_X x CROP_Y 像素，保存为 JPEG 后把文件路径放在
 * "protraitPath" 里返回(RESULT_OK)；取消时返回 RESULT_CANCELED。
 */
public class CarmerActivity extends Activity implements View.OnClickListener {

	@ViewInject(R.id.btn_take_photo)
	private Button btn_take_photo;
	@ViewInject(R.id.btn_pick_photo)
	private Button btn_pick_photo;
	@ViewInject(R.id.btn_cancel)
	private Button btn_cancel;

	private CameraUtils cameraUtils;
	/**
	 * The target size comes from the CROP_X and CROP_Y extras. A missing extra reads as 0, which
	 * turns cropping off.
	 */
	private int cropX;
	private int cropY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cramer);
		MyApplication.addActivity(this);
		initView();
	}

	private void initView() {
		ViewUtils.inject(this);
		cropX = getIntent().getIntExtra("CROP_X", 0);
		cropY = getIntent().getIntExtra("CROP_Y", 0);
		// One CameraUtils is kept for the activity's life, because getPhotoPath needs the camera
		// Uri that the same object stored when the camera started.
		cameraUtils = new CameraUtils(this);
		btn_take_photo.setOnClickListener(this);
		btn_pick_photo.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo: // 拍照
			cameraUtils.startActionCamera();
			break;
		case R.id.btn_pick_photo: // 从相册选择
			cameraUtils.startImagePick();
			break;
		case R.id.btn_cancel: // 取消
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or gallery leaves the choice open.
		if (resultCode != RESULT_OK)
			return;
		// Null when the request code is not one of CameraUtils' codes or no picture came back.
		// Nothing happens then, and the choice stays open.
		String path = cameraUtils.getPhotoPath(requestCode, data, this);
		if (Utils.isEmpty(path))
			return;
		Bitmap bitmap = cameraUtils.getPhoto(path);
		if (bitmap == null) {
			Utils.showToast(this, "无法读取图片，请重新选择");
			return;
		}
		// Rotation is applied before cropping, so the crop's aspect ratio applies to the upright
		// image.
		bitmap = cameraUtils.rotateBitmapByDegree(bitmap, cameraUtils.getBitmapDegree(path));
		String protraitPath = CameraUtils.saveMyBitmap("protrait", crop(bitmap), this);
		if (Utils.isEmpty(protraitPath)) {
			Utils.showToast(this, "图片保存失败");
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("protraitPath", protraitPath);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Cuts the largest centred part with the CROP_X:CROP_Y aspect out of the bitmap and scales
	 * it to CROP_X x CROP_Y pixels. Without both extras the bitmap is returned as it is.
	 */
	private Bitmap crop(Bitmap bitmap) {
		if (cropX <= 0 || cropY <= 0)
			return bitmap;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int cutWidth = width;
		// The long cast keeps width * cropY from overflowing int. Example: a 1000x800 photo with a
		// 300x300 target first tries cutHeight 1000, which is more than 800. The cut becomes
		// 800x800 starting at (100, 0) and is then scaled to 300x300.
		int cutHeight = (int) ((long) width * cropY / cropX);
		if (cutHeight > height) {
			cutHeight = height;
			cutWidth = (int) ((long) height * cropX / cropY);
		}
		Bitmap cut = Bitmap.createBitmap(bitmap, (width - cutWidth) / 2, (height - cutHeight) / 2,
				Math.max(cutWidth, 1), Math.max(cutHeight, 1));
		// Always scales to exactly cropX by cropY, enlarging the cut when the source is smaller
		// than the target.
		return Bitmap.createScaledBitmap(cut, cropX, cropY, true);
	}
}
