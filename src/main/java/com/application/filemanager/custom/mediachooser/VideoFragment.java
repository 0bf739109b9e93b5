/*
 * Lists the device's videos, either all of them or one bucket, newest first, in a grid and a list
 * that switch through a ViewSwitcher, and lets the user open or multi-select them. A MediaStore
 * query fills mGalleryModelList, which both adapters share, and item clicks then either open the
 * file or toggle its selection. A long click enters selection mode by swapping in
 * videoselectclick, and onBackPressed swaps back. The static FileUtils.isGridView flag chooses
 * which adapter each handler uses. The selection count is kept in MediaChooserConstants and
 * reported to the host activity, which must be a MediaActivity implementing
 * OnVideoSelectedListener.
 */
package com.application.filemanager.custom.mediachooser;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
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
import java.util.concurrent.TimeUnit;

/**
 * {@link Fragment} that shows the list of videos on the user's device. User can
 * select the videos
 *
 * @see Fragment
 */
public class VideoFragment extends Fragment implements AbsListView.OnScrollListener {

    /**
     * Grid and list views show the same mGalleryModelList; only one is visible at a time, as
     * chosen by viewSwitcher.
     */
    private   GridView mVideoGridView  ;
    private   GridViewAdapter mVideoGridAdapter;
    private   ListView mVideoListView  ;
    private static final Uri MEDIA_EXTERNAL_CONTENT_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    private static final String MEDIA_DATA = MediaStore.Video.Media.DATA;
    private Cursor mCursor;
    private OnVideoSelectedListener mCallback;
    /**
     * Column index of the file path in the current cursor, found once per query in setAdapter
     * before the row loop.
     */
    private int mDataColumnIndex;
    /**
     * Shared by both adapters and by MediaActivity through setAllMediaFiles, so removals and
     * renames here change what all of them see.
     */
    private ArrayList<MediaModel > mGalleryModelList;
    /**
     * Absolute paths of the selected videos in selection order; sent back as the "list" result
     * extra after every toggle.
     */
    private ArrayList<String> mSelectedItems = new ArrayList<>();
    private View mView;
    private ListViewAdapter mVideoListAdapter;
    private ViewSwitcher viewSwitcher;
    /**
     * Null means all videos are loaded; otherwise only those whose BUCKET_DISPLAY_NAME equals this
     * value.
     */
    private  String bucketName = null;
    private AHandler aHandler;
    public VideoFragment() {
        // A retained instance keeps mView, the adapters and the selection across configuration
        // changes, which is what lets onCreateView reuse mView.
        setRetainInstance( true );
    }
    public VideoFragment(String bucketName) {
        this.bucketName = bucketName;
        setRetainInstance( true );
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
    }

