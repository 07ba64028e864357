/*
 * Reply holding res, count and Elements with nickname, date, contents and score. All four element
 * fields are strings, so score and date arrive unparsed and must be converted by whoever shows or
 * sorts them.
 */
package com.zentezo.baicaibang.entity;

import java.util.List;

public class CommentEntity {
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
        private String nickname;
        private String date;
        private String contents;
        private String score;

        public String getNickname() {
            return nickname;
        }

        public String getDate() {
            return date;
        }

        public String getContents() {
            return contents;
        }

        public String getScore() {
            return score;
        }
    }
}
