/*
 * Holds a help entry's id, title and a type code kept as a string.
 */
package com.ixsario.zhidian.entity;

/**
 * 帮助中心
 * 
 *
 */

public class HelpCenter {
	public String sId;
	public String sTitle;
	public String stype;//1商家中心，2服务中心，3钱包中心
}
