package com.application.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.MenuItem;
import android.webkit.MimeTypeMap;
import android.widget.ViewSwitcher;

import com.application.filemanager.custom.MediaConstants;
import com.rennelia.filemanager.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * File helpers shared by the screens: sizes, dates, mime types, delete, rename, unzip, share and
 * the grid/list switch.
 */
public class FileUtils {

    /**
     * The view mode of every list screen. A ViewSwitcher shows the list as its first child and the
     * grid as its second.
     */
    public static boolean isGridView = false;

    public interface deleteCallback {
        void onDone(int filesDeleted);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Shows the switcher's child for the current mode and returns the mode.
     */
    public static boolean selectView(ViewSwitcher viewSwitcher) {
        viewSwitcher.setDisplayedChild(isGridView ? 1 : 0);
        return isGridView;
    }

    /**
     * As {@link #selectView(ViewSwitcher)}, and the item's icon offers the other mode.
     */
    public static boolean selectView(ViewSwitcher viewSwitcher, MenuItem item) {
        if (item != null) {
            item.setIcon(isGridView ? R.drawable.asus_ic_list_view_click : R.drawable.asus_ic_grid_view_click);
        }
        return selectView(viewSwitcher);
    }

    /**
     * Flips the mode, shows its child and returns the new mode.
     */
    public static boolean changeView(ViewSwitcher viewSwitcher) {
        isGridView = !isGridView;
        return selectView(viewSwitcher);
    }

    public static boolean changeView(ViewSwitcher viewSwitcher, MenuItem item) {
        isGridView = !isGridView;
        return selectView(viewSwitcher, item);
    }

    /**
     * The drawable shown for a MediaConstants type.
     */
    public static int getFileImage(int mediaType) {
        switch (mediaType) {
            case MediaConstants.MEDIA_IMAGE:
                return R.drawable.ic_cat_image;
            case MediaConstants.MEDIA_VIDEO:
                return R.drawable.ic_cat_video;
            case MediaConstants.MEDIA_AUDIO:
                return R.drawable.ic_cat_music;
            case MediaConstants.MEDIA_APK:
                return R.drawable.ic_cat_apk;
            case MediaConstants.MEDIA_PDF:
                return R.drawable.ic_cat_pdf;
            case MediaConstants.MEDIA_TXT:
            case MediaConstants.MEDIA_CSV:
            case MediaConstants.MEDIA_XML:
                return R.drawable.ic_cat_text;
            case MediaConstants.MEDIA_ZIP:
            case MediaConstants.MEDIA_RAR:
                return R.drawable.ic_cat_zip;
            case MediaConstants.MEDIA_DOC:
            case MediaConstants.MEDIA_PPT:
            case MediaConstants.MEDIA_XLS:
                return R.drawable.ic_cat_doc;
            case MediaConstants.MEDIA_FOLDER:
                return R.drawable.ic_cat_folder;
            default:
                return R.drawable.ic_cat_file;
        }
    }

    /**
     * The MediaConstants type of a file, from its extension (a folder is MEDIA_FOLDER).
     */
    public static int getFileType(File file) {
        if (file.isDirectory()) {
            return MediaConstants.MEDIA_FOLDER;
        }
        String ext = getExtension(file);
        if (ext.matches("jpe?g|png|gif|bmp|webp")) {
            return MediaConstants.MEDIA_IMAGE;
        } else if (ext.matches("mp4|3gp|mkv|avi|webm|mov")) {
            return MediaConstants.MEDIA_VIDEO;
        } else if (ext.matches("mp3|wav|ogg|m4a|aac|amr|flac|mid|wma")) {
            return MediaConstants.MEDIA_AUDIO;
        } else if (ext.equals("apk")) {
            return MediaConstants.MEDIA_APK;
        } else if (ext.equals("pdf")) {
            return MediaConstants.MEDIA_PDF;
        } else if (ext.equals("txt")) {
            return MediaConstants.MEDIA_TXT;
        } else if (ext.equals("csv")) {
            return MediaConstants.MEDIA_CSV;
        } else if (ext.equals("xml")) {
            return MediaConstants.MEDIA_XML;
        } else if (ext.equals("zip")) {
            return MediaConstants.MEDIA_ZIP;
        } else if (ext.equals("rar")) {
            return MediaConstants.MEDIA_RAR;
        } else if (ext.matches("docx?")) {
            return MediaConstants.MEDIA_DOC;
        } else if (ext.matches("pptx?")) {
            return MediaConstants.MEDIA_PPT;
        } else if (ext.matches("xlsx?")) {
            return MediaConstants.MEDIA_XLS;
        }
        return MediaConstants.MEDIA_FILE;
    }

