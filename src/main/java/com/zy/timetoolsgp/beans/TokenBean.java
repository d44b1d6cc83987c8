package com.zy.timetoolsgp.beans;

/**
 * Answer of ApiToken: {"data":"&lt;token&gt;"}.
 */
public class TokenBean {
    private String data;

    public String getData() {
        return data;
    }
}