    /**
     * Flips the ViewSwitcher between grid and list through FileUtils, which is expected to keep
     * FileUtils.isGridView in step.
     */
    public void changeView(MenuItem item) {

        System.out.println( "<<<checking VideoFragment.changeView() " );

        FileUtils.changeView( viewSwitcher,item );
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach( activity );
        // The host activity must implement OnVideoSelectedListener; otherwise attaching fails at
        // once with a message naming the activity.
        try {
            mCallback = (OnVideoSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException( activity.toString() + " must implement OnVideoSelectedListener" );
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built and queried only the first time; later calls reuse the retained view.
        if(mView == null) {
            mView = inflater.inflate( R.layout.view_grid_layout_media_chooser, container, false );
            viewSwitcher = (ViewSwitcher) mView.findViewById(R.id.viewSwitcher);
            ((MediaActivity)getActivity()).btn_switchview .setSelected(FileUtils.selectView( viewSwitcher ));
            mVideoListView= (ListView) mView.findViewById(R.id.listViewFromMediaChooser);
            mVideoGridView= (GridView) mView.findViewById(R.id.gridViewFromMediaChooser);
            if (bucketName != null) {
                initVideos(bucketName);
            } else {
                initVideos();
            }
        } else{
            // A retained view may still sit in its old container, and a view can have only one
            // parent, so it is detached before being returned again.
            if (mView.getParent() != null)
                ((ViewGroup)mView.getParent()).removeView(mView);
            // On reuse no query runs, so the empty-media message is repeated here when no adapter
            // exists or it holds no items.
            if(mVideoGridAdapter==null||mVideoGridAdapter.getCount()==0)
                Toast.makeText( getActivity(), getActivity().getString(R.string.no_media_file_available) , Toast.LENGTH_SHORT ).show();
        }

        // Creates the ad handler on every view creation, so showFullAd has a handler after the
        // first onCreateView.
        doEngineWork();

        return mView;
    }

    /**
     * Initialize.
     *
     * @param bucketValue {@link MediaStore.Video.Media#BUCKET_DISPLAY_NAME} of which the videos are to be loaded.
     */
    public void initVideos(String bucketValue) {

        // Any failure, including a null cursor from the resolver, is caught and printed, leaving
        // the views without adapters.
        try {
            // The bucket name is passed as a selection argument to the "?" placeholder rather than
            // joined into the SQL text.
            String WHERE_CLAUSE = MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?";
            mCursor = getActivity().getContentResolver().query( MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    DataManager.projectionVideo,
                    WHERE_CLAUSE,
                    new String[]{bucketValue}, MediaStore.Video.Media.DATE_TAKEN + " DESC" );

            setAdapter();
            // setAdapter copies every needed value into MediaModel objects, so the cursor can be
            // closed right after it.
            mCursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Initialize.
     */
    public void initVideos() {
        try {
            mCursor = getActivity().getContentResolver().query(MEDIA_EXTERNAL_CONTENT_URI, DataManager.projectionVideo,
                    null, null,
                    MediaStore.Video.Media.DATE_TAKEN + " DESC");

            setAdapter();
            mCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the open cursor into MediaModel entries, wires both adapters and installs the click
     * handlers; mCursor must be open and mVideoGridView and mVideoListView must be set first.
     */
    private void setAdapter() {

        int totalCount = mCursor.getCount();
        // With zero rows no adapters are created and only a toast is shown, but the click
        // listeners below are still installed.
        if (totalCount > 0) {
            mDataColumnIndex = mCursor.getColumnIndex( MEDIA_DATA );
            mGalleryModelList = new ArrayList<>();
            MediaModel  galleryModel;
            for (int i = 0; i < totalCount; i++) {
                mCursor.moveToPosition( i );

                String videoUrl = mCursor.getString( mDataColumnIndex );

                galleryModel = new MediaModel ( videoUrl, false );

                long duration = mCursor.getLong(mCursor
                        .getColumnIndex( MediaStore.Video.Media.DURATION ));
                // Duration is split into whole minutes and leftover seconds; for 125000 ms,
                // minutes is 2 and seconds is 125 - 120 = 5.
                long minutes = TimeUnit.MILLISECONDS.toMinutes(duration);
                long seconds = TimeUnit.MILLISECONDS.toSeconds(duration)
                        - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
                        .toMinutes(duration));
                String format="%d:%d";
                // A one-digit seconds value gets a leading zero, so 125000 ms becomes "2:05"
                // instead of "2:5"; minutes are never padded.
                if (String.valueOf(seconds).length()==1)
                { format="%d:0%d"; }
                galleryModel .videoduration =String.format(format, minutes, seconds);

                galleryModel.size = mCursor.getLong( mCursor.getColumnIndexOrThrow( MediaStore.MediaColumns.SIZE ) );
                // DATE_ADDED is stored in seconds and is converted to milliseconds here.
                galleryModel.date_added= TimeUnit.SECONDS .toMillis( mCursor.getLong(mCursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED) ) );

                // Rows whose file no longer exists on disk are skipped, so the list can be shorter
                // than the cursor count.
                if (new File( galleryModel.url ).exists())
                    mGalleryModelList.add( galleryModel );
            }

            mVideoGridAdapter = new GridViewAdapter ( getActivity(), 0, mGalleryModelList, true, false );
            mVideoListAdapter = new ListViewAdapter ( getActivity(), 0, mGalleryModelList, true, false );

            // The adapters get a back reference to this fragment.
            mVideoGridAdapter.videoFragment=this;
            mVideoListAdapter .videoFragment =this;

            mVideoGridView.setAdapter( mVideoGridAdapter );
            mVideoListView.setAdapter( mVideoListAdapter );

            mVideoGridView.setOnScrollListener( this );
            mVideoListView.setOnScrollListener( this );

            ((MediaActivity)getActivity()).setAllMediaFiles( mGalleryModelList );
        } else
            Toast.makeText( getActivity(), getActivity().getString(R.string.no_media_file_available) , Toast.LENGTH_SHORT ).show();

        // A long click starts selection mode: the view-switch button is hidden, checkboxes are
        // shown, plain clicks start toggling selection, and the pressed item is toggled at once.
        mVideoGridView.setOnItemLongClickListener( new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                ((MediaActivity)getActivity()).btn_switchview .setVisibility(View.INVISIBLE);

                GridViewAdapter viewAdapter = ((GridViewAdapter) parent.getAdapter());
                viewAdapter.viewCheckbox =true;
                viewAdapter.notifyDataSetChanged();
                mVideoGridView.setOnItemClickListener( videoselectclick );
                MediaModel galleryModel = viewAdapter.getItem( position );
                videoClick( galleryModel );
                return true;
            }

        } );

        mVideoListView.setOnItemLongClickListener( new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                ((MediaActivity)getActivity()).btn_switchview .setVisibility(View.INVISIBLE);
                ListViewAdapter viewAdapter= ( (ListViewAdapter) parent.getAdapter());
                viewAdapter.viewCheckbox =true;
                viewAdapter.notifyDataSetChanged();
                mVideoListView.setOnItemClickListener( videoselectclick );
                MediaModel galleryModel= viewAdapter.getItem( position );
                videoClick( galleryModel );
                return true;
            }


        } );

        // Outside selection mode a plain click opens the video; long click and onBackPressed swap
        // between this handler and videoselectclick.
        mVideoGridView.setOnItemClickListener( videoviewclick );
        mVideoListView.setOnItemClickListener( videoviewclick );

    }

