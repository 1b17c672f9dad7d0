/*
 * Holds a shop's name, logo and notice strings, in a list that starts empty.
 */
package com.ixsario.zhidian.entity;

import java.util.ArrayList;
import java.util.List;

public class ShopEntity {
    public String sStoreName;
    public String sStoreLogo;
    public List<String> noticeList = new ArrayList<>();
}
