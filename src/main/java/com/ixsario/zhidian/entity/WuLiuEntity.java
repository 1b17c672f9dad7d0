/*
 * Holds one step's description and time strings. The no-argument constructor leaves both null.
 */
package com.ixsario.zhidian.entity;

public class WuLiuEntity {

    public String strMiaoSu;
    public String strTime;



    public WuLiuEntity() {
    }

    public WuLiuEntity(String strMiaoSu, String strTime) {
        this.strMiaoSu = strMiaoSu;
        this.strTime = strTime;
    }

}
