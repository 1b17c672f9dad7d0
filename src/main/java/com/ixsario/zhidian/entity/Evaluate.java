package com.ixsario.zhidian.entity;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 评价的商品信息
 *
 *
 */
public class Evaluate {
    public String sGoodsID;//商品主键
    public String sGoodsStandardID;//商品规格主键
    public String sOrderID;//订单id

    public int iActivityWay;//活动类型 0=无，1=抢购，2=重金换购，3=购物赠劵，4=包邮
    public String dPrice;//当前价
    public String dPrice1;//重金
    public String dPrice2;//金额

    public String sGoodsImg;//商品图片
    public String sGoodsName;//商品名称
    public String sStandardName1;//规格名称1
    public String sStandardValue1;//规格值1
    public String sStandardName2;//规格名称2
    public String sStandardValue2;//规格值2
    public String sStandardName3;//规格名称3
    public String sStandardValue3;//规格值3
    public int sGoodsNum;//商品数量
    /**
     * Starts empty and non-null, so images can be added without a null check.
     */
    public List<String> imgList = new ArrayList<>(); //评价的图片

    /**
     * Defaults are a score of 5 and empty text, so an untouched item never holds null text.
     */
    public int iCode = 5;//分数
    public String strComment = "";//评价的内容
    public boolean isCheck = false;

}
