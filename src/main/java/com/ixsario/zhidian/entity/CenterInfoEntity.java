package com.ixsario.zhidian.entity;

public class CenterInfoEntity {
    /**
     * All counts are ints, so an unset value reads as 0 rather than null.
     */
    public int msg;
    public int coupon;//优惠券数量
    public int waitpay;//待付款
    public int waitreceive;//待发货
    public int waituse;//待使用
    public int icleanwash;//赶溪
    public int iclaenwaitget; //待赶溪
    public String sHeadImg;
    public String sPhone;
}
