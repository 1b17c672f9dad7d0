package com.ixsario.zhidian.entity;

public class PayMethodOrderDetail {
    public String sOrderNos;
    /**
     * All amounts are doubles, so binary rounding can show in sums.
     */
    public double dPayPrice;//总支付金额
    public double memberIntegral; //用户余额
    public double dSendIntegral; //使用用户余额抵扣金额
    public double dIntegralPayPrice;//现金
    public boolean bIsPayPwd;//是否可使用 支付密码
}
