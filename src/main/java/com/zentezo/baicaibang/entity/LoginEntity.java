/*
 * Holds res, msg, status, memberid and errorcode; memberid is a string while the others are ints,
 * and all stay 0 or null when unset.
 */
package com.zentezo.baicaibang.entity;

public class LoginEntity {
    private int res;
    private String msg;
    private int status;
    private String memberid;
    private int errorcode;

    public int getRes() {
        return res;
    }

    public String getMsg() {
        return msg;
    }

    public int getStatus() {
        return status;
    }

    public String getMemberid() {
        return memberid;
    }

    public int getErrorcode() {
        return errorcode;
    }
}
