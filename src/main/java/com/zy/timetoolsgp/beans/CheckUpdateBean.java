package com.zy.timetoolsgp.beans;

/**
 * Answer of ApiVersion: the newest version code the server knows.
 */
public class CheckUpdateBean extends NetBaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    @Override
    public String toString() {
        return "CheckUpdateBean{" +
                "is_success=" + isIs_success() +
                ", message='" + getMessage() + '\'' +
                ", data=" + data +
                '}';
    }

    public static class DataBean {
        /**
         * Compared with the installed versionCode; a larger value means an update exists.
         */
        private int app_version;

        public int getApp_version() {
            return app_version;
        }

        @Override
        public String toString() {
            return "DataBean{" +
                    "app_version=" + app_version +
                    '}';
        }
    }
}
