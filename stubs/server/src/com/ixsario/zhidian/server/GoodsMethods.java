/*
 * Stands in for the shop's server, which can't be had: the methods for goods detail, shops, collections (jobs 13, 14, 24).
 */
package com.ixsario.zhidian.server;

public class GoodsMethods {

	private final Store store;

	public GoodsMethods(Methods methods, Store store) {
		this.store = store;
	}
}
