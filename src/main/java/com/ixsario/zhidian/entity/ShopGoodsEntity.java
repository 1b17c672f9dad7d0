/*
 * Holds one goods item in a shop listing: its GoodClassEntity category, image, prices, stock and
 * sales counts, send and in-door flags, activity type, several money amounts and a position. Its
 * specifications sit in goodsStandards, which starts empty.
 */
package com.ixsario.zhidian.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 店铺商品 列表
 */

public class ShopGoodsEntity  {
    public String sId;
    public String sGoodsName;
    public GoodClassEntity goodClassEntity;
    public String sGoodsADImg;
    public double dPrice;
    public double dPrice1;
    public int iActivityLimit;
    public int iHasBuyNum;
    public int iSaleNumber;
    public boolean bIsSend;
    public boolean bIsInDoor;
    public int iActivityWay;//活动类型 0=无活动，1=抢购，2=重金换购，3=购物卷赠送
    public String goodsStandardId;
    public boolean isVisible;
    public double payMoney;//换购购买价格
    public double jianMoney;//购买即赠 满减劵金额
    public double discountMoney; //单品包邮金额
    public double mianMoney;//享VIP优惠价格
    public int num;
    public int iGoodsposition;
    public List<GoodsStandard> goodsStandards = new ArrayList<>();

}
