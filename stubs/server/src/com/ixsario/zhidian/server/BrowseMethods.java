/*
 * Stands in for the shop's server, which can't be had: the methods for home page, floors, categories, goods and shop lists (jobs 9-12).
 */
package com.ixsario.zhidian.server;

public class BrowseMethods {

	private final Store store;

	public BrowseMethods(Methods methods, Store store) {
		this.store = store;
	}
}
