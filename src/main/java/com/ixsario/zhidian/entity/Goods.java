package com.ixsario.zhidian.entity;

/**
 *
 * 商品
 *
 *
 */

public class Goods {
    public String sId;
    public String sGoodsName;//商品名称
    public int iActivityWay;//活动类型 0=无活动，1=抢购，2=重金加购，3=购物卷赠送
    public String sGoodsADImg;//商品图片
    /**
     * Price and sales count are strings, so numeric sorting needs parsing first.
     */
    public String dPrice;//商品价
    public String iSaleNumber;//销量
    public String IDX;
}
