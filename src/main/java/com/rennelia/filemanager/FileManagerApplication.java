package com.rennelia.filemanager;

import android.app.Application;
import android.os.Environment;

import java.io.File;

/**
 * Keeps the screen width, from which the grid adapters size their cells, and the folder of the
 * system backups.
 */
public class FileManagerApplication extends Application {
    public static int width;

    @Override
    public void onCreate() {
        super.onCreate();
        width = getResources().getDisplayMetrics().widthPixels;
        MainActivityLauncher.DIR = new File(Environment.getExternalStorageDirectory(), "FileManager/SystemBackup");
    }
}
