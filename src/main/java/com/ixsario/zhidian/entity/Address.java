package com.ixsario.zhidian.entity;

/**
 *
 * 收货地址
 *
 *
 */

public class Address {
    /**
     * Plain holder with public mutable fields; every field stays null or false until assigned.
     */
    public String sId;//Id
    public String sName;//联系人
    public String sPhone;//联系电话
    public String sProvince;//省/市
    public String sCity;//市
    public String sRegion;//县/区
    public String sAddress;//具体地址
    public String sMemberID;//用户id
    public boolean bIsDefault;//是否默认
    public boolean bIsSelect;//是否选中
    public boolean bIsDeleted;//是否删除
    public String dCreateTime;//时间
    /**
     * Coordinates are strings, so parse them before any distance math.
     */
    public String lng;
    public String lat;
}
