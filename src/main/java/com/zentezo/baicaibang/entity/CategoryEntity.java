/*
 * Gson target for the category list reply; HomeFragment requires res to be 1 before it uses the
 * elements.
 */
package com.zentezo.baicaibang.entity;

import java.util.List;

public class CategoryEntity {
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
     * HomeFragment casts each category grid item to this type and sends its int id, as a string,
     * as the cateid extra to ProductList.
     */
    public static class Elements {
        private int id;
        private String name;
        private String imgurl;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImgurl() {
            return imgurl;
        }
    }
}
