/*
 * Holds one shop list entry. The score is a double, while the discount, full-reduction and
 * distance values stay strings.
 */
package com.ixsario.zhidian.entity;

/**
 *
 * 商铺
 * 
 *
 */

public class Shops {
	public String sId;
	public String sStoreName;    //商铺名
	public double iScore;    //综合评分
	public String iDiscountPrice;//商铺优惠
	public String iManJian;//商铺优惠满减
	public String distance;
	public String sAddress;
	public String sStoreLogo;
	public String IDX;
}
