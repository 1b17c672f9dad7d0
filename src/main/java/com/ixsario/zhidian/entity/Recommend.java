/*
 * Holds a recommended floor with name, image, type and show codes. Its entries go in
 * RecommendShopLists, which starts empty.
 */
package com.ixsario.zhidian.entity;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 推荐
 *
 *
 */

public class Recommend {
    public String sFloorName;
    public String sImg;
    public int iFloorType;
    public int iShowWay;
    public List<RecommendDetail> RecommendShopLists = new ArrayList<>();

}
