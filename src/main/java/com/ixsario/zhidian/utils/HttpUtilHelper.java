/*
 * Sends the app's HTTP requests and file transfers through one xUtils HttpUtils instance and
 * reports every outcome to the single HttpUtilHelperCallback given at construction. Each
 * asynchronous method passes its tab number back unchanged, so one callback can tell several
 * requests apart. Offline checks and downloads report -1 instead of a tab. serverUrl can redirect
 * some addresses to another base taken from a system property. post is a separate blocking call
 * that never touches the shared callback.
 */
package com.ixsario.zhidian.utils;

import android.content.Context;
import android.os.Environment;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * @ClassName: HttpUtilHelper
 */
public class HttpUtilHelper {

	private Context context;
	private HttpUtils httpUtils;
	private HttpUtilHelperCallback mCallback;
	/**
	 * Computed once per instance from Utils.getNowDate(), so every upload made through one helper
	 * goes under the same dated folder, even if the date changes while the helper is held.
	 */
	private String path = "commentpic/"+Utils.getNowDate()+"/";
	/**
	 * Creating a helper also makes sure the album folder exists; mkdir creates only the last
	 * directory level, and its result is not checked.
	 */
	public HttpUtilHelper(Context context, HttpUtilHelperCallback mCallback) {
		this.context = context;
		this.mCallback = mCallback;
		httpUtils = new HttpUtils();
		file = new File(ALBUM_PATH);
		if (!file.exists()) {
			file.mkdir();
		}
	}

