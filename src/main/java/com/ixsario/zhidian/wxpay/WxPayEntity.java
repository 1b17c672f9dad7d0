/*
 * Plain holder for the server-issued fields that WXPay.myWxPay copies into a pay request.
 */
package com.ixsario.zhidian.wxpay;

public class WxPayEntity {

    public String appid;

    public String partnerid;

    public String prepayid;

    public String nonceStr;

    public String timestamp;

    public String sign;
}
