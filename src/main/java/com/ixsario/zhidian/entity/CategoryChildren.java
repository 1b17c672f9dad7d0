/*
 * Holds the id and name of a lower-level category entry.
 */
package com.ixsario.zhidian.entity;

/**
 * 二三级目录
 *
 *
 */

public class CategoryChildren {
    public String sId;
    public String sName;
}
