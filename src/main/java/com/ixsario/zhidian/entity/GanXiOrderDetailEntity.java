/*
 * Holds the detail of one order: receiver contact, a series of time strings, a name, head image
 * and phone, then state, number, pay type, score and price.
 */
package com.ixsario.zhidian.entity;

/**
 * @Description 干洗订单详情bean
 */

public class GanXiOrderDetailEntity {
    public String sId;

    public String sReceiverAddress;
    public String sReceiverPhone;
    public String sReceiverName;
    public String dCreatTime;
    public String dSureTime;
    public String dStartWashTime;
    public String dFinishTime;
    public String dReturnTime;

    public String sName;
    public String sHeadImg;
    public String sPhone;

    /**
     * iOrderState is a String here, while OrdereGanXiEntity stores its order state as an int.
     */
    public String iOrderState;
    public String sOrderNO;
    public int iPayType;
    public float iScore;
    public double dPrice;

}
