/*
 * Holds one post comment: author avatar, nickname, time, content and reply text.
 */
package com.ixsario.zhidian.entity;

public class PostDetailComment {
    public String sId;
    public String sHeadImg;
    public String sNickName;
    public String dCreatTime;
    public String sReplayConent;
    public String sContent;
}
