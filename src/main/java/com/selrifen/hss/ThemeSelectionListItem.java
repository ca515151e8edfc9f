package com.selrifen.hss;

/**
 * One row of the theme chooser: the theme's name and its icon.
 */
public class ThemeSelectionListItem {

    public final String text;
    public final int icon;

    public ThemeSelectionListItem(String text, int icon) {
        this.text = text;
        this.icon = icon;
    }

    /**
     * The chooser's adapter shows this as the row's text.
     */
    @Override
    public String toString() {
        return text;
    }
}
