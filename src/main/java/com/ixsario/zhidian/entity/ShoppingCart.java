/*
 * Holds one shopping cart line: cart and goods ids, per-person limit, bought count, three price
 * strings, send type, activity limit and type, three specification pairs, image and an isChecked
 * flag.
 */
package com.ixsario.zhidian.entity;

/**
 *
 * 购物车
 * 
 *
 */

public class ShoppingCart{
	public String CartId;
	public String sGoodsId;
	public String sGoodsName;
	public int iBuyNo;//每人限购
	public int iHasBuyNum;//购买数量
	public String dPrice;
	public String dPrice1;
	public String dPrice2;
	public int iSendType;//1商品配送，2店内提货服务，3购物卷类型，4活动非配送服务
	public int iActivityLimit;
	public String sStandardName1;
	public String sStandardValue1;
	public String sStandardName2;
	public String sStandardValue2;
	public String sStandardName3;
	public String sStandardValue3;
	public boolean isChecked;
	public String sGoodsADImg;
	public int iActivityWay;
}
