package com.bravolin.stickynotes.model;

/**
 * A note colour: the header strip and the body, each a "#rrggbb" string for Color.parseColor.
 */
public class ColorSet {
    private String headerColor;
    private String bodyColor;

    public ColorSet(String headerColor, String bodyColor) {
        this.headerColor = headerColor;
        this.bodyColor = bodyColor;
    }

    public String getHeaderColor() {
        return headerColor;
    }

    public String getBodyColor() {
        return bodyColor;
    }
}
