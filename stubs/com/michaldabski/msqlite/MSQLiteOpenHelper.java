/*
 * Replacement for the MSQLite library's MSQLiteOpenHelper (served by no registry): a small
 * SQLiteOpenHelper that maps each given class to a table named after the class, with one column
 * per declared non-static field.
 */
package com.michaldabski.msqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class MSQLiteOpenHelper extends SQLiteOpenHelper {

    private final Class<?>[] classes;

    public MSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,
                             Class<?>[] classes) {
        super(context, name, factory, version);
        this.classes = classes;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (Class<?> c : classes) {
            StringBuilder sql = new StringBuilder("CREATE TABLE `" + c.getSimpleName() + "` (");
            String separator = "";
            for (Field f : columns(c)) {
                sql.append(separator).append('`').append(f.getName()).append("` ").append(sqlType(f.getType()));
                separator = ", ";
            }
            db.execSQL(sql.append(')').toString());
        }
    }

    /**
     * Drops every mapped table and creates them again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (Class<?> c : classes) {
            db.execSQL("DROP TABLE IF EXISTS `" + c.getSimpleName() + "`");
        }
        onCreate(db);
    }

    /**
     * Inserts the object's field values as one row of its class's table; returns the row id, or -1.
     */
    public long insert(SQLiteDatabase db, Object item) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : columns(item.getClass())) {
                Object v = f.get(item);
                if (v instanceof Float || v instanceof Double) {
                    values.put(f.getName(), ((Number) v).doubleValue());
                } else if (v instanceof Number) {
                    values.put(f.getName(), ((Number) v).longValue());
                } else if (v instanceof Boolean) {
                    values.put(f.getName(), (Boolean) v);
                } else {
                    values.put(f.getName(), v == null ? null : v.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return db.insert("`" + item.getClass().getSimpleName() + "`", null, values);
    }

    private static List<Field> columns(Class<?> c) {
        List<Field> fields = new ArrayList<>();
        for (Field f : c.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    private static String sqlType(Class<?> type) {
        if (type == float.class || type == double.class || type == Float.class || type == Double.class) {
            return "REAL";
        }
        return type.isPrimitive() || Number.class.isAssignableFrom(type) || type == Boolean.class ? "INTEGER" : "TEXT";
    }
}
