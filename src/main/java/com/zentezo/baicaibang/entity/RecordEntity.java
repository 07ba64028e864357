/*
 * Reply of res, msg and Elements with name, integral and date strings; there is no count, and
 * integral is text, so summing records needs parsing.
 */
package com.zentezo.baicaibang.entity;

import java.util.List;

public class RecordEntity {
    private int res;
    private String msg;
    private List<Elements> elements;

    public int getRes() {
        return res;
    }

    public String getMsg() {
        return msg;
    }

    public List<Elements> getElements() {
        return elements;
    }

    public static class Elements {
        private String name;
        private String integral;
        private String date;

        public String getName() {
            return name;
        }

        public String getIntegral() {
            return integral;
        }

        public String getDate() {
            return date;
        }
    }
}
