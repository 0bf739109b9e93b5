/*
 * Registers an in-memory content provider under the "media" authority and gives Robolectric tests
 * helpers around it. The helpers seed the provider, open MediaActivity, and drive list rows, keys
 * and the main looper. install resets static state from earlier tests before registering. add
 * writes both a real file on external storage and a store row for it. Every query and delete is
 * narrowed by the URI path to images, videos or all rows.
 */
package com.application.filemanager.custom;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.application.filemanager.custom.mediachooser.MediaChooserConstants;
import com.application.filemanager.folders.MediaActivity;
import com.application.utils.FileUtils;
import com.rennelia.filemanager.StartTestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * The device's media store as a test sees it: one in-memory table of files, served for the
 * "media" authority under external/images/media, external/video/media and external/file.
 */
public class MediaStoreStub extends ContentProvider {

    private SQLiteDatabase db;

    public static MediaStoreStub install() throws Exception {
        StartTestSupport.forgetFileProviderRoots();
        // The selection count and isGridView are static and persist across tests in one JVM.
        // Resetting them lets each test start with nothing selected and isGridView false.
        MediaChooserConstants.SELECTED_MEDIA_COUNT = 0;
        FileUtils.isGridView = false;
        return Robolectric.setupContentProvider(MediaStoreStub.class, "media");
    }

    /**
     * Opens MediaActivity with the extras the Home page passes.
     */
    public static MediaActivity start(String page, String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaActivity.class)
                .putExtra("page_type", page).putExtra("type", type);
        MediaActivity activity = Robolectric.buildActivity(MediaActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        // Runs every task queued on the paused main looper, such as results that a loader or an
        // activity posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static View row(AdapterView<?> view, int position) {
        // Passing no convertView makes the adapter inflate a fresh row for the position, whether
        // or not that row is on screen.
        return view.getAdapter().getView(position, null, view);
    }

    public static String text(AdapterView<?> view, int position, int id) {
        return ((TextView) row(view, position).findViewById(id)).getText().toString();
    }

    public static void click(AdapterView<?> view, int position) {
        view.performItemClick(row(view, position), position, position);
        idle();
    }

    public static void longClick(AdapterView<?> view, int position) {
        view.getOnItemLongClickListener().onItemLongClick(view, row(view, position), position, position);
        idle();
    }

    /**
     * The Back key as the device sends it, so an open action mode takes it first.
     */
    public static void back(android.app.Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Both DOWN and UP are sent because Back is handled when the UP arrives after a tracked
        // DOWN.
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Override
    public boolean onCreate() {
        // A null path gives a database that lives only in memory, for as long as this provider
        // instance.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER, date_added INTEGER,"
                + " datetaken INTEGER, bucket_id INTEGER, bucket_display_name TEXT, duration INTEGER, media_type INTEGER)");
        return true;
    }

    /**
     * Creates the file dir/name of length bytes under external storage and its row, added at
     * second addedSec (video when duration is not null). Returns the file.
     */
    public File add(String dir, String name, long addedSec, Long duration, long length) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), dir);
        folder.mkdirs();
        File file = new File(folder, name);
        // setLength fixes the file's size exactly without writing content; b.jpg's 1536 becomes a
        // 1536-byte file.
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        raf.setLength(length);
        raf.close();
        ContentValues v = new ContentValues();
        v.put("_data", file.getAbsolutePath());
        v.put("_size", length);
        v.put("date_added", addedSec);
        // date_added is in seconds and datetaken in milliseconds: addedSec 200 stores 200 and
        // 200000.
        v.put("datetaken", addedSec * 1000);
        // Files of the same folder share one bucket_id, the hash of the folder's path.
        v.put("bucket_id", folder.getAbsolutePath().hashCode());
        v.put("bucket_display_name", folder.getName());
        v.put("duration", duration);
        // 1 and 3 are MediaStore's MEDIA_TYPE_IMAGE and MEDIA_TYPE_VIDEO.
        v.put("media_type", duration == null ? 1 : 3);
        db.insert("files", null, v);
        return file;
    }

    public int count(File file) {
        return (int) android.database.DatabaseUtils.queryNumEntries(db, "files", "_data=?",
                new String[]{file.getAbsolutePath()});
    }

    private String where(Uri uri, String selection) {
        String type = uri.getPath().contains("/images/") ? "media_type=1"
                : uri.getPath().contains("/video/") ? "media_type=3" : "1";
        return selection == null ? type : type + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        return db.query("files", projection, where(uri, selection), args, null, null, sort);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("files", where(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        // getType, insert and update do nothing; rows only come from add.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
