/*
 * Builds the rows of a list of media folders, each showing a thumbnail, the folder name, a date,
 * an item count and a selection marker. The count, item and view methods all read
 * mBucketEntryList, so updateList swaps the data for all of them. Thumbnails load on a shared
 * background executor. Video lists use a video loader tied to the owning fragment; image lists use
 * an image loader with a placeholder drawable.
 */
package com.application.filemanager.custom.mediachooser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.application.utils.FileUtils;
import com.rennelia.filemanager.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Adapter for list view for Image and Video buckets
 */
public class BucketListAdapter extends ArrayAdapter<BucketEntry> {
    /**
     * Width handed to both thumbnail loaders; nothing in this class changes it from 100.
     */
    private int mWidth = 100;
    private boolean mIsFromVideo;
    public boolean viewCheckbox;
    /**
     * Assigned by the owning fragment after construction; getView passes it to every video
     * thumbnail loader, so it stays null until the owner sets it.
     */
    public BucketVideoFragment bucketVideoFragment;
    private Context mContext;
    private ArrayList<BucketEntry> mBucketEntryList;
    /**
     * Placeholder given to the image loader; the constructor replaces it with the video icon when
     * isFromVideo is set.
     */
    private int loading = R.drawable.ic_cat_image;
    LayoutInflater viewInflater;

    public BucketListAdapter(final Context context, final int textViewResourceId, final ArrayList<BucketEntry> bucketEntryList, final boolean isFromVideo) {
        super(context, textViewResourceId, bucketEntryList);
        this.mBucketEntryList = bucketEntryList;
        mContext = context;
        mIsFromVideo = isFromVideo;
        viewInflater = LayoutInflater.from(mContext);
        if (isFromVideo) {
            loading = R.drawable.ic_cat_video;
        }
    }

    /**
     * Keeps the passed list itself, not a copy, so later edits to that list show up on the next
     * refresh.
     */
    public void updateList(ArrayList<BucketEntry> bucketEntryList) {
        this.mBucketEntryList = bucketEntryList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mBucketEntryList.size();
    }

    /**
     * Only the status flags change here; getView turns each flag into the visibility of the
     * selection frame.
     */
    public void selectAll(boolean selcted) {
        for (BucketEntry bucketEntry : mBucketEntryList) {
            bucketEntry.status = selcted;
        }
        notifyDataSetChanged();
    }

    @Override
    public BucketEntry getItem(int position) {
        return mBucketEntryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Points the first entry named MediaChooserConstants.folderName at the new path, or inserts a
     * new entry with id 0 at the top; no refresh is triggered here.
     */
    public void addLatestEntry(String path) {
        boolean isFound = false;
        int size = mBucketEntryList.size();
        for (int i = 0; i < size; i++) {
            if (mBucketEntryList.get(i).bucketName.equals(MediaChooserConstants.folderName)) {
                mBucketEntryList.get(i).bucketUrl = path;
                isFound = true;
                break;
            }
        }
        if (!isFound) {
            BucketEntry latestBucketEntry = new BucketEntry(0, MediaChooserConstants.folderName, path, false);
            mBucketEntryList.add(0, latestBucketEntry);
        }
    }

    class ViewHolderList {
        private ImageView imageView;
        TextView nameTextView, txt_category_date, datacount;
        FrameLayout imageSelection;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderList mHolder;
        // A new row is inflated once and its child views are cached in the tag, so recycled rows
        // skip the findViewById lookups.
        if (convertView == null) {
            mHolder = new ViewHolderList();
            convertView = viewInflater.inflate(R.layout.custom_media_listrow, parent, false);
            mHolder.imageView = (ImageView) convertView.findViewById(R.id.img_category);
            mHolder.nameTextView = (TextView) convertView.findViewById(R.id.txt_medianame);
            mHolder.txt_category_date = (TextView) convertView.findViewById(R.id.txt_mediapath);
            mHolder.datacount = (TextView) convertView.findViewById(R.id.txt_mediasize);
            mHolder.imageSelection = (FrameLayout) convertView.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolderList) convertView.getTag();
        }

        // Both branches are needed because a recycled row still carries the visibility set for its
        // previous entry.
        if (mBucketEntryList.get(position).status) {
            mHolder.imageSelection.setVisibility(View.VISIBLE);
        } else {
            mHolder.imageSelection.setVisibility(View.GONE);
        }

        // Each bind starts a new loading task on the shared pool, in the video or image form
        // chosen in the constructor.
        if (mIsFromVideo) {
            VideoLoadAsync loadAsync = new VideoLoadAsync(bucketVideoFragment, mHolder.imageView, false, mWidth);
            loadAsync.executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, new String[]{mBucketEntryList.get(position).bucketUrl.toString()});
        } else {
            ImageLoadAsync imageLoadAsync = new ImageLoadAsync(mContext, mHolder.imageView, mWidth, loading);
            imageLoadAsync.executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, new String[]{mBucketEntryList.get(position).bucketUrl});
        }

        mHolder.nameTextView.setText(mBucketEntryList.get(position).bucketName);
        // date_added holds milliseconds (the video fragment multiplies the store's seconds by
        // 1000); the formatted text is upper-cased in the default locale.
        mHolder.txt_category_date.setText(FileUtils.getDate(mBucketEntryList.get(position).date_added).toUpperCase(Locale.getDefault()));
        // Shows the count in brackets, so an entry with datacount 12 reads "(12)".
        mHolder.datacount.setText("(" + String.valueOf(mBucketEntryList.get(position).datacount) + ")");
        return convertView;
    }
}
