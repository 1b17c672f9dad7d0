/*
 * Holds a floor's name, icon, score and goods, all as strings.
 */
package com.ixsario.zhidian.entity;

/**
 *
 * 楼层列表
 *
 *
 */

public class FloorList {
    public String floorName;
    public String floorIcon;
    public String score;
    public String floorGoods;

}
