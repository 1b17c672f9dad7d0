package com.ixsario.zhidian.entity;

/**
 * 帖子
 *
 *
 */

public class Forum {
    public String sId;
    public String sTitle;//标题
    public String sContentNoHtml;//内容
    public String sPublisherID;//发布者ID
    public int iType;//0=商铺广场，1=赶溪界广场（未使用）
    public String sNickName;//显示名称
    public String sHeadImg;//图片
    public int iDianZanNum;//点赞数量
    public int iPinglunNum;//评论数量
    public String dCreatTime;//时间
    public boolean bIsRecommended;//是否加精
    /**
     * These three flags are ints, not booleans like bIsRecommended, so compare them as numbers.
     */
    public int bIsDianZan;//是否赞过
    public int bIsJuBao;//是否举报过
    public int bIsSelf;//是否是自己
}
