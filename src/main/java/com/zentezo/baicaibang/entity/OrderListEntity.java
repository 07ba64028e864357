/*
 * List of orders: res, count and Entity items, each with id, serial number, price, status text,
 * status number and Details lines. Details is shared with OrderDetailsEntity and is the only
 * Serializable type here, so product lines can be passed in Bundles while the order objects
 * cannot.
 */
package com.zentezo.baicaibang.entity;

import java.io.Serializable;
import java.util.List;

public class OrderListEntity {
    private int res;
    private int count;
    private List<Entity> elements;

    public int getRes() {
        return res;
    }

    public int getCount() {
        return count;
    }

    public List<Entity> getElements() {
        return elements;
    }

    /**
     * Entity has getters only; its status and statusvalue come as a pair from the parsed data, and
     * no code here checks that they agree.
     */
    public static class Entity {
        private int id;
        private String serialnumber;
        private String orderprice;
        private String status;
        private int statusvalue;
        private List<Details> details;

        public int getId() {
            return id;
        }

        public String getSerialnumber() {
            return serialnumber;
        }

        public String getOrderprice() {
            return orderprice;
        }

        public String getStatus() {
            return status;
        }

        public int getStatusvalue() {
            return statusvalue;
        }

        public List<Details> getDetails() {
            return details;
        }
    }

    public static class Details implements Serializable {
        /**
         * A fixed serialVersionUID keeps serialized Details readable across builds as long as the
         * fields stay compatible.
         */
        private static final long serialVersionUID = 1L;

        private int productid;
        private String name;
        private String price;
        private int buycount;
        private String iconimgurl;

        public int getProductid() {
            return productid;
        }

        public String getName() {
            return name;
        }

        public String getPrice() {
            return price;
        }

        public int getBuycount() {
            return buycount;
        }

        public String getIconimgurl() {
            return iconimgurl;
        }
    }
}
