/*
 * Holds a goods category with its goods count and a selection flag. ShopGoodsEntity references one
 * of these.
 */
package com.ixsario.zhidian.entity;

/**
 * @Description 商品类别 列表
 */

public class GoodClassEntity {
    public String sId;
    public String sName;
    public int goodsNum;
    public boolean isSelect;
}
