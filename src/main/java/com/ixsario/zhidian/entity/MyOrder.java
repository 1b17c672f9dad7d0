/*
 * Holds one order as listed: ids, number, state code, comment and refund flags, shop, send type
 * and prices. Its goods lines sit in orderGoodsLists, which starts empty.
 */
package com.ixsario.zhidian.entity;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 我的订单
 * 
 *
 */

public class MyOrder {
	public String sId;
	public String sOrderNo;    //订单号
	public int iOrderState;    //状态1.待支付，2待发货，3待收货，4退款申请中，5已完成，6已取消,7配送中，8拒绝退款，9退货中，10退货完待确认, 11拒接退货
	public boolean bIsCanComment;    //是否可评价
	public boolean bIsCanRefund;    //是否可退款申请
	public String sBusinessID;  //商铺id
	public String sStoreName;  //商铺名称
	public int iSendType; //1商品配送，2店内提货服务，3购物卷类型，4活动非配送服务

	public String dOrderPrice;  //总价
	public double dCashPayPrice;  //现金、米
	public String sYuJiTime;//用户点了确认收货时间
	public List<MyOrderGoods> orderGoodsLists = new ArrayList<>();
}