    /**
     * Click handler for selection mode; it reads the item from the adapter type matching
     * FileUtils.isGridView, so that flag must agree with the view that was clicked.
     */
    private AdapterView.OnItemClickListener  videoselectclick =new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MediaModel galleryModel =null;

            if(FileUtils.isGridView)
            { GridViewAdapter viewAdapter = ((GridViewAdapter) parent.getAdapter());
                galleryModel= viewAdapter.getItem(position);}
            else
            {  ListViewAdapter viewAdapter = ((ListViewAdapter) parent.getAdapter());
                galleryModel= viewAdapter.getItem(position);}
            videoClick(  galleryModel  );
        }
    };

    private AdapterView.OnItemClickListener videoviewclick =new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The full-screen ad is requested before the viewer starts, and only when the network
            // is connected.
            showFullAd();

            MediaModel galleryModel =null;

            if(FileUtils.isGridView)
            { GridViewAdapter viewAdapter = ((GridViewAdapter) parent.getAdapter());
                galleryModel= viewAdapter.getItem(position);}
            else
            {  ListViewAdapter viewAdapter = ((ListViewAdapter) parent.getAdapter());
                galleryModel= viewAdapter.getItem(position);}

            File videoFile = new File( galleryModel.url);

            // The file is shared as a content URI from this app's FileProvider, whose authority is
            // the package name plus ".provider".
            Uri videoUri = FileProvider
                    .getUriForFile( getActivity(),  getActivity().getPackageName() + ".provider",
                            videoFile );

            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
            intent.setDataAndType( videoUri, "video/*" );
            // The read grant lets the receiving video player open the content URI, which it could
            // not read otherwise.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivity(intent);
        }
    };


    /**
     * Returns null until setAdapter has found at least one row.
     */
    public GridViewAdapter getAdapter() {
        if (mVideoGridAdapter != null)
            return mVideoGridAdapter;
        else return null;
    }

    public ListViewAdapter getListAdapter() {
        if (mVideoListAdapter != null)
            return mVideoListAdapter;
        else return null;
    }
    /**
     * Returns selected media filepath list.
     *
     * @return {@link ArrayList} containing path of selected video files.
     */
    public ArrayList<String> getSelectedVideoList() {
        return mSelectedItems;
    }


    /* (non-Javadoc)
     * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView, int, int, int)
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /* (non-Javadoc)
     * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView, int)
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only the grid is refreshed when scrolling settles or is touch-driven; list scrolling and
        // fling states cause no refresh.
        if (view == mVideoGridView) {
            if (scrollState != SCROLL_STATE_FLING) {
                mVideoGridAdapter.notifyDataSetChanged();
            }
        }
    }

    public interface OnVideoSelectedListener {
        /**
         * Will be called after a video selection/deselection..
         *
         * @param count current count of selected video.
         */
        void onVideoSelected(final int count);
    }

    /**
     * Toggles one item's selection and reports it; only selecting is checked against the size and
     * count limits, so deselecting always succeeds.
     */
    private void videoClick( MediaModel  galleryModel ) {

        boolean isVideo = true;
        if (!galleryModel.status) {
            // A nonzero result from the size check rejects the file, and the toast names the
            // configured limit in MB.
            if (MediaChooserConstants.ChekcMediaFileSize(new File(galleryModel.url.toString()), isVideo) != 0) {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.file_size_exeeded) + "  " + MediaChooserConstants.SELECTED_VIDEO_SIZE_IN_MB +" "+getActivity().getResources().getString(R.string.mb), Toast.LENGTH_SHORT).show();
                return;
            }
            // The count is global to MediaChooserConstants, so selections made elsewhere count
            // toward the same limit; the two branches differ only in singular "file" versus plural
            // "files" wording.
            if (MediaChooserConstants.MAX_MEDIA_LIMIT == MediaChooserConstants.SELECTED_MEDIA_COUNT) {
                if (MediaChooserConstants.SELECTED_MEDIA_COUNT < 2) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.max_limit_file) + "  " + MediaChooserConstants.SELECTED_MEDIA_COUNT +" "+getActivity().getResources().getString(R.string.file), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.max_limit_file) + "  " + MediaChooserConstants.SELECTED_MEDIA_COUNT +" "+getActivity().getResources().getString(R.string.files), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }

        // The status flips before the adapter refresh, so the checkbox shows the new state.
        galleryModel.status = !galleryModel.status;
       if(FileUtils.isGridView)mVideoGridAdapter.notifyDataSetChanged();
        else mVideoListAdapter.notifyDataSetChanged();
        if (galleryModel.status) {
            mSelectedItems.add(galleryModel.url.toString() );
            MediaChooserConstants.SELECTED_MEDIA_COUNT++;
        } else {
            // The trimmed path is removed by string equality, so only an entry stored with the
            // same text is dropped.
            mSelectedItems.remove(galleryModel.url.toString().trim());
            MediaChooserConstants.SELECTED_MEDIA_COUNT--;
        }

        ((MediaActivity )getActivity()).startSelection( galleryModel);

        // After each toggle the listener gets the new selection size, and the activity result is
        // set to RESULT_OK with the current path list.
        if (mCallback != null) {
            mCallback.onVideoSelected(mSelectedItems.size());
            Intent data = new Intent();
            data.putStringArrayListExtra("list", mSelectedItems);
            getActivity().setResult(Activity.RESULT_OK, data);
        }

    }

    /**
     * Delegates select-all or clear-all to the adapter of the visible view only.
     */
    public void refreshAdapter(boolean isSelectall) { if (FileUtils.isGridView)mVideoGridAdapter.selectAll(isSelectall);
    else mVideoListAdapter .selectAll( isSelectall);}

    /**
     * Leaves selection mode for the visible view: hides checkboxes, restores the open-on-click
     * handler, clears every item's status and empties mSelectedItems.
     */
    public void  onBackPressed() { if(FileUtils.isGridView)
      { mVideoGridAdapter.viewCheckbox = false;
        mVideoGridAdapter.notifyDataSetChanged();
        mVideoGridView.setOnItemClickListener( videoviewclick);
        for (int i = 0; i <mVideoGridAdapter.getCount(); i++) {
            MediaModel galleryModel= mVideoGridAdapter.getItem(i);
            galleryModel.status=false;
        }
        mVideoGridAdapter.notifyDataSetChanged(); }
    else { mVideoListAdapter.viewCheckbox = false;
        mVideoListAdapter.notifyDataSetChanged();
        mVideoListView.setOnItemClickListener( videoviewclick);
        for (int i = 0; i <mVideoListAdapter.getCount(); i++) {
            MediaModel  galleryModel= mVideoListAdapter .getItem(i);
            galleryModel.status=false;
        }
        mVideoListAdapter .notifyDataSetChanged(); }
        mSelectedItems.clear();
    }

    /**
     * Drops from the shared list each entry whose file equals one of the moved files, then
     * refreshes the visible adapter.
     */
    public void fileMoved(Set<File> selectedItems) {
        System.out.println("<<<checking BucketImageFragment.deleteView()0 "+selectedItems .size());
        for (File selectedItem : selectedItems) {

            System.out.println("<<<checking BucketImageFragment.deleteView()1 "+selectedItem.getAbsolutePath());
      for (   MediaModel entry: mGalleryModelList) {
          System.out.println("<<<checking BucketImageFragment.deleteView() "+ selectedItem+" "+new File(entry.url));
          System.out.println("<<<checking BucketImageFragment.deleteView() "+ new File(entry.url).getAbsolutePath() );
          if(selectedItem.equals(new File(entry.url))) { System.out.println("<<<checking BucketImageFragment.deleteView() "+entry);
              // Only the first match per file is removed; breaking out right after the removal
              // stops the for-each from going on over the changed list, which would throw
              // ConcurrentModificationException.
              mGalleryModelList.remove(entry); break; } }
        System.out.println("<<<checking BucketImageFragment.deleteView()2 "); }

        if (FileUtils.isGridView) mVideoGridAdapter.updateList(mGalleryModelList);
        else mVideoListAdapter.updateList( mGalleryModelList);
    }

    /**
     * Same removal as fileMoved for deleted files: entries match by File equality on their paths,
     * and only the adapter of the visible view gets the new list.
     */
    public void deleteView(HashSet<File> selectedItems) {
        System.out.println("<<<checking BucketImageFragment.deleteView()0 "+selectedItems .size());
        for (File selectedItem : selectedItems) {

            System.out.println("<<<checking BucketImageFragment.deleteView()1 "+selectedItem.getAbsolutePath());
            for (   MediaModel entry: mGalleryModelList) {
                                System.out.println("<<<checking BucketImageFragment.deleteView() "+ selectedItem+" "+new File(entry.url));
                System.out.println("<<<checking BucketImageFragment.deleteView() "+ new File(entry.url).getAbsolutePath() );
                if(selectedItem.equals(new File(entry.url))) { System.out.println("<<<checking BucketImageFragment.deleteView() "+entry);
                    mGalleryModelList.remove(entry); break; } }
            System.out.println("<<<checking BucketImageFragment.deleteView()2 "); }

        if (FileUtils.isGridView) mVideoGridAdapter.updateList(mGalleryModelList);
        else mVideoListAdapter.updateList( mGalleryModelList);
    }

    public void updateFileName(int index, String newName) {
        // index points into mGalleryModelList. Only the part after the last '/' is
        // replaced, so the entry stays in its directory.
        String url= mGalleryModelList.get(index).url;
        url=url.substring(0,url.lastIndexOf("/")+1);
        url=url+newName+"."+MimeTypeMap.getFileExtensionFromUrl( url);
        mGalleryModelList.get(index).url=url.substring(0,url.length() - 1);
        // Only the adapter of the visible view is given the updated list.
        if (FileUtils.isGridView) mVideoGridAdapter.updateList(mGalleryModelList);
        else mVideoListAdapter.updateList( mGalleryModelList);

    }

    private void doEngineWork() {
        aHandler = new AHandler();
    }

    /**
     * The network check comes first, so no ad is requested while offline; the false flag is passed
     * through to showFullAds unchanged.
     */
    private void showFullAd() {
        if (FileUtils.isNetworkConnected(getActivity())) {

            if(aHandler !=null){
                boolean isFromOtherScreen = false;
                aHandler.showFullAds(getActivity(),isFromOtherScreen);
            }
        }
    }
}
