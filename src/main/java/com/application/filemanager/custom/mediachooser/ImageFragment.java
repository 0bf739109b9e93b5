/*
 * Shows the device's images, either all of them or those of one bucket, in a grid and a list that
 * share one model list, and lets the user open an image in a viewer or pick several. The media
 * store is queried once per view creation and the rows are copied into MediaModel objects; both
 * adapters are built on that same list, so a status flag or a removal made through one is seen by
 * the other. A long press switches the active view into selection mode by swapping its item click
 * listener from imageviewclick to imageselectclick, and onBackPressed swaps it back and clears the
 * flags. Each pick or unpick goes through imageclick, which keeps mSelectedItems and the shared
 * MediaChooserConstants.SELECTED_MEDIA_COUNT in step and reports the new count to the host
 * activity, which must both be a MediaActivity and implement OnImageSelectedListener.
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
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import app.adshandler.AHandler;

import com.application.filemanager.custom.Data;
import com.application.filemanager.custom.DataManager;
import com.application.filemanager.custom.ZoomCollageActivity;
import com.application.filemanager.folders.MediaActivity;
import com.application.utils.FileUtils;
import com.rennelia.filemanager.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The Class ImageFragment.
 */

public class ImageFragment extends Fragment {

    /**
     * Grid and list adapters over the same mGalleryModelList; the FileUtils.isGridView flag
     * decides which one a refresh, selection or reset acts on.
     */
    private GridViewAdapter mImageGridAdapter;
    private ListViewAdapter mImageListAdapter;
    private ArrayList<MediaModel> mGalleryModelList;
    private GridView mImageGridView;
    private ListView mImageListView;
    private Cursor mImageCursor;
    private View mView;
    /**
     * Paths of the picked images in pick order; the same object is handed out by
     * getSelectedImageList and put into the activity result.
     */
    private ArrayList<String> mSelectedItems = new ArrayList<>();
    private ViewSwitcher viewSwitcher;
    /**
     * Null means every image is loaded; otherwise only images whose BUCKET_DISPLAY_NAME equals
     * this value.
     */
    private String bucketName = null;
    private boolean isWhatsApp = false;
    private AHandler aHandler;
    /*We will first be ensuring that the parent activity has implemented the interface*/
    private OnImageSelectedListener mCallback;
    /**
     * Retaining the instance keeps the fields, including the cached mView and the loaded list,
     * across configuration changes, so onCreateView can reuse them.
     */
    public ImageFragment() {
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast checks up front that the host implements the callback, so imageclick can
            // report counts later; a host that does not fails here with a message naming it.
            mCallback = (OnImageSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnImageSelectedListener");
        }
    }

    /**
     * Container Activity must implement this interface
     */
    public interface OnImageSelectedListener {
        void onImageSelected(int selectedCount);
    }

    /**
     * Used to show a single bucket; isWhatsapp only changes the placeholder drawable the adapters
     * use.
     */
    public ImageFragment(String bucketName, boolean isWhatsapp) {
        this.bucketName = bucketName;
        isWhatsApp = isWhatsapp;
        setRetainInstance(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void changeView(MenuItem item) {
        System.out.println("<<<checking ImageFragment.changeView() ");
        // FileUtils flips the ViewSwitcher between grid and list according to the menu item.
        FileUtils.changeView(viewSwitcher, item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated and filled only the first time; because the instance is retained,
        // later calls return the same view and do not query the media store again.
        if (mView == null) {
            mView = inflater.inflate(R.layout.view_grid_layout_media_chooser, container, false);
            viewSwitcher =  mView.findViewById(R.id.viewSwitcher);
            ((MediaActivity) getActivity()).btn_switchview.setSelected(FileUtils.selectView(viewSwitcher));
            mImageListView =  mView.findViewById(R.id.listViewFromMediaChooser);
            mImageGridView =  mView.findViewById(R.id.gridViewFromMediaChooser);
            if (bucketName != null) {
                initPhoneImages(bucketName);
            } else {
                initPhoneImages();
            }
        } else {
            // A view can have only one parent, so the retained view is detached from the old
            // container before the framework adds it again; without this, adding it would throw.
            if (mView.getParent() != null) {
                ((ViewGroup) mView.getParent()).removeView(mView);
            }
            // On reuse, the toast is shown again when the earlier load found nothing.
            if (mImageGridAdapter == null || mImageGridAdapter.getCount() == 0) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.no_media_file_available), Toast.LENGTH_SHORT).show();
            }
        }


        doEngineWork();

        return mView;
    }


