package com.ixsario.zhidian.entity;

/**
 *
 * 订单状态和 时间
 * 
 *
 */

public class MyOrderDetailStateProcess {
	/**
	 * One state change with its time; the time is held as a string.
	 */
	public int iOrderState;//1.待支付，2待发货，3待收货，4退款申请中，5已完成，6已取消,7配送中，8拒绝退款，9退货中，10退货完待确认, 11拒接退货
	public String dCreatTime;//时间
}
