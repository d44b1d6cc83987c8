package com.zy.timetoolsgp.beans;

/**
 * Answer of ApiLogin: the signed-in user's profile.
 */
public class UserInfoBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String username;
        private String head_img_url;

        public String getUsername() {
            return username;
        }

        public String getHead_img_url() {
            return head_img_url;
        }

        @Override
        public String toString() {
            return "DataBean{" +
                    "username='" + username + '\'' +
                    ", head_img_url='" + head_img_url + '\'' +
                    '}';
        }
    }
}
