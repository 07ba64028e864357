/*
 * Holds a member's profile as the shop server's user info reply gives it, one field per reply key;
 * only nickname and realname can be changed afterwards.
 */
package com.zentezo.baicaibang.entity;

public class MyUserInfoEntity {
    /**
     * 1 on success, 0 when the server refused.
     */
    private int res;
    private String face;
    private String nickname;
    private String realname;
    private String mobile;
    private String address;

    public int getRes() {
        return res;
    }

    public String getFace() {
        return face;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAddress() {
        return address;
    }
}
