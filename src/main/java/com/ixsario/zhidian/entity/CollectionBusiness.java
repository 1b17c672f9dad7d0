/*
 * Holds one saved shop entry with logo, address and score, and isSelect starts false, so each new
 * instance is unselected.
 */
package com.ixsario.zhidian.entity;

public class CollectionBusiness {
    public String sId;
    public String sBusniessID;
    public String IDX;
    public String sStoreLogo;
    public String sStoreName;
    public String Address;
    public double ComprehensiveScore;
    public String dCreatTime;
    public boolean isSelect = false;

}
