/*
 * Product list reply; HomeFragment parses it from the product list endpoint, requires res to be 1
 * and passes the whole object to RecommendProductAdapter.
 */
package com.zentezo.baicaibang.entity;

import java.util.List;

public class ProductEntity {
    private int res;
    private int count;
    private List<Elements> elements;

    public int getRes() {
        return res;
    }

    public int getCount() {
        return count;
    }

    public List<Elements> getElements() {
        return elements;
    }

    /**
     * Each Elements item has getter-only display fields and four fields with setters (count,
     * buycount, shopcarid, iscol), which list code can change in place after parsing.
     */
    public static class Elements {
        private int id;
        private String name;
        private String currentprice;
        /**
         * currentprice and price are separate strings, and neither is parsed here.
         */
        private String price;
        private String unit;
        private String iconimgurl;
        private int volume;
        private int count;
        private int buycount;
        /**
         * shopcarid is 0 when it is not filled, and after parsing it changes only through
         * setShopcarid.
         */
        private int shopcarid;
        /**
         * iscol defaults to false when the data leaves it out.
         */
        private boolean iscol;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getCurrentprice() {
            return currentprice;
        }

        public String getPrice() {
            return price;
        }

        public String getUnit() {
            return unit;
        }

        public String getIconimgurl() {
            return iconimgurl;
        }

        public int getVolume() {
            return volume;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getBuycount() {
            return buycount;
        }

        public void setBuycount(int buycount) {
            this.buycount = buycount;
        }

        public int getShopcarid() {
            return shopcarid;
        }

        public void setShopcarid(int shopcarid) {
            this.shopcarid = shopcarid;
        }

        public boolean isIscol() {
            return iscol;
        }

        public void setIscol(boolean iscol) {
            this.iscol = iscol;
        }
    }
}
