/*
 * Second Gson view of the category reply: HomeFragment parses the same JSON into this type and
 * into CategoryEntity, and feeds this one to HomeTypeAdapter for the horizontal strip.
 */
package com.zentezo.baicaibang.entity;

import java.util.List;

public class HomeTypeEntity {
    private List<Type> elements;

    public List<Type> getElements() {
        return elements;
    }

    public static class Type {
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