	/**
	 * The one place that reads the address setting: when the system property zhidian.server holds a
	 * base URL (e.g. http://127.0.0.1:18092), url is sent there instead, keeping its path and
	 * query; without it url stands as it is.
	 */
	public static String serverUrl(String url) {
		String server = System.getProperty("zhidian.server");
		if (server == null || server.trim().length() == 0) {
			return url;
		}
		server = server.trim();
		// Dropping one trailing slash prevents a double slash in the joined address, since the
		// kept part of url always begins with '/'.
		if (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		// hostStart points just past the scheme separator, and the first '/' after it starts the
		// path. When url has no '/' after the host, only the server base is returned, so anything
		// written directly after the host is not kept.
		int hostStart = url.indexOf("://") + 3;
		int pathStart = url.indexOf('/', hostStart);
		return pathStart < 0 ? server : server + url.substring(pathStart);
	}

	/**
	 * Receives every result of this helper; tab echoes the caller's number, or is -1 for offline
	 * checks and downloads.
	 */
	public interface HttpUtilHelperCallback {
		public void successCallback(int tab, String strResult);

		public void errorCallback(int tab);
	}
	
	/**
	 * Posts the file as Filedata with the size and cut settings to UploadUrl as given, without
	 * serverUrl, and passes the raw response body to successCallback. If successCallback itself
	 * throws, errorCallback is also called for the same tab.
	 */
	public void uploadImage(final int tab,String filePath,String UploadUrl,String width,String height){
		RequestParams params = new RequestParams();
		params.addBodyParameter("width", width);
		params.addBodyParameter("height", height);
		params.addBodyParameter("CutMode", "W");
		params.addBodyParameter("LimitFileSize", "2048");
		params.addBodyParameter("Filename", "uploadPic.jpg");
		params.addBodyParameter("Filedata", new File(filePath));
		params.addBodyParameter("Path", path);

		httpUtils.send(HttpRequest.HttpMethod.POST, UploadUrl, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String error) {
				mCallback.errorCallback(tab);
				exception.printStackTrace();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					mCallback.successCallback(tab, responseInfo.result);
				} catch (Exception e) {
					mCallback.errorCallback(tab);
					e.printStackTrace();
				}
			}
		});
		
	}
	/**
	 * Uploads to a fixed address and, when the JSON reply has success set to true, hands back a
	 * full image address instead of the raw reply.
	 */
	public void uploadImage(final int tab,String filePath){
		final String UPLOAD_URL = "http://203.0.113.10:8092/api/upload/controller?appKey=YOUR_APP_KEY&action=custom&module=Android&field=AndroidPicture&wh=100,100&mode=W";
		RequestParams params = new RequestParams();
		params.addBodyParameter("FileData", new File(filePath));
		params.addBodyParameter("Path", path);
		params.addBodyParameter("LimitFileSize", "2048");
		params.addBodyParameter("CutMode", "NoCut");

		httpUtils.send(HttpRequest.HttpMethod.POST, UPLOAD_URL, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					// A reply that is not JSON, or lacks the success or filename field, throws
					// into the catch below and is reported as an error, just like success false.
					JSONObject object = new JSONObject(responseInfo.result);
					if(object.getBoolean("success")){
						String fileName = object.getString("filename");
						// The image address is the upload address up to and including its last
						// '/', so without the controller name and query, followed by the dated
						// path and the returned filename.
						String sHeadImg = new StringBuilder(UPLOAD_URL.substring(0, UPLOAD_URL.lastIndexOf("/")+1)).append(path).append(fileName).toString();			
						mCallback.successCallback(tab, sHeadImg);
					}else{
						mCallback.errorCallback(tab);
					}
				} catch (Exception e) {
					mCallback.errorCallback(tab);
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(HttpException exception, String error) {
				mCallback.errorCallback(tab);
				exception.printStackTrace();				
			}
		});
		
	}
	
	/**
	 * Same flow as the first uploadImage, but with 5242880-byte limits (5 × 1024 × 1024), no width
	 * or height, and the address passed through serverUrl.
	 */
	public void newUploadImage(final int tab,String filePath,String UploadUrl){
		RequestParams params = new RequestParams();
		params.addBodyParameter("fileSingleSizeLimit", "5242880");
		params.addBodyParameter("fileSizeLimit", "5242880");
		params.addBodyParameter("Filedata", new File(filePath));

		httpUtils.send(HttpRequest.HttpMethod.POST, serverUrl(UploadUrl), params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String error) {
				mCallback.errorCallback(tab);
				exception.printStackTrace();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					mCallback.successCallback(tab, responseInfo.result);
				} catch (Exception e) {
					mCallback.errorCallback(tab);
					e.printStackTrace();
				}
			}
		});
		
	}
	
	
	/**
	 * Posts params to the JSON route, redirected by serverUrl when configured. When offline it
	 * sends nothing, shows a toast and reports -1 rather than tab.
	 */
	public void doCommandHttpJson(RequestParams params, final int tab) {
		if (!Utils.isNetworkConnected(context)) {
			Utils.showToast(context, "网络连接不可用");
			mCallback.errorCallback(-1);
			return;
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, serverUrl("http://www.shop.example/api/jsonroute/Post"), params,new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException e, String error) {
						e.printStackTrace();
						mCallback.errorCallback(tab);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							mCallback.successCallback(tab, responseInfo.result);
						} catch (Exception e) {
							e.printStackTrace();
							mCallback.errorCallback(tab);
						}

					}
				});
	}
	
	
	public void downLoadImage(String url,String imgType){	
		if (!Utils.isNetworkConnected(context)) {
			Utils.showToast(context, "网络连接不可用");
			mCallback.errorCallback(-1);
			return;
		}
		// Saves into the album folder under mk plus the current millisecond time plus imgType, so
		// each call gets its own file unless two start in the same millisecond. Both outcomes
		// report -1, and success carries an empty string rather than the saved path.
		httpUtils.download(url, ALBUM_PATH+"/mk" + System.currentTimeMillis()+"."+imgType, new RequestCallBack<File>() {
			
			@Override
			public void onFailure(HttpException exception, String error) {
				mCallback.errorCallback(-1);
				
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				mCallback.successCallback(-1,"");
			}
		});
	}
	
	/**
	 * Static, so it is already set when the constructor uses it, even though it is declared below.
	 */
	private static final String ALBUM_PATH = Environment.getExternalStorageDirectory() + "/MakeFriend";
	private File file = null;
	
	/**
	 * Blocks the calling thread, posts para as a UTF-8 body with Apache HttpClient, and returns
	 * the body lines joined without their line breaks. Any exception is printed, and whatever had
	 * been read by then is returned ("" if nothing arrived). The status code is not checked.
	 */
	public static String post(String baseURL, String para) {
		String result = "";
		try {
			
			HttpPost postRequest = new HttpPost(baseURL);
			StringEntity entity = new StringEntity(para.toString(), "utf-8");
			HttpClient client = new DefaultHttpClient();
			postRequest.setEntity(entity);
			HttpResponse response = client.execute(postRequest);
			if (response != null) {
				HttpEntity httpEntity = response.getEntity();
				InputStream inputStream = httpEntity.getContent();

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(inputStream));

				while (true) {
					String line = reader.readLine();
					if (null == line) {
						break;
					}
					result += line;
				}

			}

		} catch (Exception e) {
			e.printStackTrace();

		}
		return result;
	}
}
