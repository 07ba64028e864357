/*
 * Holds two strings, ver_and and durl_and, with getters only and no res field.
 */
package com.zentezo.baicaibang.entity;

public class VersionEntity {
    private String ver_and;
    private String durl_and;

    public String getVer_and() {
        return ver_and;
    }

    public String getDurl_and() {
        return durl_and;
    }
}
