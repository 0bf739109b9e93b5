package com.application.filemanager.folders;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Environment;

import com.application.filemanager.custom.MediaConstants;
import com.application.filemanager.custom.MediaData;
import com.application.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Finds the files of one category in the background. The request is 0 Downloads (the entries of
 * the public Download folder), 2 Music, 4 Apps, 6 Documents, 8 PDF or 10 Compressed; all but
 * Downloads walk the whole external storage and type each file by its extension.
 */
public class FetchData extends AsyncTask<Integer, Void, Integer> {

    public interface IProgressUpdate {
        /**
         * @param list     the files found, by name
         * @param pageName the category's page name (MediaConstants.PAGE_*)
         * @param doclist  for Documents the text files (txt, csv, xml); otherwise empty
         */
        void onUpdate(int request, List<MediaData> list, String pageName, List<MediaData> doclist);
    }

    private static final String[] PAGES = {MediaConstants.PAGE_DOWNLOADS, MediaConstants.PAGE_MUSIC,
            MediaConstants.PAGE_APPS, MediaConstants.PAGE_DOCUMENTS, MediaConstants.PAGE_PDF,
            MediaConstants.PAGE_COMPRESSED};

    private final Context context;
    private final IProgressUpdate progressUpdate;
    private final List<MediaData> list = new ArrayList<>();
    private final List<MediaData> doclist = new ArrayList<>();

    public FetchData(Context context, IProgressUpdate progressUpdate) {
        this.context = context.getApplicationContext();
        this.progressUpdate = progressUpdate;
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        int request = params[0];
        if (request == 0) {
            File[] entries = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS).listFiles();
            if (entries != null) {
                for (File file : entries) {
                    if (isShown(file)) {
                        list.add(toMediaData(context, file));
                    }
                }
            }
        } else {
            walk(Environment.getExternalStorageDirectory(), request);
        }
        sortByName(list);
        sortByName(doclist);
        return request;
    }

    @Override
    protected void onPostExecute(Integer request) {
        progressUpdate.onUpdate(request, list, PAGES[request / 2], doclist);
    }

    private void walk(File dir, int request) {
        File[] entries = dir.listFiles();
        if (entries == null) {
            return;
        }
        for (File file : entries) {
            if (!isShown(file)) {
                continue;
            }
            if (file.isDirectory()) {
                walk(file, request);
                continue;
            }
            int type = FileUtils.getFileType(file);
            if (request == 2 && type == MediaConstants.MEDIA_AUDIO
                    || request == 8 && type == MediaConstants.MEDIA_PDF
                    || request == 10 && (type == MediaConstants.MEDIA_ZIP || type == MediaConstants.MEDIA_RAR)
                    || request == 6 && (type == MediaConstants.MEDIA_DOC || type == MediaConstants.MEDIA_PPT
                    || type == MediaConstants.MEDIA_XLS)) {
                list.add(toMediaData(context, file));
            } else if (request == 6 && (type == MediaConstants.MEDIA_TXT || type == MediaConstants.MEDIA_CSV
                    || type == MediaConstants.MEDIA_XML)) {
                doclist.add(toMediaData(context, file));
            } else if (request == 4 && type == MediaConstants.MEDIA_APK) {
                MediaData mediaData = toMediaData(context, file);
                // An APK the package manager cannot read is left out: list rows need its icon.
                if (mediaData.getApplicationInfo() != null) {
                    list.add(mediaData);
                }
            }
        }
    }

    /**
     * Hidden entries only when the More page's setting shows them.
     */
    static boolean isShown(File file) {
        return MeFragment.showHidden || !file.getName().startsWith(".");
    }

    /**
     * The list entry for a file or folder. An APK carries its ApplicationInfo (pointed at the
     * file, so its icon and label load); one that cannot be read is a plain file.
     */
    static MediaData toMediaData(Context context, File file) {
        int type = FileUtils.getFileType(file);
        ApplicationInfo applicationInfo = null;
        if (type == MediaConstants.MEDIA_APK) {
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 0);
            if (info != null && info.applicationInfo != null) {
                applicationInfo = info.applicationInfo;
                applicationInfo.sourceDir = file.getAbsolutePath();
                applicationInfo.publicSourceDir = file.getAbsolutePath();
            } else {
                type = MediaConstants.MEDIA_FILE;
            }
        }
        MediaData mediaData = new MediaData(file.getAbsolutePath(), file.getName(), type,
                FileUtils.getFileMimeType(file), FileUtils.getSize(file), file.lastModified());
        mediaData.setApplicationInfo(applicationInfo);
        return mediaData;
    }

    static void sortByName(List<MediaData> mediaList) {
        Collections.sort(mediaList, new Comparator<MediaData>() {
            @Override
            public int compare(MediaData a, MediaData b) {
                return a.getMediaTitle().compareToIgnoreCase(b.getMediaTitle());
            }
        });
    }
}