    /**
     * Loads all images of the given bucket from the media store.
     */
    public void initPhoneImages(String name) {
        try {
            final String bucket=name;
            // The bucket name goes in as a bound argument for the "?" rather than being pasted
            // into the selection text.
            final String searchParams = MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME +" = ?";
            // Rows come back newest first by DATE_TAKEN, which sets the order of both views and
            // the positions passed to the viewer.
            mImageCursor = getActivity().getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    DataManager.projectionImage, searchParams, new String[]{bucket}, MediaStore.Images.Media.DATE_TAKEN + " DESC");
            setAdapter(mImageCursor);
            // setAdapter has already copied every row it needs, so the cursor can be closed at
            // once; any exception, such as a null cursor, is printed and the views keep whatever
            // adapters they had.
            mImageCursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Loads all images from the media store.
     */
    private void initPhoneImages() {
        try {
            mImageCursor = getActivity().getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    DataManager.projectionImage, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
            setAdapter(mImageCursor);
            mImageCursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setAdapter(Cursor imagecursor) {

        // With no rows, a toast is shown and no adapters are built, but the listeners below are
        // still installed.
        if (imagecursor.getCount() > 0) {
            mGalleryModelList = new ArrayList<>();
            for (int i = 0; i < imagecursor.getCount(); i++) {
                imagecursor.moveToPosition(i);
                int dataColumnIndex = imagecursor
                        .getColumnIndex(MediaStore.MediaColumns.DATA);

                // Each row starts unselected (status false).
                MediaModel galleryModel = new MediaModel(imagecursor.getString(dataColumnIndex).toString(), false);
                galleryModel.size = imagecursor.getLong(imagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
                // DATE_ADDED is stored in seconds; times 1000 gives milliseconds, for example
                // 1600000000 becomes 1600000000000.
                galleryModel.date_added = imagecursor.getLong(imagecursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)) * 1000;
                // Rows whose file no longer exists on disk are left out, so list positions can be
                // fewer than the cursor count.
                if (new File(galleryModel.url).exists()) {
                    mGalleryModelList.add(galleryModel);
                }

            }
            mImageGridAdapter = new GridViewAdapter(getActivity(), 0, mGalleryModelList, false, isWhatsApp);
            mImageListAdapter = new ListViewAdapter(getActivity(), 0, mGalleryModelList, false, isWhatsApp);

            mImageGridView.setAdapter(mImageGridAdapter);
            mImageListView.setAdapter(mImageListAdapter);
            ((MediaActivity) getActivity()).setAllMediaFiles(mGalleryModelList);

        } else {
            Toast.makeText(getActivity(), getActivity().getString(R.string.no_media_file_available), Toast.LENGTH_SHORT).show();
        }

        // A long press enters selection mode: checkboxes are shown, later taps go to
        // imageselectclick instead of opening the viewer, and the pressed item itself is toggled.
        // Returning true consumes the event so no ordinary click follows.
        mImageGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                ((MediaActivity) getActivity()).btn_switchview.setVisibility(View.INVISIBLE);
                GridViewAdapter adapter = (GridViewAdapter) parent.getAdapter();
                adapter.viewCheckbox = true;
                adapter.notifyDataSetChanged();
                mImageGridView.setOnItemClickListener(imageselectclick);
                MediaModel galleryModel = adapter.getItem(position);
                imageclick(galleryModel);
                return true;
            }
        });

        mImageListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                ((MediaActivity) getActivity()).btn_switchview.setVisibility(View.INVISIBLE);
                ListViewAdapter adapter = (ListViewAdapter) parent.getAdapter();
                adapter.viewCheckbox = true;
                adapter.notifyDataSetChanged();
                mImageListView.setOnItemClickListener(imageselectclick);
                MediaModel galleryModel = adapter.getItem(position);
                imageclick(galleryModel);
                return true;
            }
        });

        // Default tap behaviour for both views is to open the viewer.
        mImageGridView.setOnItemClickListener(imageviewclick);
        mImageListView.setOnItemClickListener(imageviewclick);

    }

    private AdapterView.OnItemClickListener imageviewclick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            showFullAd();
            // The viewer gets the list through the Data singleton rather than the intent, so it
            // works on this very list; the position extra indexes into it. Request code 101 is
            // matched in onActivityResult.
            Data.getInstance().setMediaList(mGalleryModelList);
            startActivityForResult(new Intent(getActivity(), ZoomCollageActivity.class).putExtra("selectedindex", position), 101);
        }
    };

    /**
     * Leaves selection mode for the active view only, but because the model list is shared,
     * clearing status here clears it for both views.
     */
    public void onBackPressed() {
        if (FileUtils.isGridView) {
            mImageGridAdapter.viewCheckbox = false;
            mImageGridAdapter.notifyDataSetChanged();
            mImageGridView.setOnItemClickListener(imageviewclick);
            for (int i = 0; i < mImageGridAdapter.getCount(); i++) {
                MediaModel galleryModel = mImageGridAdapter.getItem(i);
                galleryModel.status = false;
            }
            mImageGridAdapter.notifyDataSetChanged();
        } else {
            mImageListAdapter.viewCheckbox = false;
            mImageListAdapter.notifyDataSetChanged();
            mImageListView.setOnItemClickListener(imageviewclick);
            for (int i = 0; i < mImageListAdapter.getCount(); i++) {
                MediaModel galleryModel = mImageListAdapter.getItem(i);
                galleryModel.status = false;
            }
            mImageListAdapter.notifyDataSetChanged();
        }
        mSelectedItems.clear();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The viewer deletes from this same list (Data's media list), and sends no result when it
        // closes on deleting its last image: after either return both views show what is left.
        if (requestCode == 101 && mGalleryModelList != null) {
            mImageGridAdapter.updateList(mGalleryModelList);
            mImageListAdapter.updateList(mGalleryModelList);
            ((MediaActivity) getActivity()).setAllMediaFiles(mGalleryModelList);
        }
        // The viewer reports the position it ended on under "leftpos" (0 if absent), and the
        // active view scrolls there.
        if (data != null && requestCode == 101 &&  resultCode == Activity.RESULT_OK) {
            int pos = data.getIntExtra("leftpos", 0);
            if (FileUtils.isGridView) {
                mImageGridView.smoothScrollToPosition(pos);
            } else {
                mImageListView.smoothScrollToPosition(pos);
            }
        }
    }

    /**
     * Tap handler during selection mode: looks up the tapped model in whichever adapter is active
     * and toggles it.
     */
    private AdapterView.OnItemClickListener imageselectclick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MediaModel galleryModel;
            if (FileUtils.isGridView) {
                GridViewAdapter adapter = (GridViewAdapter) parent.getAdapter();
                galleryModel = adapter.getItem(position);
            } else {
                ListViewAdapter adapter = (ListViewAdapter) parent.getAdapter();
                galleryModel = adapter.getItem(position);
            }
            imageclick(galleryModel);
        }
    };

    /**
     * Toggles one image's pick state. Only picking is checked: an image that fails the size check
     * or would go past the limit is refused with a toast, while unpicking is always allowed. For
     * example, with MAX_MEDIA_LIMIT 5 and SELECTED_MEDIA_COUNT already 5, a sixth pick shows the
     * limit toast and returns without changes.
     */
    private void imageclick(MediaModel galleryModel) {

        if (!galleryModel.status) {
            if (MediaChooserConstants.ChekcMediaFileSize(new File(galleryModel.url.toString()), false) != 0) {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.file_size_exeeded) + "  " + MediaChooserConstants.SELECTED_IMAGE_SIZE_IN_MB + " " + getActivity().getResources().getString(R.string.mb), Toast.LENGTH_SHORT).show();
                return;
            }

            if (MediaChooserConstants.MAX_MEDIA_LIMIT == MediaChooserConstants.SELECTED_MEDIA_COUNT) {
                // Chooses the singular or plural word for the limit message: a count of 1 uses
                // "file", 2 or more uses "files".
                if (MediaChooserConstants.SELECTED_MEDIA_COUNT < 2)
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.max_limit_file) + "  " + MediaChooserConstants.SELECTED_MEDIA_COUNT + " " + getActivity().getResources().getString(R.string.file), Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.max_limit_file) + "  " + MediaChooserConstants.SELECTED_MEDIA_COUNT + " " + getActivity().getResources().getString(R.string.files), Toast.LENGTH_SHORT).show();

                return;
            }
        }

        // The flag is flipped before notifying, so the redrawn row already shows the new state.
        galleryModel.status = !galleryModel.status;
        if (FileUtils.isGridView) {
            mImageGridAdapter.notifyDataSetChanged();
        } else {
            mImageListAdapter.notifyDataSetChanged();
        }

        if (galleryModel.status) {
            mSelectedItems.add(galleryModel.url.toString());
            MediaChooserConstants.SELECTED_MEDIA_COUNT++;
        } else {
            mSelectedItems.remove(galleryModel.url.toString().trim());
            MediaChooserConstants.SELECTED_MEDIA_COUNT--;
        }
        ((MediaActivity) getActivity()).startSelection(galleryModel);
        System.out.println("ImageFragment.imageclick..." + mSelectedItems.size());
        // Besides reporting the count, the current selection is set as the host's OK result under
        // "list", so finishing the activity at any point returns the picks made so far.
        if (mCallback != null) {
            mCallback.onImageSelected(mSelectedItems.size());
            Intent returnIntent = new Intent();
            returnIntent.putStringArrayListExtra("list",mSelectedItems);
            getActivity().setResult(Activity.RESULT_OK,returnIntent);
        }
    }

    /**
     * Removes from the shared list every model whose path equals one of the deleted files. The
     * break right after remove stops the for-each at once, so it never goes on iterating over the
     * list it just changed; each file removes at most one model.
     */
    public void deleteView(HashSet<File> selectedFiles) {
        System.out.println("<<<checking BucketImageFragment.deleteView()0 " + selectedFiles.size());
        for (File file : selectedFiles) {
            System.out.println("<<<checking BucketImageFragment.deleteView()1 " + file.getAbsolutePath());

            for (MediaModel galleryModel : mGalleryModelList) {
                System.out.println("<<<checking BucketImageFragment.deleteView() " + file + " " + new File(galleryModel.url));
                System.out.println("<<<checking BucketImageFragment.deleteView() " + new File(galleryModel.url).getAbsolutePath());
                if (file.equals(new File(galleryModel.url))) {
                    System.out.println("<<<checking BucketImageFragment.deleteView() " + galleryModel);
                    mGalleryModelList.remove(galleryModel);
                    break;
                }
            }
            System.out.println("<<<checking BucketImageFragment.deleteView()2 ");
        }
        if (FileUtils.isGridView) {
            mImageGridAdapter.updateList(mGalleryModelList);
        } else {
            mImageListAdapter.updateList(mGalleryModelList);
        }
    }

    /**
     * Same removal as deleteView, for files that were moved out of this list.
     */
    public void fileMoved(Set<File> selectedFiles) {
        System.out.println("<<<checking BucketImageFragment.deleteView()0 " + selectedFiles.size());

        for (File file : selectedFiles) {
            System.out.println("<<<checking BucketImageFragment.deleteView()1 " + file.getAbsolutePath());

            for (MediaModel galleryModel : mGalleryModelList) {
                System.out.println("<<<checking BucketImageFragment.deleteView() " + file + " " + new File(galleryModel.url));
                System.out.println("<<<checking BucketImageFragment.deleteView() " + new File(galleryModel.url).getAbsolutePath());
                if (file.equals(new File(galleryModel.url))) {
                    System.out.println("<<<checking BucketImageFragment.deleteView() " + galleryModel);
                    mGalleryModelList.remove(galleryModel);
                    break;
                }
            }
            System.out.println("<<<checking BucketImageFragment.deleteView()2 ");
        }
        if (FileUtils.isGridView) {
            mImageGridAdapter.updateList(mGalleryModelList);
        } else {
            mImageListAdapter.updateList(mGalleryModelList);
        }

    }

    public void updateFileName(int index, String newname) {
        String url = mGalleryModelList.get(index).url;
        // Keeps only the directory part of the current path, including the trailing slash, before
        // the new name is appended.
        url = url.substring(0, url.lastIndexOf("/") + 1);
        url = url + newname + "." + MimeTypeMap.getFileExtensionFromUrl(url);
        mGalleryModelList.get(index).url = url.substring(0, url.length() - 1);
        if (FileUtils.isGridView) {
            mImageGridAdapter.updateList(mGalleryModelList);
        } else {
            mImageListAdapter.updateList(mGalleryModelList);
        }
    }

    /**
     * Sets or clears the status flag on every model through the active adapter; mSelectedItems and
     * SELECTED_MEDIA_COUNT are not changed here.
     */
    public void refreshAdapter(boolean selectAll) {

        if (FileUtils.isGridView) {
            mImageGridAdapter.selectAll(selectAll);
        } else {
            mImageListAdapter.selectAll(selectAll);
        }

    }

    public ArrayList<String> getSelectedImageList() {
        return mSelectedItems;
    }



    private void doEngineWork() {
        aHandler = new AHandler();

    }

    /**
     * A full-screen ad is requested only when a network connection exists and doEngineWork has
     * already run.
     */
    private void showFullAd() {
        if (FileUtils.isNetworkConnected(getActivity()) && aHandler!=null) {
            aHandler.showFullAds(getActivity(),false);
        }
    }
}
