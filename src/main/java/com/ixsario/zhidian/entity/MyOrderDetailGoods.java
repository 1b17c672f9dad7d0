package com.ixsario.zhidian.entity;

/**
 *
 * 订单中商品信息
 *
 *
 */

public class MyOrderDetailGoods {
    public String sGoodsID;//商品主键
    public String sGoodsImg;//商品图片
    public String sGoodsName;//商品名称
    public int iActivityWay;//活动类型 0=无，1=抢购，2=重金换购，3=购物赠劵，4=包邮
    public String dPrice;//单价
    public String dPrice1;//重金
    public String dPrice2;//金额
    /**
     * Quantity is an int despite the s prefix; the prices around it are strings.
     */
    public int sGoodsNum;//商品数量
    public String dGoodsTotalPrice;//合计商品金额
    public String sStandardName1;//规格名称1
    public String sStandardValue1;//规格值1
    public String sStandardName2;//规格名称2
    public String sStandardValue2;//规格值2
    public String sStandardName3;//规格名称3
    public String sStandardValue3;//规格值3

}
