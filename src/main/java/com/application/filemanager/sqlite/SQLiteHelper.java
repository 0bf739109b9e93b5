/*
 * Creates the app's database, whose only mapped table comes from FavouriteFolder, and fills it
 * with default favourite folders the first time it is created. The candidate folders depend on
 * whether external storage is a directory. Each candidate is inserted only if it exists on disk.
 */
package com.application.filemanager.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.application.filemanager.favourites.FavouriteFolder;
import com.application.utils.FileUtils;
import com.michaldabski.msqlite.MSQLiteOpenHelper;
import com.rennelia.filemanager.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SQLiteHelper extends MSQLiteOpenHelper {

    private static final String DB_NAME = "file_manager.db";
    private static final int DB_VERSION = 1;

    private final Context context;

    public SQLiteHelper(Context context) {
        // FavouriteFolder is the only class passed to the superclass, so its table is the one
        // built by super.onCreate; the context is kept for resource lookups in getString.
        super(context, DB_NAME, null, DB_VERSION, new Class[]{FavouriteFolder.class});
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This call must come first, because the inserts below need the table to exist already.
        super.onCreate(db);

        List<FavouriteFolder> favouriteFolders = new ArrayList<>();

        if (Environment.getExternalStorageDirectory().isDirectory()) {

            String whatsAppPath = FileUtils.getWhatsAppPath();
            if (new File(whatsAppPath).exists() && new File(whatsAppPath).isDirectory()) {
                favouriteFolders.add(new FavouriteFolder(whatsAppPath, "WhatsApp"));
            }

            if (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).isDirectory()) {
                favouriteFolders.add(new FavouriteFolder(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), getString(R.string.downloads)));
            }
        } else {
            // When external storage is not a directory, the filesystem root becomes the single
            // default favourite.
            favouriteFolders.add(new FavouriteFolder(new File("/"), getString(R.string.root)));
        }

        for (FavouriteFolder favouriteFolder: favouriteFolders) {
            // Each candidate is checked again here, so a path that is not present is skipped
            // instead of being stored.
            if (favouriteFolder.exists()) {
                insert(db, favouriteFolder);
            }
        }
    }

    protected String getString(int res){
        return context.getString(res);
    }
}
