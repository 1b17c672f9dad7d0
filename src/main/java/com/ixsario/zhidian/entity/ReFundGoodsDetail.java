/*
 * Holds display data for one refunded goods line: name, activity type, three price strings, image,
 * an int count and up to three specification name/value pairs.
 */
package com.ixsario.zhidian.entity;

/**
 *
 * 退款商品
 * 
 *
 */

public class ReFundGoodsDetail {
	public String sGoodsName;
	public int iActivityWay;
	public String dPrice;
	public String dPrice1;
	public String dPrice2;
	public String sGoodsImg;
	public int sGoodsNum;
	public String sStandardName1;
	public String sStandardValue1;
	public String sStandardName2;
	public String sStandardValue2;
	public String sStandardName3;
	public String sStandardValue3;
}
