// Stands in for xUtils 2 (com.lidroid.xutils, not served by any registry): HttpUtils.send and download over HttpURLConnection.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * Sends each request on a background thread and calls its RequestCallBack on the main thread.
 */
public class HttpUtils {

	private static final int TIMEOUT = 15 * 1000;
	private static final String RESPONSE_CHARSET = "UTF-8";

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "HttpUtils");
			thread.setDaemon(true);
			return thread;
		}
	});

	public HttpUtils() {
	}

	/** Sends the request; the reply body, read as text, is the result handed to onSuccess. */
	public <T> void send(final HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		// Nothing is returned that could cancel the request, and only onSuccess or onFailure is
		// ever called. xUtils's send returns an HttpHandler and also calls onStart and onLoading.
		EXECUTOR.execute(new Runnable() {
			@Override
			@SuppressWarnings("unchecked")
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = open(url);
					conn.setRequestMethod(method.name());
					if (params != null) {
						writeBody(conn, params);
					}
					int status = conn.getResponseCode();
					if (status >= 300) {
						postFailure(callBack, new HttpException(status, conn.getResponseMessage()), conn.getResponseMessage());
						return;
					}
					InputStream in = conn.getInputStream();
					try {
						String text = new String(readAll(in), charsetOf(conn));
						postSuccess(callBack, new ResponseInfo<T>((T) text));
					} finally {
						in.close();
					}
				} catch (Exception e) {
					// A failure is reported at once with no retry, while xUtils retries a failed
					// request a few times before calling onFailure.
					postFailure(callBack, new HttpException(e), e.getMessage());
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

	/** Fetches url with GET and writes the body to the file target. */
	public void download(final String url, final String target, final RequestCallBack<File> callBack) {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = open(url);
					conn.setRequestMethod("GET");
					int status = conn.getResponseCode();
					if (status >= 300) {
						postFailure(callBack, new HttpException(status, conn.getResponseMessage()), conn.getResponseMessage());
						return;
					}
					File file = new File(target);
					File parent = file.getParentFile();
					if (parent != null && !parent.exists()) {
						parent.mkdirs();
					}
					InputStream in = conn.getInputStream();
					try {
						OutputStream out = new FileOutputStream(file);
						try {
							copy(in, out);
						} finally {
							out.close();
						}
					} finally {
						in.close();
					}
					postSuccess(callBack, new ResponseInfo<File>(file));
				} catch (Exception e) {
					postFailure(callBack, new HttpException(e), e.getMessage());
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setUseCaches(false);
		return conn;
	}

	/** The body entity when one is set, else the body fields and files as multipart/form-data. */
	private static void writeBody(HttpURLConnection conn, RequestParams params) throws IOException {
		HttpEntity entity = params.getBodyEntity();
		if (entity != null) {
			String contentType = params.getContentType();
			if (contentType == null) {
				Header header = entity.getContentType();
				contentType = header == null ? null : header.getValue();
			}
			if (contentType != null) {
				conn.setRequestProperty("Content-Type", contentType);
			}
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			try {
				entity.writeTo(out);
			} finally {
				out.close();
			}
			return;
		}
		if (params.getBodyParams().isEmpty() && params.getFileParams().isEmpty()) {
			return;
		}
		Charset charset = Charset.forName(params.getCharset() == null ? "UTF-8" : params.getCharset());
		String boundary = "----xutils" + UUID.randomUUID().toString().replace("-", "");
		// Body fields always go as multipart/form-data, even when there are no files. xUtils sends
		// fields alone as application/x-www-form-urlencoded and switches to multipart only when a
		// file is added.
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		conn.setDoOutput(true);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (String[] param : params.getBodyParams()) {
			body.write(("--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + param[0] + "\"\r\n"
					+ "Content-Type: text/plain; charset=" + charset.name() + "\r\n\r\n").getBytes(charset));
			body.write((param[1] == null ? "" : param[1]).getBytes(charset));
			body.write("\r\n".getBytes(charset));
		}
		for (Map.Entry<String, File> param : params.getFileParams().entrySet()) {
			File file = param.getValue();
			String mime = URLConnection.guessContentTypeFromName(file.getName());
			body.write(("--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + param.getKey() + "\"; filename=\"" + file.getName() + "\"\r\n"
					+ "Content-Type: " + (mime == null ? "application/octet-stream" : mime) + "\r\n\r\n").getBytes(charset));
			InputStream in = new FileInputStream(file);
			try {
				copy(in, body);
			} finally {
				in.close();
			}
			body.write("\r\n".getBytes(charset));
		}
		body.write(("--" + boundary + "--\r\n").getBytes(charset));
		conn.setFixedLengthStreamingMode(body.size());
		OutputStream out = conn.getOutputStream();
		try {
			body.writeTo(out);
		} finally {
			out.close();
		}
	}

	private static String charsetOf(HttpURLConnection conn) {
		String contentType = conn.getContentType();
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					return part.substring("charset=".length()).replace("\"", "").trim();
				}
			}
		}
		return RESPONSE_CHARSET;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		return out.toByteArray();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}

	private static <T> void postSuccess(final RequestCallBack<T> callBack, final ResponseInfo<T> info) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess(info);
			}
		});
	}

	private static void postFailure(final RequestCallBack<?> callBack, final HttpException error, final String msg) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, msg);
			}
		});
	}
}
