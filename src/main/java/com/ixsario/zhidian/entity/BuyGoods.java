package com.ixsario.zhidian.entity;

/**
 *
 * 我要购买 商品
 *
 *
 */

public class BuyGoods{
    public String sGoodsName;//商品名称
    /**
     * Test for -1 before any subtraction such as iActivityLimit minus iHasBuyNum.
     */
    public int iActivityLimit;//库存 -1不限
    public int iBuyNo;//每人限购
    public int iHasBuyNum;//已抢购
    public int iActivityWay;//活动类型 0=无活动，1=抢购，2=重金加购，3=购物卷赠送
    /**
     * Prices use boxed Double, so each may be null. Unboxing a null into double throws
     * NullPointerException.
     */
    public Double dPrice;//当前价
    public Double dPrice1;//抢购：零售价  重金换购：重金   购物卷赠送：商品价

    public Double dPrice2;//抢购：抢购价  重金换购：金额  购物卷赠送：面值

    public double dMorePrice;//购满即赠 金额
    public String sGoodsADImg;//商品图片
    public double distance;//商品距离
    public String lng;//经度
    public String lat;//纬度
    public String dHighestPrice;//换购活动 最高价格
    public String sStandardName1;// 表示颜色
    public String sStandardName2;//表示尺寸
    public String sStandardName3;//表示版本
    public String sStandardValue1;// red black yellow
    public String sStandardValue2;//small medium big
    public String sStandardValue3;
    public double dStartNum;//换购起始购买购米旦数量
    public String dMeetPrice; //购满即赠满减劵金额
    public int CouponsFloor; //购满即赠劵剩余数量
    public double dStartPrice; //换购起始购买米
}
