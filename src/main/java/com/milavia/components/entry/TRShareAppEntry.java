package com.milavia.components.entry;

/**
 * An installed app that takes a share, with the icon and name the share row shows.
 */
public class TRShareAppEntry {
    public String pkgName;
    public String appLauncherClassName;
    public String appName;
    public int iconResId;

    public String getAppName() {
        return appName;
    }
}
