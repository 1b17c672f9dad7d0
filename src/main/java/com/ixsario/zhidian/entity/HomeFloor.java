/*
 * Holds a home-page floor's id, name and image.
 */
package com.ixsario.zhidian.entity;

/**
 *
 * 首页楼层
 *
 *
 */

public class HomeFloor {
    public String sId;
    public String sFloorName;
    public String sImg;
}
