/*
 * One home section as HomeFragment parses it from the home show reply: id, name, image URL and its
 * ChooseProduct list, which HomeProductAdapter receives as part of the section list.
 */
package com.zentezo.baicaibang.entity;

import java.util.List;

public class HomeShowEntity {
    private int id;
    private String name;
    private String imgurl;
    private List<ChooseProduct> listdata;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImgurl() {
        return imgurl;
    }

    public List<ChooseProduct> getListdata() {
        return listdata;
    }
}
