/*
 * Holds one recommendation entry with shop fields (name, logo, products, score, floor) and goods
 * fields (activity type, name, image, sales, price). Coordinates are doubles, while distance is a
 * string.
 */
package com.ixsario.zhidian.entity;

/**
 *
 * 推荐的商铺的列表
 *
 *
 */

public class RecommendDetail {
    public String sId;
    public String sStoreName;
    public String sStoreLogo;
    public String sMainProducts;
    public double score;
    public String sFloorId;
    public double lng;
    public double lat;
    public String distance;
    public int iActivityWay;
    public String sGoodsName;
    public String sGoodsADImg;
    public String salenum;
    public double price;
}
