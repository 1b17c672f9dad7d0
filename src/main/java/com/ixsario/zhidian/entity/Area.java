/*
 * Holds an id, display text and a selection flag for one list item.
 */
package com.ixsario.zhidian.entity;

/**
 *
 * 下拉列表的实体
 *
 *
 */

public class Area {
    public String id;
    public String text;
    public boolean isSelect;
}
