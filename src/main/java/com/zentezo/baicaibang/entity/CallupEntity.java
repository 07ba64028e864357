/*
 * Read-only holder of an int res, a telephone and a msg, exposed only through getters.
 */
package com.zentezo.baicaibang.entity;

public class CallupEntity {
    private int res;
    private String telephone;
    private String msg;

    public int getRes() {
        return res;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getMsg() {
        return msg;
    }
}
