/*
 * Parsed area list: a list of elements, each with a string id and a name, as AreaAdapter displays
 * them.
 */
package com.zentezo.baicaibang.entity;

import java.util.List;

public class AreaEntity {
    private List<Elements> elements;

    public List<Elements> getElements() {
        return elements;
    }

    public static class Elements {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
