package com.ixsario.zhidian.entity;

/**
 *
 * 收益积分信息
 *
 *
 */

public class IncomeIntegral {
    public String dCreateTime;//获得时间
    public double dOptionIntegral;//收益获得
    /**
     * Source is an int code; sSourceText holds its description.
     */
    public int iSource;//来源类型 1=购买米旦，2=购买赶溪币，3=手动抵米旦，4=手动抵赶溪币
    public String sSourceText;//描述
}
