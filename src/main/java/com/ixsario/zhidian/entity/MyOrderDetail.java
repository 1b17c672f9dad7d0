package com.ixsario.zhidian.entity;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 我的订单详情
 * 
 *
 */

public class MyOrderDetail {
	public String sId;    //Id
	public String sOrderNo;    //订单号
	/**
	 * The money fields from here on are strings, so any sum or comparison needs parsing first.
	 */
	public String dOrderPrice;    //实际支付
	public String sCDKEY;    //卷码
	public String dGoodsTotalPrice;    //商品合计
	public String dTotalFreightPrice;    //邮费
	public String dDiscountCouponsPrice;    //优惠券
	
	public String dPresentIntegral;    //赠送积分
	public int iOrderState;//状态1.待使用，2待发货，3待收货，4退款申请中，5已完成，6已取消,7配送中，8拒绝退款，9退货中，10退货完待确认, 11拒接退货
	public int iPayType;//    支付方式0 无、1 微信、2 充值卡、3 赶溪币、4 线下、5 余额、6支付宝
	public int iSendType;//  1'商品配送，2'店内提货服务，3'购物卷类型，4'活动非配送服务
	public String dBookTime;//预定时间
	public String sReceiveTime;//自动 收货 时间
	public String dDeliveryTime;//发货 时间
	public String sBookRemark;  //商家备注
	public String sReceiverAddress;//收货地址
	public String sReceiverName;//收货人
	public String sReceiverPhone;//电话
	/**
	 * Starts as an empty list, non-null unless reassigned.
	 */
	public List<MyOrderDetailGoods> myOrderDetailGoodsLists = new ArrayList<>();

}
