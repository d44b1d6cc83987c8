package com.zy.timetoolsgp.beans;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of ApiInfo/bgm: {"data":{"list":{"0":[urls],"zhcn":[names],...}}}. Every list runs in
 * the same order, so index i names, in each language, the track at URL i.
 */
public class BgmBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private ListBean list;

        public ListBean getList() {
            return list;
        }

        public static class ListBean {
            /**
             * The track file URLs.
             */
            @SerializedName("0")
            private List<String> _$0;
            private List<String> zhcn;
            private List<String> zhtw;
            private List<String> ja;
            private List<String> ko;
            private List<String> en;
            /**
             * Not sent by the server: whether each track is unlocked, filled in after loading.
             */
            private List<Boolean> isUnClock;

            public List<String> get_$0() {
                return _$0;
            }

            public List<String> getZhcn() {
                return zhcn;
            }

            public List<String> getZhtw() {
                return zhtw;
            }

            public List<String> getJa() {
                return ja;
            }

            public List<String> getKo() {
                return ko;
            }

            public List<String> getEn() {
                return en;
            }

            public List<Boolean> getIsUnClock() {
                return isUnClock;
            }

            public void setIsUnClock(List<Boolean> isUnClock) {
                this.isUnClock = isUnClock;
            }
        }
    }
}
