/*
 * Holds a second-level category with an image and its child categories, in a list that starts
 * empty.
 */
package com.ixsario.zhidian.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 二级 三级分类
 * 
 *
 */

public class OtherCategory {
	public String sId;
	public String sName;
	public String sImg;
	public List<CategoryChildren> childrenLists = new ArrayList<>();
}
