/*
 * onCreate fixes startDirectory, binds the adapter to the entries list and calls showDirectory,
 * which refills that same list in place and notifies the adapter. onItemClick then moves the
 * current directory down and onBackPressed moves it back up. directory always holds the folder on
 * screen and is where paste writes, while startDirectory is the floor that Back will not climb
 * past. The menu and paste apply only when the screen was started for a result.
 */
package com.application.filemanager.folders;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.application.filemanager.clipboard.Clipboard;
import com.application.filemanager.custom.ListAdapter;
import com.application.filemanager.custom.MediaConstants;
import com.application.filemanager.custom.MediaData;
import com.application.utils.FileUtils;
import com.rennelia.filemanager.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Browses the folder of the "directory" extra (external storage without it): a folder opens in
 * place and Back returns to its parent, a file opens in a viewer. Started for a result with
 * files on the Clipboard, its menu pastes them into the shown folder and returns RESULT_OK.
 */
public class FolderActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private File startDirectory;
    private File directory;
    /**
     * The adapter reads this list directly, so it is cleared and refilled rather than replaced,
     * and every change must be followed by notifyDataSetChanged.
     */
    private final List<MediaData> entries = new ArrayList<>();
    private ListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder);
        String path = getIntent().getStringExtra("directory");
        startDirectory = path != null ? new File(path) : Environment.getExternalStorageDirectory();
        ListView listView = findViewById(R.id.folder_list);
        listView.setEmptyView(findViewById(R.id.folder_empty));
        adapter = new ListAdapter(this, entries);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        showDirectory(startDirectory);
    }

    /**
     * Lists dir: folders first, then files, each by name.
     */
    private void showDirectory(File dir) {
        directory = dir;
        setTitle(dir.getName());
        entries.clear();
        // listFiles returns null for an unreadable folder; the list then stays empty and the empty
        // view shows.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (FetchData.isShown(file)) {
                    entries.add(FetchData.toMediaData(this, file));
                }
            }
        }
        FetchData.sortByName(entries);
        // Collections.sort is stable, so this second pass keeps the name order inside each group.
        // A folder Zed and a file apple sort by name as apple, Zed, and this pass then makes them
        // Zed, apple.
        Collections.sort(entries, new Comparator<MediaData>() {
            @Override
            public int compare(MediaData a, MediaData b) {
                return Boolean.compare(a.getMediaType() != MediaConstants.MEDIA_FOLDER,
                        b.getMediaType() != MediaConstants.MEDIA_FOLDER);
            }
        });
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MediaData mediaData = entries.get(position);
        File file = new File(mediaData.getMediaPath());
        if (mediaData.getMediaType() == MediaConstants.MEDIA_FOLDER) {
            showDirectory(file);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".provider", file),
                mediaData.getMediaMimeType() == null ? "*/*" : mediaData.getMediaMimeType());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.files_no_app, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Navigation only descends from startDirectory, so climbing parents reaches it again. At
        // startDirectory, or at the file-system root, Back leaves the screen.
        if (!directory.equals(startDirectory) && directory.getParentFile() != null) {
            showDirectory(directory.getParentFile());
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Paste is offered only to the screen that cut or copied, which waits for the result.
        if (getCallingActivity() != null && !Clipboard.getInstance(this).isEmpty()) {
            getMenuInflater().inflate(R.menu.menu_folder, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_paste) {
            paste();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Moves or copies the Clipboard's files into the shown folder. A file that could not be
     * pasted (its name is taken, or the folder is inside it) leaves the Clipboard, so the
     * calling screen only follows the files that moved.
     */
    private void paste() {
        Clipboard clipboard = Clipboard.getInstance(this);
        boolean cut = clipboard.getFileAction() == Clipboard.FileAction.Cut;
        int pasted = 0;
        Iterator<File> iterator = clipboard.getFiles().iterator();
        while (iterator.hasNext()) {
            File file = iterator.next();
            File target = new File(directory, file.getName());
            boolean done = false;
            // The trailing slashes make this a folder-boundary test. Pasting /sdcard/Music into
            // /sdcard/Music/Old is refused, while pasting it into /sdcard/MusicNew is allowed.
            // Pasting a file into its own folder is refused because target is then the file
            // itself.
            if (!target.exists() && !(directory.getAbsolutePath() + "/").startsWith(file.getAbsolutePath() + "/")) {
                try {
                    if (cut) {
                        // renameTo reports failure by returning false instead of throwing, so a
                        // move it cannot make also leaves done false.
                        done = file.renameTo(target);
                    } else {
                        copy(file, target);
                        done = true;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (done) {
                pasted++;
            } else {
                // Removing through the iterator, rather than through the collection, keeps the
                // ongoing iteration valid.
                iterator.remove();
            }
        }
        Toast.makeText(this, getString(R.string.files_d_pasted, pasted), Toast.LENGTH_SHORT).show();
        // RESULT_OK is returned even when the count is zero, so the result alone does not say
        // whether anything was pasted.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Copies recursively, recreating each folder with mkdirs and copying each file's bytes.
     * copyStream closes both of its streams, so at most one pair is open at a time.
     */
    private static void copy(File src, File dest) throws IOException {
        if (src.isDirectory()) {
            dest.mkdirs();
            File[] children = src.listFiles();
            if (children != null) {
                for (File child : children) {
                    copy(child, new File(dest, child.getName()));
                }
            }
        } else {
            FileUtils.copyStream(new FileInputStream(src), new FileOutputStream(dest));
        }
    }
}
