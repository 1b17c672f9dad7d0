package com.ixsario.zhidian.entity;

/**
 * 订单详情
 * 
 *
 */

public class OrderDetail {
	/**
	 * Order numbers are one string; the amounts below are doubles.
	 */
	public String sOrderNos;
	public double dPayPrice;//支付金额
	public double dSendIntegral;//预计赠送米旦
	public double memberIntegral;
	public boolean bIsPayPwd;//是否可使用 支付密码
}
