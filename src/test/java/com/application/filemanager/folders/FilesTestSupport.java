/*
 * Prepares external storage for the folder tests and opens category screens the way the Home page
 * does. The constructor maps the public folders into external storage and resets static state.
 * write puts files there, and fetch runs FetchData and waits on the main looper for its callback.
 * openData and openDocuments store the fetched lists in the Data singleton before building the
 * screen.
 */
package com.application.filemanager.folders;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.application.filemanager.clipboard.Clipboard;
import com.application.filemanager.custom.Data;
import com.application.filemanager.custom.MediaConstants;
import com.application.filemanager.custom.MediaData;
import com.application.utils.FileUtils;
import com.rennelia.filemanager.StartTestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Files in the test's external storage, and the category screens opened as the Home page opens
 * them: FetchData first, then the screen with "page_type" and "no_data".
 */
class FilesTestSupport {

    final Application app = RuntimeEnvironment.getApplication();
    final File ext = Environment.getExternalStorageDirectory();
    /**
     * Download folder under ext, resolved in the constructor once the public directory has been
     * redirected.
     */
    final File downloads;
    /** The last Documents screen openDocuments started. */
    ActivityController<DocumentsActivity> documents;

    FilesTestSupport() throws ReflectiveOperationException {
        // As on a device, the public folders (Download ...) lie inside external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(ext.toPath());
        // Read only after the redirect above, so the path lies under ext.
        downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Granted before any screen opens or FetchData runs.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Resets static state at the start of each test as well as in tearDown.
        reset();
    }

    /** The app's static state back to its start, before and after each test. */
    static void reset() throws ReflectiveOperationException {
        StartTestSupport.forgetFileProviderRoots();
        FileUtils.isGridView = false;
        MeFragment.showHidden = false;
        Clipboard.getInstance(null).clear();
    }

    static File write(File dir, String name, byte[] content) throws IOException {
        // mkdirs creates every missing parent, so nested paths such as Music/album need no
        // separate setup; its false result for an existing folder does no harm.
        dir.mkdirs();
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(content);
        out.close();
        return file;
    }

    static File write(File dir, String name) throws IOException {
        // Content defaults to the name's bytes, so every file is non-empty.
        return write(dir, name, name.getBytes());
    }

    /** Runs FetchData on a request; returns the list and the doclist it reported. */
    List<List<MediaData>> fetch(int request) {
        // Filled from the callback: index 0 is the list and index 1 the doclist.
        final List<List<MediaData>> result = new ArrayList<>();
        new FetchData(app, new FetchData.IProgressUpdate() {
            @Override
            public void onUpdate(int req, List<MediaData> list, String pageName, List<MediaData> doclist) {
                result.add(list);
                result.add(doclist);
            }
        }).execute(request);
        // FetchData works off the main thread; idling the main looper until the callback has run
        // lets any work it posts there execute, and the wait fails after ten seconds.
        awaitMain(new Condition() {
            public boolean met() {
                return !result.isEmpty();
            }
        });
        return result;
    }

    DataActivity openData(int request, String page) {
        List<MediaData> list = fetch(request).get(0);
        // Stored before the activity is built, since the intent carries only the page type and the
        // empty flag.
        Data.getInstance().setList(list);
        Intent intent = new Intent(app, DataActivity.class).putExtra(MediaConstants.PAGE_TYPE, page)
                .putExtra("no_data", list.isEmpty());
        // setup runs create, start, resume and visible, so the screen's views are filled when this
        // returns.
        return Robolectric.buildActivity(DataActivity.class, intent).setup().get();
    }

    DocumentsActivity openDocuments() {
        List<List<MediaData>> lists = fetch(6);
        Data.getInstance().setList(lists.get(0));
        Data.getInstance().setTextList(lists.get(1));
        Intent intent = new Intent(app, DocumentsActivity.class)
                .putExtra(MediaConstants.PAGE_TYPE, MediaConstants.PAGE_DOCUMENTS)
                .putExtra("no_data", lists.get(0).isEmpty() && lists.get(1).isEmpty());
        // The controller is kept so a test can recreate the activity later.
        documents = Robolectric.buildActivity(DocumentsActivity.class, intent).setup();
        DocumentsActivity activity = documents.get();
        // Fragment work runs after setup; idling makes the fragments' views available to the
        // caller.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static List<String> titles(ListView listView) {
        List<String> titles = new ArrayList<>();
        // Reads every row through the adapter, so the list must already have one; an empty page's
        // null adapter would throw here.
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            titles.add(((MediaData) listView.getAdapter().getItem(i)).getMediaTitle());
        }
        return titles;
    }

    interface Condition {
        boolean met();
    }

    /** Idles the main looper until the condition holds (background work runs on real threads). */
    static void awaitMain(Condition condition) {
        long end = System.currentTimeMillis() + 10000;
        // The condition is tested first, so work that has already finished returns without idling.
        while (!condition.met()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // A short sleep gives the background thread time between idles instead of
                // spinning.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
