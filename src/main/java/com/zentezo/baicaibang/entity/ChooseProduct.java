/*
 * Read-only product summary that HomeShowEntity lists in listdata; price and netweight stay
 * strings, so any numeric use must parse them.
 */
package com.zentezo.baicaibang.entity;

public class ChooseProduct {
    private int id;
    private String name;
    private String price;
    private String iconimgurl;
    private String netweight;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getIconimgurl() {
        return iconimgurl;
    }

    public String getNetweight() {
        return netweight;
    }
}
