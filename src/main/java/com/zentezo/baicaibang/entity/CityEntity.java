/*
 * Holds res, count and a list of name-only Elements; count is stored on its own, and nothing here
 * keeps it equal to the list size.
 */
package com.zentezo.baicaibang.entity;

import java.util.List;

public class CityEntity {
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

    public static class Elements {
        private String name;

        public String getName() {
            return name;
        }
    }
}
