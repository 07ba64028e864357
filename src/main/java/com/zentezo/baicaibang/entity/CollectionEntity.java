/*
 * List reply with a count and Elements that describe products: id, name, current price, icon URL
 * and three ints. Unlike the outer fields, count, buycount and shoppingid on each element have
 * setters, so code can change them in place after parsing.
 */
package com.zentezo.baicaibang.entity;

import java.util.List;

public class CollectionEntity {
    private int count;
    private List<Elements> elements;

    public int getCount() {
        return count;
    }

    public List<Elements> getElements() {
        return elements;
    }

    public static class Elements {
        private int productid;
        private String name;
        private String currentprice;
        private String iconimgurl;
        /**
         * count and buycount are separate ints; nothing here ties one to the other.
         */
        private int count;
        private int buycount;
        /**
         * shoppingid is 0 when the parsed data leaves it out, and it can be overwritten through
         * setShoppingid.
         */
        private int shoppingid;

        public int getProductid() {
            return productid;
        }

        public String getName() {
            return name;
        }

        public String getCurrentprice() {
            return currentprice;
        }

        public String getIconimgurl() {
            return iconimgurl;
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

        public int getShoppingid() {
            return shoppingid;
        }

        public void setShoppingid(int shoppingid) {
            this.shoppingid = shoppingid;
        }
    }
}
