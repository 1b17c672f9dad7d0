/*
 * Holds one review with name, head image, text, score, time and reply. picLists starts as an empty
 * list, alongside the single sCommentImg string.
 */
package com.ixsario.zhidian.entity;

import java.util.ArrayList;

/**
 *
 * 广场评论内容
 *
 *
 */

public class Comment {
    public String IDX;
    public String sName;
    public String sHeadImg;
    public String sContent;
    public double iScore;
    public String dCreatTime;
    public String sReplyContent;
    public String sCommentImg;
    public ArrayList<String> picLists = new ArrayList<>();
}
