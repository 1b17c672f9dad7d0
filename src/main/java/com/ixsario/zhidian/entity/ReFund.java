/*
 * Holds one refund with its numbers, the money as a string and a state code. The refunded goods
 * sit in reFundGoodsDetailLists, which starts empty.
 */
package com.ixsario.zhidian.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 退款
 *
 *
 */

public class ReFund {
    public String sRefundNo;    //退款单号
    public String sOrderNo;    //订单号
    public String dRefundMoney;    //退款金额
    public String sId;    //订单id
    public int iState;//退款状态为：0已拒绝1已申请2已同意3已完成 4已退款
    public List<ReFundGoodsDetail> reFundGoodsDetailLists = new ArrayList<>();

}
