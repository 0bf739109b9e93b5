package com.application.filemanager.custom.appbackup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.widget.Toast;

import com.rennelia.filemanager.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers shared by the app backup and the system backup screens.
 */
public class Utility {

    /**
     * Name of the folder on external storage that holds the backups.
     */
    public static final String STANDARD_DIRNAME = "FileManagerBackup";

    /**
     * Names and images of the system backups, indexed by backup id: 0 call logs, 1 settings,
     * 2 user dictionary.
     */
    private static final int[] BACKUP_NAMES = {R.string.calllogs, R.string.settings, R.string.userdictionary};
    private static final int[] BACKUP_IMAGES = {android.R.drawable.sym_action_call,
            android.R.drawable.ic_menu_preferences, android.R.drawable.ic_menu_edit};

    public static int getBackupName(int id) {
        return BACKUP_NAMES[id];
    }

    public static int getBackupImage(int id) {
        return BACKUP_IMAGES[id];
    }

    /**
     * Short message as a toast.
     */
    public static void displayMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Message the user has to read and dismiss, such as instructions.
     */
    public static void display(Context context, String message) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * Starts the package installer for the apk file at path.
     */
    public static void installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(path));
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    public static Spanned drawUnderLine(String text) {
        SpannableString content = new SpannableString(text);
        content.setSpan(new UnderlineSpan(), 0, text.length(), 0);
        return content;
    }

    /**
     * Colour of a permission count: green up to 5, orange up to 10, red above.
     */
    public static int getColor(int count, Context context) {
        if (count <= 5)
            return ContextCompat.getColor(context, android.R.color.holo_green_dark);
        else if (count <= 10)
            return ContextCompat.getColor(context, android.R.color.holo_orange_dark);
        return ContextCompat.getColor(context, android.R.color.holo_red_dark);
    }

    /**
     * Byte count in the largest unit that keeps it at 1 or more, e.g. 1536 gives "1.5 KB".
     */
    public static String formatSize(long size) {
        String[] units = {"B", "KB", "MB", "GB"};
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return unit == 0 ? size + " B" : String.format(Locale.getDefault(), "%.1f %s", value, units[unit]);
    }

    public static String getDate(long millis) {
        return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(new Date(millis));
    }

    public static String getBackupDate(long millis) {
        return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(new Date(millis));
    }

    /**
     * One permission a line, without its package prefix: android.permission.CAMERA gives CAMERA.
     */
    public static String getPermissions(String[] permissions) {
        String[] names = new String[permissions.length];
        for (int i = 0; i < permissions.length; i++)
            names[i] = permissions[i].substring(permissions[i].lastIndexOf('.') + 1);
        return TextUtils.join("\n", names);
    }
}
