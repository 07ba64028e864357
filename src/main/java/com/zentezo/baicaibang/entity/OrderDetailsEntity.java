/*
 * Single order reply: receiver, mobile, address, serial number, price and status, plus the item
 * lines. The items reuse OrderListEntity.Details, so a change to that nested class changes both
 * replies.
 */
package com.zentezo.baicaibang.entity;

import java.util.List;

public class OrderDetailsEntity {
    private int res;
    private String msg;
    private int id;
    private String receiver;
    private String mobile;
    private String address;
    private String serialnumber;
    private String orderprice;
    /**
     * statusvalue and status both have setters, but nothing here keeps the number and the text in
     * step; code that updates one should set the other as well.
     */
    private int statusvalue;
    private String status;
    /**
     * Each Details item implements Serializable, so single lines can be put into an Intent or a
     * Bundle as they are.
     */
    private List<OrderListEntity.Details> details;

    public int getRes() {
        return res;
    }

    public String getMsg() {
        return msg;
    }

    public int getId() {
        return id;
    }

    public String getReceiver() {
        return receiver;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAddress() {
        return address;
    }

    public String getSerialnumber() {
        return serialnumber;
    }

    public String getOrderprice() {
        return orderprice;
    }

    public int getStatusvalue() {
        return statusvalue;
    }

    public void setStatusvalue(int statusvalue) {
        this.statusvalue = statusvalue;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<OrderListEntity.Details> getDetails() {
        return details;
    }
}
