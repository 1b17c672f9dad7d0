/*
 * Holds a user level number with price, free count and day kept as strings.
 */
package com.ixsario.zhidian.entity;

/**
 * 用户等级
 */

public class UserLevelEntity {
    public int iLevel;
    public String dPrice;
    public String iFreeCount;
    public String iDay;
    public String sId;
}
