/*
 * Lists the device's video folders and lets the user open them or select several. init queries the
 * external video store newest first and keeps one entry per folder, with a video count from a
 * second query, when the folder still exists. The grid and list adapters share this one buffer;
 * FileUtils.isGridView decides which one later calls act on. A tap opens a folder through the
 * host's callback; a long press switches taps to selection, which checks size and count limits,
 * updates the shared static count and sets the activity result.
 */
package com.application.filemanager.custom.mediachooser;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import app.adshandler.AHandler;

import com.application.filemanager.custom.DataManager;
import com.application.filemanager.folders.MediaActivity;
import com.application.utils.FileUtils;
import com.rennelia.filemanager.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Fragment to load bucket videos
 */

public class BucketVideoFragment extends Fragment {

    private BucketGridAdapter mBucketGridAdapter;
    private BucketListAdapter mBucketListAdapter;
    private onClickVideoBucket mCallback;
    private GridView mGridView;
    private ListView mListView;
    private Cursor mCursor;
    /**
     * Thumbnail paths (bucketUrl) of the selected folders, in selection order; the getter returns
     * this list itself.
     */
    private ArrayList<String> mSelectedItems = new ArrayList<String>();
    /**
     * Shared by both adapters and handed to MediaActivity.setAllFiles, so edits here are seen by
     * each holder of the list.
     */
    ArrayList<BucketEntry> buffer = new ArrayList<BucketEntry>();
    private View mView;
    private ViewSwitcher viewSwitcher;
    private AHandler aHandler;

