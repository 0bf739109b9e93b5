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
    private static AppPreference meRegSharedPref;
    private SharedPreferences share;
    private static final String FETCH_INFO = "fetch_info";
    private static final String KEY_RAM_USE = "ramuse";
    private static final String KEY_AUTO_APPBACKUP = "auto_appbackup";
    private static final String KEY_DELETE_OLDAPK = "delete_oldapk";
    private static final String KEY_BACKUP_REMINDER = "backup_reminder";
    private static final String KEY_APP_COUNT = "app_count";
    private static final String KEY_LAST_BACKUP = "last_backup_day";
    private static final String KEY_APP_LANGUAGE = "app_lang";
    private static final String KEY_MAX_BACKUP_COUNT = "maxbackup_";
    private static final String KEY_AUTO_BACKUP_SELECTION = "autobackup_s";
    private static final String KEY_AUTO_BACKUP_TIME = "autobackup_t";
    private static final String KEY_BACKUP_ID = "backup_";

    private AppPreference(Context context) {
        this.share = context.getSharedPreferences("AllBackupPreference",
                Context.MODE_PRIVATE);
    }

    public static AppPreference getInstance(Context context) {

        if (meRegSharedPref == null) {
            meRegSharedPref = new AppPreference(context);

        }

        return meRegSharedPref;
    }


    public static String getMapperCall(Context context) {
        SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(context);
        String arg = share.getString("mapper", "");
        return arg;
    }

    public static void setMapperCall(String mapper, Context context) {
        SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = share.edit();
        edit.putString("mapper", mapper);
        edit.commit();
    }

    public static boolean getFragment_1(Context context) {
        SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(context);
        Boolean arg = share.getBoolean("tool_frag", false);
        return arg;
    }

    public static void setFragmet_1(Boolean mapper, Context context) {
        SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = share.edit();
        edit.putBoolean("tool_frag", mapper);
        edit.commit();
    }

    public static boolean getFragment_2(Context context) {
        SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(context);
        Boolean arg = share.getBoolean("home_frag", false);
        return arg;
    }

    public static void setFragmet_2(Boolean mapper, Context context) {
        SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = share.edit();
        edit.putBoolean("home_frag", mapper);
        edit.commit();
    }

    public static boolean getFragment_3(Context context) {
        SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(context);
        Boolean arg = share.getBoolean("more_frag", false);
        return arg;
    }

    public static void setFragmet_3(Boolean mapper, Context context) {
        SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = share.edit();
        edit.putBoolean("more_frag", mapper);
        edit.commit();
    }

    private boolean getBoolean(String paramString, boolean paramBoolean) {
        return this.share.getBoolean(paramString, paramBoolean);
    }

    private int getInt(String paramString, int paramInt) {
        return this.share.getInt(paramString, paramInt);
    }

    private long getLong(String paramString, long paramLong) {
        return this.share.getLong(paramString, paramLong);
    }

    private String getString(String paramString1, String paramString2) {
        return this.share.getString(paramString1, paramString2);
    }

    private boolean setBoolean(String paramString, boolean paramBoolean) {
        SharedPreferences.Editor localEditor = this.share.edit();
        localEditor.putBoolean(paramString, paramBoolean);
        boolean b = localEditor.commit();
        writetoSD(share);
        return b;
    }

    private boolean setInt(String paramString, int paramInt) {
        SharedPreferences.Editor localEditor = this.share.edit();
        localEditor.putInt(paramString, paramInt);
        boolean b = localEditor.commit();
        writetoSD(share);
        return b;
    }

    private boolean setLong(String paramString, long paramLong) {
        SharedPreferences.Editor localEditor = this.share.edit();
        localEditor.putLong(paramString, paramLong);
        boolean b = localEditor.commit();
        writetoSD(share);
        return b;
    }

    private boolean setString(String paramString1, String paramString2) {
        SharedPreferences.Editor localEditor = this.share.edit();
        localEditor.putString(paramString1, paramString2);
        boolean b = localEditor.commit();
        writetoSD(share);
        return b;
    }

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

    public boolean getAutoAppBackup() {
        return getBoolean(KEY_AUTO_APPBACKUP, true);
    }

    public void setRamUsealert(boolean check) {
        setBoolean(KEY_RAM_USE, check);
    }

    public boolean getRamUsealert() {
        return getBoolean(KEY_RAM_USE, true);
    }

    public void setLastBackup(long check) {
        setLong(KEY_LAST_BACKUP, check);
    }

    public long getLastBackup() {
        return getLong(KEY_LAST_BACKUP, 0);
    }

    public void setUserImagePath(String check) {
        setString("user.imagepath", check);
    }

    public String getUserImagePath() {
        return getString("user.imagepath", "NA");
    }

    public void setAppLanguage(int check) {
        setInt(KEY_APP_LANGUAGE, check);
    }

    public int getAppLanguage() {
        return getInt(KEY_APP_LANGUAGE, 0);
    }

    public void setMaxBackup(int id, String check) {
        setString(KEY_MAX_BACKUP_COUNT + id, check);
    }

    public String getMaxBackup(int id) {
        return getString(KEY_MAX_BACKUP_COUNT + id, "No limit");
    }

    public void setAutoBackupSelection(int id, String check) {
        setString(KEY_AUTO_BACKUP_SELECTION + id, check);
    }

    public String getAutoBackupSelection(int id) {
        return getString(KEY_AUTO_BACKUP_SELECTION + id, "Never");
    }

    public void setAutoBackupTime(int id, long check) {
        setLong(KEY_AUTO_BACKUP_TIME + id, check);
    }

    public long getAutoBackupTime(int id) {
        return getLong(KEY_AUTO_BACKUP_TIME + id, 0);
    }

    public void setAppCount(int code) {
        setInt(KEY_APP_COUNT, code);
    }

    public int getAppCount() {
        return getInt(KEY_APP_COUNT, 0);
    }

    public void setCycleCount(String count) {
        setString("cyclecount", count);
    }

    public String getCycleCount() {
        return getString("cyclecount", "0");
    }

    public void setStorageLocation(String location) {
        setString("storage.location", location);
    }

    public String getStorageLocation() {
        return getString("storage.location", Utility.STANDARD_DIRNAME);
    }

    public void setLastBackupPath(int id, String check) {
        setString(KEY_BACKUP_ID + String.valueOf(id), check);
    }

    public String getLastBackupPath(int id) {
        return getString(KEY_BACKUP_ID + String.valueOf(id), "NA");
    }


    public void clear() {
        SharedPreferences.Editor editor = share.edit();
        editor.clear();
        editor.commit();
        writetoSD(share);
    }


}
