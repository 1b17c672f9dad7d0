package com.ixsario.zhidian.entity;

/**
 * 首页轮播实体
 *
 *
 */
public class Banner {
    public String sImgSrc;//图片地址
    /**
     * sLinkToId only means something when this is 1.
     */
    public int iLinkType;//图片链接地址类型	0 不可点，1 拥有链接id
    public String sLinkToId;//链接Id
    public int iImgType;//图片类型1 代表商品，2 代表商铺。2 代表，IDX=sstoreid、3 代表，IDX=floorid
}
