/*
 * Holds one shop entry in a floor list. Its score is an int, while the coordinates and distance
 * are strings.
 */
package com.ixsario.zhidian.entity;

/**
 *
 * 楼层列表
 *
 *
 */

public class NewFloorList {
    public String sId;
    public String sStoreName;
    public String sStoreLogo;
    public String sMainProducts;
    public int score;
    public String lng;
    public String lat;
    public String distance;
    public String sFloorId;
}
