/*
 * Wraps a list of entries, each made of three strings named link, on and off, alongside whatever
 * it inherits from NetBaseBean, with a getter and setter for every field.
 */
package com.zy.timetoolsgp.beans;

import java.io.Serializable;
import java.util.List;

public class TTFEntity extends NetBaseBean implements Serializable {
    /**
     * Null until setData is called, and the list is stored and returned as given, not copied.
     */
    private List<TTFBean> data;

    public List<TTFBean> getData() {
        return data;
    }

    public void setData(List<TTFBean> data) {
        this.data = data;
    }

    /**
     * Static, so an entry can be created and serialized without an enclosing TTFEntity.
     */
    public static class TTFBean implements Serializable {
        private String link;
        private String on;
        private String off;

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public String getOn() {
            return on;
        }

        public void setOn(String on) {
            this.on = on;
        }

        public String getOff() {
            return off;
        }

        public void setOff(String off) {
            this.off = off;
        }

        @Override
        public String toString() {
            return "TTFBean{" +
                    "link='" + link + '\'' +
                    ", on='" + on + '\'' +
                    ", off='" + off + '\'' +
                    '}';
        }
    }
}
