package com.ixsario.zhidian.entity;

/**
 * 消息实体
 *
 *
 */
public class News {
	public String msgId;	//消息id
	/**
	 * Starts false, so a message counts as unread until set.
	 */
	public boolean bIsRead;	//是否已读
	public String dCreatTime;	//创建时间
	public String sTitle;	//消息标题
	public String sContent;	//消息内容
}
