/*
 * Holds one goods line inside an order, listed by MyOrder.orderGoodsLists. Prices are kept as
 * strings and the count sGoodsNum as an int, with up to three specification name/value pairs.
 */
package com.ixsario.zhidian.entity;

/**
 *
 * 订单中商品信息
 * 
 *
 */

public class MyOrderGoods {
	public String sGoodsID;
	public String sOrderID;
	public String sGoodsName;    //商品名称
	public int iActivityWay;    //活动类型 0=无，1=抢购，2=重金换购，3=购物赠劵
	public String dPrice;    //单价
	public String dPrice1;    //重金
	public String dPrice2;    //金额
	public int sGoodsNum;    //数量
	public String sGoodsImg;    //图片
	public String dGoodsTotalPrice;    //合计
	public String sStandardName1;
	public String sStandardValue1;
	public String sStandardName2;
	public String sStandardValue2;
	public String sStandardName3;
	public String sStandardValue3;
}
