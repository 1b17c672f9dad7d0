package com.ixsario.zhidian.entity;

/**
 *
 * 商铺信息
 *
 *
 */
public class Business {
    public String sStoreName;    //商铺名称
    public String sAddress;    //商铺地址
    public String sBusniessDescribe;    //商铺详情描述
    public String sMainProducts;    //商铺主营商品
    /**
     * Despite the i prefix, the score is a double while the integral and sales fields below are
     * strings.
     */
    public double iScore;    //商铺评价
    public String iIntegral;    //商铺赠送积分
    public String iSaleNumber;  //商品销量
    public String bannerImg; //商品图片
    public String distance; //商品距离
}
