/*
 * Stands in for the shop's server, which can't be had: the methods for register, log in, passwords (jobs 2-6).
 */
package com.ixsario.zhidian.server;

public class AccountMethods {

	private final Store store;

	public AccountMethods(Methods methods, Store store) {
		this.store = store;
	}
}