    private static String getExtension(File file) {
        String name = file.getName();
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ENGLISH);
    }

    /**
     * The mime type from the file's extension, or null when it is unknown or a folder.
     */
    public static String getFileMimeType(File file) {
        if (file.isDirectory()) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(file));
    }

    /**
     * One type when all files share it, the group's wildcard when they share its group, otherwise
     * any type.
     */
    public static String getCollectiveMimeType(Collection<File> files) {
        String type = null;
        for (File file : files) {
            String fileType = getFileMimeType(file);
            if (fileType == null) {
                return "*/*";
            }
            if (type == null) {
                type = fileType;
            } else if (!type.equals(fileType)) {
                String group = type.substring(0, type.indexOf('/'));
                if (!fileType.startsWith(group + "/")) {
                    return "*/*";
                }
                type = group + "/*";
            }
        }
        return type == null ? "*/*" : type;
    }

    public static String combineFileNames(Collection<File> files) {
        StringBuilder sb = new StringBuilder();
        for (File file : files) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(file.getName());
        }
        return sb.toString();
    }

    /**
     * The size in bytes; a folder counts everything inside it.
     */
    public static long getSize(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getSize(child);
            }
        }
        return size;
    }

    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.getDefault(), "%.2f %s", value, units[unit]);
    }

    public static String formatFileSize(File file) {
        return formatFileSize(getSize(file));
    }

    public static String formatFileSize(Collection<File> files) {
        long size = 0;
        for (File file : files) {
            size += getSize(file);
        }
        return formatFileSize(size);
    }

    /**
     * @param date milliseconds since the epoch
     */
    public static String getDate(long date) {
        return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(new Date(date));
    }

    /**
     * The last-modified date and time of the file at path.
     */
    public static String getCreatedDate(String path) {
        return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault())
                .format(new Date(new File(path).lastModified()));
    }

    public static String getWhatsAppPath() {
        return new File(Environment.getExternalStorageDirectory(), "WhatsApp").getAbsolutePath();
    }

    /**
     * Deletes the files (folders with their content) and their media-store rows, then reports
     * how many of them are gone.
     */
    public static void deleteFiles(Context context, Collection<File> files, deleteCallback callback) {
        int deleted = 0;
        for (File file : files) {
            if (deleteFile(file)) {
                deleted++;
                deleteFileFromMediaStore(context.getContentResolver(), file);
            }
        }
        callback.onDone(deleted);
    }

    private static boolean deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    /**
     * Removes the file's row from the media store and the file itself.
     */
    public static void deleteFileFromMediaStore(ContentResolver contentResolver, File file) {
        contentResolver.delete(MediaStore.Files.getContentUri("external"),
                MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * @return false when newFile already exists or the rename fails
     */
    public static boolean renameFile(Context context, File file, File newFile) {
        return !newFile.exists() && file.renameTo(newFile);
    }

    /**
     * Extracts every entry of the zip srcFile into destFolder.
     */
    public static void unzip(Context context, File srcFile, File destFolder) throws IOException {
        ZipFile zipFile = new ZipFile(srcFile);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(destFolder, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                copyStream(zipFile.getInputStream(entry), new FileOutputStream(target));
            }
        } finally {
            zipFile.close();
        }
    }

    /**
     * Copies in to out and closes both.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * Shares the files at paths through the FileProvider.
     *
     * @param mimeType the type to send, or null for the files' collective type
     */
    public static void MultiShare(Context context, List<String> paths, String mimeType) {
        ArrayList<Uri> uris = new ArrayList<>();
        List<File> files = new ArrayList<>();
        for (String path : paths) {
            File file = new File(path);
            files.add(file);
            uris.add(FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file));
        }
        Intent intent;
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType(mimeType != null ? mimeType : getCollectiveMimeType(files));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.files_share_with)));
    }
}
