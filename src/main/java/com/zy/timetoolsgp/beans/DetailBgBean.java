package com.zy.timetoolsgp.beans;

import java.util.List;

/**
 * Answer of ApiBg/getList: the server's background pictures.
 */
public class DetailBgBean extends NetBaseBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Full-size picture URL; it is also stored as a countdown's detail_bg_id.
         */
        private String img;
        /**
         * Thumbnail URL, shown in the picker grids.
         */
        private String little;

        public String getImg() {
            return img;
        }

        public String getLittle() {
            return little;
        }
    }
}
