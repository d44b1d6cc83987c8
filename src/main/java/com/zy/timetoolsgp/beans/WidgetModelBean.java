/*
 * Describes one widget's appearance: xml_id, text and background colors, optional background
 * picture and typeface paths, mask and blur levels, demo_pic_id and the DjsInfo record it shows.
 * The four-argument constructor sets only xml_id, the two colors and demo_pic_id, so everything
 * else comes later through setters. Serializing it carries the linked DjsInfo along, which is
 * Serializable as well.
 */
package com.zy.timetoolsgp.beans;

import java.io.Serializable;

public class WidgetModelBean implements Serializable {

    /**
     * Neither constructor sets this, so it stays 0 until setWidget_id is called.
     */
    private int widget_id;
    private int xml_id;
    private int text_color;
    private int bg_color;
    /**
     * Both paths stay null until set, so callers have to handle null.
     */
    private String bg_pic_path = null;
    private String typeface_path = null;
    private int mask_progress = 0;
    private int blur_progress = 0;

    private int demo_pic_id;
    /**
     * Stored and returned as the same object, not a copy, so later changes to the record show up
     * here. The record's own mask, blur and text color fields are separate from this class's
     * fields, and nothing here keeps them in step.
     */
    private DjsInfo mInfo;

    public WidgetModelBean() {
    }

    public WidgetModelBean(int xml_id, int text_color, int bg_color, int demo_pic_id) {
        this.xml_id = xml_id;
        this.text_color = text_color;
        this.bg_color = bg_color;
        this.demo_pic_id = demo_pic_id;
    }

    public int getWidget_id() {
        return widget_id;
    }

    public void setWidget_id(int widget_id) {
        this.widget_id = widget_id;
    }

    public DjsInfo getInfo() {
        return mInfo;
    }

    public void setInfo(DjsInfo mInfo) {
        this.mInfo = mInfo;
    }

    public String getBg_pic_path() {
        return bg_pic_path;
    }

    public void setBg_pic_path(String bg_pic_path) {
        this.bg_pic_path = bg_pic_path;
    }

    public String getTypeface_path() {
        return typeface_path;
    }

    public void setTypeface_path(String typeface_path) {
        this.typeface_path = typeface_path;
    }

    public int getMask_progress() {
        return mask_progress;
    }

    public void setMask_progress(int mask_progress) {
        this.mask_progress = mask_progress;
    }

    public int getBlur_progress() {
        return blur_progress;
    }

    public void setBlur_progress(int blur_progress) {
        this.blur_progress = blur_progress;
    }

    public int getXml_id() {
        return xml_id;
    }

    public void setXml_id(int xml_id) {
        this.xml_id = xml_id;
    }

    public int getText_color() {
        return text_color;
    }

    public void setText_color(int text_color) {
        this.text_color = text_color;
    }

    public int getBg_color() {
        return bg_color;
    }

    public void setBg_color(int bg_color) {
        this.bg_color = bg_color;
    }

    public int getDemo_pic_id() {
        return demo_pic_id;
    }

    public void setDemo_pic_id(int demo_pic_id) {
        this.demo_pic_id = demo_pic_id;
    }

    @Override
    public String toString() {
        // Includes mInfo's own toString, or "null" when no record has been set.
        return "WidgetModelBean{" +
                "widget_id=" + widget_id +
                ", xml_id=" + xml_id +
                ", text_color=" + text_color +
                ", bg_color=" + bg_color +
                ", bg_pic_path='" + bg_pic_path + '\'' +
                ", typeface_path='" + typeface_path + '\'' +
                ", mask_progress=" + mask_progress +
                ", blur_progress=" + blur_progress +
                ", demo_pic_id=" + demo_pic_id +
                ", mInfo=" + mInfo +
                '}';
    }
}
