/*
 * Stores app settings in the Android SharedPreferences file "AllBackupPreference" through a single
 * shared instance. Each public getter or setter maps a setting to a fixed key and default value.
 * Every instance setter commits synchronously and then calls writetoSD, which rewrites a
 * plain-text dump of the whole store in external storage. The static mapper and fragment-flag
 * methods use the default SharedPreferences instead, a separate store that is never dumped. Some
 * keys are per backup kind and are formed by appending an integer id to a prefix.
 */
package com.application.filemanager.custom.systembackup;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.application.filemanager.custom.appbackup.Utility;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Map;

public class AppPreference {
    private static AppPreference instance;
    private SharedPreferences share;
    private static final String FETCH_INFO = "fetch_info";
    private static final String KEY_RAM_USE = "ramuse";
    private static final String KEY_AUTO_APPBACKUP = "auto_appbackup";
    private static final String KEY_DELETE_OLDAPK = "delete_oldapk";
    private static final String KEY_BACKUP_REMINDER = "backup_reminder";
    private static final String KEY_APP_COUNT = "app_count";
    private static final String KEY_LAST_BACKUP = "last_backup_day";
    private static final String KEY_APP_LANGUAGE = "app_lang";
    /**
     * Prefix keys take the id passed in as a suffix, so id 3 gives "maxbackup_3".
     */
    private static final String KEY_MAX_BACKUP_COUNT = "maxbackup_";
    private static final String KEY_AUTO_BACKUP_SELECTION = "autobackup_s";
    private static final String KEY_AUTO_BACKUP_TIME = "autobackup_t";
    private static final String KEY_BACKUP_ID = "backup_";

    private AppPreference(Context context) {
        // MODE_PRIVATE limits the file to this app.
        this.share = context.getSharedPreferences("AllBackupPreference",
                Context.MODE_PRIVATE);
    }

    /**
     * Only the first call's Context opens the store. Later calls return that same instance
     * whatever Context they pass.
     */
    public static AppPreference getInstance(Context context) {

        if (instance == null) {
            instance = new AppPreference(context);

        }

        return instance;
    }


    /**
     * Reads from the default SharedPreferences, not the AllBackupPreference store, and returns an
     * empty string if no value is set.
     */
    public static String getMapperCall(Context context) {
        SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(context);
        return share.getString("mapper", "");
    }

    /**
     * Writes to the default store with a blocking commit and no external dump.
     */
    public static void setMapperCall(String mapper, Context context) {
        SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = share.edit();
        edit.putString("mapper", mapper);
        edit.commit();
    }

    /**
     * Each fragment flag defaults to false when it has never been set.
     */
    public static boolean getToolFragment(Context context) {
        SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(context);
        return share.getBoolean("tool_frag", false);
    }

    public static void setToolFragment(Boolean value, Context context) {
        SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = share.edit();
        edit.putBoolean("tool_frag", value);
        edit.commit();
    }

    public static boolean getHomeFragment(Context context) {
        SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(context);
        return share.getBoolean("home_frag", false);
    }

    public static void setHomeFragment(Boolean value, Context context) {
        SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = share.edit();
        edit.putBoolean("home_frag", value);
        edit.commit();
    }

    public static boolean getMoreFragment(Context context) {
        SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(context);
        return share.getBoolean("more_frag", false);
    }

    public static void setMoreFragment(Boolean value, Context context) {
        SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = share.edit();
        edit.putBoolean("more_frag", value);
        edit.commit();
    }

    /**
     * When the key is absent, SharedPreferences returns the default given here. A key stored under
     * a different type throws ClassCastException.
     */
    private boolean getBoolean(String key, boolean defaultValue) {
        return this.share.getBoolean(key, defaultValue);
    }

    private int getInt(String key, int defaultValue) {
        return this.share.getInt(key, defaultValue);
    }

    private long getLong(String key, long defaultValue) {
        return this.share.getLong(key, defaultValue);
    }

    private String getString(String key, String defaultValue) {
        return this.share.getString(key, defaultValue);
    }

