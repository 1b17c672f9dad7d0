package com.ixsario.zhidian.entity;

public class EvaluateGoods {
    public String sOrderID; //订单ID
    public String sGoodsID; //商品ID
    public String sStandardID;  //规格ID
    /**
     * Score is an int here, while Evaluate keeps it in iCode.
     */
    public int iScore;  //评分
    public String sContent;  //评价内容
    public String sCommentImg;  //评价图片
}
