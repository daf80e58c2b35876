package com.project.gtctracker.model;

/**
 * An entry of the main side drawer.
 */
public class MenuItem {

    private String tag;
    private int titleRes;
    private int iconRes;
    private int colorRes;

    /**
     * Builds an entry: its fragment tag, title and icon-glyph string resources and its colour
     * (a colour resource, or an ARGB colour).
     */
    public MenuItem(String tag, int titleRes, int iconRes, int colorRes) {
        this.tag = tag;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.colorRes = colorRes;
    }

    /**
     * The tag of the screen the entry opens.
     */
    public String getTag() {
        return tag;
    }

    /**
     * The title's string resource.
     */
    public int getTitleRes() {
        return titleRes;
    }

    /**
     * The icon glyph's string resource.
     */
    public int getIconRes() {
        return iconRes;
    }

    /**
     * The colour: a colour resource, or an ARGB colour.
     */
    public int getColorRes() {
        return colorRes;
    }

    /**
     * Sets the colour.
     */
    public void setColorRes(int colorRes) {
        this.colorRes = colorRes;
    }
}
