/*
 * A Serializable model of a selectable label, holding an id, a title, left and right drawable
 * resource ids, and two independent flags, checked and selected.
 */
package com.ixsario.zhidian.widget;

import java.io.Serializable;

public class Tag implements Serializable {

	/**
	 * Kept fixed so serialized Tag instances stay readable as long as the field set stays
	 * compatible.
	 */
	private static final long serialVersionUID = 2684657309332033242L;
	
	private int id;
	private String title;
	private int leftDrawableResId;
	private int rightDrawableResId;
	private boolean isChecked;
	private boolean isSelect;
	
	/**
	 * Leaves id and both drawable ids at 0, the title null and both flags false until the setters
	 * run.
	 */
	public Tag(){
	}
	
	public Tag(int id, String title){
		this.id = id;
		this.title = title;
	}

	public boolean isSelect(){
		return isSelect;
	}

	public void setSelect(boolean isSelect){
		this.isSelect = isSelect;
	}
	
	public int getId() {
		return id;
	}

	public int getLeftDrawableResId(){
		return leftDrawableResId;
	}

	public int getRightDrawableResId(){
		return rightDrawableResId;
	}
	public String getTitle() {
		return title;
	}

	public boolean isChecked() {
		return isChecked;
	}
	public void setChecked(boolean checked) {
		isChecked = checked;
	}
	public void setId(int id) {
		this.id = id;
	}

	public void setLeftDrawableResId(int leftDrawableResId) {
		this.leftDrawableResId = leftDrawableResId;
	}

	public void setRightDrawableResId(int rightDrawableResId) {
		this.rightDrawableResId = rightDrawableResId;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
}
