/*
 * Stands in for the shop's server, which can't be had: the methods for dry cleaning (jobs 29, 30).
 */
package com.ixsario.zhidian.server;

public class CleanMethods {

	private final Store store;

	public CleanMethods(Methods methods, Store store) {
		this.store = store;
	}
}
