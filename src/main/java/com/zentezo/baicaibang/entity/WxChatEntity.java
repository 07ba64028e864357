/*
 * Reply of res and msg plus appid, partnerid, prepayid, noncestr, timestamp and sign, all strings
 * except res. timestamp is text rather than a number, so it is passed along as received.
 */
package com.zentezo.baicaibang.entity;

public class WxChatEntity {
    private int res;
    private String msg;
    private String appid;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    private String timestamp;
    private String sign;

    public int getRes() {
        return res;
    }

    public String getMsg() {
        return msg;
    }

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
