package com.ixsario.zhidian.entity;

/**
 * 商品的详细信息
 *
 */
public class GoodsDetail {
    public String sId;
    public String sGoodsName;//商品名称
    public String iIntegral;//赠送积分
    /**
     * Codes here run to 5, wider than the 0 to 3 noted in Goods.
     */
    public int iActivityWay;//活动方式 0 无活动、1 限时抢购、2 重金换购、3购满既赠、4 限时包邮、5 超值套餐
    public String dActivityStartTime;//活动开始时间
    public String dActivityEndTime;//活动结束时间
    public String sGoodsMainFigure;//商品主图
    public String sGoodsDetail;//商品详情
    public String sStoreName;//商店名称
    public String sAddress;//商店地址
    /**
     * Shelf state is a string, so match "1" or "2" as text.
     */
    public String iShelvesState;//上下架状态1 上架2下架
    public boolean bIsSend;//支持配送
    public boolean bIsInDoor;//支持门店
    /**
     * Test for -1 before subtracting iHasBuyNum.
     */
    public int iActivityLimit;//活动库存限制-1 不限制
    public int iHasBuyNum;//已购买数量
    public String iSaleNumber;//销量
    public double iScore;//评分
    public String distance;//距离
    public String sBusinessId;//商铺id
}
