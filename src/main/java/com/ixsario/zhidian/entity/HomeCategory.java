/*
 * Holds a home-page category tag's id, image and name.
 */
package com.ixsario.zhidian.entity;

/**
 * 首页分类标签实体
 * 
 *
 */

public class HomeCategory {
	public String sId;
	public String sImg;
	public String sName;
}
