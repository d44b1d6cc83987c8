package com.zy.timetoolsgp.beans;

/**
 * Answer of ApiVerifyCode/get. The data is only kept, never read.
 */
public class CodeBean extends NetBaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
    }
}
