/*
 * Works with one Activity. startActionCamera and startImagePick launch the camera or the gallery
 * for a result. The activity passes its onActivityResult arguments to getPhotoPath, which returns
 * a local file path. getPhoto decodes that file down-sampled, getBitmapDegree and
 * rotateBitmapByDegree turn it upright, and saveMyBitmap writes a JPEG into the cache directory.
 * The camera's target Uri is kept both in a field and in private preferences, because the
 * activity, and this object with it, may be recreated while the camera is in front.
 */
package com.ixsario.zhidian.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍照、从相册选图，以及取图片路径、读旋转角度、压缩、旋转和保存图片。
 * The activity passed in starts the camera or the gallery for a result and hands the result
 * back through getPhotoPath.
 */
public class CameraUtils {
	/** Request codes of the camera and gallery; getPhotoPath tells the two apart by them. */
	public static final int REQUEST_CODE_CAMERA = 0x00001001;
	/**
	 * Both codes go straight to startActivityForResult, so they must differ from any other request
	 * code the activity uses.
	 */
	public static final int REQUEST_CODE_PICK = 0x00001002;
	/** Longest side, in pixels, of a picture decoded by getPhoto. */
	private static final int MAX_SIDE = 1280;
	/** Keeps cameraUri across a recreation of the activity while the camera is in front. */
	private static final String PREFS_NAME = "CameraUtils";
	private static final String KEY_CAMERA_URI = "camera_uri";

	private Activity activity;
	/** Where the camera writes the photo it takes (a MediaStore entry). */
	private Uri cameraUri;

	public CameraUtils(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 拍照：the camera writes the photo into a new MediaStore entry, read back in getPhotoPath.
	 */
	public void startActionCamera() {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "zhidian_" + System.currentTimeMillis() + ".jpg");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// insert returns null when the entry cannot be created. The camera still starts, but
		// without EXTRA_OUTPUT it returns only a thumbnail, which getPhotoPath handles.
		cameraUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		// Saved before the camera starts. When insert failed, the null value removes the key, so a
		// recreated CameraUtils never reads the Uri of an earlier shot.
		activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString(KEY_CAMERA_URI, cameraUri != null ? cameraUri.toString() : null).apply();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (cameraUri != null) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		}
		activity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
	}

	/**
	 * 从相册选择
	 */
	public void startImagePick() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		// The images Uri with an image type limits the picker to pictures. The chosen item comes
		// back as data.getData().
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, REQUEST_CODE_PICK);
	}

	/**
	 * The path of a file holding the picture that the camera or the gallery returned, or null
	 * when requestCode is neither of theirs or there is no picture. Pictures behind a content
	 * Uri are copied into the cache directory first.
	 */
	public String getPhotoPath(int requestCode, Intent data, Context context) {
		Uri uri = null;
		if (requestCode == REQUEST_CODE_CAMERA) {
			// The field is null when the activity was recreated, so the Uri that startActionCamera
			// saved is read back from preferences.
			uri = cameraUri;
			if (uri == null) {
				String saved = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
						.getString(KEY_CAMERA_URI, null);
				if (saved != null) {
					uri = Uri.parse(saved);
				}
			}
			// Without an output Uri the camera only hands back a thumbnail in the "data" extra.
			if (uri == null && data != null && data.getExtras() != null
					&& data.getExtras().get("data") instanceof Bitmap) {
				// The thumbnail is saved to a cache file so the caller still gets a path.
				return saveMyBitmap("camera", (Bitmap) data.getExtras().get("data"), context);
			}
		} else if (requestCode == REQUEST_CODE_PICK) {
			if (data != null) {
				uri = data.getData();
			}
		}
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			// A file Uri already names a path, so it is returned without copying.
			return uri.getPath();
		}
		// A content Uri has no usable path, so its bytes are streamed into a new cache file. The
		// time in the name leaves earlier copies untouched.
		File file = new File(context.getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			// openInputStream can return null; that is treated as no picture.
			if (in == null) {
				return null;
			}
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// An empty copy is treated as no picture. Every call leaves a new file in the cache
		// directory, and nothing here deletes these files.
		return file.length() > 0 ? file.getAbsolutePath() : null;
	}

	/**
	 * 读取图片的旋转角度(0、90、180 或 270)，取自文件的 Exif 方向。
	 */
	public int getBitmapDegree(String path) {
		// Any orientation other than the three rotations, including flips and a missing tag, gives
		// 0. An unreadable file also gives 0, through the catch below.
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 读取并压缩图片：decodes the file at a power-of-two sample size so that its longest side is
	 * at most MAX_SIDE pixels. Null when the file is not a picture.
	 */
	public Bitmap getPhoto(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass only fills outWidth and outHeight and returns no bitmap.
		options.inJustDecodeBounds = true;
		decode(path, options);
		int side = Math.max(options.outWidth, options.outHeight);
		int sampleSize = 1;
		// Example: a 4000x3000 photo has side 4000. 4000/1 and 4000/2 are both above 1280, and
		// 4000/4 = 1000 is not, so sampleSize ends at 4 and the bitmap is decoded at about
		// 1000x750.
		while (side / sampleSize > MAX_SIDE) {
			sampleSize *= 2;
		}
		// The same options object is reused, so inJustDecodeBounds must be reset, or the second
		// pass would again return no bitmap.
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return decode(path, options);
	}

	private Bitmap decode(String path, BitmapFactory.Options options) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			// FileNotFoundException is an IOException, so a missing file also ends in null.
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 将图片按照某个角度进行旋转
	 */
	public Bitmap rotateBitmapByDegree(Bitmap bitmap, int degree) {
		if (degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// The last argument turns on filtering. For 90 and 270 degrees, the result's width and
		// height are swapped.
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// createBitmap may return the same object, so the source is recycled only when a new
		// bitmap came back. After that, callers must not use the bitmap they passed in.
		if (rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}

	/**
	 * 保存图片：writes the bitmap as a JPEG named after name into the cache directory and returns
	 * its path, or null when it cannot be written. Each call writes a new file, so an upload that
	 * is still reading an earlier one is not disturbed.
	 */
	public static String saveMyBitmap(String name, Bitmap bitmap, Context context) {
		File file = new File(context.getCacheDir(), name + "_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Quality is 80 on a 0–100 scale. The boolean that compress returns is not checked, so
			// the path is returned whenever the stream opened and closed without an IOException.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file.getAbsolutePath();
	}
}
