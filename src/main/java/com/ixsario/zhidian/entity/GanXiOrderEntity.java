/*
 * One order line with type name, price and count, listed by OrdereGanXiEntity.
 */
package com.ixsario.zhidian.entity;

public class GanXiOrderEntity {
    public String sOrderId;
    public String sCleanTypeName;
    public double dPrice;
    public int iCount;
}
