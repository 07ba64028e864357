package com.zentezo.baicaibang.entity;

/**
 * Generic reply of the shop server: {"res":1,"msg":"..."}.
 * shoppingcar/add also sends the cart line's buycount and id.
 */
public class OnlyEntity {
    private int res;
    private String msg;
    private int buycount;
    private int id;

    public int getRes() {
        return res;
    }

    public String getMsg() {
        return msg;
    }

    public int getBuycount() {
        return buycount;
    }

    public int getId() {
        return id;
    }
}
