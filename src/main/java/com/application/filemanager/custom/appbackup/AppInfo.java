/*
 * Carries one app's data between the cache, the backup folder scan and the list rows. The
 * constructor fields are fixed. The icon and the three flags are set afterwards by whoever builds
 * the list.
 */
package com.application.filemanager.custom.appbackup;

import android.graphics.Bitmap;

/**
 * One row of the installed or archived list: an app and the apk file it comes from.
 */
public class AppInfo {
    private String packageName;
    private String appName;
    private String path;
    /**
     * Requested permissions joined with '#', or null when there are none.
     */
    private String permissions;
    /**
     * First install time for a cached app, or the file's last change time for an apk found in the
     * folder.
     */
    private long appInstalledDate;
    /**
     * The folder scan fills this for apk files whose package is not installed.
     */
    private Bitmap appIconBitmap;
    /**
     * Set from whether the backup folder holds a file named after the app.
     */
    private boolean appArchived;
    /**
     * Set when the apk's package is installed on the device.
     */
    private boolean apkInstalled;
    private boolean selected;

    /**
     * Sets only the package name. The other fields stay null, 0 or false, which is enough for
     * updateAppInstallStatus, as it reads only the name.
     */
    public AppInfo(String packageName) {
        this.packageName = packageName;
    }

    public AppInfo(String packageName, String appName, String path, String permissions, long appInstalledDate) {
        this.packageName = packageName;
        this.appName = appName;
        this.path = path;
        this.permissions = permissions;
        this.appInstalledDate = appInstalledDate;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public String getPath() {
        return path;
    }

    public String getPermissions() {
        return permissions;
    }

    public long getAppInstalledDate() {
        return appInstalledDate;
    }

    public Bitmap getAppIconBitmap() {
        return appIconBitmap;
    }

    public void setAppIconBitmap(Bitmap appIconBitmap) {
        this.appIconBitmap = appIconBitmap;
    }

    public boolean isAppArchived() {
        return appArchived;
    }

    public void setAppArchived(boolean appArchived) {
        this.appArchived = appArchived;
    }

    public boolean isApkInstalled() {
        return apkInstalled;
    }

    public void setApkInstalled(boolean apkInstalled) {
        this.apkInstalled = apkInstalled;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
