package com.ixsario.zhidian.entity;

/**
 * 客服QQ实体
 *
 *
 */
public class ServiceQQ {
    /**
     * The QQ number is a string, so no numeric range applies.
     */
    public String sQQNum;	//QQ号
	public String sServiceName;	//客服名称
}
