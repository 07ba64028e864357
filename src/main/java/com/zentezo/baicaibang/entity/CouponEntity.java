/*
 * Reply holding res, count and a list of CouponElements; the outer object has only getters, so its
 * values come from reflective filling.
 */
package com.zentezo.baicaibang.entity;

import java.util.List;

public class CouponEntity {
    private int res;
    private int count;
    private List<CouponElements> elements;

    public int getRes() {
        return res;
    }

    public int getCount() {
        return count;
    }

    public List<CouponElements> getElements() {
        return elements;
    }

    /**
     * CouponElements keeps id and price as strings, and startDate and endingDate are plain strings
     * as well, so comparing validity periods needs parsing first.
     */
    public static class CouponElements {
        private String id;
        private String price;
        private String couponName;
        private String startDate;
        private String endingDate;

        public String getId() {
            return id;
        }

        public String getPrice() {
            return price;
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
