/*
 * Stands in for the shop's server, which can't be had: the methods for personal data, user centre, messages, help, consultation (jobs 7, 8, 25-27).
 */
package com.ixsario.zhidian.server;

public class MemberMethods {

	private final Store store;

	public MemberMethods(Methods methods, Store store) {
		this.store = store;
	}
}
