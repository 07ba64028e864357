/*
 * Reply of res and msg plus serialnumber, price and an int orderid; orderid is numeric while
 * serialnumber and price are strings.
 */
package com.zentezo.baicaibang.entity;

public class PlaceOrderEntity {
    private int res;
    private String msg;
    private String serialnumber;
    private String price;
    private int orderid;

    public int getRes() {
        return res;
    }

    public String getMsg() {
        return msg;
    }

    public String getSerialnumber() {
        return serialnumber;
    }

    public String getPrice() {
        return price;
    }

    public int getOrderid() {
        return orderid;
    }
}
