/*
 * Cart reply: res, msg and cart lines. Each line implements Serializable and most of its fields
 * have setters, so lines can be edited after parsing and passed in Bundles or Intents as
 * Serializable extras.
 */
package com.zentezo.baicaibang.entity;

import java.io.Serializable;
import java.util.List;

public class ShoppingCarListEntity {
    private int res;
    private String msg;
    private List<Elements> elements;

    public int getRes() {
        return res;
    }

    public String getMsg() {
        return msg;
    }

    public List<Elements> getElements() {
        return elements;
    }

    public static class Elements implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * id has no setter, unlike productid, so it stays as parsed; catename is read-only in the
         * same way.
         */
        private int id;
        private int productid;
        private String name;
        private String catename;
        private String currentprice;
        /**
         * buycount is a String here, unlike the int buycount in ProductEntity and
         * OrderListEntity.Details, so arithmetic on it needs Integer.parseInt and a guard for null
         * or non-numeric text.
         */
        private String buycount;
        private String iconimgurl;
        /**
         * isselector defaults to false when the data leaves it out, so lines start unselected
         * unless setIsselector is called.
         */
        private boolean isselector;

        public int getId() {
            return id;
        }

        public int getProductid() {
            return productid;
        }

        public void setProductid(int productid) {
            this.productid = productid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCatename() {
            return catename;
        }

        public String getCurrentprice() {
            return currentprice;
        }

        public void setCurrentprice(String currentprice) {
            this.currentprice = currentprice;
        }

        public String getBuycount() {
            return buycount;
        }

        public void setBuycount(String buycount) {
            this.buycount = buycount;
        }

        public String getIconimgurl() {
            return iconimgurl;
        }

        public void setIconimgurl(String iconimgurl) {
            this.iconimgurl = iconimgurl;
        }

        public boolean isIsselector() {
            return isselector;
        }

        public void setIsselector(boolean isselector) {
            this.isselector = isselector;
        }
    }
}
