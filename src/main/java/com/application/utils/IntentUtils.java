/*
 * Builds a pinned launcher shortcut for one file or folder. Folders get an explicit intent
 * carrying their path. Files get an ACTION_VIEW intent on a FileProvider content URI, typed by
 * FileUtils. The file's absolute path is the shortcut id.
 */
package com.application.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;

import com.application.filemanager.folders.FolderActivity;

import java.io.File;

public class IntentUtils {

    /**
     * Asks the launcher to pin a home-screen shortcut: a folder opens in FolderActivity, a file
     * in the app that views its type.
     */
    public static void createShortcut(Context context, File file) {
        Intent intent;
        if (file.isDirectory()) {
            intent = new Intent(context, FolderActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.putExtra("directory", file.getAbsolutePath());
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            // The URI authority is the package name plus ".provider". FileProvider.getUriForFile
            // throws IllegalArgumentException when the file lies outside the roots that provider
            // serves.
            intent.setDataAndType(FileProvider.getUriForFile(context,
                    context.getPackageName() + ".provider", file), FileUtils.getFileMimeType(file));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // With the absolute path as the id, pinning the same path again reuses one shortcut id.
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, file.getAbsolutePath())
                .setIntent(intent)
                .setShortLabel(file.getName())
                .setIcon(IconCompat.createWithResource(context,
                        FileUtils.getFileImage(FileUtils.getFileType(file))))
                .build();
        ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
    }
}
