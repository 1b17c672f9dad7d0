/*
 * Holds a floor's name and icon as two strings.
 */
package com.ixsario.zhidian.entity;

/**
 *
 * 楼层
 *
 *
 */

public class Floor {
    public String floorName;
    public String floorIcon;
}
