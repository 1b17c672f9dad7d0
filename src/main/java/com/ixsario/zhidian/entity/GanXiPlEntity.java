/*
 * Holds one review: reviewer name and head image, time, text, float score and image string.
 */
package com.ixsario.zhidian.entity;

public class GanXiPlEntity {
    public String IDX;
    public String sName;
    public String sHeadImg;
    public String dCreateTime;
    public String sContent;
    public float iScore;
    public String sCommentImg;
}
