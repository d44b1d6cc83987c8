/*
 * Holds one category: its id, display name, icon path and a count kept in djs_number, with plain
 * getters and setters and a toString for logging.
 */
package com.zy.timetoolsgp.beans;

/**
 *
 * 倒数日的分类
 *
 */

public class ClassifyBean {
    /**
     * Stays -1 unless set by setId or the three-argument constructor, since the no-argument
     * constructor leaves it alone.
     */
    int id = -1;
    String name;
    String classify_ico_path;
    int djs_number = 0;

    public ClassifyBean() {
    }

    /**
     * Leaves djs_number at its default of 0, so the count has to be set separately through
     * setDjs_number.
     */
    public ClassifyBean(int id, String name, String path) {
        this.id = id;
        this.name = name;
        this.classify_ico_path = path;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getClassify_ico_path() {
        return classify_ico_path;
    }

    public void setClassify_ico_path(String classify_ico_path) {
        this.classify_ico_path = classify_ico_path;
    }

    public int getDjs_number() {
        return djs_number;
    }

    public void setDjs_number(int djs_number) {
        this.djs_number = djs_number;
    }

    @Override
    public String toString() {
        return "ClassifyBean{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", classify_ico_path='" + classify_ico_path + '\'' +
                ", djs_number=" + djs_number +
                '}';
    }
}
