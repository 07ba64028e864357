/*
 * Holds res, msg and an integral string; only integral has a setter, so callers can replace it
 * after parsing.
 */
package com.zentezo.baicaibang.entity;

public class IntegralEntity {
    private int res;
    private String msg;
    private String integral;

    public int getRes() {
        return res;
    }

    public String getMsg() {
        return msg;
    }

    public String getIntegral() {
        return integral;
    }

    public void setIntegral(String integral) {
        this.integral = integral;
    }
}
