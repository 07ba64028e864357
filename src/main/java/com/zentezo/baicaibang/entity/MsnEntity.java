/*
 * Holds an int res with msg and code strings, exposed only through getters.
 */
package com.zentezo.baicaibang.entity;

public class MsnEntity {
    private int res;
    private String msg;
    private String code;

    public int getRes() {
        return res;
    }

    public String getMsg() {
        return msg;
    }

    public String getCode() {
        return code;
    }
}
