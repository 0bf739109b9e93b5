/*
 * Feeds a grid of media folders. Each cell shows a thumbnail loaded off the UI thread, the folder
 * name, its item count in parentheses, and a selection overlay when the entry's status is set.
 * getCount, getItem and getView read mBucketEntryList rather than ArrayAdapter's own storage.
 * updateList swaps that reference and redraws, while addLatestEntry and selectAll change entries
 * in place. Cell size is worked out once, in the constructor, from the screen width.
 */
package com.application.filemanager.custom.mediachooser;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennelia.filemanager.FileManagerApplication;
import com.rennelia.filemanager.R;

import java.util.ArrayList;

public class BucketGridAdapter extends ArrayAdapter<BucketEntry> {
    public boolean viewCheckbox;

    /**
     * Handed to every VideoLoadAsync; the constructor does not assign it, so the owner sets it.
     */
    public BucketVideoFragment bucketVideoFragment;
    LayoutInflater viewInflater;
    ViewHolderGrid viewHolder;
    /**
     * Placeholder drawable passed to the image loader; video mode switches it to the video icon.
     */
    private int loading = R.drawable.ic_cat_image;
    private boolean mIsFromVideo;
    private Context mContext;
    private ArrayList<BucketEntry> mBucketEntryList;

    private int image_height ;

    public BucketGridAdapter(Context context, int resourceId, ArrayList<BucketEntry> bucketEntryList, boolean isFromVideo) {
        super(context, resourceId, bucketEntryList);
        this.mBucketEntryList = bucketEntryList;
        this.mContext = context;

        this.mIsFromVideo = isFromVideo;
        this.viewInflater = LayoutInflater.from(mContext);
        if (isFromVideo)
            loading = R.drawable.ic_cat_video;
        // Screen width minus two horizontal gaps and two paddings, split three ways. With width
        // 1080, gap 8 and padding 12: (1080 - (16 + 24)) / 3 = 346.
        image_height = (FileManagerApplication.width-(context.getResources().getDimensionPixelSize(R.dimen.grid_horizontalspace)*2 +context.getResources().getDimensionPixelSize(R.dimen.grid_padding)*2))/3;
    }

    /**
     * Later getCount, getItem and getView read the new list; notifyDataSetChanged makes the grid
     * rebind against it.
     */
    public void updateList(ArrayList<BucketEntry> bucketEntryList) {
        this.mBucketEntryList = bucketEntryList;
        notifyDataSetChanged();
    }

    /**
     * Scales by horizontal physical dpi over 160 rather than by display density: 10 dp at an xdpi
     * of 320 gives round(10 * 2.0) = 20 px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    @Override
    public int getCount() {
        return mBucketEntryList.size();
    }

    @Override
    public BucketEntry getItem(int position) {
        return mBucketEntryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they are not stable across list changes.
        return position;
    }

    /**
     * Points the first entry named MediaChooserConstants.folderName at the new path. If there is
     * none, it inserts a new unselected entry with id 0 at the front. It does not call
     * notifyDataSetChanged, so the caller must refresh.
     */
    public void addLatestEntry(String latestBucketUrl) {
        int size = mBucketEntryList.size();
        boolean isUpdatedBefore = false;
        for (int i = 0; i < size; i++) {
            if (mBucketEntryList.get(i).bucketName.equals(MediaChooserConstants.folderName)) {
                mBucketEntryList.get(i).bucketUrl = latestBucketUrl;
                isUpdatedBefore = true;
                break;
            }
        }
        if (!isUpdatedBefore) {
            BucketEntry latestBucketEntry = new BucketEntry(0, MediaChooserConstants.folderName, latestBucketUrl, false);
            mBucketEntryList.add(0, latestBucketEntry);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // Inflation, sizing and holder lookup run only for a fresh view; recycled views get their
      // holder back from the tag.
      if (convertView == null) {
          convertView = viewInflater.inflate(R.layout.view_grid_bucket_item_media_chooser, parent, false);
          viewHolder = new ViewHolderGrid();
          viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageViewFromMediaChooserBucketRowView);
          viewHolder.imageSelection = (FrameLayout) convertView.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);
          viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.txt_medianame);
          viewHolder.datacount = (TextView) convertView.findViewById(R.id.totalcount);
          // Cells are square at 1.5 times image_height, e.g. 346 * 3 / 2 = 519 px.
          viewHolder.imageView.getLayoutParams().height = image_height*3/2;
          viewHolder.imageView.getLayoutParams().width = image_height*3/2;
          viewHolder.imageSelection.getLayoutParams().height = (image_height*3/2)-dpToPx(0);
          viewHolder.imageSelection.getLayoutParams().width = (image_height*3/2)-dpToPx(0);

          convertView.setTag(viewHolder);
      } else {
          viewHolder = (ViewHolderGrid) convertView.getTag();
      }

      // Both branches set visibility because a recycled view may still show the overlay from an
      // earlier position.
      if (mBucketEntryList.get(position).status)
          viewHolder.imageSelection.setVisibility(View.VISIBLE);
      else
          viewHolder.imageSelection.setVisibility(View.GONE);
      // A new load task starts on every bind, on MediaAsync's pool; video cells use the video
      // loader with the fragment, other cells the image loader with the placeholder.
      if (mIsFromVideo) {
          new VideoLoadAsync(bucketVideoFragment, viewHolder.imageView, false,image_height).executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, mBucketEntryList.get(position).bucketUrl.toString());
      } else {
          ImageLoadAsync imageLoadAsync = new ImageLoadAsync(mContext, viewHolder.imageView,image_height, loading);
          imageLoadAsync.executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, mBucketEntryList.get(position).bucketUrl);
      }
      viewHolder.nameTextView.setText(mBucketEntryList.get(position).bucketName);
      // Shows the count in parentheses, e.g. 12 becomes "(12)".
      viewHolder.datacount.setText("(" + String.valueOf(mBucketEntryList.get(position).datacount) + ")");
      return convertView;
  }




    /**
     * Sets every entry's status to the same value and redraws once.
     */
    public void selectAll(boolean selectAllImages) {
        for (BucketEntry itemObj : mBucketEntryList) {
            itemObj.status = selectAllImages;
        }
        notifyDataSetChanged();
    }

    class ViewHolderGrid {
        ImageView imageView;
        FrameLayout imageSelection;
        TextView nameTextView;
        TextView datacount;

    }
}
