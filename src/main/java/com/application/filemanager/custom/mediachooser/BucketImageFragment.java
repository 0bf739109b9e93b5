/*
 * Lists the device's image folders, built from one MediaStore query reduced to one entry per
 * bucket, in a grid and a list that share the same entry list. A tap opens a folder through the
 * host's onClickImageBucket callback, after possibly showing a full-screen ad. A long press
 * switches that view into selection mode, where taps toggle an entry, update the selected-path
 * list and the shared MediaChooserConstants count, and set the activity result. The host must be a
 * MediaActivity implementing onClickImageBucket. Removals and renames edit the shared buffer and
 * push it back to the visible adapter.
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
import java.util.Iterator;
import java.util.Set;

public class BucketImageFragment extends Fragment {
    private GridView mGridView;
    private ListView mListView;
    private ViewSwitcher viewSwitcher;

    /**
     * Returns the field itself, so callers see later selection changes.
     */
    public ArrayList<String> getSelectedImgBucketList() {
        return mSelectedItems;
    }

    /**
     * Holds the sample file path (bucketUrl) of each selected folder, in selection order.
     */
    private ArrayList<String> mSelectedItems = new ArrayList<>();
    private View mView;
    private onClickImageBucket mCallback;
    private Cursor mCursor;
    private BucketGridAdapter mBucketGridAdapter;
    private BucketListAdapter mBucketListAdapter;
    /**
     * One entry per bucket. Both adapters are built on this list, and it is also handed to the
     * activity.
     */
    ArrayList<BucketEntry> buffer = new ArrayList<>();

    private AHandler aHandler;


    /**
     * A retained instance keeps mView, buffer and the adapters across configuration changes, which
     * is why onCreateView can reuse mView.
     */
    public BucketImageFragment() {
        setRetainInstance(true);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    public void changeView(MenuItem item) {
        System.out.println("<<<checking BucketImageFragment.changeView() ");
        // Passes the grid/list toggle on to FileUtils with this fragment's switcher.
        FileUtils.changeView(viewSwitcher, item);
    }

    @Override
    @Deprecated
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (onClickImageBucket) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement onClickImageBucket");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call inflates and builds everything. Later calls reuse the retained view,
        // detaching it from its old parent first, because a view with a parent cannot be added to
        // another one.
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
            // A missing adapter means init saw no rows, so the empty-state toast is shown again.
            if (mBucketGridAdapter == null)
                Toast.makeText(getActivity(), getActivity().getString(R.string.no_media_file_available), Toast.LENGTH_SHORT).show();
        }
        doEngineWork();
        return mView;
    }

    private void init() {
        // Rows are ordered newest first by DATE_TAKEN, so the first row seen for each bucket, its
        // newest image, supplies that bucket's bucketUrl.
        mCursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, DataManager.projectionImage,
                null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
        try {
            while (mCursor.moveToNext()) {
                BucketEntry bucketEntry = new BucketEntry(
                        mCursor.getInt(mCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID)),
                        mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)),
                        mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA)),
                        false);
                // DATE_ADDED is in seconds; multiplying by 1000 gives milliseconds, e.g.
                // 1,500,000,000 becomes 1,500,000,000,000.
                bucketEntry.date_added = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)) * 1000L;
                // contains compares by bucketId, so later rows of a bucket already in buffer are
                // skipped.
                if (!buffer.contains(bucketEntry)) {
                    // Each new bucket costs one extra count query.
                    bucketEntry.datacount = searchContent(bucketEntry.bucketId);
                    System.out.println("<<<checking BucketImageFragment.init() " + bucketEntry.datacount);
                    // A bucket is kept only if the parent folder of its sample file exists. A
                    // rejected bucket is not in buffer, so its next row is checked and counted
                    // again.
                    if (new File(bucketEntry.bucketUrl).getParentFile().exists())
                        buffer.add(bucketEntry);
                }
            }
            // Adapters are built whenever the cursor had any rows, even if every bucket was
            // rejected and buffer is empty.
            if (mCursor.getCount() > 0) {
                mBucketGridAdapter = new BucketGridAdapter(getActivity(), 0, buffer, false);
                mBucketListAdapter = new BucketListAdapter(getActivity(), 0, buffer, false);
                mGridView.setAdapter(mBucketGridAdapter);
                mListView.setAdapter(mBucketListAdapter);
                ((MediaActivity) getActivity()).setAllFiles(buffer);
            } else {
                Toast.makeText(getActivity(), getActivity().getString(R.string.no_media_file_available), Toast.LENGTH_SHORT).show();
            }

            // A long press hides the switch button, raises the checkbox flag, swaps taps over to
            // selection, and selects the pressed entry.
            mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    ((MediaActivity) getActivity()).btn_switchview.setVisibility(View.INVISIBLE);
                    BucketGridAdapter bucketGridAdapter = (BucketGridAdapter) parent.getAdapter();
                    bucketGridAdapter.viewCheckbox = true;
                    bucketGridAdapter.notifyDataSetChanged();
                    mGridView.setOnItemClickListener(bucketselectClick);
                    BucketEntry bucketEntry = bucketGridAdapter.getItem(position);
                    bucketSelectClick(bucketEntry);
                    return true;
                }
            });
            mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    ((MediaActivity) getActivity()).btn_switchview.setVisibility(View.INVISIBLE);
                    BucketListAdapter bucketListAdapter = (BucketListAdapter) parent.getAdapter();
                    bucketListAdapter.viewCheckbox = true;
                    bucketListAdapter.notifyDataSetChanged();
                    mListView.setOnItemClickListener(bucketselectClick);
                    BucketEntry bucketEntry = bucketListAdapter.getItem(position);
                    bucketSelectClick(bucketEntry);
                    return true;
                }
            });
            // Taps open a folder until a long press switches the view to selection mode.
            mGridView.setOnItemClickListener(bucketopenClick);
            mListView.setOnItemClickListener(bucketopenClick);

        } finally {
            // The cursor is closed even if building the list throws.
            mCursor.close();
        }
    }

    /**
     * Counts the image rows whose BUCKET_ID matches, using a selection string with the id inlined
     * in quotes. Any exception yields 0, and the finally block closes the cursor even after the
     * successful return.
     */
    public int searchContent(int bucketID) {
        Cursor cursor = null;
        try {
            String clause = MediaStore.Images.Media.BUCKET_ID + " = \"" + bucketID + "\"";
            String[] proj = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID};
            cursor = getActivity().getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    proj,
                    clause,
                    null,
                    null);
            return cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return 0;

    }

    /**
     * Opens the tapped folder by name through the host callback.
     */
    private AdapterView.OnItemClickListener bucketopenClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            showFullAd();

            BucketEntry bucketEntry = (BucketEntry) parent.getItemAtPosition(position);
            mCallback.onImageBucket(bucketEntry.bucketName);

        }
    };

    /**
     * The cast follows FileUtils.isGridView, so that flag must match the view that raised the tap.
     */
    private AdapterView.OnItemClickListener bucketselectClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            BucketEntry bucketEntry;
            if (FileUtils.isGridView) {
                BucketGridAdapter bucketGridAdapter = (BucketGridAdapter) parent.getAdapter();
                bucketEntry = bucketGridAdapter.getItem(position);
            } else {
                BucketListAdapter bucketListAdapter = (BucketListAdapter) parent.getAdapter();
                bucketEntry = bucketListAdapter.getItem(position);
            }
            bucketSelectClick(bucketEntry);
        }
    };

    /**
     * The size and count checks run only when selecting; deselecting always goes through. A
     * non-zero ChekcMediaFileSize result, or SELECTED_MEDIA_COUNT having reached MAX_MEDIA_LIMIT,
     * refuses the selection with a toast.
     */
    private void bucketSelectClick(BucketEntry bucketEntry) {
        if (!bucketEntry.status) {
            if (MediaChooserConstants.ChekcMediaFileSize(new File(bucketEntry.bucketUrl.toString()), true) != 0) {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.file_size_exeeded) + "  " + MediaChooserConstants.SELECTED_VIDEO_SIZE_IN_MB + " " + getActivity().getResources().getString(R.string.mb), Toast.LENGTH_SHORT).show();
                return;
            }
            if (MediaChooserConstants.MAX_MEDIA_LIMIT == MediaChooserConstants.SELECTED_MEDIA_COUNT) {
                // Picks the singular word for a count below 2 and the plural otherwise.
                if (MediaChooserConstants.SELECTED_MEDIA_COUNT < 2) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.max_limit_file) + "  " + MediaChooserConstants.SELECTED_MEDIA_COUNT + " " + getActivity().getResources().getString(R.string.file), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.max_limit_file) + "  " + MediaChooserConstants.SELECTED_MEDIA_COUNT + " " + getActivity().getResources().getString(R.string.files), Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
        bucketEntry.status = !bucketEntry.status;
        // Only the adapter chosen by isGridView is notified.
        if (FileUtils.isGridView)
            mBucketGridAdapter.notifyDataSetChanged();
        else
            mBucketListAdapter.notifyDataSetChanged();
        if (bucketEntry.status) {
            // SELECTED_MEDIA_COUNT is static, so it is shared with anything else that reads
            // MediaChooserConstants.
            mSelectedItems.add(bucketEntry.bucketUrl.toString());
            MediaChooserConstants.SELECTED_MEDIA_COUNT++;
        } else {
            mSelectedItems.remove(bucketEntry.bucketUrl.toString().trim());
            MediaChooserConstants.SELECTED_MEDIA_COUNT--;
        }
        ((MediaActivity) getActivity()).startSelection(bucketEntry);
        // The result is set again after each toggle, so it always carries the current paths under
        // the key "list".
        if (mCallback != null) {
            mCallback.onImageBucketSelect(mSelectedItems.size());
            Intent intent = new Intent();
            intent.putStringArrayListExtra("list", mSelectedItems);
            getActivity().setResult(Activity.RESULT_OK, intent);
        }
    }

    public interface onClickImageBucket {
        void onImageBucket(String bucketName);

        void onImageBucketSelect(int selectedCount);
    }

    /**
     * Leaves selection mode in the visible view only. It hides checkboxes, restores tap-to-open
     * and clears every status and the selected list.
     */
    public void onBackPressed() {
        if (FileUtils.isGridView) {
            mBucketGridAdapter.viewCheckbox = false;
            mBucketGridAdapter.notifyDataSetChanged();
            mGridView.setOnItemClickListener(bucketopenClick);
            for (int i = 0; i < mBucketGridAdapter.getCount(); i++) {
                BucketEntry bucketEntry = mBucketGridAdapter.getItem(i);
                bucketEntry.status = false;
            }
            // This second notify redraws the cells after their statuses were cleared.
            mBucketGridAdapter.notifyDataSetChanged();
        } else {
            mBucketListAdapter.viewCheckbox = false;
            mBucketListAdapter.notifyDataSetChanged();
            mListView.setOnItemClickListener(bucketopenClick);
            for (int i = 0; i < mBucketListAdapter.getCount(); i++) {
                BucketEntry bucketEntry = mBucketListAdapter.getItem(i);
                bucketEntry.status = false;
            }
            mBucketListAdapter.notifyDataSetChanged();
        }
        mSelectedItems.clear();
    }

    /**
     * Only entry statuses change here; mSelectedItems and SELECTED_MEDIA_COUNT are left as they
     * are.
     */
    public void refreshAdapter(boolean selectAll) {
        if (FileUtils.isGridView)
            mBucketGridAdapter.selectAll(selectAll);
        else
            mBucketListAdapter.selectAll(selectAll);
    }

    /**
     * For each folder, removes the first buffer entry whose sample file's parent equals it under
     * File.equals, so the paths must match in form. The break right after remove ends the for-each
     * before its iterator sees the changed list. At most one entry goes per folder.
     */
    public void fileMoved(Set<File> folders) {
        System.out.println("<<<checking BucketImageFragment.deleteView()0 " + folders.size());
        Iterator<File> files = folders.iterator();
        while (files.hasNext()) {
            File f = files.next();
            System.out.println("<<<checking BucketImageFragment.deleteView()1 " + f.getAbsolutePath());
            for (BucketEntry bucketEntry : buffer) {
                System.out.println("<<<checking BucketImageFragment.deleteView() " + f + " " + new File(bucketEntry.bucketUrl).getParentFile());
                System.out.println("<<<checking BucketImageFragment.deleteView() " + new File(bucketEntry.bucketUrl).getParentFile().getAbsolutePath());
                if (f.equals(new File(bucketEntry.bucketUrl).getParentFile())) {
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
     * Works exactly like fileMoved, taking a HashSet.
     */
    public void deleteView(HashSet<File> folders) {
        System.out.println("<<<checking BucketImageFragment.deleteView()0 " + folders.size());
        Iterator<File> files = folders.iterator();
        while (files.hasNext()) {
            File f = files.next();
            System.out.println("<<<checking BucketImageFragment.deleteView()1 " + f.getAbsolutePath());
            for (BucketEntry bucketEntry : buffer) {
                System.out.println("<<<checking BucketImageFragment.deleteView() " + f + " " + new File(bucketEntry.bucketUrl).getParentFile());
                System.out.println("<<<checking BucketImageFragment.deleteView() " + new File(bucketEntry.bucketUrl).getParentFile().getAbsolutePath());
                if (f.equals(new File(bucketEntry.bucketUrl).getParentFile())) {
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
     * pos indexes buffer directly; an out-of-range value throws IndexOutOfBoundsException before
     * any refresh.
     */
    public void updateFileName(int pos, String name) {
        buffer.get(pos).bucketName = name;
        if (FileUtils.isGridView)
            mBucketGridAdapter.updateList(buffer);
        else
            mBucketListAdapter.updateList(buffer);
    }

    private void doEngineWork() {
        // Runs on every onCreateView, replacing the previous handler.
        aHandler = new AHandler();

    }

    /**
     * The ad is shown only with a network connection and a handler already created by
     * doEngineWork.
     */
    private void showFullAd() {
        if (FileUtils.isNetworkConnected(getActivity()) && aHandler != null)
            aHandler.showFullAds(getActivity(), false);

    }
}
