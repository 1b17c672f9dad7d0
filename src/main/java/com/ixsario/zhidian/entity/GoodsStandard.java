package com.ixsario.zhidian.entity;

/**
 * 商品规格
 * 
 *
 */

public class GoodsStandard {
	public String sId;//规格id
	public String sStandardName1;//规格属性1
	public String sStandardName2;//规格属性2
	public String sStandardName3;//规格属性3
	public String sStandardValue1;//规格属性1
	public String sStandardValue2;//规格属性2
	public String sStandardValue3;//规格属性3
	/**
	 * Prices are doubles here, unlike the string prices in order and cart types.
	 */
	public double dPrice;//商品价格
	public double dPrice1;//重金
	public double dPrice2;//金额
}
