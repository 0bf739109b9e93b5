/*
 * Keeps one SQLite table with a row per package, keyed by package name. Each row holds the label,
 * apk path, '#'-joined permissions, first install time and an installed flag. getInstalledApps
 * fills the table from the PackageManager once, guarded by a preference flag, and then reads the
 * flagged rows. addPackageInfo and updateAppInstallStatus each change a single row. Callers share
 * one instance through getInstance.
 */
package com.application.filemanager.custom.appbackup;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.application.filemanager.custom.systembackup.AppPreference;

import java.util.ArrayList;
import java.util.List;

/**
 * Cache of the user-installed apps, so the installed tab need not ask the PackageManager each
 * time. It is filled once from the PackageManager; PackageReceiver keeps it current after that.
 */
public class AppCacheDBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "appcache.db";
    private static final String TABLE = "apps";
    private static final String KEY_PACKAGE = "package";
    private static final String KEY_NAME = "name";
    private static final String KEY_PATH = "path";
    private static final String KEY_PERMISSIONS = "permissions";
    private static final String KEY_DATE = "installed_date";
    private static final String KEY_INSTALLED = "installed";

    private static AppCacheDBHelper instance;
    /**
     * getInstance passes the application context, so the shared instance holds no activity.
     */
    private Context context;

    private AppCacheDBHelper(Context context) {
        // Version 1. A higher version number runs onUpgrade.
        super(context, DB_NAME, null, 1);
        this.context = context;
    }

    public static synchronized AppCacheDBHelper getInstance(Context context) {
        if (instance == null)
            instance = new AppCacheDBHelper(context.getApplicationContext());
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // getInstalledApps reads columns 0 to 4 by index in this order, so reordering them breaks
        // that read. The installed flag is column 5.
        db.execSQL("CREATE TABLE " + TABLE + " (" + KEY_PACKAGE + " TEXT PRIMARY KEY, " + KEY_NAME + " TEXT, "
                + KEY_PATH + " TEXT, " + KEY_PERMISSIONS + " TEXT, " + KEY_DATE + " INTEGER, "
                + KEY_INSTALLED + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The upgrade throws away every cached row and recreates an empty table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * Stores the package as installed, replacing any earlier row of it.
     */
    public void addPackageInfo(PackageInfo info) {
        ContentValues values = new ContentValues();
        values.put(KEY_PACKAGE, info.packageName);
        values.put(KEY_NAME, info.applicationInfo.loadLabel(context.getPackageManager()).toString());
        values.put(KEY_PATH, info.applicationInfo.publicSourceDir);
        // Null when the package requests no permissions. Otherwise the full names are joined into
        // one string with '#'.
        values.put(KEY_PERMISSIONS, info.requestedPermissions == null ? null : TextUtils.join("#", info.requestedPermissions));
        values.put(KEY_DATE, info.firstInstallTime);
        values.put(KEY_INSTALLED, 1);
        // CONFLICT_REPLACE removes any existing row with the same package first, so a reinstall
        // overwrites the old label, path and date.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Returns false when the package is not in the cache.
     */
    public boolean updateAppInstallStatus(AppInfo appInfo, boolean installed) {
        ContentValues values = new ContentValues();
        values.put(KEY_INSTALLED, installed ? 1 : 0);
        // update returns the number of rows changed. With package as the primary key that is 0 or
        // 1.
        return getWritableDatabase().update(TABLE, values, KEY_PACKAGE + " = ?",
                new String[]{appInfo.getPackageName()}) > 0;
    }

    /**
     * The installed apps by name, after filling the cache from the PackageManager the first time.
     */
    public List<AppInfo> getInstalledApps() {
        AppPreference preference = AppPreference.getInstance(context);
        // The flag is set only after the loop ends, so an exception partway leaves it false and
        // the fill runs again next time. Rows already added are then replaced, not duplicated.
        if (!preference.fetchAppsInfo()) {
            for (PackageInfo info : context.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS)) {
                // Only apps without FLAG_SYSTEM are cached.
                if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
                    addPackageInfo(info);
            }
            preference.setfetchInfo(true);
        }
        List<AppInfo> apps = new ArrayList<>();
        // Rows flagged 0 stay in the table but are skipped. The ordering ignores case, so apple
        // sorts before Banana.
        Cursor cursor = getReadableDatabase().query(TABLE, null, KEY_INSTALLED + " = ?", new String[]{"1"},
                null, null, KEY_NAME + " COLLATE NOCASE");
        while (cursor.moveToNext()) {
            // Indices 0 to 4 follow the CREATE TABLE order: package, name, path, permissions,
            // date.
            apps.add(new AppInfo(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getLong(4)));
        }
        cursor.close();
        return apps;
    }
}
