/*
 * Identifies refunded goods by goods, standard and order ids plus a count.
 */
package com.ixsario.zhidian.entity;

/**
 *
 * 详情
 * 
 *
 */

public class ReFundDetail {
	public String sGoodsId;
	public String sStandardId;
	public String sOrderId;
	public int iNum;
}
