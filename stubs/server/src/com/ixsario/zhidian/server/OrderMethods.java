/*
 * Stands in for the shop's server, which can't be had: the methods for orders: submit, pay, list, detail, evaluate, return (jobs 16, 17, 19-21).
 */
package com.ixsario.zhidian.server;

public class OrderMethods {

	private final Store store;

	public OrderMethods(Methods methods, Store store) {
		this.store = store;
	}
}