    public ArrayList<String> getSelectedVidBucketList() {
        return mSelectedItems;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    // change the view to List or Grid depending upon menu item click
    public void changeView(MenuItem item) {
        System.out.println("<<<checking BucketVideoFragment.changeView() ");
        FileUtils.changeView(viewSwitcher, item);
    }


    /**
     * A retained instance keeps mView and buffer across configuration changes, which is why
     * onCreateView can reuse them.
     */
    public BucketVideoFragment() {
        setRetainInstance(true);
    }

    /**
     * The host activity must implement onClickVideoBucket; otherwise attaching fails with a
     * ClassCastException.
     */
    @Deprecated
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (onClickVideoBucket) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement onClickImageBucket");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and loads. Later calls detach the retained view from its
        // old parent first, because a view can have only one parent at a time.
        if (mView == null) {
            mView = inflater.inflate(R.layout.folder_adapter_layout, container, false);
            viewSwitcher = (ViewSwitcher) mView.findViewById(R.id.viewSwitcher);
            ((MediaActivity) getActivity()).btn_switchview.setSelected(FileUtils.selectView(viewSwitcher));
            mGridView = (GridView) mView.findViewById(R.id.gridViewFromMediaChooser);
            mListView = (ListView) mView.findViewById(R.id.listViewFromMediaChooser);
            init();
        } else {
            if (mView.getParent() != null) {
                ((ViewGroup) mView.getParent()).removeView(mView);
            }
            if (mBucketGridAdapter == null || mBucketGridAdapter.getCount() == 0) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.no_media_file_available), Toast.LENGTH_SHORT).show();
            }
        }
        // Runs on every onCreateView, so each call replaces the ad handler with a new one.
        doEngineWork();
        return mView;
    }

    private void init() {
            // Sorting by datetaken descending makes the first row seen for each folder its newest
            // video, whose path becomes the thumbnail and whose date becomes the shown date.
            mCursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, DataManager.projectionVideo, null, null,"datetaken DESC");
            try {
                while (mCursor.moveToNext()) {
                    BucketEntry entry = new BucketEntry(mCursor.getInt(mCursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID)),mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME)), mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA)), false);
                    // The store gives DATE_ADDED in seconds; multiplying by 1000 gives the
                    // milliseconds the list row formats, so 90 s becomes 90000 ms.
                    entry.date_added = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)) * 1000;
                    // contains relies on BucketEntry.equals to skip rows already represented; only
                    // an entry not yet present pays for the per-folder count query.
                    if (!buffer.contains(entry)) {
                        entry.datacount = searchContent(entry.bucketId);
                        System.out.println("<<<checking BucketVideoFragment.init() " + entry.datacount);
                        File file = new File(entry.bucketUrl);
                        // Entries whose parent folder no longer exists on disk are dropped.
                        if (file.getParentFile().exists()) {
                            buffer.add(entry);
                        }
                    }

                }
                // When the query returns no rows, the adapters stay null and only a toast appears.
                if (mCursor.getCount() > 0) {
                    mBucketGridAdapter = new BucketGridAdapter(getActivity(), 0, buffer, true);
                    mBucketListAdapter = new BucketListAdapter(getActivity(), 0, buffer, true);
                    // Both adapters need the fragment so their video thumbnail loaders can be
                    // built.
                    mBucketGridAdapter.bucketVideoFragment = this;
                    mBucketListAdapter.bucketVideoFragment = this;
                    mGridView.setAdapter(mBucketGridAdapter);
                    mListView.setAdapter(mBucketListAdapter);
                    ((MediaActivity) getActivity()).setAllFiles(buffer);
                } else {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.no_media_file_available), Toast.LENGTH_SHORT).show();
                }

                // A long press enters selection mode: it hides the switch-view button, shows
                // checkboxes, turns taps into selection and selects the pressed item.
                mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                                   int position, long id) {
                        ((MediaActivity) getActivity()).btn_switchview.setVisibility(View.INVISIBLE);
                        BucketGridAdapter adapter = (BucketGridAdapter) parent.getAdapter();
                        adapter.viewCheckbox = true;
                        adapter.notifyDataSetChanged();
                        mGridView.setOnItemClickListener(bucketselectClick);
                        BucketEntry bucketEntry = adapter.getItem(position);
                        bucketSelectClick(bucketEntry);
                        return true;
                    }
                });
                mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                                   int position, long id) {
                        ((MediaActivity) getActivity()).btn_switchview.setVisibility(View.INVISIBLE);
                        BucketListAdapter adapter = (BucketListAdapter) parent.getAdapter();
                        adapter.viewCheckbox = true;
                        adapter.notifyDataSetChanged();
                        mListView.setOnItemClickListener(bucketselectClick);
                        BucketEntry bucketEntry = adapter.getItem(position);
                        bucketSelectClick(bucketEntry);
                        return true;
                    }
                });
                // Tapping opens a folder until a long press switches the listener.
                mGridView.setOnItemClickListener(bucketopenClick);
                mListView.setOnItemClickListener(bucketopenClick);
            } finally {
                // The cursor is closed even when reading or adapter setup throws.
                mCursor.close();
            }

    }

    /**
     * May show a full-screen ad, then passes the tapped folder's name to the host.
     */
    private AdapterView.OnItemClickListener bucketopenClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            showFullAd();
            BucketEntry bucketEntry = (BucketEntry) parent.getItemAtPosition(position);
            mCallback.onVideoBucket(bucketEntry.bucketName);
        }
    };

    /**
     * The adapter is cast according to FileUtils.isGridView, so this listener must sit on the view
     * matching that flag.
     */
    private AdapterView.OnItemClickListener bucketselectClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            BucketEntry bucketEntry;
            if (FileUtils.isGridView) {
                BucketGridAdapter adapter = (BucketGridAdapter) parent.getAdapter();
                bucketEntry = adapter.getItem(position);
            } else {
                BucketListAdapter adapter = (BucketListAdapter) parent.getAdapter();
                bucketEntry = adapter.getItem(position);
            }
            bucketSelectClick(bucketEntry);
        }
    };

    /**
     * Checks run only when selecting. A nonzero ChekcMediaFileSize result rejects the file, as
     * does a count already equal to MAX_MEDIA_LIMIT; deselecting always proceeds.
     */
    private void bucketSelectClick(BucketEntry bucketEntry) {

        if (!bucketEntry.status) {
            // since it is a video
            long filesize = MediaChooserConstants.ChekcMediaFileSize(new File(((bucketEntry.bucketUrl).toString())), true);
            if (filesize != 0) {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.file_size_exeeded) + "  " + MediaChooserConstants.SELECTED_VIDEO_SIZE_IN_MB + " " + getActivity().getResources().getString(R.string.mb), Toast.LENGTH_SHORT).show();
                return;
            }
            if (MediaChooserConstants.MAX_MEDIA_LIMIT == MediaChooserConstants.SELECTED_MEDIA_COUNT) {
                // The wording depends on the count: with a limit of 1 the toast ends in "1" plus
                // the singular string, and with 3 it uses the plural.
                if (MediaChooserConstants.SELECTED_MEDIA_COUNT < 2) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.max_limit_file) + "  " + MediaChooserConstants.SELECTED_MEDIA_COUNT + " " + getActivity().getResources().getString(R.string.file), Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.max_limit_file) + "  " + MediaChooserConstants.SELECTED_MEDIA_COUNT + " " + getActivity().getResources().getString(R.string.files), Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
        // The flag flips before the refresh so the active adapter draws the new state.
        bucketEntry.status = !bucketEntry.status;
        if (FileUtils.isGridView) {
            mBucketGridAdapter.notifyDataSetChanged();
        } else {
            mBucketListAdapter.notifyDataSetChanged();
        }
        // The static count is shared with other choosers, so each toggle adjusts it by exactly one
        // in step with this list.
        if (bucketEntry.status) {
            mSelectedItems.add(bucketEntry.bucketUrl.toString());
            MediaChooserConstants.SELECTED_MEDIA_COUNT++;
        } else {
            // remove drops the first equal string, matching the path added when the item was
            // selected.
            mSelectedItems.remove(bucketEntry.bucketUrl.toString().trim());
            MediaChooserConstants.SELECTED_MEDIA_COUNT--;
        }

        ((MediaActivity) getActivity()).startSelection(bucketEntry);
        // After each toggle the host gets the new selection size, and the result intent under
        // "list" is rewritten. When the activity finishes, its caller receives the current paths.
        if (mCallback != null) {
            mCallback.onVideoBucketSelect(mSelectedItems.size());
            Intent select_resultDataIntent = new Intent();
            select_resultDataIntent.putStringArrayListExtra("list", mSelectedItems);
            getActivity().setResult(Activity.RESULT_OK, select_resultDataIntent);
        }
    }


    /**
     * Only the active adapter's listener and checkbox mode are reset, but clearing statuses
     * affects both views because they share one list.
     */
    public void onBackPressed() {
        if (FileUtils.isGridView) {
            mBucketGridAdapter.viewCheckbox = false;
            mBucketGridAdapter.notifyDataSetChanged();
            mGridView.setOnItemClickListener(bucketopenClick);
            for (int j = 0; j < mBucketGridAdapter.getCount(); j++) {
                BucketEntry bucketEntry = mBucketGridAdapter.getItem(j);
                bucketEntry.status = false;
            }
            mBucketGridAdapter.notifyDataSetChanged();
        } else {
            mBucketListAdapter.viewCheckbox = false;
            mBucketListAdapter.notifyDataSetChanged();
            mListView.setOnItemClickListener(bucketopenClick);
            for (int j = 0; j < mBucketListAdapter.getCount(); j++) {
                BucketEntry bucketEntry = mBucketListAdapter.getItem(j);
                bucketEntry.status = false;
            }
            mBucketListAdapter.notifyDataSetChanged();
        }
        mSelectedItems.clear();
    }


    /**
     * Only entry statuses change here; mSelectedItems and the static count are left as they are.
     */
    public void refreshAdapter(boolean isSelectAll) {
        if (FileUtils.isGridView) {
            mBucketGridAdapter.selectAll(isSelectAll);
        } else {
            mBucketListAdapter.selectAll(isSelectAll);
        }
    }


    /**
     * Counts the video rows whose bucket_id equals the given id. Any exception, including one from
     * a null cursor, is logged and gives 0.
     */
    public int searchContent(int bucketId) {
        String searchParams = null;
        searchParams = "bucket_id = \"" + bucketId + "\"";
        String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.BUCKET_ID};
        Cursor cursor = null;
        try {
            cursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, searchParams, null, null);
            return cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;

    }


    /**
     * For each folder, removes at most one entry whose thumbnail's parent equals it. The loop
     * breaks straight after the removal, because continuing a for-each over a list just modified
     * would throw ConcurrentModificationException.
     */
    public void fileMoved(Set<File> files) {
        System.out.println("<<<checking BucketImageFragment.deleteView()0 " + files.size());
        for (File folder : files) {
            System.out.println("<<<checking BucketImageFragment.deleteView()1 " + folder.getAbsolutePath());
            for (BucketEntry bucketEntry : buffer) {
                System.out.println("<<<checking BucketImageFragment.deleteView() " + folder + " " + (new File(bucketEntry.bucketUrl).getParentFile()));
                System.out.println("<<<checking BucketImageFragment.deleteView() " + (new File(bucketEntry.bucketUrl).getParentFile().getAbsolutePath()));
                // File.equals compares abstract paths, so a folder given in another form, such as
                // relative, does not match.
                if (folder.equals(new File(bucketEntry.bucketUrl).getParentFile())) {
                    System.out.println("<<<checking BucketImageFragment.deleteView() " + bucketEntry);
                    buffer.remove(bucketEntry);
                    break;
                }
            }
            System.out.println("<<<checking BucketImageFragment.deleteView()2 ");
        }

        // Pushes the edited buffer to the adapter currently shown.
        if (FileUtils.isGridView)
            mBucketGridAdapter.updateList(buffer);
        else
            mBucketListAdapter.updateList(buffer);

    }




    /**
     * Uses the same matching as fileMoved: each deleted folder removes at most one entry,
     * identified by its thumbnail's parent directory.
     */
    public void deleteView(HashSet<File> files) {
        System.out.println("<<<checking BucketImageFragment.deleteView()0 " + files.size());
        for (File folder : files) {
            System.out.println("<<<checking BucketImageFragment.deleteView()1 " + folder.getAbsolutePath());
            for (BucketEntry bucketEntry : buffer) {
                System.out.println("<<<checking BucketImageFragment.deleteView() " + folder + " " + (new File(bucketEntry.bucketUrl).getParentFile()));
                System.out.println("<<<checking BucketImageFragment.deleteView() " + (new File(bucketEntry.bucketUrl).getParentFile().getAbsolutePath()));
                if (folder.equals(new File(bucketEntry.bucketUrl).getParentFile())) {
                    System.out.println("<<<checking BucketImageFragment.deleteView() " + bucketEntry);
                    buffer.remove(bucketEntry);
                    break;
                }
            }
            System.out.println("<<<checking BucketImageFragment.deleteView()2 ");
        }

        if (FileUtils.isGridView)
            mBucketGridAdapter.updateList(buffer);
        else
            mBucketListAdapter.updateList(buffer);

    }

    /**
     * The index must point into buffer; the new name shows after the active adapter refreshes.
     */
    public void updateFileName(int index, String name) {
        buffer.get(index).bucketName = (name);
        if (FileUtils.isGridView)
            mBucketGridAdapter.updateList(buffer);
        else
            mBucketListAdapter.updateList(buffer);
    }

    /**
     * Returns null until init has built the adapters.
     */
    public BucketGridAdapter getAdapter() {
        return mBucketGridAdapter != null ? mBucketGridAdapter : null;
    }

    public BucketListAdapter getListAdapter() {
        return mBucketListAdapter != null ? mBucketListAdapter : null;
    }

    /*
   method to initialize the ad handler
    */
    private void doEngineWork() {
        aHandler = new AHandler();
    }

    // method to display full screen ads
    private void showFullAd() {
        // An ad is attempted only with a network connection and a handler created by doEngineWork.
        if (FileUtils.isNetworkConnected(getActivity())) {
            if (aHandler != null) {
                aHandler.showFullAds(getActivity(), false);
            }
        }
    }


    /**
     * Callbacks the host activity must provide; onAttach enforces this.
     */
    public interface onClickVideoBucket {
        /*
        called when a video bucket is opened
         */
        void onVideoBucket(String bucketName);

        /**
         * Receives the number of selected paths after each toggle.
         */
        void onVideoBucketSelect(int size);


    }

}
