/*
 * Reply of res, count and a list of Elements, each holding date, msg and sender as strings.
 * Nothing here sorts or checks the entries; they keep the order of the parsed list.
 */
package com.zentezo.baicaibang.entity;

import java.util.List;

public class MessageEntity {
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
        private String date;
        private String msg;
        private String sender;

        public String getDate() {
            return date;
        }

        public String getMsg() {
            return msg;
        }

        public String getSender() {
            return sender;
        }
    }
}
