/*
 * Reply of res, msg and a list of Coupons; unlike CouponEntity it has no count, and each coupon
 * adds an orderprice beside its price.
 */
package com.zentezo.baicaibang.entity;

import java.util.List;

public class MyCouponsEntity {
    private int res;
    private String msg;
    private List<Coupons> elements;

    public int getRes() {
        return res;
    }

    public String getMsg() {
        return msg;
    }

    public List<Coupons> getElements() {
        return elements;
    }

    public static class Coupons {
        private String id;
        private String price;
        /**
         * orderprice sits beside price as a separate string, and nothing here relates the two
         * values.
         */
        private String orderprice;
        private String couponName;
        /**
         * startDate and endingDate are unparsed strings.
         */
        private String startDate;
        private String endingDate;

        public String getId() {
            return id;
        }

        public String getPrice() {
            return price;
        }

        public String getOrderprice() {
            return orderprice;
        }

        public String getCouponName() {
            return couponName;
        }

        public String getStartDate() {
            return startDate;
        }

        public String getEndingDate() {
            return endingDate;
        }
    }
}
