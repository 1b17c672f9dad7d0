/*
 * Serializable item record with name, price, order, count and deletion flag. Its fixed
 * serialVersionUID keeps the stream version constant.
 */
package com.ixsario.zhidian.entity;

import java.io.Serializable;

public class GanXiEntity implements Serializable{

    private static final long serialVersionUID = 1L;
    public String sId;
    public String sName;
    public String dCreateTime;
    public double dPrice;
    public int iOrder;
    public int iNum;
    public boolean bIsDeleted;
}
