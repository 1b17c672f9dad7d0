/*
 * Stands in for the shop's server, which can't be had: the methods for cart, addresses, my coupons (jobs 15, 18, 22).
 */
package com.ixsario.zhidian.server;

public class CartMethods {

	private final Store store;

	public CartMethods(Methods methods, Store store) {
		this.store = store;
	}
}
