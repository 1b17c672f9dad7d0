/*
 * Holds one of the user's posts with counts, an int like flag and a state code.
 */
package com.ixsario.zhidian.entity;

public class MyPost {
    public String sId;
    public String sTitle;
    public String sContentNoHtml;
    public String dCreatTime;
    public int iPinglunNum;
    public int iDianZanNum;
    public int bIsDianZan;
    public int iState;
}