    /**
     * Blocks on commit, then rewrites the external dump even if the commit returned false. The
     * result is the commit outcome, which the public setters discard.
     */
    private boolean setBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = this.share.edit();
        editor.putBoolean(key, value);
        boolean committed = editor.commit();
        writetoSD(share);
        return committed;
    }

    private boolean setInt(String key, int value) {
        SharedPreferences.Editor editor = this.share.edit();
        editor.putInt(key, value);
        boolean committed = editor.commit();
        writetoSD(share);
        return committed;
    }

    private boolean setLong(String key, long value) {
        SharedPreferences.Editor editor = this.share.edit();
        editor.putLong(key, value);
        boolean committed = editor.commit();
        writetoSD(share);
        return committed;
    }

    private boolean setString(String key, String value) {
        SharedPreferences.Editor editor = this.share.edit();
        editor.putString(key, value);
        boolean committed = editor.commit();
        writetoSD(share);
        return committed;
    }

    /**
     * Overwrites the file AllBackupPreference at the external storage root with one "key: value"
     * line per entry, in the map's iteration order. Any exception, such as storage being
     * unavailable, is printed, and the method returns without rethrowing.
     */
    public static void writetoSD(SharedPreferences sharedPreference) {
        File externaldirectory = Environment.getExternalStorageDirectory();
        File file = new File(externaldirectory.toString(),
                "AllBackupPreference");
        try {
            FileWriter writer = new FileWriter(file);
            PrintWriter pw = new PrintWriter(writer);
            Map<String, ?> allentries = sharedPreference.getAll();
            for (Map.Entry<String, ?> entry : allentries.entrySet()) {
                pw.println(entry.getKey() + ": " + entry.getValue().toString());
            }
            pw.close();
            writer.close();
        } catch (Exception e) {
            System.out.println("<<<checking AppPreference.writetoSD() " + e);
        }
    }

    public void setfetchInfo(boolean check) {
        setBoolean(FETCH_INFO, check);
    }

    public boolean fetchAppsInfo() {
        return getBoolean(FETCH_INFO, false);
    }

    public void setHideDataWarnings(boolean check) {
        setBoolean("hideincompletedatawarnings", check);
    }

    /**
     * Defaults to true when never set.
     */
    public boolean getHideDataWarnings() {
        return getBoolean("hideincompletedatawarnings", true);
    }

    public void setOverrideBackup(boolean check) {
        setBoolean("overridebackup", check);
    }

    public boolean getOverrideBackup() {
        return getBoolean("overridebackup", false);
    }

    public void setBackupReminder(boolean check) {
        setBoolean(KEY_BACKUP_REMINDER, check);
    }

    public boolean getBackupReminder() {
        return getBoolean(KEY_BACKUP_REMINDER, false);
    }

    public void setDeleteOldApk(boolean check) {
        setBoolean(KEY_DELETE_OLDAPK, check);
    }

    public boolean getDeleteOldApk() {
        return getBoolean(KEY_DELETE_OLDAPK, false);
    }

    public void setAutoAppBackup(boolean check) {
        setBoolean(KEY_AUTO_APPBACKUP, check);
    }

    /**
     * Defaults to true when never set, as does getRamUsealert.
     */
    public boolean getAutoAppBackup() {
        return getBoolean(KEY_AUTO_APPBACKUP, true);
    }

    public void setRamUsealert(boolean check) {
        setBoolean(KEY_RAM_USE, check);
    }

    public boolean getRamUsealert() {
        return getBoolean(KEY_RAM_USE, true);
    }

    public void setLastBackup(long time) {
        setLong(KEY_LAST_BACKUP, time);
    }

    /**
     * Returns 0 when no backup time has been saved.
     */
    public long getLastBackup() {
        return getLong(KEY_LAST_BACKUP, 0);
    }

    public void setUserImagePath(String path) {
        setString("user.imagepath", path);
    }

    /**
     * Returns "NA" when no path has been saved.
     */
    public String getUserImagePath() {
        return getString("user.imagepath", "NA");
    }

    public void setAppLanguage(int language) {
        setInt(KEY_APP_LANGUAGE, language);
    }

    /**
     * Returns 0 when no language has been set.
     */
    public int getAppLanguage() {
        return getInt(KEY_APP_LANGUAGE, 0);
    }

    public void setMaxBackup(int id, String maxBackup) {
        setString(KEY_MAX_BACKUP_COUNT + id, maxBackup);
    }

    /**
     * Returns "No limit" when nothing is stored for this id; the value is kept as text, not as a
     * number.
     */
    public String getMaxBackup(int id) {
        return getString(KEY_MAX_BACKUP_COUNT + id, "No limit");
    }

    public void setAutoBackupSelection(int id, String selection) {
        setString(KEY_AUTO_BACKUP_SELECTION + id, selection);
    }

    /**
     * Returns "Never" for an id with no stored selection.
     */
    public String getAutoBackupSelection(int id) {
        return getString(KEY_AUTO_BACKUP_SELECTION + id, "Never");
    }

    public void setAutoBackupTime(int id, long time) {
        setLong(KEY_AUTO_BACKUP_TIME + id, time);
    }

    /**
     * Returns 0 when no time is stored for this id.
     */
    public long getAutoBackupTime(int id) {
        return getLong(KEY_AUTO_BACKUP_TIME + id, 0);
    }

    public void setAppCount(int count) {
        setInt(KEY_APP_COUNT, count);
    }

    public int getAppCount() {
        return getInt(KEY_APP_COUNT, 0);
    }

    public void setCycleCount(String count) {
        setString("cyclecount", count);
    }

    /**
     * Kept as text with a default of "0". AllBackupAdapter parses it with Integer.parseInt, so a
     * stored value that is not a decimal integer makes that call throw NumberFormatException.
     */
    public String getCycleCount() {
        return getString("cyclecount", "0");
    }

    public void setStorageLocation(String location) {
        setString("storage.location", location);
    }

    /**
     * Falls back to Utility.STANDARD_DIRNAME when no location has been set.
     */
    public String getStorageLocation() {
        return getString("storage.location", Utility.STANDARD_DIRNAME);
    }

    /**
     * The key is "backup_" plus the id, so id 2 uses "backup_2"; reads of an unset id return "NA".
     */
    public void setLastBackupPath(int id, String path) {
        setString(KEY_BACKUP_ID + String.valueOf(id), path);
    }

    public String getLastBackupPath(int id) {
        return getString(KEY_BACKUP_ID + String.valueOf(id), "NA");
    }


    /**
     * Removes every key in this store only, leaving the default store used by the static methods
     * untouched. It then rewrites the dump, which comes out empty.
     */
    public void clear() {
        SharedPreferences.Editor editor = share.edit();
        editor.clear();
        editor.commit();
        writetoSD(share);
    }


}
