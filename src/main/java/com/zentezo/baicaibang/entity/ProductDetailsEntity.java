/*
 * Product detail reply: name, current price, unit, volume, stock, image list, attribute pairs and
 * a collect flag. GraphicFragment.SetListImg takes the Imglist list and shows one ImageView per
 * entry.
 */
package com.zentezo.baicaibang.entity;

import java.util.List;

public class ProductDetailsEntity {
    private int res;
    private String msg;
    private List<Imglist> imglist;
    private List<Attr> attr;
    private String name;
    private String currentprice;
    private String unit;
    /**
     * volume and stock are ints and stay 0 when the data leaves them out.
     */
    private int volume;
    private int stock;
    /**
     * iscollect is the only field with a setter, so the collect state can be flipped locally
     * without parsing a new reply.
     */
    private boolean iscollect;

    public int getRes() {
        return res;
    }

    public String getMsg() {
        return msg;
    }

    public List<Imglist> getImglist() {
        return imglist;
    }

    public List<Attr> getAttr() {
        return attr;
    }

    public String getName() {
        return name;
    }

    public String getCurrentprice() {
        return currentprice;
    }

    public String getUnit() {
        return unit;
    }

    public int getVolume() {
        return volume;
    }

    public int getStock() {
        return stock;
    }

    public boolean isIscollect() {
        return iscollect;
    }

    public void setIscollect(boolean iscollect) {
        this.iscollect = iscollect;
    }

    public static class Imglist {
        private String iconimgurl;

        public String getIconimgurl() {
            return iconimgurl;
        }
    }

    /**
     * Attr is a name and value string pair; the attr list keeps the order of the parsed data.
     */
    public static class Attr {
        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
