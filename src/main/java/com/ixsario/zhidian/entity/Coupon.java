package com.ixsario.zhidian.entity;

/**
 *
 * 优惠券
 *
 *
 */

public class Coupon {
    public String sId;//红包id
    public String sName;//红包名称
    /**
     * The threshold is a double while the face value below is a string, so comparing them needs
     * parsing first.
     */
    public double dMeetPrice;//满多少可用
    public String dPrice;//面值
    public int iFounderType;//创建者类型0、总后台1、商铺
    public String sFounderName;//创建者名字
    public String dStartTime;//使用日期
    public String dEndTime;
    public String dOverdueImg;//已经 过期 图片
    public String dNotOverdueImg;//没有 过期 图片
    public String dUseddueImg;//使用 过期 图片
    public String sBusinessId;
    public boolean isSelected;
}
