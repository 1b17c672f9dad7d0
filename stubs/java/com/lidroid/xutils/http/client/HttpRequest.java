// Stands in for xUtils 2 (com.lidroid.xutils, not served by any registry): only the HttpMethod enum of HttpRequest.
package com.lidroid.xutils.http.client;

public final class HttpRequest {

	private HttpRequest() {
	}

	public enum HttpMethod {
		/**
		 * Only POST is here, whereas xUtils's HttpMethod also lists GET, PUT, DELETE and others.
		 */
		POST
	}
}
