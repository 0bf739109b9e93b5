package com.rennelia.filemanager;

import android.content.Context;

import com.application.filemanager.sqlite.SQLiteHelper;

/**
 * Opens the app database once, so that the first launch creates file_manager.db and seeds its
 * favourite folders.
 */
public class DataBaseHandler {

    public DataBaseHandler(Context context) {
        SQLiteHelper helper = new SQLiteHelper(context);
        helper.getWritableDatabase();
        helper.close();
    }
}
