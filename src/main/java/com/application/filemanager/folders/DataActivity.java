/*
 * Shows the shared Data list as a list or grid of files for the page type read from the launching
 * intent, or hides the switcher when the intent says there is no data. A tap opens the item,
 * either as a folder in FolderActivity or through an external viewer. A long press puts the
 * pressed view into selection mode, where taps toggle each item's status and report it through
 * setFileSelected. The superclass callbacks for rename, delete, move, copy and extract first clear
 * the selection, then edit the shared list in place or refetch it with FetchData and push the
 * result to the adapters.
 */
package com.application.filemanager.folders;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import app.adshandler.AHandler;

import com.application.filemanager.custom.Data;
import com.application.filemanager.custom.GridAdapter;
import com.application.filemanager.custom.ListAdapter;
import com.application.filemanager.custom.MediaConstants;
import com.application.filemanager.custom.MediaData;
import com.application.utils.FileUtils;
import com.rennelia.filemanager.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DataActivity extends AppActionBar implements View.OnClickListener {
    private ListAdapter listadapter;
    private GridAdapter gridadapter;
    private ListView listView;
    private GridView gridView;
    /**
     * Paths marked by selectFile: a path is added when an item turns selected and removed when it
     * turns unselected. clearSelection does not empty it.
     */
    private ArrayList<String> mSelectedItems = new ArrayList<>();
    private ImageButton btn_switchview;
    /**
     * From the "no_data" extra, default false. When true, onCreate skips all list, grid and
     * switch-button setup, so those fields stay null.
     */
    private boolean nodata;
    private ViewSwitcher viewswitcher;
    private TextView nodatatextview;
    private LinearLayout adslayout1;
    /**
     * The "page_type" extra. It is passed to setAppActionBar and compared with fixed names in
     * onFileMoved, onFileCopied and removeView.
     */
    private String pagetype;
    private AHandler aHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityaudio);
        pagetype = getIntent().getStringExtra("page_type");
        setAppActionBar(pagetype);
        nodata = getIntent().getBooleanExtra("no_data", false);

        viewswitcher = findViewById(R.id.viewswitcher);
        nodatatextview = findViewById(R.id.nodatatextview);
        // Only this branch wires the views, adapters, listeners and switch button. In the no-data
        // branch they remain null, so the selection and file callbacks below assume data was
        // present.
        if (!nodata) {
            nodatatextview.setVisibility(View.GONE);
            listView = findViewById(R.id.list);
            btn_switchview = findViewById(R.id.btn_switchview);
            gridView = findViewById(R.id.gridview);
            listadapter = new ListAdapter(this, Data.getInstance().getList());
            gridadapter = new GridAdapter(this, Data.getInstance().getList());
            listView.setOnItemClickListener(fileOpenListener);
            gridView.setOnItemClickListener(fileOpenListener);
            listView.setOnItemLongClickListener(fileSelectLongListener);
            gridView.setOnItemLongClickListener(fileSelectLongListener);
            listView.setAdapter(listadapter);
            gridView.setAdapter(gridadapter);
            btn_switchview.setOnClickListener(this);
            setAllMediaFiles();
        } else {
            viewswitcher.setVisibility(View.GONE);
        }
        // Runs in both branches, so aHandler and the banner area are set up even when no data is
        // shown.
        doEngineWork();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.newmenu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        FileUtils.selectView(viewswitcher, menu.findItem(R.id.menu_changeView));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;

            case R.id.menu_changeView:
                // Called before the view toggles; it does nothing unless a network is connected
                // and aHandler exists.
                showFullAd();
                FileUtils.changeView(viewswitcher, item);
                break;
        }
        // Every item, handled or not, still falls through to the superclass handler.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Enters selection mode on the long-pressed view. It hides the switch button (clearSelection
     * shows it again), turns on that adapter's checkboxes, reroutes that view's taps to
     * fileSelectListener and toggles the pressed item. FileUtils.isGridView decides which adapter
     * type parent is cast to, so the flag must match the view that was pressed.
     */
    private AdapterView.OnItemLongClickListener fileSelectLongListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            btn_switchview.setVisibility(View.INVISIBLE);
            final MediaData mediaData;
            if (FileUtils.isGridView) {
                GridAdapter adapter = (GridAdapter) parent.getAdapter();
                adapter.viewCheckbox = true;
                adapter.notifyDataSetChanged();
                mediaData = adapter.getItem(position);
                gridView.setOnItemClickListener(fileSelectListener);
            } else {
                ListAdapter adapter = (ListAdapter) parent.getAdapter();
                adapter.viewCheckbox = true;
                adapter.notifyDataSetChanged();
                mediaData = adapter.getItem(position);
                listView.setOnItemClickListener(fileSelectListener);
            }
            selectFile(mediaData);
            // Returning true consumes the long press, so no ordinary click is delivered for it.
            return true;
        }
    };

    // Toggles selection of an item while in selection mode
    private AdapterView.OnItemClickListener fileSelectListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final MediaData mediaData;
            if (FileUtils.isGridView) {
                GridAdapter adapter = (GridAdapter) parent.getAdapter();
                mediaData = adapter.getItem(position);
            } else {
                ListAdapter adapter = (ListAdapter) parent.getAdapter();
                mediaData = adapter.getItem(position);
            }
            selectFile(mediaData);
        }
    };

    /**
     * Flips the item's status and redraws the visible view so its checkbox follows. It then
     * records or drops the path in mSelectedItems by the new status and hands the file and status
     * to setFileSelected. A second call on the same item undoes the first: false to true adds the
     * path, true to false removes it.
     */
    private void selectFile(MediaData mediaData) {
        System.out.println("<<<checking AllBAckup DataActivity.selectFile()" + mediaData.getStatus());

        // The flip must come before the check below, which reads the new status.
        mediaData.setStatus(!mediaData.getStatus());

        if (FileUtils.isGridView) {
            gridadapter.notifyDataSetChanged();
        } else {
            listadapter.notifyDataSetChanged();
        }

        if (mediaData.getStatus()) {
            mSelectedItems.add(mediaData.getMediaPath().toString());
        } else {
            mSelectedItems.remove(mediaData.getMediaPath().toString().trim());
        }
        setFileSelected(new File(mediaData.getMediaPath()), mediaData.getStatus());
    }


    /**
     * Looks items up in the Data list by position, so the adapters must show that list in the same
     * order. MEDIA_FOLDER is opened as a folder in FolderActivity; every other type goes to an
     * external viewer.
     */
    private AdapterView.OnItemClickListener fileOpenListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Runs before the position lookup on every tap in open mode.
            showFullAd();
            System.out.println("<<<checking DataActivity.enclosing_method() "+Data.getInstance().getList().get(position).getMediaType());
            if (Data.getInstance().getList().get(position).getMediaType() == MediaConstants.MEDIA_FOLDER) {
                Intent intent = new Intent(DataActivity.this, FolderActivity.class);
                // FolderActivity receives the item's path under the "directory" extra.
                intent.putExtra("directory", Data.getInstance().getList().get(position).getMediaPath());
                startActivity(intent);
            } else {
                openFile(Data.getInstance().getList().get(position).getMediaPath(),
                        Data.getInstance().getList().get(position).getMediaMimeType(),
                        Data.getInstance().getList().get(position).getMediaType());
            }
        }
    };

    private void openFile(String filePath, String mimetype, int mediaType) {

        File file = new File(filePath);
        if (mimetype == null)
            mimetype = "*/*";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = FileProvider.getUriForFile(this, this.getPackageName() + ".provider", file);
                intent.setDataAndType(uri, mimetype);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            } else {
                Uri uri = Uri.fromFile(file);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setDataAndType(uri, mimetype);
                startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Oops! No Applications found to open this", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_switchview:
                // changeView flips the switcher, and its return value becomes the button's
                // selected state, so the button reflects the current view.
                btn_switchview.setSelected(FileUtils.changeView(viewswitcher));
                break;
        }
    }

    /**
     * Leaving action mode ends selection mode in the views.
     */
    @Override
    public void onDestroyActionMode() {
        clearSelection();
    }

    /**
     * Undoes selection mode on the visible view only. Checkboxes go off, taps go back to
     * fileOpenListener, each item's status is reset to false, and the switch button is shown
     * again. Which adapter is reset follows FileUtils.isGridView, so the flag must still match the
     * view that entered selection.
     */
    private void clearSelection() {
        btn_switchview.setVisibility(View.VISIBLE);
        if (FileUtils.isGridView) {
            gridadapter.viewCheckbox = false;
            gridadapter.notifyDataSetChanged();
            gridView.setOnItemClickListener(fileOpenListener);
            for (int i = 0; i < gridadapter.getCount(); i++) {
                MediaData mediaData = gridadapter.getItem(i);
                mediaData.setStatus(false);
            }
        } else {
            listadapter.viewCheckbox = false;
            listadapter.notifyDataSetChanged();
            listView.setOnItemClickListener(fileOpenListener);
            for (int i = 0; i < listadapter.getCount(); i++) {
                MediaData mediaData = listadapter.getItem(i);
                mediaData.setStatus(false);
            }
        }
    }

    /**
     * Sets every item in Data's list to isSelectAll and redraws the visible view. Unlike
     * selectFile, it neither changes mSelectedItems nor calls setFileSelected.
     */
    @Override
    public void onSelectUnselect(boolean isSelectAll) {
        for (MediaData mediaData : Data.getInstance().getList()) {
            mediaData.setStatus(isSelectAll);
        }
        if (FileUtils.isGridView) {
            gridadapter.notifyDataSetChanged();
        } else {
            listadapter.notifyDataSetChanged();
        }
    }

    /**
     * Ends selection first, then swaps the entry at position for one built from the renamed file.
     */
    @Override
    public void onFileRename(int position, String name) {
        clearSelection();
        updateFileName(position, name);
    }

    @Override
    public void onFileDelete(HashSet<File> set) {
        clearSelection();
        removeView(set);
    }

    /**
     * On the Downloads page, the moved files are dropped from the list in place. Every other page
     * refetches its whole list with FetchData, using a request code chosen by page type: Music 2,
     * Apps 4, Compressed 10, PDF 8, anything else 0. The result arrives in onUpdate.
     */
    @Override
    public void onFileMoved(Set<File> set) {
        clearSelection();
        if (pagetype.equals("Downloads")) {
            removeView(set);
        } else {
            int fetchtype = 0;
            if (pagetype.equals("Music")) {
                fetchtype = 2;
            } else if (pagetype.equals("Apps")) {
                fetchtype = 4;
            } else if (pagetype.equals("Compressed")) {
                fetchtype = 10;
            } else if (pagetype.equals("PDF")) {
                fetchtype = 8;
            }
            new FetchData(this, new FetchData.IProgressUpdate() {
                @Override
                public void onUpdate(int request, List<MediaData> list, String pageName, List<MediaData> doclist) {
                    System.out.println("<<<checking DataActivity.onFileMoved.onUpdate() " + list);

                    // A null result leaves the current list on screen. Otherwise the shared list
                    // is replaced first, and both adapters get it, so either view and later
                    // position lookups see the same data.
                    if (list != null) {
                        Data.getInstance().setList(list);
                        setAllMediaFiles();
                        gridadapter.updateList(list);
                        listadapter.updateList(list);
                    }
                }
            }).execute(fetchtype);

        }
    }

    /**
     * Refetches like onFileMoved, with the same page-type to request-code mapping; for example,
     * "Apps" gives 4. On the Downloads page, nothing changes after the selection is cleared.
     */
    @Override
    public void onFileCopied(Set<File> set) {
        clearSelection();
        if (!pagetype.equals("Downloads")) {
            int fetchtype = 0;
            if (pagetype.equals("Music")) {
                fetchtype = 2;
            } else if (pagetype.equals("Apps")) {
                fetchtype = 4;
            } else if (pagetype.equals("Compressed")) {
                fetchtype = 10;
            } else if (pagetype.equals("PDF")) {
                fetchtype = 8;
            }
            new FetchData(this, new FetchData.IProgressUpdate() {
                @Override
                public void onUpdate(int request, List<MediaData> list, String pageName, List<MediaData> doclist) {
                    System.out.println("<<<checking DataActivity.onFileCopied.onUpdate() " + list);
                    // A null result leaves the current list on screen; otherwise Data's list is
                    // replaced before both adapters receive it.
                    if (list != null) {
                        Data.getInstance().setList(list);
                        setAllMediaFiles();
                        gridadapter.updateList(list);
                        listadapter.updateList(list);
                    }
                }
            }).execute(fetchtype);

        }
    }

    /**
     * Replaces the entry at pos with the renamed file's (path, name, type), then hands the shared
     * list back to the visible adapter and to the selection.
     */
    public void updateFileName(int pos, String name) {

        // The new path keeps the old file's parent directory and takes name as its last part; for
        // example, dir/a.mp3 renamed to b.mp3 gives dir/b.mp3.
        File renamed = new File(new File(Data.getInstance().getList().get(pos).getMediaPath()).getParentFile(), name);
        Data.getInstance().getList().set(pos, FetchData.toMediaData(this, renamed));
        if (FileUtils.isGridView) {
            gridadapter.updateList(Data.getInstance().getList());
        } else {
            listadapter.updateList(Data.getInstance().getList());
        }
        // As in every list change here, setAllMediaFiles is called after the adapter has the new
        // list.
        setAllMediaFiles();
    }

    /**
     * Drops from Data's list each entry whose path names one of the given files, then hands the
     * list to the visible adapter. At most one entry per file is removed, because the inner loop
     * breaks right after removing. That break also stops the for-each from continuing over the
     * list it just changed. Matching uses File.equals on the paths as written, so the same file
     * given in another path form does not match.
     */
    private void removeView(Set<File> set) {
        System.out.println("<<<checking 0000 " + set.size());

        for (File file : set) {
            System.out.println("<<<checking 00001 " + file.getAbsolutePath());

            for (MediaData mediaData : Data.getInstance().getList()) {
                System.out.println("<<<checking 00002 " + file + " " + new File(mediaData.getMediaPath()));
                System.out.println("<<<checking 00003 " + new File(mediaData.getMediaPath()).getAbsolutePath());

                if (file.equals(new File(mediaData.getMediaPath()))) {
                    System.out.println("<<<checking 00004 " + mediaData + "   " + pagetype);
                    Data.getInstance().getList().remove(mediaData);
                    // Only the Music page also deletes the file from storage here; other pages
                    // just drop the entry.
                    if (pagetype.equals("Music")) {
                        new File(mediaData.getMediaPath()).delete();
                    }
                    break;
                }

            }
            System.out.println("<<<checking BucketImageFragment.deleteView()2 ");
        }
        if (FileUtils.isGridView) {
            gridadapter.updateList(Data.getInstance().getList());
        } else {
            listadapter.updateList(Data.getInstance().getList());
        }
        setAllMediaFiles();
    }


    /**
     * Shows the Open/Cancel dialog only when file is a directory holding at least one entry.
     * listFiles returns null for a non-directory or on an I/O error, so that case, a null file and
     * an empty folder show nothing. Open launches FolderActivity on the extracted folder.
     */
    @Override
    public void onFileExtract(final File file) {
        clearSelection();
        if (file != null && file.listFiles() != null && file.listFiles().length > 0) {
            new AlertDialog.Builder(this)
                    .setTitle("File extracted")
                    .setMessage("File extracted to " + file.getAbsolutePath())
                    .setPositiveButton("Open", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(DataActivity.this, FolderActivity.class);
                            intent.putExtra("directory", file.getAbsolutePath());
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }

    }

    /**
     * Creates the handler that showFullAd needs. Only when a network is connected does it show the
     * banner container and add the handler's banner view to it; otherwise the container is left as
     * inflated.
     */
    private void doEngineWork() {
        aHandler = new AHandler();
        adslayout1 = (LinearLayout) findViewById(R.id.adsbanner);
        if (FileUtils.isNetworkConnected(this)) {
            adslayout1.setVisibility(View.VISIBLE);
            adslayout1.addView(aHandler.getBannerHeader(this));
        }

    }

    /**
     * Does nothing without a network connection, or before doEngineWork has created aHandler.
     */
    private void showFullAd() {
        if (FileUtils.isNetworkConnected(this) )
            if (aHandler != null) {
                aHandler.showFullAds(this, false);
            }
    }
}
