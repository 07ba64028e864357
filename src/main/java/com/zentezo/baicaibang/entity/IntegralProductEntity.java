/*
 * Reply with res and a list of Product items, each holding id, integral, name and icon URL, all
 * strings; there is no count field, so the list size is the only item count.
 */
package com.zentezo.baicaibang.entity;

import java.util.List;

public class IntegralProductEntity {
    private int res;
    private List<Product> elements;

    public int getRes() {
        return res;
    }

    public List<Product> getElements() {
        return elements;
    }

    public static class Product {
        private String id;
        private String integral;
        private String name;
        private String iconimgurl;

        public String getId() {
            return id;
        }

        public String getIntegral() {
            return integral;
        }

        public String getName() {
            return name;
        }

        public String getIconimgurl() {
            return iconimgurl;
        }
    }
}
