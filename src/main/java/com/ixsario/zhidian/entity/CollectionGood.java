/*
 * Holds one saved goods entry, and isSelect starts false, so each new instance is unselected.
 */
package com.ixsario.zhidian.entity;

public class CollectionGood {
    public String sId;
    public String sGoodsID;
    public String IDX;
    public String sGoodsADImg;
    public String sGoodsName;
    public int iActivityWay;
    public String dCreatTime;
    public boolean isSelect = false;

}
