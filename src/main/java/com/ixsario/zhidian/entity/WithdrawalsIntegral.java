/*
 * Holds one withdrawal record: request time, amount, state code and an int withdrawal way.
 */
package com.ixsario.zhidian.entity;

/**
 *
 * 提现积分信息
 *
 *
 */

public class WithdrawalsIntegral {
    public String dCreatTime;//申请时间
    public double iDrawIntegral;//提现米旦
    public int iState;//状态0=待审核，1=审核不通过。2=待打款，3=已完成，4=连接下线被锁定
    public int sDrawWay;//提现类型0=微信，1=支付宝，
}
