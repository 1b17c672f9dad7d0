package com.ixsario.zhidian.entity;

/**
 * 申请退货的商品信息
 * <p/>
 */
public class AppliReturnGoods {
    public String sGoodsID;//商品主键
    public String sGoodsStandardID;//商品规格主键
    public String sOrderID;//订单id

    public int iActivityWay;//活动类型 0=无，1=抢购，2=重金换购，3=购物赠劵，4=包邮
    public String dPrice;//当前价
    public String dPrice1;//重金
    public String dPrice2;//金额
    public String dFreightPrice;//邮费

    public String sGoodsImg;//商品图片
    public String sGoodsName;//商品名称
    public String sStandardName1;//规格名称1
    public String sStandardValue1;//规格值1
    public String sStandardName2;//规格名称2
    public String sStandardValue2;//规格值2
    public String sStandardName3;//规格名称3
    public String sStandardValue3;//规格值3
    /**
     * The quantity is an int despite the s prefix. The prices above it are strings and need
     * parsing before sums.
     */
    public int sGoodsNum;//商品数量

    public String dRefundPrice;//退款 金额
    public String dPayPrice;//实际付款 金额
    /**
     * Starts false, so no item is picked for return until set.
     */
    public boolean isCheck = false;
}
