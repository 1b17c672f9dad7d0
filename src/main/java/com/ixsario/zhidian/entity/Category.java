/*
 * Holds a top-level category with its id, name, child data string, selection flag and an int
 * background colour.
 */
package com.ixsario.zhidian.entity;

/**
 * 一级目录
 *
 *
 */

public class Category {
    public String sId;
    public String sName;
    public String Child;
    public boolean isSelect;
    public int bgColor;
}
