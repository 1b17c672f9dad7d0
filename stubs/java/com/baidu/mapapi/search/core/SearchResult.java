// Stand-in for com.baidu.mapapi.search.core.SearchResult of the Baidu map SDK (not served by any
// registry): the base of every search result, carrying its error code.
package com.baidu.mapapi.search.core;

public class SearchResult {

	/**
	 * Only two codes are defined here; the SDK's ERRORNO has many more.
	 */
	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND
	}

	public ERRORNO error = ERRORNO.NO_ERROR;
}
