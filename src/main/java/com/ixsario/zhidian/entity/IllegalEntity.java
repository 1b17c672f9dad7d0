/*
 * Serializable holder of seven string fields, and a fixed serialVersionUID of 1 keeps the
 * serialized class version constant.
 */
package com.ixsario.zhidian.entity;

import java.io.Serializable;

public class IllegalEntity implements Serializable{

    private static final long serialVersionUID = 1L;
    public String fen;
    public String area;
    public String act;
    public String code;
    public String date;
    public String handled;
    public String money;
}
