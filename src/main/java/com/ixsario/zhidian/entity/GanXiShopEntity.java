/*
 * Holds one shop list entry with logo, address, a numeric distance, a float score and the iComment
 * string.
 */
package com.ixsario.zhidian.entity;

public class GanXiShopEntity {
    public String IDX;
    public String sId;
    public String sStoreName;
    public String sStoreLogo;
    public String sAddress;
    public double distance;
    public float iScore;
    public String iComment;
}
