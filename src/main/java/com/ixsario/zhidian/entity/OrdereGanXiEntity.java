/*
 * Holds one order with id, number, price, state code and comment/complaint flags. Its lines sit in
 * ganXiOrderEntities, which starts empty.
 */
package com.ixsario.zhidian.entity;

import java.util.ArrayList;
import java.util.List;

public class OrdereGanXiEntity {
    public String sId;      //订单id
    public String sOrderNO; //订单号
    public double dPrice;
    public int iOrderState;//状态1未沟通，2待支付，3待收货，4待评论，5已完成，6已取消,7配送中
    public boolean bIsCanComment;
    public boolean bIsCanComplaint;//是否可投诉
    public List<GanXiOrderEntity> ganXiOrderEntities = new ArrayList<>();
}
