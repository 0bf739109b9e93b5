/*
 * Each subclass serves one authority from a private in-memory SQLite table named t, built in
 * onCreate from the subclass's column list after an integer _id key. Query, update and delete pass
 * their arguments straight to that table, and insert returns the given Uri with the new row id
 * appended.
 */
package com.application.filemanager.custom.systembackup;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The device's call-log, settings and user-dictionary providers, which Robolectric lacks: one
 * in-memory table each, with the columns the backups use.
 */
public abstract class StandInProvider extends ContentProvider {

    private SQLiteDatabase db;

    /**
     * Pasted into CREATE TABLE after the _id column, so it must be a non-empty, comma-separated
     * list of column definitions.
     */
    abstract String columns();

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so each provider instance starts with its own
        // empty table.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE t (_id INTEGER PRIMARY KEY, " + columns() + ")");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query("t", projection, selection, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // insertOrThrow throws on a bad row instead of returning -1, so a wrong column name fails
        // the test rather than yielding an id of -1.
        return ContentUris.withAppendedId(uri, db.insertOrThrow("t", null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("t", values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("t", selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    public static class Calls extends StandInProvider {
        String columns() {
            return "name TEXT, numberlabel TEXT, numbertype INTEGER, date INTEGER, duration INTEGER,"
                    + " new INTEGER, number TEXT, type INTEGER";
        }
    }

    public static class System extends StandInProvider {
        String columns() {
            return "name TEXT, value TEXT";
        }
    }

    public static class Words extends StandInProvider {
        String columns() {
            return "word TEXT, frequency INTEGER, locale TEXT, appid INTEGER, shortcut TEXT";
        }
    }
}
