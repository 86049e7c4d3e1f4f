package com.velvatra.mcommerce.dataitems;

/**
 * One pricing display line of an item or trip summary (the server's displayN entries): a label, a
 * formatted value and the colour to show it in.
 */
public class DisplayItems {
    private String name;
    private String value;
    private String color;

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
