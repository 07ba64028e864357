/*
 * Holds a parsed address-list response: a result code, a count and a list of address entries. Each
 * entry carries a recipient name, mobile, province, city, district, street address and a default
 * flag. Callers only read fields through getters, except for the one setter that changes which
 * entry is marked default after parsing.
 */
package com.zentezo.baicaibang;

import java.io.Serializable;
import java.util.List;

public class AddressEntity {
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
     * Being Serializable lets a single address go into an Intent extra or a Bundle. The fixed
     * serialVersionUID keeps the serialized form compatible across builds as long as the fields
     * stay the same.
     */
    public static class Elements implements Serializable {
        private static final long serialVersionUID = 1L;

        private int id;
        private String name;
        private String mobile;
        private String province;
        private String city;
        private String district;
        private String address;
        private boolean isdefault;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getMobile() {
            return mobile;
        }

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }

        public String getDistrict() {
            return district;
        }

        public String getAddress() {
            return address;
        }

        public boolean isIsdefault() {
            return isdefault;
        }

        public void setIsdefault(boolean isdefault) {
            this.isdefault = isdefault;
        }
    }
}
