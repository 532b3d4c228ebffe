/*
 * Pairs two ints, a title and an icon, fixed at construction.
 */
package com.milavia.components.entry;

public class TRSettingEntry {

    public int mTitle;
    public int mIcon;

    public TRSettingEntry(int title, int icon) {
        mTitle = title;
        mIcon = icon;
    }
}
