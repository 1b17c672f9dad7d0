// Stands in for xUtils 2 (com.lidroid.xutils, not served by any registry): RequestParams, the body of a request.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;

/**
 * The body of a request sent by HttpUtils: either one entity (setBodyEntity) or form fields and
 * files (addBodyParameter), sent as multipart/form-data.
 */
public class RequestParams {

	private final String charset;
	private HttpEntity bodyEntity;
	private String contentType;
	private final List<String[]> bodyParams = new ArrayList<String[]>();
	private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

	public RequestParams() {
		this("UTF-8");
	}

	public RequestParams(String charset) {
		this.charset = charset;
	}

	public void setBodyEntity(HttpEntity bodyEntity) {
		this.bodyEntity = bodyEntity;
	}

	/** Sent as the request's Content-Type header. */
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, File file) {
		fileParams.put(name, file);
	}

	public String getCharset() {
		return charset;
	}

	public HttpEntity getBodyEntity() {
		return bodyEntity;
	}

	public String getContentType() {
		return contentType;
	}

	/** Name and value pairs in the order they were added. */
	public List<String[]> getBodyParams() {
		return bodyParams;
	}

	public Map<String, File> getFileParams() {
		return fileParams;
	}
}
