/*
 * Stands in for the shop's server, which can't be had: the methods for integral, forum, traffic-violation query (jobs 23, 28, 31).
 */
package com.ixsario.zhidian.server;

public class IntegralForumMethods {

	private final Store store;

	public IntegralForumMethods(Methods methods, Store store) {
		this.store = store;
	}
}
